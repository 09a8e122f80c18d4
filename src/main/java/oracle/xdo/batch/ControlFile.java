/*
 * Writes a UTF-8 XML index file that lists documents and their page ranges. The constructor opens
 * the file and writes the opening tags. Callers then feed start tags, end tags and text into a
 * global buffer (scope 1) or a per-document local buffer (scope 2). Text whose trimmed content is
 * a ${...} placeholder cuts the buffer, and the placeholder name is stored between the buffered
 * segments so a later count can fill it in. Each document's local content is written by
 * writeCustomContent after its page count is recorded; writeGlobalContent runs once at the end,
 * then clean closes the file.
 */
package oracle.xdo.batch;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

import org.xml.sax.AttributeList;

public class ControlFile {
  /**
   * Running counts that supply the begin and end page values and the final totals.
   */
  private int mNumberOfDocuments = 0;
  private int mNumberOfTotalPages = 0;

  private PrintWriter mPrintWriter = null;
  
  /**
   * The begin and end page names are filled in per document from local storage; the two totals are
   * filled in from global storage.
   */
  public final static String VAR_BEGIN_PAGE = "${VAR_BEGIN_PAGE}";
  public final static String VAR_END_PAGE = "${VAR_END_PAGE}";
  public final static String VAR_TOTAL_DOCS = "${VAR_TOTAL_DOCS}";
  public final static String VAR_TOTAL_PAGES = "${VAR_TOTAL_PAGES}";
    
  /**
   * Each storage holds, in order, the StringBuffer of text before a placeholder followed by the
   * placeholder String. That String is later overwritten in place by its value, and text after the
   * last placeholder stays in the matching buffer.
   */
  private Vector mLocalVarStorage = null;
  private Vector mGlobalVarStorage = null;
  
  private StringBuffer mLocalBuffer = null;
  private StringBuffer mGlobalBuffer = null;
  
