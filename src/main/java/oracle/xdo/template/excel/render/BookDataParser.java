/*
 * Turns an XML data stream into workbook output by acting as a SAX document handler that routes
 * events to a fixed list of element handlers. Each handler is built by name and given this parser
 * and a shared BookDataWriter. For every start, end and text event, the parser tracks element
 * depth and asks the handlers, in list order, whether they want the event. The first handler that
 * accepts handles it, and no later handler sees it. Handlers reach shared state through
 * getWorkbookData, getBookWriter and getOutput, and cancellation is checked at each element start.
 */
package oracle.xdo.template.excel.render;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.Cancellable;
import oracle.xdo.template.ProcessCancelledException;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class BookDataParser implements DocumentHandler, Cancellable{
   public WorkbookData workbookData = null;
   private static final String REPORTDATA_PACKAGENAME = "oracle.xdo.template.excel.render.";
    private BookDataWriter mBookWriter = null;
    private WorkbookData mWorkbookData=null;
    /**
     * Handlers are kept in mHandlerSet order, and that order decides which one wins when several
     * accept the same event.
     */
    private Vector mHandlers = new Vector();
    private String mCurElement = null;
    /**
     * Depth of the current element; it is -1 before the first element, so the root gets level 0.
     */
    private int mPreLevel = -1;
    /**
     * Text collected since the last element start, since SAX may deliver one text run over several
     * characters calls.
     */
    private StringBuffer mValueCache = new StringBuffer();
    private Object mOutput = null;
    
    /**
     * Class names are relative to REPORTDATA_PACKAGENAME; for example, crosstab.CrosstabHandler
     * loads oracle.xdo.template.excel.render.crosstab.CrosstabHandler.
     */
    private String mHandlerSet[] = {
      //Workbook
      "WorkbookHandler", 
      "WorksheetHandler",
      "WorksheetNameHandler",  
      "GroupHandler",
      "RowHandler",
      "CellHandler",
      "LinkHandler",
      "OverrideStyleHandler",
      "SkipRowHandler",
      //crosstab
      "crosstab.CrosstabHandler",
      "crosstab.FieldSectionHandler",
      "crosstab.FieldHandler",
      "crosstab.FieldElementHandler",
      "crosstab.CrosstabRowHandler",
      "crosstab.CrosstabCellHandler"
    };
    
    /**
     * Start time for the elapsed time reported on cancellation; the constructor resets it.
     */
    private long mProcessStartTime = System.currentTimeMillis();
    
    /**
     * Declared volatile so that a cancelProcess call from another thread is seen by the parsing
     * thread.
     */
    private volatile boolean mForcedCancel = false;

    public BookDataParser(Workbook template_workbook, String outputMarkup, 
			  boolean newSheet, Hashtable units, Object output) throws IOException{
      mProcessStartTime = System.currentTimeMillis();
        // Without a template, no writer is built and no handlers are registered, so no handler
        // receives any event.
        if(template_workbook == null){
            return;
        }
        mBookWriter = new BookDataWriter(template_workbook, outputMarkup, newSheet, units);
	mOutput = output;
        registerHandlers(mBookWriter);        
    }
    
    // Instantiates each handler class by name; classes that fail to load are skipped.
    private void registerHandlers(BookDataWriter rptWriter){
      int totalHandler = mHandlerSet.length;
      for(int i = 0; i < totalHandler; i++){
        String handlerName = mHandlerSet[i];
        String handlerClassName = REPORTDATA_PACKAGENAME
                                   + handlerName;
        try{
                // Each handler needs a public no-argument constructor and the IXMLHandler type;
                // setContext runs before the handler joins the list.
                Class handlerClass = Class.forName(handlerClassName);
                IXMLHandler handler = (IXMLHandler)handlerClass.newInstance();                

                handler.setContext(this, rptWriter);
                mHandlers.addElement(handler);
        } catch(Exception e){
        }
      }
    }

    public void setWorkbookData(WorkbookData bookData){
        mWorkbookData= bookData;
    }

    public WorkbookData getWorkbookData(){
        return mWorkbookData;
    }
    
    public BookDataWriter getBookWriter(){
      return mBookWriter;
    }
     public Object getOutput(){
      return mOutput;
    }
      
    
    public void parserXMLDocument(InputStream xmlStream) throws Exception, 
                                                      IOException, SAXParseException, SAXException{        
        SAXParser parser = new SAXParser();
        // Whitespace text is passed to characters rather than dropped.
        parser.setPreserveWhitespace(true);
        parser.setDocumentHandler(this);
        parser.parse(xmlStream);
    }

    public void setDocumentLocator(Locator locator){
    }

    public void startDocument() throws SAXException{
    }

    public void endDocument() throws SAXException{
    }


    public void startElement(String name, AttributeList atts) throws SAXException{
	// Cancellation is checked only here, so a cancel takes effect at the next element start.
	checkAndThrowCancelledException();
	
        int curLevel;
        if(mPreLevel == -1)
            curLevel = 0;
        else
            curLevel=mPreLevel + 1;
        mPreLevel = curLevel;
        // Clearing the cache here keeps text from an earlier element out of this element's value.
        mValueCache.setLength(0);
        mCurElement = name;

        int size = mHandlers.size();
        for(int i = 0; i < size; i++){
            IXMLHandler handler =(IXMLHandler)mHandlers.elementAt(i);
            if( handler.interestedStartElement(name, curLevel)){
                handler.startElement(name, atts);
                return;
            }
        }
    }
 
    public void endElement(String name) throws SAXException{
        // Handlers are asked about the end at the current depth before the depth drops; depth
        // never goes below 0.
        for(int i = 0; i < mHandlers.size(); i++){
            IXMLHandler handler =(IXMLHandler)mHandlers.elementAt(i);
            if( handler.interestedEndElement(name, mPreLevel)){
                handler.endElement(name);
                break;
            }
        }
        if(mPreLevel > 0)
            mPreLevel--;
    }

    public void characters(char[] ch, int start, int len) throws SAXException{
        mValueCache.append(new String(ch, start, len));
        // Each call passes on all the text gathered so far, so one element may reach its handler
        // several times with a growing value; whitespace-only text is never passed on.
        String mValue =mValueCache.toString();
        if(mValue.trim().length() == 0) return;
        if(mCurElement == null) return;

        for(int i = 0; i < mHandlers.size(); i++){
            IXMLHandler handler =(IXMLHandler)mHandlers.elementAt(i);
            if(handler.interestedChars(mCurElement, mPreLevel)){
                handler.characters(mValue);
                return;
            }
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{
    }

    public void processingInstruction(String target, String data) throws SAXException{
    }

      /** @see Cancellable#cancelProcess */
      public void cancelProcess( ) {
              mForcedCancel = true;
      }
      private void checkAndThrowCancelledException( ) {
              if ( mForcedCancel ) {
                      // Elapsed time in whole seconds since construction; for example, 2500 ms
                      // gives 2.
                      int timeTaken = (int)((System.currentTimeMillis() 
				- mProcessStartTime )/1000);
                      throw new ProcessCancelledException(this,timeTaken);
              }
      }
    
}
