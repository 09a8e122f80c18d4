/*
 * Flattens an XML file in one SAX pass, with this object as the content handler, into CSV or
 * row-based XML. As each element starts and ends, the current path is tracked on the DataModel
 * stack and ElementModel startElement/endElement write to a temporary binary file; endDocument
 * then commits every element model, in id order, to that file. process reopens the file for
 * reading, optionally dumps element values to the model-tree file, and then writes the rows. Each
 * row comes from repeated DataModel.flattenGetData calls into one reused column buffer. The
 * columns, the column buffer and the id index are fixed in the constructor from the elements the
 * model holds at that time.
 */
package oracle.apps.xdo.common.xml.flatten;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.io.BufferedRandomAccessFile;
import oracle.apps.xdo.common.log.Logger;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Load XML documents into DataModel and perform the flattening.
 * 
 * First pass from XML SAX to a temp binary file with the flattened contents for each leaf node.
 * 
 */

public class DocLoader implements ContentHandler {
  /**
   * Any output type other than OUT_TYPE_CSV is handled by the default branch in process and
   * produces XML.
   */
  static public final int OUT_TYPE_XML    = 0;
  static public final int OUT_TYPE_CSV    = 1;
  
  /**
   * The %s is filled with mOutEncoding in writeXML, so the declared encoding matches the charset
   * of the writer that follows.
   */
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"%s\"?>\n";
  private static final String XML_ELM_ROOT = "ROWSET";
  private static final String XML_ELM_ROW = "ROW";
  
  private int     mOutType      = OUT_TYPE_XML; // default output type
  private String  mOutEncoding  = "UTF-8";
 
  /**
   * Created by writeCSV or writeXML and flushed in process; closing it in cleanup also closes the
   * caller's output stream, because BufferedWriter and OutputStreamWriter close what they wrap.
   */
  private Writer mFlattenOut = null;
  
  /**
   * Collects the text of the current element across several characters events; mHasString tells
   * endElement whether any text arrived.
   */
  private StringBuffer mStrBuff = new StringBuffer(1024);
  private boolean mHasString = false;
  
  private DataModel mDataModel;
  /**
   * parse sets this to false before parsing and back to true only when parsing returns normally
   * and the error handler counted no errors or fatal errors.
   */
  private boolean mStatus = true; // true if no error.
  private Locator mDocLocator;
  private int mLevel; // level-number in the DOM.
  
  private File mXmlTmpFile = null;
  private BufferedRandomAccessFile mXmlTmpRAF = null;
  
  /**
   * Sized to the column count in the constructor; flattenGetData overwrites it for each row.
   */
  private String[] mColumnValues;  // one buffer for reuse; length is same as # columns

  private char    mDelimiter = ',';
  private boolean mTrimSpaces = false;
  
  /**
   * The flat root must be set before getColumnCount, because columns are built once, cached, and
   * taken from the flat root only if it is already set.
   */
  public DocLoader(DataModel dm, String flatRootName, boolean trimSpace ) {
    mDataModel = dm ;
    // A null name keeps the tree root; a name that matches no element also leaves it, since
    // setFlatRootElement assigns only on a match.
    if ( flatRootName != null )
      dm.setFlatRootElement(flatRootName);
    mColumnValues = new String[dm.getColumnCount()];
    // builds the index-to-element mapping
    dm.getElementModelByIndex(0);
    mTrimSpaces = trimSpace;
  }
  
  public void setOutputType( int outputType ) {
    mOutType = outputType;
  }
  
  public void setDelimiter( char delimiter ) {
    // A double quote is ignored as a delimiter, and the previous delimiter (a comma by default)
    // stays in use.
    if ( delimiter != '"' ) {
      mDelimiter = delimiter;
    }
  }
     
  public void setOutputEncoding( String encoding ) {
    mOutEncoding = encoding;
  }  
          
