/*
 * Builds an SDDocument from XML through SAX, turning element structure into tables and string
 * columns. parse feeds the stream to an Oracle SAXParser with MyContentHandler and MyErrorHandler;
 * the handler keeps mCurrent as the open element, starts each new element name as an SDElemFiller,
 * promotes a filler to a table once it gets a child, and turns a filler still childless at its end
 * tag into a column. Closing a table element closes its record, and closing a column stores the
 * collected text at the parent table's record number. Parse failures are only logged, so
 * getDocument returns whatever was built before the failure.
 */
package oracle.xdo.common.scalable.dom;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.Utils;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SDReadFromXML {
    private ScalableContext mContext;
    /**
     * Created by parse and read by getDocument, so it is null until parse has run.
     */
    private MyContentHandler mHandler;
    
    public SDReadFromXML(ScalableContext context) {
        mContext = context;
    }

    public void parse(InputStream inStream) { 
        SAXParser parser = new SAXParser();
        
        MyErrorHandler  ourErrHandler = new MyErrorHandler();
        
        // Whitespace-only text between elements is not preserved, so indentation is not collected
        // as text for the enclosing element.
        parser.setPreserveWhitespace(false);

        mHandler = new MyContentHandler(ourErrHandler, mContext);
        
        // assign the content handler
        parser.setContentHandler(mHandler);
        parser.setErrorHandler(ourErrHandler);
        // Asks the parser to replace illegal characters instead of failing on them.
        parser.setXMLProperty("oracle.xml.parser.replaceIllegalChars", Boolean.TRUE);
        // Exceptions are logged, not rethrown; the handler's document keeps what was built before
        // the failure.
        try {
            parser.parse(inStream);
        } catch(XMLParseException ex) {
            Logger.log(ex);
        } catch (SAXException ex) {
            Logger.log(ex);
        } catch (IOException ex) {
            Logger.log(ex);
        }
    }
    
    /**
     * Precondition: parse has run; before that mHandler is null.
     */
    public SDDocument getDocument() { return mHandler.getDocument(); }

    /**
     * mCurrent is the open element, and mStrBuilder with mHasValue collect the text of the element
     * most recently opened.
     */
    public static class MyContentHandler implements ContentHandler {
        Locator mLocator;
        MyErrorHandler mMyErrorHandler;
        
        private StringBuilder mStrBuilder = new StringBuilder();
        /**
         * Tells an element with no character data apart from one whose text is empty.
         */
        private boolean mHasValue = false;
        private SDDocument mDoc;
        private SDElement mCurrent;

        public MyContentHandler(MyErrorHandler errorHandler,ScalableContext context) {
            mMyErrorHandler = errorHandler;
            mDoc = new SDDocument(context);
        }

        /**
         * Passed on to the error handler so fatal errors can report line and column.
         */
        public void setDocumentLocator(Locator locator) {
            mLocator = locator;
            
            if(mMyErrorHandler!=null) {
                mMyErrorHandler.setLocator(locator);
            }
        }

        public void startDocument() throws SAXException {
        }

        public void endDocument() throws SAXException {
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
        }

        public void endPrefixMapping(String prefix) throws SAXException {
        }

        /**
         * Clearing the buffer here drops text that came before a child tag: in <a>x<b>1</b></a>
         * the x is discarded when b starts.
         */
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException        {
            mHasValue = false;
            mStrBuilder.setLength(0);
            
            SDElement[] elms = mDoc.findElements(qName, mCurrent);
            
            SDElement   elm = null;

            // Only a child of the current element is reused; one of that name deeper down, or
            // under a sibling whose path starts the same, belongs to another table.
            for(int i=0; elms!=null && i<elms.length && elm==null; i++) {
                if(elms[i].getParent()==mCurrent) {
                    elm = elms[i];
                }
            }
            if(elm==null) {
                // With no open element the tag becomes a root table, so the document element
                // always maps to a table.
                if(mCurrent==null) {
                    elm = mDoc.createTable(null, qName);
                } else {
                    if(mCurrent instanceof SDColumn) {
                        throw new SAXException("Unable to handle an element '" + mCurrent.getFullPath() +
                                               "' that has both data and children."
                                               );
                    } else if(mCurrent instanceof SDElemFiller) {
                        // The filler has children, so it becomes a new table.
                        mCurrent = mDoc.createTable((SDTable)mCurrent.getParent(),
                                                    mCurrent.getName());
                    }
                }
                
                if(elm==null) {
                    // A new name starts as a filler under mCurrent, which here is neither a column
                    // nor a filler; a child arriving before its end tag makes it a table,
                    // otherwise it becomes a column.
                    elm = new SDElemFiller(qName, mCurrent);
                }
            }
            
            if(elm!=null) {
                mCurrent = elm;
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            // A filler that saw no child is a leaf, so it becomes a string column in its parent,
            // which is cast to SDTable.
            if(mCurrent instanceof SDElemFiller) {
                mCurrent = ((SDTable)(mCurrent.getParent())).createColumn(mCurrent.getName(),
                                                                          ScalableArray.DataType.DT_STRING);
            }
            
            if(mCurrent instanceof SDTable) {
                SDTable table = (SDTable)mCurrent;
                
                // close the current record
                table.closeRecord();

                // Text directly inside a table element, such as text after its last child, is
                // logged at level 5 and dropped.
                if(mHasValue) {
                    Logger.log(this, "Current is a Table '" + mCurrent.getFullPath() + 
                                 "', can't set value '" +  mStrBuilder +
                                 "' on a table.",
                                 5);
                    
                    mStrBuilder.setLength(0);
                    mHasValue = false;
                }
            } else {
                // COLUMN
                SDColumn col = (SDColumn)(mCurrent);
                // The value goes into the record the parent table is on, so the child columns of
                // one element share a record until the table's end tag closes it.
                int idx = ((SDTable)col.getParent()).getRecordNo();
                
                if(mHasValue) {
                    col.setValueAsString(idx, mStrBuilder.toString());
                } else {
                    // An element with no character data stores null rather than an empty string.
                    col.setValueAsString(idx, null);
                }
                
                mStrBuilder.setLength(0);
                mHasValue = false;
            }
            
            // Returning to the parent makes the next start tag look up names under the enclosing
            // element.
            mCurrent = mCurrent.getParent();
        }

        /**
         * SAX may split one text run across several calls, so the pieces are appended.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            mStrBuilder.append(ch, start, length);
            mHasValue = true;
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        public void processingInstruction(String target, String data) throws SAXException {            
        }

        public void skippedEntity(String name) throws SAXException {
            System.out.println("skippedEntity: name=" + name);            
        }

        public SDDocument getDocument() {
            return mDoc;
        }
    };

    /**
     * Logs parser problems at level 4 for warnings, 5 for errors and 6 for fatal errors, and never
     * throws itself.
     */
    public static class MyErrorHandler implements ErrorHandler {
        private Locator mLocator;

        /**
         * Set from the content handler's setDocumentLocator so fatal errors can report a position.
         */
        public void setLocator(Locator loc) {
            mLocator = loc;
        }
        
        public void warning(SAXParseException exception) throws SAXException {
    		Logger.log(exception, 4);
        }

        public void error(SAXParseException exception) throws SAXException {
    		Logger.log(exception, 5);
        }

        public void fatalError(SAXParseException exception) throws SAXException {            
            // Without a locator only the exception is logged.
            if(mLocator!=null) {
                Logger.log(this, "SDReadFromXML: location at line " + mLocator.getLineNumber() +
                                ", column "                 + mLocator.getColumnNumber() +
                                ", "                        + mLocator.toString(), 
                                4);
            }
            
            Logger.log(exception, 6);
        }
    }        

    public static void main1(String[] args) {
        Utils.printBatchFile(SDReadFromXML.class);
    }

    /**
     * Round trip: parse an XML file, dump it and save it as binary, then load that binary into a
     * fresh context and document, dump it again and save it as binary and as XML, printing the
     * time of each stage.
     */
    public static void main(String[] args) {
        long t1 = System.currentTimeMillis();
        
        BufferedInputStream inStream = null;
        
        try {
            ScalableContext context = new ScalableContext(null,null,
                                                          new File("."),null);
            
            // args[0]: the input XML; the outputs go beside it.
            File inFile     = new File(args.length > 0 ? args[0] : "C:\\Users\\user1\\cases\\bug12694352\\o13673434.xml");
            // All outputs go in the input file's directory.
            File dir        = inFile.getAbsoluteFile().getParentFile();
            File bin1File   = new File(dir, "output1.bin");
            File bin2File   = new File(dir, "output2.bin");
            File out2XmlFile= new File(dir, "output2.xml");

            File dumpFile1  = new File(dir, "dump1.txt");
            File dumpFile2  = new File(dir, "dump2.txt");
                   
            inStream = new BufferedInputStream(new FileInputStream(inFile));

            SDReadFromXML reader = new SDReadFromXML(context);
            
            reader.parse(inStream);
            
            // Nulled after closing so the finally block does not close it again.
            inStream.close();inStream = null;
            
            long t2 = System.currentTimeMillis();
            
            System.out.println("Total time is: " + String.format("%.3f", (t2-t1)/1000.0) + "sec.");            
            Utils.printMemory("Peak Memory Usage:");
            
            SDDocument doc = reader.getDocument();
            doc.dump(dumpFile1);
            doc.saveToBinFile(bin1File,true);
            
            System.out.println("Save to Binary File time is: " + String.format("%.3f", (System.currentTimeMillis()-t2)/1000.0) + "sec.");            
            reader=null;
            
            // The first document is closed before its context, and loading the binary uses a new
            // context and document.
            doc.close();
            doc = null;

            context.close();
            
            long t3 = System.currentTimeMillis();
            
            // Load the binary file, save it as a normal bin/xml file ...
            context  = new ScalableContext(null,null,
                                           new File("."),null);
            
            doc = new SDDocument(context);
            doc.loadFromBinFile(bin1File);
            
            System.out.println("Load from Binary File time is: " + String.format("%.3f", (System.currentTimeMillis()-t3)/1000.0) + "sec." );            

            doc.dump(dumpFile2);

            long t4 = System.currentTimeMillis();
            doc.saveToBinFile(bin2File,true);
            System.out.println("Save to Binary File time is: " + String.format("%.3f", (System.currentTimeMillis()-t4)/1000.0) + "sec.");            
            
            long t5 = System.currentTimeMillis();
            doc.saveToXMLFile(out2XmlFile,true);
            System.out.println("Save to XML File time is: " + String.format("%.3f", (System.currentTimeMillis()-t5)/1000.0) + "sec.");            
            
            doc.close();
            doc = null;
            
            context.close();
            context = null;
            
            Utils.printMemory("Program Ended.");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Reached with an open stream only when something threw before the explicit close.
            if(inStream!=null) {
                try {inStream.close();} catch(Exception ex){};
                inStream = null;
            }
        }    
    }
}
