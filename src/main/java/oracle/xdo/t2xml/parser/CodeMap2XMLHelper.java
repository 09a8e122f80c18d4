/*
 * Builds an in-memory code map XML document from a key-to-value map. The constructor stores the
 * map plus a schema stream and a stylesheet stream, and process calls generateXML. generateXML
 * builds a fixed XDOCodeMap skeleton and adds one FieldValue per map entry under a single
 * CodeMapField. getCodeMapXML returns that document, so it holds entries only after process has
 * run. The schema and stylesheet streams are only stored here, and the built document is also
 * printed to standard output. main, separately, runs an XSLTWrapper transform over files on disk.
 */
package oracle.xdo.t2xml.parser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.xml.XSLTWrapper;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class CodeMap2XMLHelper
{
    public static final String RCS_ID="$Header: CodeMap2XMLHelper.java 10-apr-2008.16:46:16 jdoe Exp $";
    /**
     * This initializer runs when the class is initialized, so the version-record call happens once
     * per class load, not once per instance.
     */
    public static final boolean RCS_ID_RECORDED =
      VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.t2xml.parser");
    
    /**
     * Created empty by the constructor and filled by generateXML; getCodeMapXML returns this same
     * document object.
     */
    private XMLDocument mCodeMappingXML;
    private InputStream mXSDStream;
    private InputStream mXSLStream;
    
    private InputStream mXMLStream;
    private OutputStream mOutputXML;
       
    /**
     * Each entry becomes one FieldValue element, with its key and value turned to text through
     * toString.
     */
    private HashMap mCodeMapHash;  
    
    private Properties mProperty = null;
    
    /**
     * The document is created before the setters run; a null xslStream leaves mXSLStream unset,
     * while a null xsdStream is stored as null.
     */
    public CodeMap2XMLHelper(HashMap codeMapHash, InputStream xsdStream, InputStream xslStream) {
        mCodeMappingXML = new XMLDocument();
        setCodeMap(codeMapHash);
        setSchema(xsdStream);        
        setXSL(xslStream);
    }
   
    public void setSchema(InputStream xsdStream){        
        mXSDStream = xsdStream;                
    }  
    
    /**
     * A null stream is ignored, so a stylesheet set earlier stays in place; setSchema, by
     * contrast, stores whatever it is given.
     */
    public void setXSL(InputStream xslStream){        
        if(xslStream != null)
            mXSLStream = xslStream;         
    }  
    
    public void setCodeMap(HashMap codeMapHash){        
        mCodeMapHash = codeMapHash;
    }
    
    /*---------------------------------------------
     * Generate the Code Map XML document
     * ---------------------------------------------
     * 
     *  XDOCodeMap
     *      - CodeMapGroupID, Description
     *      - CodeMapField
     *              - FieldName, DefaultValue
     *              - FieldValue (one per code map entry):
     *                      InputValue  = key
     *                      OutputValue = value
     * 
    */
    private void generateXML() throws Exception {
        
        // The constructor always creates the document, so for any instance built through it this
        // branch runs and the skeleton is built.
        if(mCodeMappingXML != null) {
            
            Element root = mCodeMappingXML.createElement("XDOCodeMap");
            mCodeMappingXML.appendChild(root);
            
            // parent starts at the root and later moves down to CodeMapField. That way the group
            // ID and description sit under the root, while FieldName, DefaultValue and every
            // FieldValue sit under CodeMapField.
            Element parent = root;
            Element elem = null;
            
                elem = mCodeMappingXML.createElement("CodeMapGroupID");
                elem.setTextContent("IBY_ISO20022_PmtStatusReport");                
                parent.appendChild(elem);
                
                elem = mCodeMappingXML.createElement("Description");
                elem.setTextContent("IBY code map group for ISO20022 pain.002.001.02 message");
                parent.appendChild(elem);
                
                  elem = mCodeMappingXML.createElement("CodeMapField");
                  parent.appendChild(elem);
                
                parent = elem;
                
                    elem = mCodeMappingXML.createElement("FieldName");
                    elem.setTextContent("STATUS_REASON_CODE");
                    parent.appendChild(elem);
                
                    // DefaultValue is appended with no text content.
                    elem = mCodeMappingXML.createElement("DefaultValue");
                    parent.appendChild(elem);              
            
                        /*--------------------------------------------
                        * Iterate the hashmap
                        */
                
                        Set keys = mCodeMapHash.keySet();
                        // HashMap has no defined iteration order, so FieldValue elements can come
                        // out in any order. An empty map yields a CodeMapField holding only
                        // FieldName and DefaultValue. A null map or a null value throws
                        // NullPointerException, which reaches the caller of process.
                        Iterator it = keys.iterator();
                
                        while(it.hasNext()){
                        
                            elem = mCodeMappingXML.createElement("FieldValue");
                            parent.appendChild(elem);
                                    
                            // The value is fetched using the key's string form. Example: the entry
                            // AC02 to InsufficientAccount yields a FieldValue with InputValue AC02
                            // and OutputValue InsufficientAccount.
                            String key = it.next().toString();
                            String value = mCodeMapHash.get(key).toString();
                                    
                                 Element child = mCodeMappingXML.createElement("InputValue");
                                 child.setTextContent(key);
                                 elem.appendChild(child);
                                 child = mCodeMappingXML.createElement("OutputValue");
                                 child.setTextContent(value);                                
                                 elem.appendChild(child);
                                 
                        } //<-- end while(it.hasNext())
                                                
        } //End mCodeMappingXML  != null        
                 
        // Writes the whole document to standard output each time generateXML runs.
        mCodeMappingXML.print(System.out);
        
    }
    
    /**
     * generateXML never clears the document, so each call appends another XDOCodeMap element to
     * the same document.
     */
    public void process() throws Exception {         
        
        //Generate a correct formed Code Map XML Document...
        generateXML();       
               
    }
    
    public void generateXMLFromSchema(){
        
    }
    
    /**
     * Returns the live document, not a copy; before process runs it has no root element.
     */
    public XMLDocument getCodeMapXML(){
        return mCodeMappingXML;
    }
    
    /* ------------------------------------------------------------------
     * Testing Code Map Runtime XML !!
     * ------------------------------------------------------------------
    */
    public static void main(String[] args) { 
        
        // Stand-alone run of the XSLT step: it applies the stylesheet file to the merged input
        // file and writes the result file, without creating an instance of this class.
        InputStream mXMLStream = null;
        InputStream mXSLStream = null;
        InputStream mXSDStream = null;
        OutputStream mOutputStream = null;
        
        try{               
         
         String xsdfile = "C:\\test\\bug_fix\\eText\\ER6681634\\code_map.xsd";
         String xslfile = "C:\\test\\bug_fix\\eText\\ER6681634\\codemap_testxsl.xsl";
        String codeMap_xmlfile = "C:\\test\\bug_fix\\eText\\ER6681634\\codemap.xml";
         String data_xmlfile = "C:\\test\\bug_fix\\eText\\ER6681634\\original_data.xml";
        String merged_xmlfile = "C:\\test\\bug_fix\\eText\\ER6681634\\merged_input.xml";
        String out_xmlfile = "C:\\test\\bug_fix\\eText\\ER6681634\\out_data.xml";
        
      
          // Sample entries in the shape the constructor expects for codeMapHash: input code keys
          // mapped to output values.
          HashMap test = new HashMap();        
                test.put("CodeMapGroupID", "IBY_ISO20022_PmtStatusReport");
                test.put("FieldName", "STATUS_REASON_CODE");                       
                test.put("AC01", "IBY_EC_ISO_IncorrectAccountNumber");
                test.put("AC02", "InsufficientAccount");      
                test.put("AC03", "BlockedAccount");
                test.put("AC04", "IBY_EC_ISO_ClosedAccountNumber");
                                     
            //-------------------------------------------------------
            //XDO, XSLT Test Routine
            //-------------------------------------------------------                        
            
            XSLTWrapper wrapper = new XSLTWrapper();
                                               
            // Each stream is opened in turn, so a missing file throws here before any transform
            // runs; the finally block closes whatever was opened.
            mXMLStream = new FileInputStream(merged_xmlfile);    
            mXSLStream = new FileInputStream(xslfile);
            mXSDStream = new FileInputStream(xsdfile);
            mOutputStream = new FileOutputStream(out_xmlfile);            

         //required:mXMLStream,mXSLStream,mOutputStream   
         wrapper.transform(mXMLStream,mXSLStream,mOutputStream);
               
        }catch (Exception e){
            // Any failure, whether a missing file or a transform error, is only printed, and main
            // then returns normally.
            e.printStackTrace();
        }finally{
            // Each stream is closed only if it was opened. All closes share one try, so an
            // exception from one close is swallowed and the closes after it are skipped.
            try {
                    if(mXMLStream != null)
                        mXMLStream.close();
                    if(mXSLStream != null)
                        mXSLStream.close();
                    if(mXSDStream != null)
                        mXSDStream.close();
                    if(mOutputStream != null)
                        mOutputStream.close();
            } catch (Exception e1){}
            mXMLStream = null;
            mXSLStream = null;
            mXSDStream = null;
            mOutputStream = null;    
        }
                
        
    } 
    
          
}