  /**
   * Perform the job.
   * 
   * @param inFile input file
   * @param outStream output stream; text encoded in mOutEncoding encoding (default UTF-8)
   * @param tmpDir temp directory if available
   * @param modelTree optional output for the model tree for informational purposes
   * @throws Exception for both expecting errors and others found in the execution
   */
  public void process(File inFile, OutputStream outStream, File tmpDir, File modelTree) throws Exception {
    try {
      // input file
      long t1 = System.currentTimeMillis();
      String urlStr = null;
       
      // open temp xml bin file
      try {
        // With a null tmpDir, File.createTempFile uses the system default temporary directory.
        mXmlTmpFile = File.createTempFile("XDOFlattenXML", ".bxml", tmpDir);
        mXmlTmpRAF = new BufferedRandomAccessFile( mXmlTmpFile, "rw", 4096);
      } catch ( IOException e ) {
        Logger.log(this, e);
        // The file name shows as null when createTempFile itself failed, and is non-null when only
        // opening the random-access file failed.
        throw new XDOException("Failed to create tmp file '"+(mXmlTmpFile==null?"null":mXmlTmpFile.toString())+"'.");
      } 
      
      try {
          urlStr = inFile.toURI().toURL().toExternalForm(); 
      } catch ( MalformedURLException e ) {
        Logger.log(this, e);
      }
      
      // urlStr is null only when the MalformedURLException above was caught and logged.
      if ( urlStr == null )
        throw new XDOException( "Failed to convert file '"+(inFile==null?"null":inFile.toString())+"' to URL form.");
        
      // Parse XML in one pass to populate Data Model and generate binary "flattened" XML on disk
      long ParseStartTime= System.currentTimeMillis();
      parse( new InputSource(urlStr), null );
      long ParseFinishTime = System.currentTimeMillis();
      
      // The millisecond difference is divided by 1000.0; for example, 2500 ms is logged as 2.5
      // secs.
      Logger.log( this, String.format("Parsing-2 XML to build binary data file.  Time: %f secs.", (float)((ParseFinishTime-ParseStartTime)/1000.0)), 2);
      
      // Covers both exceptions thrown by the parser and errors counted by the error handler
      // without an exception.
      if (! mStatus )
        throw new XDOException( "Failed to parse XML data file '"+urlStr+"'.");
      
      // reopen in same file for reading; start at 0 pos.
      mXmlTmpRAF.close();
      // Closing writes out the buffered data; the reopened read-only file starts at position 0.
      mXmlTmpRAF = new BufferedRandomAccessFile(mXmlTmpFile, "r", 4096);
      // print xpath info.
      if ( modelTree != null ) {
        PrintStream dmOut = new PrintStream(modelTree);
          
        ElementValue ev = null;
        // readElementValue returns null once the file pointer reaches the file length.
        while ( (ev=mDataModel.readElementValue(mXmlTmpRAF))!=null) {
          dmOut.println( ev.toString() );
        }
        dmOut.close();
      }

      // Now continue with producing the flattened output
      
      switch ( mOutType ) {
      case OUT_TYPE_CSV:
        writeCSV(outStream);
        break;
      default:
        writeXML(outStream);
      }
      // The flush is needed because writeCSV and writeXML only append to a 64 KB buffered writer.
      mFlattenOut.flush();
      
      long t5 = System.currentTimeMillis();
      Logger.log( this, String.format( "XML Flattening completed. Total Time: %f secs\n", (float)((t5-t1)/1000.0)), 2);

    } catch ( Exception e ){
      // The exception is rethrown unchanged, so the caller sees the original cause while finally
      // still removes the temporary file.
      throw e;
    } finally {
      cleanup();
    }
  }
  
  /**
   * Each resource is closed separately and close errors are swallowed, so one failure doesn't stop
   * the rest; nulling the fields makes a second call do nothing.
   */
  private void cleanup() {
    if (mXmlTmpRAF != null ) {
      try { 
        mXmlTmpRAF.close();
      } catch ( IOException e ) {}
      mXmlTmpRAF = null;
    }
    
    if ( mFlattenOut != null ) {
      try {
        mFlattenOut.close();
      } catch ( IOException e ) {}
      mFlattenOut = null;
    }
    
    if ( mXmlTmpFile != null ) {
      // Deletion comes last, after the random-access file is closed.
      mXmlTmpFile.delete();
      mXmlTmpFile = null;
    }
  }
  
