/*
 * Fills a PDF form template once for each occurrence of a repeating XML element, streaming the XML
 * through a SAX parser so that each record is drawn onto a copy of the template pages held in a
 * PDFObjectStorage. The storage and any configuration must be set before process() starts parsing,
 * because startDocument reads settings from the configuration or from tooltip directives on the
 * form fields. While a record is open, startElement and characters capture each child element's
 * text into a data table, and endElement copies the pages and draws that table. In split mode each
 * group of records becomes its own PDF inside a temporary zip, with catalog index values taken
 * from the group's first and last records. Otherwise a single PDF is finalized in endDocument.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.io.PDFZOutputStreams;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.Cancellable;
import oracle.xdo.template.ProcessCancelledException;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class DocumentRepeatEngine extends HandlerBase implements DocumentRepeatIF,
                                                        Cancellable
{
  private InputStream mXMLInStream = null;
  private Reader mXMLInReader = null;
  private URL mXMLURL = null;

  private Properties mProperties = null;

  private SAXParser mSAXParser = null;

  private XDOTable mDataTable = null;
  /**
   * Size of the first record's data table, or -1 until that record ends; later tables use it as
   * their initial size.
   */
  private int mPreviousDataSize = -1;

  private StringBuffer mDataBuffer = null;
  private String mCurrentElementName = null;
  /**
   * Set from configuration, or else from the first REPEAT-ELEMENT tooltip directive. An empty
   * string selects the first element at depth 2. Null never matches, so the form is then drawn
   * once with empty data.
   */
  private String mDocumentRepeatElementName = null;
  private PDFObjectStorage mPDFObjectStorage = null;
  private XDOTable mAliasTable = null;
  
  /**
   * Counts records drawn into the current output; in split mode it is reset to 0 when each group
   * opens.
   */
  private int mCountRepeated = 0;
  /**
   * After every this many records in the current output, new objects and an xref section are
   * written out and cancellation is checked.
   */
  private int mNumberOfDocumentsFlushed = 10;
  private int mCurrentNodeDepth = 0;
  private boolean mIsDataWritten = false;
  /**
   * Records per output PDF in split mode; 0 keeps everything in one PDF.
   */
  private int mDocumentRepeatSplitCount = 0;
  /**
   * Template file as it was before drawing; in split mode each group starts from a byte copy of
   * it.
   */
  private RandomAccessFile mOrgRAF = null;

  private PDFZOutputStreams mZipOutputStream = null;

  // 0 : index name, 1: element name, 2: element value
  private String[][] mIndexFields = null;
                                              
  /**
   * mIsFirst marks a record that opens a group. mIsLast marks one that closes it, and it also
   * tells endDocument whether the final group was already written.
   */
  private boolean mIsFirst = false;
  private boolean mIsLast = false;
  
  private String mWorkingTmpDir = null;
  private String mOutputFilePath = null;
  
  /**
   * Shared by all constructors: the parser gets a dummy DTD and reports its events back to this
   * engine.
   */
  private void initVars()
  {
    mProperties = new Properties();
    mSAXParser = new SAXParser();
    mSAXParser.setDoctype(FPUtil.getDummyDTD());
    mSAXParser.setDocumentHandler(this);    
  }

  public DocumentRepeatEngine(InputStream xmlInStream)
  {
    mXMLInStream = xmlInStream;
    initVars();
  }

  public DocumentRepeatEngine(Reader xmlInReader)
  {
    mXMLInReader = xmlInReader;
    initVars();
  }

  public DocumentRepeatEngine(URL xmlInURL)
  {
    mXMLURL = xmlInURL;
    initVars();
  }

  public void setPDFObjectStorage(PDFObjectStorage pdfObjectStorage)
  {
    mPDFObjectStorage = pdfObjectStorage;
  }
  
  /**
   * Inverts the table, which maps field names to element names, so lookups go from element name to
   * field name. A null or empty table leaves aliasing off. Example: {"CUST_NAME" -> "NAME"} makes
   * element NAME fill field CUST_NAME.
   */
  public void setAliases(Hashtable aliasTable)
  {
    if(aliasTable != null)
    {
      int size = aliasTable.size();
      if(size == 0)
      {
        return;
      }
      
      mAliasTable = new XDOTable(size, 1);
      
      Enumeration fieldNames = aliasTable.keys();
      while(fieldNames.hasMoreElements())
      {
        String fieldName = (String) fieldNames.nextElement();
        String elementName = (String) aliasTable.get(fieldName);
        mAliasTable.put(elementName, fieldName);
      }
    }
  }

  public void process() throws Throwable
  {
    // Only the first non-null source is parsed, checked in the order stream, reader, URL; with
    // none set, no callbacks run.
    if(mXMLInStream != null)
    {
      mSAXParser.parse(mXMLInStream);
    }
    else if(mXMLInReader != null)
    {
      mSAXParser.parse(mXMLInReader);
    }
    else if(mXMLURL != null)
    {
      mSAXParser.parse(mXMLURL);
    }
  }

  public void setTmpDir(String dir) {
      mWorkingTmpDir = dir;
  }

  public String getOutputFilePath() {
      return mOutputFilePath;
  }
  
  /**
   * Collects, in order, the value of each directive written as <?NAME:value?> in the named field's
   * tooltip. The directive name is upper-cased before comparison, so callers pass upper-case
   * names. Returns null if there is no tooltip or no match. Example: the tooltip
   * "<?REPEAT-ELEMENT:ROW?>" asked for "REPEAT-ELEMENT" yields ["ROW"].
   */
  private Vector getAttrList(String fieldName)
    {
        // collect all tooltip
        String fieldToolTip = mPDFObjectStorage.getTooltip(fieldName);

        if (fieldToolTip == null) {
            return null;
        }

        Vector attrList = null;

        // search for field attribute
        while (true) {
            int startIdx = fieldToolTip.indexOf("<?");
            int endIdx = fieldToolTip.indexOf("?>", startIdx);

            // The loop ends once no complete directive remains, and scanning resumes after each
            // end marker so a directive is read only once.
            if ((startIdx == -1) || (endIdx == -1)) {
                return attrList;
            }

            String nameValuePair = fieldToolTip.substring(startIdx +
                                                          "<?".length(),
                                                          endIdx).trim();

            // The text between the markers splits at its first colon into the directive name and
            // the value.
            int colonIdx = nameValuePair.indexOf(":");

            String attrName = nameValuePair.substring(0, colonIdx).trim();

            // parse field attribute
            if (attrName.toUpperCase().equals(fieldName)) {
                if (attrList == null) {
                    attrList = new Vector(10);
                }

                String attrValue = nameValuePair.substring(colonIdx + 1).trim();

                attrList.add(attrValue);
            }

            // continue with the rest of the tooltip
            fieldToolTip = fieldToolTip.substring(endIdx + 1);
        }
    }
                
    /**
     * Builds one row per CATALOG-INDEX-INFO directive, each written as a quoted index name, a
     * semicolon and an element name. Example: "'Invoice No';INVOICE_NUM" gives {"Invoice No",
     * "INVOICE_NUM", null}. Column 2 is filled later with record values.
     */
    private String[][] getIndexFields()
    {
        Vector attrList = getAttrList("CATALOG-INDEX-INFO");
        if (attrList == null) {
            return null;
        }
        
        String[][] indexInfoTable = new String[attrList.size()][3];
        for (int i = 0, len = attrList.size(); i < len; i++) {
            String attrValue = (String) attrList.get(i);
            int semiColonIdx = attrValue.indexOf(";");
            String name = attrValue.substring(0, semiColonIdx).trim();
                int stSnglQt = name.indexOf("'");
                int edSnglQt = name.indexOf("'", stSnglQt + 1);
                name = name.substring(stSnglQt + 1, edSnglQt).trim();

            String field_name = attrValue.substring(semiColonIdx + 1).trim();

            indexInfoTable[i][0] = name;
            indexInfoTable[i][1] = field_name;
        }
        
        return indexInfoTable;
    }
  
  public void startDocument() throws SAXException
  {
    // Restarts the clock used for the elapsed time reported on cancellation.
    mProcessStartTime = System.currentTimeMillis();
    String propVal = mProperties.getProperty("remove-pdf-fields");

      // Form fields are removed from the output unless remove-pdf-fields is "false", ignoring
      // case.
      boolean remove_pdf_fields = true;

      if ((propVal != null) && propVal.equalsIgnoreCase("false")) {
          remove_pdf_fields = false;
      }

      PDFObjectUtil.applyPDFStandardSecurity(mPDFObjectStorage,mProperties);

    logEvent("startDocument");
    
    mPDFObjectStorage.collectFormFields(remove_pdf_fields);
    mPDFObjectStorage.mapFontFromConfig(mProperties);

    // Configured values take precedence over tooltip directives, and only the first directive
    // value is used.
    if(mDocumentRepeatElementName == null)
    {
      Vector repeatElementNameVector = getAttrList("REPEAT-ELEMENT");
      if(repeatElementNameVector != null)
      {
        mDocumentRepeatElementName = (String) repeatElementNameVector.get(0);
      }
    }

    if (mDocumentRepeatSplitCount == 0)
    {
      Vector splitCountVector = getAttrList("SPLIT-COUNT");
      if(splitCountVector != null)
      {
        // A non-numeric SPLIT-COUNT value throws NumberFormatException out of startDocument, which
        // stops the parse.
        mDocumentRepeatSplitCount = Integer.parseInt((String) splitCountVector.get(0));
      }
    }

    /**
     * If you want to deflate contents when using DocumentRepeatEngine(scalable)
     */
    if (m_deflateContents) {
      mPDFObjectStorage.deflate();
    }
    
    /**
     * If mDocumentRepeatSplitCount is greater than 0, split the final output per mDocumentRepeatSplitCount documents,
     * otherwise, not split
     */
    if(mDocumentRepeatSplitCount > 0)
    {
      // Keeping the original handle and preserving the storage state lets each group start again
      // from the untouched template.
      mOrgRAF = mPDFObjectStorage.getRAF();
        
      mPDFObjectStorage.preserveInitialState();
   
      try
      {
        // Create temporary zip file for the split output
        File tempZipFile = TmpFile.createTmpFile("temp", ".zip", mWorkingTmpDir);
        // getOutputFilePath reports this zip path; without splitting it stays null. Index fields
        // are read only here, so index info exists only in split mode.
        mOutputFilePath = tempZipFile.getCanonicalPath();

          Properties props = new Properties();
          props.setProperty("system-temp-dir", mWorkingTmpDir);
          
          mZipOutputStream = new PDFZOutputStreams(new FileOutputStream(mOutputFilePath),props);
        
        // Initialize for Index File
        mIndexFields = getIndexFields();
      }
      catch(IOException e1)
      {
        Logger.log(e1);
        // Wrapping the IO failure in a SAXException aborts the parse.
        throw new SAXException(e1);
      }
    }
  }
  
  public void endDocument() throws SAXException
  {
    logEvent("endDocument");

    try
    {
      // If no repeat element has been processed, draw once without data.
      if(!mIsDataWritten)
      {
        // When no record was drawn, the template is drawn once with an empty table so that a
        // document is still produced. In split mode this first needs a fresh template copy, a new
        // zip entry and blank index values.
        if(mDocumentRepeatSplitCount > 0)
        {
          if(mIndexFields != null)
          {
            for(int i = 0; i < mIndexFields.length; i++)
            {
              mIndexFields[i][2] = "";
            }
          }
          mPDFObjectStorage.setRAF(duplicateForRepeating(mOrgRAF));
          mPDFObjectStorage.reset();
          mZipOutputStream.createDoc();
        }
        mPDFObjectStorage.drawData(new XDOTable());
      }

      // Finalizing embeds font subsets, writes objects and an xref, adds the security object, then
      // writes the rest with a final xref. This is skipped when endElement already finalized the
      // last group. Without splitting mIsLast stays false, so this always runs.
      if(!mIsLast)
      {
        mPDFObjectStorage.embedSubsetTTF();
        mPDFObjectStorage.writeNewObjects(true);
        mPDFObjectStorage.generateXREF();
        mPDFObjectStorage.addSecurityObject();
        mPDFObjectStorage.writeNewObjects();
        mPDFObjectStorage.generateXREF(true);
      }

      if(mDocumentRepeatSplitCount > 0)
      {
        // A final group with fewer records than the split count is written to the zip here.
        if(!mIsLast)
        {
          mPDFObjectStorage.outputResult(mZipOutputStream);
          mPDFObjectStorage.getRAF().close();
        
          addCatalogIndexInfo();
        
          mTmpFile.delete();
        }
        
        mZipOutputStream.close();
        mOrgRAF.close();
      }

      mPDFObjectStorage.cleanup();
    }
    catch(IOException ioe)
    {
      Logger.log(ioe);
      throw new SAXException(ioe);
    }
  }

  public void startElement(String elementName, AttributeList attrList) throws SAXException
  {
    mCurrentNodeDepth++;

    // The root element is at depth 1, so with an empty repeat name the name of the root's first
    // child is adopted.
    if("".equals(mDocumentRepeatElementName) && mCurrentNodeDepth == 2)
    {
      mDocumentRepeatElementName = elementName;
    }

    if(elementName == null || "".equals(elementName))
    {
      return;
    }

    // The match ignores case; a null repeat name never matches.
    if(elementName.equalsIgnoreCase(mDocumentRepeatElementName))
    {
      if(mPreviousDataSize > 0)
      {
        mDataTable = new XDOTable(mPreviousDataSize, 10);
      }
      else
      {
        mDataTable = new XDOTable();
      }
      
      if(mDocumentRepeatSplitCount > 0)
      {
        // With a split count of 3, record counts 0, 1 and 2 mark first, middle and last. With a
        // split count of 1, each record is both first and last.
        mIsFirst = mCountRepeated % mDocumentRepeatSplitCount == 0;
        mIsLast = mCountRepeated % mDocumentRepeatSplitCount == mDocumentRepeatSplitCount - 1;
        
          // Management for Index File
          if(mIndexFields != null && (mIsFirst || mIsLast))
          {
            // Index values are blanked at a group's first and last record so that each report
            // holds only that record's values.
            for(int i = 0; i < mIndexFields.length; i++)
            {
              mIndexFields[i][2] = "";
            }
          }

        
          if(mIsFirst)
          {
            // Each group draws on its own temporary template copy, and resetting the count keeps
            // copy numbering local to the group.
            mPDFObjectStorage.setRAF(duplicateForRepeating(mOrgRAF));
            mPDFObjectStorage.reset();
          
            mCountRepeated = 0;

            mZipOutputStream.createDoc();
          }
      }
      
    }
    else if(mDataTable != null)
    {
      // Inside a record, each element starts a fresh text buffer; elements outside a record are
      // ignored because mDataTable is null there.
      mCurrentElementName = elementName;
      mDataBuffer = new StringBuffer();
    }
    else
    {
      // no op for elements out of document level
    }

  }

  public void endElement(String elementName) throws SAXException
  {
    if(elementName == null || "".equals(elementName))
    {
      return;
    }

    if(elementName.equalsIgnoreCase(mDocumentRepeatElementName))
    {
      if(mPreviousDataSize < 0)
      {
        // Only the first record sets the size hint.
        mPreviousDataSize = mDataTable.size();
      }

      // Post-increment means the record at count 0 uses the template pages directly; later records
      // copy them first. Example: the third record in a group moves the count from 2 to 3 and
      // calls copyDocument(3).
      if(mCountRepeated++ > 0)
      {
        mPDFObjectStorage.copyDocument(mCountRepeated);
      }

      mPDFObjectStorage.drawData(mDataTable);
      mIsDataWritten = true;

      if(!mIsLast)
      {
        // With an interval of 10, flushing and the cancel check happen after the 10th, 20th and so
        // on record of the current output. They are skipped on a group's last record because full
        // finalization follows.
        if(mCountRepeated % mNumberOfDocumentsFlushed == 0)
        try
        {
          mPDFObjectStorage.writeNewObjects();
          mPDFObjectStorage.generateXREF();
          checkAndThrowCancelledException();
        }
        catch(IOException ioe)
        {
          throw new SAXException(ioe);
        }
      }

      if(mDocumentRepeatSplitCount > 0)
      {
        if(mIsFirst)
        {
          // Index values of the group's first record go to the zip right after it is drawn; the
          // last record's values follow once the entry is output.
          addCatalogIndexInfo();
        }

        if(mIsLast)
        {
          try
          {
          // Finalizes this group's PDF into the zip, then closes and deletes its temporary copy.
          mPDFObjectStorage.embedSubsetTTF();
            mPDFObjectStorage.writeNewObjects(true);
            mPDFObjectStorage.generateXREF();
            mPDFObjectStorage.addSecurityObject();
            mPDFObjectStorage.writeNewObjects();
            mPDFObjectStorage.generateXREF(true);
            mPDFObjectStorage.outputResult(mZipOutputStream);
            mPDFObjectStorage.getRAF().close();
            
            addCatalogIndexInfo();
            
            mTmpFile.delete();
          }
          catch(IOException ioe)
          {
            Logger.log(ioe);
            throw new SAXException(ioe);
          }
        }
      }
      
      Logger.log(mCountRepeated + "th document is processed", 1);

      // Clearing the table makes stray elements between records be ignored.
      mCurrentElementName = null;
      mDataBuffer = null;
      mDataTable = null;
    }
    else if(mDataBuffer != null)
    {
      // The value is stored under its alias-mapped field name. Index rows, however, match the raw
      // element name case-sensitively, and only the first matching row is updated.
      mDataTable.put(getFieldName(mCurrentElementName), mDataBuffer.toString());

      // Management for Index File
      if(mIndexFields != null)
      {
        for(int i = 0; i < mIndexFields.length; i++)
        {
          if(mIndexFields[i][1].equals(mCurrentElementName))
          {
              mIndexFields[i][2] = mDataBuffer.toString();
              break;
          }
        }
      }

      mCurrentElementName = null;
      mDataBuffer = null;
    }

    mCurrentNodeDepth--;
  }

  /**
   * Sends each index name with its current value to the zip stream; does nothing when no
   * CATALOG-INDEX-INFO directives were found.
   */
  private void addCatalogIndexInfo()
  {
    if(mIndexFields != null)
    {
      for(int i = 0; i < mIndexFields.length; i++)
      {
        mZipOutputStream.addCatalogIndexInfo(mIndexFields[i][0], mIndexFields[i][2]);
      }
    }
  }
  
  private void logEvent(String elementName)
  {
    logEvent(elementName, "startElement()");
  }

  private void logEvent(String elementName, String where)
  {
    // The banner is built only when level-1 logging is enabled.
    if(Logger.isEnabled(1))
    {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("========================> ");
      logBuffer.append(where);
      logBuffer.append(" ::: ");
      logBuffer.append(elementName);
      logBuffer.append(" is entered");
      logBuffer.append(" <========================");

      Logger.log(this, logBuffer.toString(), 1);
    }
  }

  private boolean m_deflateContents = false;

  /**
   * Keys for element name and flush number ignore case, while the compress and split-count keys
   * must match exactly. Every property is also kept for startDocument. If a number fails to parse,
   * the error is only logged and the property is not stored, because the exception skips the put.
   */
  public void setConfig(String propName, String propValue)
  {
    try
    {
      if("document-repeat-elementname".equalsIgnoreCase(propName))
      {
        mDocumentRepeatElementName = propValue;
      }
      else if("document-repeat-flush-number".equalsIgnoreCase(propName))
      {
        mNumberOfDocumentsFlushed = Integer.parseInt(propValue);
      }
      else if("document-repeat-contents-compress".equals(propName)) {
          m_deflateContents = "true".equalsIgnoreCase(propValue);
      }
      else if("document-repeat-split-count".equals(propName)) {
          mDocumentRepeatSplitCount = Integer.parseInt(propValue);          
      }

      mProperties.put(propName, propValue);

      if(Logger.isEnabled(1))
      {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("PropName : ").append(propName).append(" , ");
        logBuffer.append("PropValue : ").append(propValue);
        Logger.log(logBuffer.toString(), 1);
      }

    }
    catch(Throwable t)
    {
      Logger.log(t, 1);
    }
  }

  private int fileNum = 0;
  File mTmpFile = null;

    /**
     * Copies the original template byte for byte, in 1 KB chunks, into a new temporary file and
     * opens it read-write. mTmpFile then names this copy, which later steps delete. Returns null
     * if the temporary file cannot be created or the copy fails.
     */
    private RandomAccessFile duplicateForRepeating(RandomAccessFile orgRAF) {
        try {
            mTmpFile = TmpFile.createTmpFile("temp", ".pdf", mWorkingTmpDir);
        } catch (IOException ioEx) {
            Logger.log(this, ioEx, 4);
            return null;
        }

        fileNum++;
        
        RandomAccessFile raf = null;
        BufferedOutputStream bOutStream = null;
                
        try {
            bOutStream = new BufferedOutputStream(new FileOutputStream(mTmpFile));
            byte buffer[] = new byte[1024];

            // The copy starts at the beginning of the file whatever the handle's current position.
            orgRAF.seek(0);
            int length = 0;
            while ((length= orgRAF.read(buffer))!=-1) {
                
                bOutStream.write(buffer,0,length);
            }
            bOutStream.flush();
            
            raf = new RandomAccessFile(mTmpFile,"rw");
        } catch (Exception e) {
            e.printStackTrace();
        }finally{            
                if(bOutStream != null) {
                    try {
                        bOutStream.close();
                    } catch(IOException ioe){}
                }
        }
        return raf;
    }

  private String getFieldName(String elementName)
  {
    if(mAliasTable != null)
    {
      // Element names without an alias pass through unchanged.
      String alias = mAliasTable.getValue(elementName);
      elementName = (alias != null) ? alias : elementName;
    }

    return elementName;
  }


  public void characters(char[] cdata, int start, int length) throws SAXException
  {
    // An element's text can arrive in several chunks, so it is appended; text is dropped when no
    // element is being captured.
    if(mCurrentElementName != null)
    {
      if(mDataBuffer == null)
      {
        mDataBuffer = new StringBuffer();
      }

      mDataBuffer.append(cdata, start, length);
    }
  }  
  
  // Cancellable implementation
  private long mProcessStartTime = System.currentTimeMillis();
  /**
   * Being volatile, a cancel request from another thread becomes visible to the parsing thread.
   */
  private volatile boolean mIsCancelled = false;
  
  public void cancelProcess()
  {
    mIsCancelled = true;
  }
  
  /**
   * Elapsed time is in whole seconds. In split mode the temporary copy, the zip and the original
   * are released first. The exception is unchecked, so it leaves the SAX callback and stops
   * parsing.
   */
  private void checkAndThrowCancelledException()
  {
    if(mIsCancelled)
    {
      int timeTaken = (int) ( (System.currentTimeMillis() - mProcessStartTime)/1000);
      
    if(mDocumentRepeatSplitCount > 0)
    {
      mTmpFile.delete();
      mZipOutputStream.close();

        try {
            mOrgRAF.close();
        } catch (IOException ioEx) {
            Logger.log(this, ioEx.toString(), 5);
        }
    }
      
      mPDFObjectStorage.cleanup();
      
      throw new ProcessCancelledException(this, timeTaken);
    }
  }
}
