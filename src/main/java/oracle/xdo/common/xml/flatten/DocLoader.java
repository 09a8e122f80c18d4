/*
 * Turns an XML data file into flat rows, written as CSV or as ROWSET/ROW XML. The class is its own
 * SAX ContentHandler: during the parse, each element start, text and end is handed to the
 * DataModel's element models, which record the data in a temporary binary file and a
 * StringCollection. Once the parse succeeds, that file is reopened read-only, optionally dumped to
 * a log file, and then read row by row through DataModel.flattenGetData into the chosen writer.
 * Callers construct the loader, set any options, then call process. Its finally block closes and
 * deletes every temporary resource. A volatile cancel flag is checked per element while parsing
 * and per row while writing.
 */
package oracle.xdo.common.xml.flatten;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import oracle.xdo.XDOException;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.StringCollection;
import oracle.xdo.template.ProcessCancelledException;
import oracle.xdo11g.parser.v2.SAXParser;
import oracle.xdo11g.parser.v2.XMLParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DocLoader implements ContentHandler
{
  /**
   * In process, any value other than OUT_TYPE_CSV selects XML output.
   */
  public static final int OUT_TYPE_XML = 0;
  public static final int OUT_TYPE_CSV = 1;
  /**
   * The %s takes the output encoding. writeXML writes this header as UTF-8 bytes, before the
   * writer for the target encoding exists.
   */
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"%s\"?>\n";
   private static final String XML_ELM_ROOT ="ROWSET";
    private static final String XML_ELM_ROW="ROW";
    /**
     * Written ahead of CSV output only when the encoding is utf-8 (case-insensitive) and the BOM
     * setting is exactly "true".
     */
    public static final byte[] BOM_UTF8_SIGNATURE = new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF};
   
    private int mOutType = OUT_TYPE_XML;
  private String mOutEncoding = "UTF-8";
  private Writer mFlattenOut;
  /**
   * Holds the text of the element being parsed. mHasString records whether any characters callback
   * arrived since the last startElement.
   */
  private StringBuffer mStrBuff = new StringBuffer(1024);
  private boolean mHasString = false;
  /* true only when the last parse completed without errors */
  private boolean mStatus = true;
  private DataModel mDataModel;
  private Locator mDocLocator;
  private int mLevel = 0;
  private File mXmlTmpFile;
  private BufferedRandomAccessFile mXmlTmpRAF;
  /**
   * Has one slot per DataModel column, sized once in the constructor and refilled by
   * flattenGetData for every row.
   */
  private String [] mColumnValues;
  private char mDelimiter = ',';
  private boolean mTrimSpaces = false;
    /**
     * Zero or a negative value means no row limit; the field defaults to zero.
     */
    private int mMaxRows;
    /**
     * Volatile, so a flag set by cancelProcess on another thread is seen by the parsing and
     * writing loops.
     */
    private volatile boolean mIsCancelled = false;   
    /**
     * process resets this, and checkAndThrowCancelledException reports elapsed time from it.
     */
    private long mProcessStartTime = System.currentTimeMillis();
    private StringCollection mAllString;
   
    private String mCsvOutputEncodingBom;
       
    public String getCsvOutputEncodingBom() {
        return mCsvOutputEncodingBom;
    }

    public void setCsvOutputEncodingBom(String csvOutputEncodingBom) {
        this.mCsvOutputEncodingBom = csvOutputEncodingBom;
    }

    /**
     * The flat root element is applied before the column count is read, so mColumnValues is sized
     * for that root.
     */
    public DocLoader(DataModel dm, String flatRootElement, boolean trimSpaces){
    mDataModel = dm;
    if(flatRootElement != null){
      dm.setFlatRootElement(flatRootElement);
    }
    int noOfColumns = dm.getColumnCount();
    mColumnValues = new String[noOfColumns];
    dm.getElementModelByIndex(0);
    mTrimSpaces = trimSpaces;
  }
  public void setOutputType(int outType) {  
      mOutType = outType;
  }
  public void setDelimiter(char delimiter) {  
      // A double quote is ignored, and the previous delimiter (comma by default) stays in force.
      if(delimiter != '"') {
          mDelimiter = delimiter;
      }
  }
  public void setOutputEncoding(String outEncoding) {
      mOutEncoding = outEncoding;
  }        

  public void setMaxRows(int maxRows) {
      mMaxRows = maxRows;
  }

    /**
     * Runs in a fixed order: create the temp file and string store, parse into them, reopen the
     * file read-only, dump to logFile if one is given, then write rows to outStream.
     */
    public void process (File xmlDataFile, OutputStream outStream, 
                                    File tmpDir, File logFile) throws Exception{
       
        try
        {
            mProcessStartTime = System.currentTimeMillis();
            long time0 = mProcessStartTime;
            String xmlDataUrlName = null;
            try {
                // If any of these three steps fails, the error becomes an XDOException naming the
                // temp file, or "null" if it was never created.
                mXmlTmpFile = File.createTempFile("XDOFlattenXML", ".bxml", tmpDir);
                mXmlTmpRAF = new BufferedRandomAccessFile(mXmlTmpFile, "rw", 4096);
                mAllString = new StringCollection(tmpDir);
            } catch(IOException e1) {
                Logger.log(this, e1);
                throw new XDOException("Failed to create tmp file '"
                                       + (mXmlTmpFile == null? "null": mXmlTmpFile.toString())+"'.");
            }
           
            try {
                // A MalformedURLException is only logged here; the null check below turns it into
                // an XDOException.
                xmlDataUrlName = xmlDataFile.toURI().toURL().toExternalForm();
            } catch(MalformedURLException e) {
                Logger.log(this, e);
            }

            if(xmlDataUrlName == null) {
                throw new XDOException("Failed to convert file '"
                        +(xmlDataFile == null? "null": xmlDataFile.toString())+"' to URL form.");
            }
            long time1 = System.currentTimeMillis();
            // Passing a null handler makes parse install its own SaxErrorHandler. parse catches
            // parse errors itself and only reports failure through mStatus.
            parse(new InputSource(xmlDataUrlName), null);
            long time2 = System.currentTimeMillis();
            Logger.log(this,String.format("Parsing-2 XML to build binary data file.  Time: %f secs.",(float)((time2-time1)/1000.0)), 2);
            // fail if the parse did not complete successfully
            if(!mStatus){
                throw new XDOException("Failed to parse XML data file '"+xmlDataUrlName+"'.");
            }
           
            // The write handle is closed before the same file is reopened for reading in the row
            // pass.
            mXmlTmpRAF.close();
           
            checkAndThrowCancelledException();
           
            mXmlTmpRAF = new BufferedRandomAccessFile(mXmlTmpFile, "r", 4096);
           
           
            if(logFile != null) {
                ElementValue ev = null;
                PrintStream logOut = new PrintStream(logFile);
            // Writes every stored ElementValue to the log file, one per line, before the
            // flattening pass.
            while((ev=mDataModel.readElementValue(mXmlTmpRAF, mAllString)) != null) {
                logOut.println(ev.toString());
            }
            logOut.close();
               } // if(logFile)
           
                switch(mOutType) {
                case OUT_TYPE_CSV:
                        writeCSV(outStream);
                        break;
                default:
                        writeXML(outStream);
                }
                // Needed because the writer buffers up to 64K characters.
                mFlattenOut.flush();
                time2 = System.currentTimeMillis();
                Logger.log(this,String.format("XML Flattening completed. Total Time: %f secs\n",(float)((time2-time0)/1000.0)), 2);
           
            } catch(Exception genExep) {
                // The exception is rethrown unchanged; the finally block runs cleanup on success,
                // failure or cancellation alike.
                throw genExep;
            } finally {
                cleanup();
            }
    }

    /**
     * Closes each resource, ignores close errors and nulls the field, so a second call does
     * nothing. Closing mFlattenOut also flushes it and closes the caller's outStream.
     */
    private void cleanup() {
        if(mAllString != null) {
            mAllString.close();
            mAllString = null;
        }
        if(mXmlTmpRAF != null) {
            try {
                mXmlTmpRAF.close();
            } catch(IOException e) {
            }
            mXmlTmpRAF = null;
        }

        if(mFlattenOut != null) {
            try {
                mFlattenOut.close();
            } catch(IOException e) {
            }
            mFlattenOut = null;
        }
        if(mXmlTmpFile != null) {
            mXmlTmpFile.delete();
            mXmlTmpFile = null;
        }
    }

  /**
   * Writes a header row of column local names, then one line per row. Every value goes through
   * Utils.cvsColumnValue2 with the current delimiter.
   */
  private void writeCSV(OutputStream outStream) throws Exception{
    int rowCount = 0;
    long time1 = System.currentTimeMillis();
    Charset cs = Charset.forName(mOutEncoding);

    String isBom = getCsvOutputEncodingBom();
    if("utf-8".equalsIgnoreCase(mOutEncoding) && "true".equals(isBom))
        {
        outStream.write(DocLoader.BOM_UTF8_SIGNATURE);  //Add BOM only for UTF-8
        }
    mFlattenOut = new BufferedWriter(new OutputStreamWriter(outStream,cs),65536);    
    for(int i = 0; i < mColumnValues.length; i++){
        if(i > 0)
        mFlattenOut.append(mDelimiter);
        mFlattenOut.append(Utils.cvsColumnValue2(mDataModel.getColumn(i).getLocalName(), mDelimiter));
    }
    mFlattenOut.append("\n");
    // The first flattenGetData call gets mode 0 and every later call gets mode 1.
    int mode = 0;
    // Allowing rowCount == mMaxRows into the loop fetches one extra row to detect truncation. With
    // mMaxRows=2 and three rows, rows 1 and 2 are written; the third fetch succeeds, so the notice
    // is written and the loop breaks. With exactly two rows, the fetch returns false and no notice
    // appears.
    while((mMaxRows <= 0 || rowCount <= mMaxRows) && mDataModel.flattenGetData(mColumnValues, mode, mXmlTmpRAF, mAllString)){
        if(mMaxRows > 0 && rowCount == mMaxRows) {
            mFlattenOut.append("\" Flatten data truncated due to MaxRows="+rowCount +" has been reached.\"\n");
            Logger.log(this, "Flatten data truncated due to MaxRows="+rowCount+" has been reached.", 4);
            break;
        }
        rowCount++;
        for(int i = 0; i < mColumnValues.length; i++) {
            if(i > 0)
            mFlattenOut.append(mDelimiter);
            mFlattenOut.append(Utils.cvsColumnValue2(mColumnValues[i], mDelimiter));
        }
        mFlattenOut.append("\n");
        mode = 1;
        // The notice follows the current row, and the check below then throws. The notice still
        // reaches the stream when cleanup closes the writer.
        if(mIsCancelled) {
            mFlattenOut.append("\"Flatten data truncated due to process being cancelled.\"\n");
        }
        checkAndThrowCancelledException();
    } // while: loop through rows
    long time2 = System.currentTimeMillis();
   
    Logger.log(this,String.format("Completed writing to CSV. Time: %f secs",(float)((time2-time1)/1000.0)), 2);
  } // writeCSV


  /**
   * Same row loop as writeCSV, but each row becomes a ROW element inside a ROWSET root.
   */
  private void writeXML(OutputStream outStream) throws Exception{
    int rowCount = 0;
    long time1 = System.currentTimeMillis();
    outStream.write(String.format(XML_HEADER,mOutEncoding).getBytes("UTF-8"));
    Charset cs = Charset.forName(mOutEncoding);
    mFlattenOut = new BufferedWriter(new OutputStreamWriter(outStream,cs),65536);
    mFlattenOut.append('<').append(XML_ELM_ROOT).append(">\n");
    int mode = 0;
    // Same limit rule as writeCSV: one extra fetch decides whether to emit the truncation comment.
    while((mMaxRows <= 0 || rowCount <= mMaxRows) && mDataModel.flattenGetData(mColumnValues, mode, mXmlTmpRAF, mAllString)){
        if(mMaxRows > 0 && rowCount == mMaxRows) {
            mFlattenOut.append("<!-- Flatten data truncated due to MaxRows="+rowCount +" has been reached. -->\n");
            Logger.log(this, "Flatten data truncated due to MaxRows="+rowCount+" has been reached.", 4);
            break;
        }
        rowCount++;
        mFlattenOut.append('<').append(XML_ELM_ROW).append('>');
        for(int i = 0; i < mColumnValues.length; i++) {
            // Each column becomes a child element named by its local name, in column order.
            printXMLElement(mFlattenOut, mDataModel.getColumn(i).getLocalName(), mColumnValues[i]);
        }
        mFlattenOut.append("</").append(XML_ELM_ROW).append(">\n");
        mode = 1;
        if(mIsCancelled) {
            mFlattenOut.append("<!-- Flatten data truncated due to process being cancelled. -->\n");
        }
        checkAndThrowCancelledException();
    } // while: loop through rows
    // The root is closed after a normal end or a MaxRows break, but not when cancellation throws
    // out of the loop.
    mFlattenOut.append("</").append(XML_ELM_ROOT).append(">\n");
    long time2 = System.currentTimeMillis();
    Logger.log(this,String.format("Completed writing to XML. Time: %f secs",(float)((time2-time1)/1000.0)), 2);
  }
 
  /**
   * Whitespace is not preserved, illegal characters are replaced, and entity references are not
   * expanded. Parse failures are logged unless the run was cancelled, and are otherwise reported
   * only through mStatus.
   */
  private void parse(InputSource inSource, ErrorHandler errHan) {

      SaxErrorHandler ourErrHandler = null;
    SAXParser parser = new SAXParser();

    parser.setPreserveWhitespace(false);
    parser.setXMLProperty("oracle.xdo11g.parser.replaceIllegalChars",
                Boolean.TRUE);
    parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
    parser.setAttribute("oracle.xdkjava.security.resolveEntityDefault", Boolean.FALSE);
   
    parser.setContentHandler(this);
    if(errHan == null) {
        ourErrHandler = new SaxErrorHandler();
        errHan = ourErrHandler;
    }
    parser.setErrorHandler(errHan);
    try {
        // mStatus stays false unless the parse completes
            mStatus = false;
        parser.parse(inSource);
            mStatus = true;
    } catch (XMLParseException ex) {
        if(!mIsCancelled) {
            Logger.log(this, ex);
        }
    } catch (SAXException ex) {
        if(!mIsCancelled) {
            Logger.log(this, ex);
        }
    } catch (IOException ex) {
        if(!mIsCancelled) {
            Logger.log(this, ex);
        }
    }    
  }
  /**
   * An empty escaped value gives a self-closing tag. For example, name CITY with value "" writes
   * <CITY/>, while "A&B" writes <CITY>A&amp;B</CITY>.
   */
  private void printXMLElement(Writer wr, String elmName, String value) throws java.io.IOException {
     
		String v = Utils.escapeXML(value);
     
      if(v.length()> 0){
      wr.append('<').append(elmName).append('>');
      wr.append(v);
        wr.append("</").append(elmName).append('>');
    } else {
      wr.append("<").append(elmName).append("/>");
    }
  }
    /**
     * Only sets the flag. The work stops at the next check: the next startElement while parsing,
     * or the end of the current row while writing.
     */
    protected void cancelProcess() {
        Logger.log(this,"Method cancelProcess() starts cancelling "+this.getClass().getSimpleName(), 3);
        mIsCancelled = true; 
    }
   
    /**
     * Elapsed time is truncated to whole seconds; for example, 2500 ms is reported as 2.
     */
    private void checkAndThrowCancelledException() {
       
        if(mIsCancelled) {
            int timeTaken = (int)((System.currentTimeMillis()-mProcessStartTime)/1000);
            Logger.log( this.getClass().getSimpleName()+" was cancelled after "+timeTaken+ " seconds", 3);
            throw new ProcessCancelledException(this, timeTaken);
        }
    }
  /**
   * With trimming on, each chunk is trimmed separately, so chunks "a " and "b" give "ab". Without
   * trimming, text is appended unchanged.
   */
  public void characters(char[] ch,
                         int start,
                         int length) throws SAXException{
    if(mTrimSpaces) {
      String s = String.valueOf(ch,start,length);
      mStrBuff.append(s.trim());
    } else {
      mStrBuff.append(ch,start,length);
    }
    mHasString = true;
  }
  /**
   * Commits every element model in index order. An IOException becomes a SAXException, which parse
   * catches, leaving mStatus false.
   */
  public void endDocument() throws SAXException{
    for(int i = 0; i < mDataModel.getTotalElementModelCount(); i++){
      ElementModel em = mDataModel.getElementModelByIndex(i);
      try {
        em.commitChages(mXmlTmpRAF, mAllString);
      } catch(IOException e) {
        Logger.log(this, e);
        throw new  SAXException("Failed in committing changes.");
      }
    }
  }
  /**
   * Text is attached to the element that closes, after it is popped. startElement clears the flag
   * and the buffer, so mixed content text before a child does not go to the child.
   */
  public void endElement(String uri, String localName, String qName) throws SAXException{
     
    ElementModel item = mDataModel.getCurrentItem();
    mDataModel.popItem(item);
    mLevel--;
   
   
    try {
      if(mHasString) {
        // The buffer is cleared only when text was attached; startElement clears it in every case
        // anyway.
        item.setElementValue(mStrBuff.toString(), mAllString);
          mStrBuff.setLength(0);
      }
      // Runs after the element's text is set. A failure is reported with the locator's line and
      // column when the parser supplied one.
      item.endElement(mXmlTmpRAF, mAllString);
    } catch(IOException e) {
      Logger.log(this, e);
      if(mDocLocator != null){
        throw new SAXException("Failed on Line: "+ mDocLocator.getLineNumber()
                               +" Column: " +mDocLocator.getColumnNumber()
                               +" processing element "+qName+":"+localName);
      } else {
        throw new SAXException("Failed processing element "+qName+":"+localName);
      }
    }
  }
  public void endPrefixMapping (String prefix) throws org.xml.sax.SAXException{
  }
  /**
   * Ignorable whitespace is dropped and never reaches the text buffer.
   */
  public void ignorableWhitespace(char[] ch,
                                  int start,
                                  int length) throws SAXException{
  }
  public void processingInstruction (String target, String data) throws org.xml.sax.SAXException{
  }
  public void setDocumentLocator(Locator locator){
    // Kept only to add line and column to error messages.
    mDocLocator = locator;
  }
  public void skippedEntity(String name) throws SAXException{
  }
  public void startDocument() throws SAXException{
  }
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException{
    // The model is looked up or created under the current parent, so the same element name under
    // different parents can map to different models.
    ElementModel parent = mDataModel.getCurrentItem();
    ElementModel item = mDataModel.getOrCreate(uri, localName, qName, parent);
    mDataModel.pushItem(item);
    mLevel++;
    mHasString = false;
    // Clearing here keeps text that appeared before a child element from being attached to that
    // child.
    mStrBuff.setLength(0);
    try {
      item.startElement(mXmlTmpRAF, mAllString);
    } catch(IOException e) {
      Logger.log(this, e);
      if(mDocLocator != null){
        throw new SAXException("Failed on Line: "+ mDocLocator.getLineNumber()
                               +" Column: " +mDocLocator.getColumnNumber()
                               +" processing element "+qName+":"+localName);
      } else {
        throw new SAXException("Failed processing element "+qName+":"+localName);
      }
    }
    // Checked on every element start, so a cancellation during the parse takes effect at the next
    // element.
    checkAndThrowCancelledException();
  }
  public void startPrefixMapping (String prefix, String uri) throws SAXException{    
  }
 
  }