  /**
   * Writes a header line of column local names, then one delimited line per row, each ending with
   * a newline.
   */
  private void writeCSV( OutputStream outStream ) throws Exception {
    long t3=System.currentTimeMillis();            
    ElementModel em   = null;
    
    Charset cs = Charset.forName(mOutEncoding); 
    mFlattenOut = new BufferedWriter(new OutputStreamWriter(outStream, cs), 65536);

    // print headers.
    for ( int i=0;i<mColumnValues.length;i++ ) {
      // The delimiter goes only between columns, so no line has a trailing delimiter.
      if ( i > 0 )
        mFlattenOut.append(mDelimiter);
      em = mDataModel.getColumn(i);
      mFlattenOut.append(Utils.cvsColumnValue2(em.getLocalName(), mDelimiter));
    }
    mFlattenOut.append("\n");
     
    // index is 0 for the first row and 1 for every later row
    for (int i=0;mDataModel.flattenGetData(mColumnValues, i, mXmlTmpRAF);i=1) {
      // mColumnValues holds the row that flattenGetData has just filled.
      for ( int j=0;j<mColumnValues.length;j++ ) {
        if ( j > 0 )
          mFlattenOut.append(mDelimiter);
        mFlattenOut.append( Utils.cvsColumnValue2( mColumnValues[j], mDelimiter) );
      }
      mFlattenOut.append("\n");
    }
    
    long t4 = System.currentTimeMillis();
    Logger.log( this, String.format("Completed writing to CSV. Time: %f secs", (float)((t4-t3)/1000.0)), 2);
  }
  
  private void writeXML( OutputStream outStream ) throws Exception { 
    long t3=System.currentTimeMillis();
    String header = String.format(XML_HEADER, mOutEncoding);
    // The header goes straight to the stream as UTF-8 bytes before the writer wraps it, so it
    // comes before all buffered output.
    outStream.write( header.getBytes("UTF-8"));    
    
    Charset cs = Charset.forName(mOutEncoding); 
    mFlattenOut =  new BufferedWriter(new OutputStreamWriter(outStream, cs), 65536);
     
    ElementModel em   = null;
    
    // The output has the form <ROWSET><ROW><col>value</col>…</ROW>…</ROWSET>, with one child
    // element per column, named by its local name.
    mFlattenOut.append('<').append(XML_ELM_ROOT).append(">\n");
    // index is 0 for the first row and 1 for every later row
    for (int i=0;mDataModel.flattenGetData(mColumnValues, i, mXmlTmpRAF);i=1) {
      mFlattenOut.append('<').append(XML_ELM_ROW).append('>');
      for ( int j=0;j<mColumnValues.length;j++ ) {
        em = mDataModel.getColumn(j);
        printXMLElement( mFlattenOut, em.getLocalName(), mColumnValues[j]);
      }
      mFlattenOut.append("</").append(XML_ELM_ROW).append(">\n");
    }
    mFlattenOut.append("</").append(XML_ELM_ROOT).append(">\n");
    
    long t4 = System.currentTimeMillis();
    Logger.log( this, String.format("Completed writing to XML. Time: %f secs", (float)((t4-t3)/1000.0)), 2);
  }
  
  /**
   * Parse the xml document.
   * @param data
   * @param err
   */
  private void parse(InputSource data, ErrorHandler err){      
    // create a SAX parser.
    SAXParser saxp = new SAXParser();
    // Whitespace-only text is not passed on to characters.
    saxp.setPreserveWhitespace(false);
    saxp.setContentHandler( this );
    // A SaxErrorHandler is created only when no handler is given, and only that one is checked for
    // error counts afterwards.
    SaxErrorHandler seh = null;
    if ( err == null ) {
      seh = new SaxErrorHandler();
      err = seh;
    }
    saxp.setErrorHandler(err);
    
    // parse XML File.
    try {
      // If parse throws, the flag stays false, because the assignment to true is skipped.
      mStatus = false;
      saxp.parse(data);
      mStatus = true;
    }catch (XMLParseException e){
      Logger.log(this, e);
    }catch (SAXException e){
      Logger.log(this, e);
    }catch (IOException e){
      Logger.log(this, e);
    }

    // mStatus = true i.f.f. there is no Err raised.
    if ( seh != null && seh.getErrorCount()+seh.getFatalCount()>0){
      // Errors that the handler recorded without an exception still mark the parse as failed.
      mStatus = false;
    }
  }