  public ControlFile(String controlFileName) throws IOException {
    mLocalVarStorage = new Vector(5);
    mGlobalVarStorage = new Vector(5);
    
    mGlobalBuffer = new StringBuffer();
    mLocalBuffer = new StringBuffer();    
    
    // If the file cannot be opened, the cause is logged and an IOException with no message is
    // thrown, so no object is returned.
    try {
      mPrintWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                     new FileOutputStream(controlFileName), "UTF-8")));
    } catch (Exception e) {
      if (mPrintWriter != null) {
          try {
              mPrintWriter.close();
          } catch (Exception e1) {
              
          }
      }
      Logger.log(this, e);
      throw new IOException();
    }    
    
    // These opening tags are closed only by writeGlobalContent.
    mPrintWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    mPrintWriter.println("<index>");
    mPrintWriter.println("  <documents>");
  }
  
  /**
   * Must run after the document's local text is added and before writeCustomContent, because only
   * placeholders already in storage get values. Example: with 10 pages so far and a 5-page
   * document, VAR_BEGIN_PAGE becomes 11, VAR_END_PAGE becomes 15, and the total becomes 15.
   */
  public void addNumberOfPagesPerDocument(int docNumber, int numberOfPages) {
      insertLocalVarValue(VAR_BEGIN_PAGE,
                          Integer.toString(mNumberOfTotalPages + 1));    
      mNumberOfTotalPages += numberOfPages;
      mNumberOfDocuments++;
      insertLocalVarValue(VAR_END_PAGE,
                          Integer.toString(mNumberOfTotalPages));
  }
  
  /**
   * Replaces every stored String equal to varName, ignoring case, with value, and skips
   * StringBuffer segments. Names that never match stay in storage and are printed as literal text.
   */
  private void insertLocalVarValue(String varName, String value) {
      int size = mLocalVarStorage.size();
      int i;
      Object object;
      String storedVarName;
      
      for (i = 0; i < size; i++) {
          object = mLocalVarStorage.elementAt(i);
          if (object instanceof String) {
            storedVarName = (String)object;  
            if (varName.equalsIgnoreCase(storedVarName)) {
                mLocalVarStorage.setElementAt(value, i);
            }
          }
      }
  }
  
  /**
   * Works like insertLocalVarValue but over global storage, where the document and page totals are
   * filled in.
   */
  private void insertGlobalVarValue(String varName, String value) {
      int size = mGlobalVarStorage.size();
      int i;
      Object object;
      String storedVarName;
      
      for (i = 0; i < size; i++) {
          object = mGlobalVarStorage.elementAt(i);
          if (object instanceof String) {
            storedVarName = (String)object;  
            if (varName.equalsIgnoreCase(storedVarName)) {
                mGlobalVarStorage.setElementAt(value, i);
            }
          }
      }
  }
  
  
  /**
   * Attribute values pass through BatchUtil.substituteChars before quoting, while names are
   * written as given. Any scope other than 1 or 2 drops the tag.
   */
  public void addStartElement(String elementName, 
                              AttributeList attrList, int scope) {
    StringBuffer startElementBuffer = new StringBuffer();
    startElementBuffer.append('<').append(elementName);
    
    for (int i = 0; i < attrList.getLength(); i++) {
      String value = attrList.getValue(i);
      startElementBuffer.append(' ').append(attrList.getName(i)).append("=\"")
        .append(new BatchUtil().substituteChars(value.toCharArray(), 0, value.length())).append('"');
    }
    startElementBuffer.append('>');
    
    switch (scope) {
      case 1:
        // Global      
        mGlobalBuffer.append(startElementBuffer);
        break;
      case 2:
        // Local - custom
        mLocalBuffer.append(startElementBuffer);
        break;
    }
    
    startElementBuffer = null;      
  }
  
  
  public void addEndElement(String elementName, int scope) {
    StringBuffer endElementBuffer = new StringBuffer();
    endElementBuffer.append("</").append(elementName).append('>');
    
    switch (scope) {
      case 1:
        // Global
        mGlobalBuffer.append(endElementBuffer);
        break;
      case 2:
        // Local - custom
        mLocalBuffer.append(endElementBuffer);
        break;
    }
    
    endElementBuffer = null;    
  }
  
  
  /**
   * Null text is ignored.
   */
  public void addCData(String data, int scope) {
    if (data == null) {
      return;
    }
    
    char[] cdata = data.toCharArray();    
    addCData(cdata, 0, cdata.length, scope);
  }
  
  
  /**
   * When the whole trimmed text is a placeholder, the current buffer and the name are pushed to
   * storage, and a fresh buffer starts with whatever follows the closing brace. Whitespace before
   * the '$' is dropped.
   */
  public void addCData(char[] cdata, int offset, int length, int scope) {
    int[] offsets = containsVariable(cdata, offset, length);
    int lengthOfTheRestData;    
    String varName;
    
    if (offsets != null) {
        lengthOfTheRestData = 0;
        // The name keeps its ${ and } delimiters, so it matches the VAR_ constants.
        varName = new String(cdata, offsets[0], offsets[1] - offsets[0] + 1);
      // The provided data contain a variable
      switch (scope) {
      case 1:
        // Has variable and global-scope
        mGlobalVarStorage.addElement(mGlobalBuffer);
        mGlobalVarStorage.addElement(varName);

        // Reinit the mGlobalBuffer
        mGlobalBuffer = new StringBuffer();
        
        // Example: text "  ${VAR_END_PAGE} " with offset 0 and length 18 gives offsets 2 and 16, a
        // 15-character name, and 0 + 18 - 17 = 1 trailing space copied to the new buffer.
        lengthOfTheRestData = offset + length - (offsets[1] + 1);
        if (lengthOfTheRestData > 0) {
            mGlobalBuffer.append(cdata, offsets[1] + 1, lengthOfTheRestData);
        }
        
        break;
      case 2:
        // Has variable and local-scope
        mLocalVarStorage.addElement(mLocalBuffer);
        mLocalVarStorage.addElement(varName);

        // Reinit the mLocalBuffer
        mLocalBuffer = new StringBuffer();
        
        lengthOfTheRestData = offset + length - (offsets[1] + 1);
        if (lengthOfTheRestData > 0) {
            mLocalBuffer.append(cdata, offsets[1] + 1, lengthOfTheRestData);
        }        
        
        break;
      }
    } else {
      // The provided data DO NOT contain any variables
      switch (scope) {
      case 1:
        // Does NOT have any variable{s} and global-scope
        mGlobalBuffer.append(cdata, offset, length);
        break;
      case 2:
        // Does NOT have any variable{s} and local-scope
        mLocalBuffer.append(cdata, offset, length);
        break;
      }
    }
  }
  
  
  /**
   * Prints each segment and filled-in value on its own line, then the text after the last
   * placeholder, and resets local state for the next document.
   */
  public void writeCustomContent() {
    writeVarStorage(mLocalVarStorage);
    
    mPrintWriter.println(mLocalBuffer.toString());
    // Reinit the mLocalBuffer
    mLocalBuffer = new StringBuffer();
    mLocalVarStorage = new Vector(5);
  }
  
  /**
   * Must be the last content call. It closes the documents list, fills in the totals, prints the
   * global content and closes the index, then nulls global storage and the buffer, so any later
   * global call would hit null.
   */
  public void writeGlobalContent() {
    mPrintWriter.println("  </documents>");
    
    insertGlobalVarValue(VAR_TOTAL_DOCS, Integer.toString(mNumberOfDocuments));
    insertGlobalVarValue(VAR_TOTAL_PAGES, Integer.toString(mNumberOfTotalPages));

    writeVarStorage(mGlobalVarStorage);
    
    if (mGlobalBuffer != null) {
      mPrintWriter.println(mGlobalBuffer.toString());
    }
    
    mPrintWriter.println("</index>");    

    mGlobalVarStorage = null;
    mGlobalBuffer = null;    
  }
  
  /**
   * Prints StringBuffer segments and String values alike, each followed by a line break, so the
   * output gains a newline at every placeholder boundary.
   */
  private void writeVarStorage(Vector varStorage) {
    int size = varStorage.size();
    int i;
    Object object;
    
    for (i = 0; i < size; i++) {
      object = varStorage.elementAt(i);
      if (object instanceof StringBuffer) {
        mPrintWriter.println(((StringBuffer)object).toString());
      } else if (object instanceof String) {
        mPrintWriter.println((String)object);
      }
    }
  }
  
  /**
   * The flush writes out the buffered output; afterwards the writer is null and no output method
   * can be used.
   */
  public void clean() {
    mPrintWriter.flush();
    mPrintWriter.close();
    mPrintWriter = null;
  }  
  
  
  private boolean isVariable(char[] cdata,
                             int    offset,
                             int    length) {
    if (length < 4) {
      // Any string containing a variable must be at least 4 length
      return false;
    }

    boolean isVar = false;
    int startIndex = offset;
    int endIndex;
    
    while (cdata[startIndex] <= 0x20) {
      startIndex++;
    }
    
    // i.e. ${variable_name}
    //       ^---- startIndex
    if (cdata[startIndex] == '$' && cdata[startIndex + 1] == '{') {
      // Possible candidate
      endIndex = offset + length - 1;
      
      // Skips trailing white space before the end bracket '}'
      while (cdata[endIndex] <= 0x20) {
        endIndex--;
      }

      if (cdata[endIndex] == '}') {
        isVar = true;
      }      
    }
    
    return isVar;
  }


  // return offsets of char[] for the variable
  private int[] containsVariable(char[] cdata,
                                 int    offset,
                                 int    length) {
    // Returns the index of '$' and of the final '}' after skipping characters at or below 0x20 at
    // both ends. Only the ends are checked, so "${A} and ${B}" yields one name spanning the whole
    // text. Text without this form gives null, and so does all-blank text that runs the scan off
    // the array.
    int[] offsets = null;
      
    if (length < 4) {
      // Any string containing a variable must be at least 4 length
      return offsets;
    }

    int startIndex = offset;
    int endIndex;
    
    try {
        while (cdata[startIndex] <= 0x20) {
          startIndex++;
        }
        
        // i.e. ${variable_name}
        //       ^---- startIndex
        if (cdata[startIndex] == '$' && cdata[startIndex + 1] == '{') {
          // Possible candidate
          endIndex = offset + length - 1;
          
          // Skips trailing white space before the end bracket '}'
          while (cdata[endIndex] <= 0x20) {
            endIndex--;
          }
    
          if (cdata[endIndex] == '}') {
            offsets = new int[2];
            offsets[0] = startIndex;
            offsets[1] = endIndex;
          }      
        }
    } catch (Throwable t)
    {
        // Any failure while scanning means no variable was found.
        offsets = null;
    }

    return offsets;
  }
}