  /**
   * A value that is empty after escaping gives a self-closing tag; for example, name A with value
   * "" gives <A/>.
   */
  private void printXMLElement ( Writer out, String name, String value ) throws IOException {
    String s = Utils.escapeXML(value);
    if ( s.length() > 0 ) {
      out.append('<').append(name).append('>');
      out.append(s);
      out.append("</").append(name).append('>');
    } else
      out.append("<").append(name).append("/>");
  }
  
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {    
    // Each chunk is trimmed on its own, so text split across events loses the inner spaces; for
    // example, "a " and " b" become "ab".
    if ( mTrimSpaces ) {
      String str = String.valueOf(ch, start, length);
      mStrBuff.append(str.trim());
    } else {
      mStrBuff.append(ch, start, length);
    }    
    mHasString = true;
  }

  @Override
  public void endDocument() throws SAXException {
    // Now dump all binary chunk into the single file ...
    for(int i=0;i < mDataModel.getTotalElementModelCount();i++){
      try {
        // Runs over every id from 0 up to the model count, including the tree root, and writes
        // each model's data to the temporary file.
        mDataModel.getElementModelByIndex(i).commitChages(mXmlTmpRAF);
      } catch ( IOException e ) {
        Logger.log(this, e);
        throw new SAXException( "Failed in committing changes.");
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // The item is popped before its value is stored, which mirrors the push in startElement and
    // keeps the stack depth equal to the element nesting.
    ElementModel item = mDataModel.getCurrentItem();
    mDataModel.popItem(item);
    mLevel--;
    
    try {
      if ( mHasString ) {
        // Text is stored only when a characters event came after the last reset; the buffer is
        // then cleared for the next element.
        item.setElementValue( mStrBuff.toString() );
        mStrBuff.setLength(0);
      }
      // Called for every element, whether or not it had text, so each start written to the file is
      // matched by an end.
      item.endElement( mXmlTmpRAF );
    } catch ( IOException e ) {
      Logger.log(this, e);
      // The line and column are reported only if the parser has supplied a locator.
      if ( mDocLocator != null ) {
        throw new SAXException("Failed on Line: "+ mDocLocator.getLineNumber() +
                               " Column: "+ mDocLocator.getColumnNumber()+
                               " processing element " + qName+":"+localName );
      } else  
      throw new SAXException("Failed processing element " + qName+":"+localName);
    } 
}

  @Override
  public void endPrefixMapping(String prefix) throws SAXException { }

  @Override
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {  }

  @Override
  public void processingInstruction(String target, String data) throws SAXException {  }

  @Override
  public void setDocumentLocator(org.xml.sax.Locator locator) {
    // Kept only to give positions in the error messages from startElement and endElement.
    mDocLocator = locator;
  }
  
  @Override
  public void skippedEntity(String name) throws SAXException {  }

  @Override
  public void startDocument() throws SAXException {
    return; // Work is done in startElement
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    // Build the parent level path - call here for every element found in DOM.
    ElementModel parent = mDataModel.getCurrentItem();
    // At the top level, a null parent makes getOrCreate attach the element under the tree root.
    ElementModel item = mDataModel.getOrCreate(uri, localName, qName, parent);
    mDataModel.pushItem(item);
    mLevel++;
    
    // Clears any text collected before this start tag, so that it isn't assigned to the new
    // element.
    mHasString = false;
    mStrBuff.setLength(0);

    try {
      // Records the start of this element in the temporary file; an IOException is turned into a
      // SAXException, which stops the parse.
      item.startElement(mXmlTmpRAF);
    } catch ( IOException e ) {
      Logger.log(this, e);
      if ( mDocLocator != null ) {
        throw new SAXException("Failed on Line: "+ mDocLocator.getLineNumber() +
                               " Column: "+ mDocLocator.getColumnNumber()+
                               " processing element " + qName+":"+localName );
      } else  
      throw new SAXException("Failed processing element " + qName+":"+localName);
    }  
  }

  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException {    
  }
  
}
