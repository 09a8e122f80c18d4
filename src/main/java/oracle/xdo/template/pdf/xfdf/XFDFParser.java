package oracle.xdo.template.pdf.xfdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class parses the XFDF string or XFDF document.
 * Then the XFDFForm can search and set the fields based on this parsed result.
 *
 */
public class XFDFParser{

  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/xfdf/XFDFParser.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

  private DOMParser       parser      = null;
  private String          xfdfPath    = null;
  private org.w3c.dom.Document  document    = null;
  private Vector          wholePairs  = null;
  private Hashtable       wholePairTable = null;
  private String          pdfFileName = null;

  private Vector nameList = new Vector();
  private int child = 0;
  private String attr_v = null;


  public XFDFParser(){

    wholePairs = new Vector();

    parser = new DOMParser();
    // Every external entity resolves to empty input, so the DTD and entities named by the document
    // are never fetched.
    parser.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    });
    // The parser uses the dummy DTD as the doctype of documents it parses.
    parser.setDoctype(FPUtil.getDummyDTD());

  }

  private void init4XMLPath() throws FatalException{

    try{
        parser.parse(FormUtil.createURL(xfdfPath));
        document = parser.getDocument();
        composeInput(document);

    }catch(Exception exc){
        throw new FatalException(
	    "XML Path is incorrect or XML is invalid");
    }
  }

 /**
  * This method invokes internal init4XMLPath method
  * for the incoming xml String.
  *
  * @param      String xmlPath
  */

  public void parseXML(String xmlPath) throws FatalException {

    this.xfdfPath = xmlPath;
    init4XMLPath();
  }

 /**
  * This method parses the incoming xmlContents String
  * and collects its field names and values.
  *
  * @param      String xmlContents
  */

 public void parseXMLContents(String contents) {

    try{
      StringReader sReader = new StringReader(contents);
      parser.parse(sReader);
      document = parser.getDocument();
      composeInput(document);
      sReader.close();
    }catch(Exception exc){
       Logger.log(exc);
    }
  }

 /**
  * This method invokes internal initXML method
  * for the incoming xmlBytes byte array, which reads
  * the incoming byte array as an InputStream object.
  *
  * @param      byte[] xmlBytes
  */

 public void parseXMLContents(byte[] xmlBytes) {

    initXML(xmlBytes);
 }

 /**
  * This method initiates DOM parser and iterates the document
  * structure to collect all field names and values.
  *
  * @param      byte[] xmlBytes
  */

 private void initXML(byte[] xmlBytes){

    try{
      ByteArrayInputStream bis = new ByteArrayInputStream(xmlBytes);
      parser.parse(bis);
      document = parser.getDocument();
      composeInput(document);
   }catch(Exception exc){
      Logger.log(exc);
   }
  }

 /**
  * This method collects all field names and values by
  * iterating the xml document structure with participation
  * of internal collectPairs method.
  *
  * @param      org.w3c.dom.Document doc
  */

 private void composeInput(org.w3c.dom.Document doc){

    try{
       Node rootElem = doc.getDocumentElement();
       collectPairs(rootElem);

    }catch(Exception exc){
       Logger.log(exc);
    }
 }

    /**
     * The tree is walked depth first. nameList holds the names of the enclosing field elements and
     * child holds the nesting depth. Each value element records one pair whose name is the
     * enclosing field names joined by dots. For example, field a, then field b, then value x gives
     * FieldName "a.b" and FieldValue "x".
     */
    private void collectPairs(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            if ("field".equals(node.getNodeName())) {
                NamedNodeMap attrs = node.getAttributes();
                if (attrs != null) {
                    child++;
                    for (int i = 0; i < attrs.getLength(); i++) {
                        Attr attr = (Attr)attrs.item(i);
                        if ("name".equals(attr.getName())) {
                            nameList.addElement(attr.getValue());
                            break;
                        }
                    }
                }
            }
            else if ("value".equals(node.getNodeName())){
                try {
                    attr_v =
                            FormUtil.adjustCR(node.getFirstChild().getNodeValue());
                }catch(NullPointerException npe) {
                    attr_v="";
                }
            }
            else if ("f".equals( node.getNodeName() )) {
                NamedNodeMap attrs = node.getAttributes();
                Attr attr = (Attr)attrs.item(0);
                if (attrs != null) {
                    pdfFileName = attr.getNodeValue();
                }
            }


            // Children of a value element are not walked; its text is read only through its first
            // child above.
            if (!"value".equals(node.getNodeName())){
                for (Node childnode = node.getFirstChild(); childnode != null;
                    childnode = childnode.getNextSibling()) {
                   collectPairs(childnode);
                }
            }
            //when the <value></value> is empty,the text node is null and there is no <text></text>
            if( attr_v != null ) {
                String attr_t = "";

                for (int index = 0; index < nameList.size(); index++) {
                    attr_t = attr_t + nameList.elementAt(index);

                    // A dot follows every name except the last. With child 2, index 0 gives "a."
                    // and index 1 appends "b", giving "a.b".
                    if (child > index + 1) {
                        attr_t = attr_t + ".";
                    }
                }
            Hashtable pairTable = new Hashtable();
            pairTable.put("FieldName", attr_t);
            pairTable.put("FieldValue", attr_v);

            wholePairs.addElement( pairTable );

            attr_v = null;
        }

            // The name is popped when the walk leaves a field element, so nameList stays in step
            // with the depth.
            if ("field".equals(node.getNodeName())) {
                child--;
                nameList.removeElementAt(child);
            }

        }

    }

 /**
  * This method returns a Vector object that contains Hashtable objects
  *
  * Format is
  *   0   FieldName  FieldValue
  *   1   FieldName  FieldValue
  *    ......
  *   n   FieldName  FieldValue
  *
  * @return      Vector wholePairs
  */

 public Vector getWholePairs(){

  return wholePairs;
 }

 /**
  * This method returns a nested Hashtable object.
  *
  * Format is
  *   FieldName = Hashtable = { FieldValue, ...  }
  *   ......
  *   FieldName = Hashtable = { FieldValue, ...  }
  *
  * For example, you can retrieve field value as follows:
  *   Hashtable fTable = (Hashtable)whPairTable.get(FieldName);
  *   String fValue = (String) fTable.get( "FieldValue" );
  *
  * @return      Hashtable wholePairTable
  */

 public Hashtable getWholePairTable(){
     // The table is built once, on the first call. Pairs added by later parses are not reflected
     // in it. When two pairs share a field name, the later one overwrites the earlier.
     try {
         if (null != wholePairTable) {
             return wholePairTable;
         }

         this.wholePairTable = new Hashtable();

         Hashtable eachTable = null;
         Hashtable subTable = null;

         //get fieldName and fieldValue
         for (int i = 0; i < this.wholePairs.size(); i++) {
             eachTable = (Hashtable)wholePairs.elementAt(i);
             String fieldName = (String)eachTable.get("FieldName");
             String fieldValue = (String)eachTable.get("FieldValue");
             subTable = new Hashtable();
             subTable.put("FieldValue", fieldValue);
             wholePairTable.put(fieldName, subTable);
         }

     } catch (Exception exc) {
         Logger.log(exc);
     }
     return wholePairTable;
 }


    /**
     * This method returns the associated pdf file name after XFDF parsing.
     * Note that this method needs to be invoked after parseXML() or
     * parseXMLContents()
     *
     * @return String pdfFileName
     */
    public String getTemplateName() {

        return pdfFileName;
    }

    /**
     * This method is a static method for returning a pdf template name associated with
     * the incoming xfdfPath, which is the path where xfdf file is located.
     *
     * This method is introduced to read a template name in sparse way
     * while performance is slow if using parseXML() or parseXMLContents().
     * It brings the entire xfdf document into a parser and parses it.
     * the XFDFParser object created by a new operator.
     *
     * for a pdf template name, analyzing [<f href="templateName"/>]
     * Here we have an assumption that templateName always follows "href".
     *
     * @param      String xfdfPath
     * @return     String templateName
     */

    public static String getTemplateNameFromFile(String xfdfPath) {
        String templateName = null;
        RandomAccessFile raf = null;
        try {

            raf = new RandomAccessFile(xfdfPath, "r");
            // The whole file is read into memory, and its length is cast to int. ISO-8859-1 maps
            // each byte to exactly one char, so the text can't fail to decode.
            byte[] contents = new byte [(int) raf.length()];
            raf.read(contents);
            templateName = XFDFParser.getTemplateNameFromString
                           (new String(contents, "iso-8859-1"));
            contents = null;

        } catch (Exception exc) {

            Logger.log(exc);

        } finally {
            if (raf != null) {
                try {raf.close();} catch(IOException ioe){}
            }
        }
        return templateName;
    }

    /**
     * This method is a static method for returning a pdf template name within
     * data array.
     *
     * This method is introduced because XFDFForm may or may not be reusable whereas
     * XFDFParser can be one time used in the high level of apis.
     * Performance issue is not really huge with this assumption.
     *
     * for a pdf template name, analyzing [<f href="templateName"/>]
     * Here we have an assumption that templateName always follows "href".
     *
     * @param      byte[]   dataArray
     * @return     String   templateName
     */
    public static String getTemplateName(byte[] dataArray) {
        String templateName = null;

        try {
            // Per the comments below, this scans the bytes for the f element, skips spaces, checks
            // for href, and takes the bytes between the next pair of double quotes. It returns
            // only the file-name part of that text.
            if (isXFDF(dataArray)) {
                int dataLength = dataArray.length;

                for (int i = 0; i < dataLength; i++) {
                    //analyzing each byte
                    if (dataArray[i] == 0x3c) {
                        //check whether dataArray[i + 1] is 'f'
                        if (dataArray[i + 1] == 0x66) {
                            if (dataArray[i + 2] == 0x20) {
                                int hrefIdx = 0;
                                int x = i + 2;
                                while (dataArray[x] == 0x20) {
                                    hrefIdx = x;
                                    x++;
                                }
                                hrefIdx++;
                                //check "href"
                                if (dataArray[hrefIdx] == 0x68 &&
                                    dataArray[hrefIdx + 1] == 0x72 &&
                                    dataArray[hrefIdx + 2] == 0x65 &&
                                    dataArray[hrefIdx + 3] == 0x66) {

                                    //find "quto"
                                    int z = hrefIdx + 4;
                                    int startIdx = 0;
                                    int endIdx = 0;

                                    while (dataArray[z] != 0x22) {
                                        if (dataArray[z] == 0x3c ||
                                            dataArray[z] == 0x3e) {
                                            //Here we assume there is no file naming with "<" ">"

                                            return null;
                                        }
                                        startIdx = z;
                                        z++;
                                    }

                                    // The loop stops with startIdx one byte before the opening
                                    // quote, so adding 2 lands on the first name byte. For `<f
                                    // href="a.pdf"` at offset 0: hrefIdx is 3, the opening quote
                                    // is at 8, startIdx becomes 9, endIdx becomes 14, and the
                                    // length is 5.
                                    startIdx += 2;

                                    z = startIdx;
                                    while (dataArray[z] != 0x22) {
                                        if (dataArray[z] == 0x3c ||
                                            dataArray[z] == 0x3e) {
                                            //Here we assume there is no file naming with "<" ">"
                                            return null;
                                        }
                                        endIdx = z;
                                        z++;
                                    }

                                    endIdx++;
                                    //creating templateName
                                    int templateLength = endIdx - startIdx;

                                    // An empty quoted name gives null rather than an empty string.
                                    if (templateLength == 0) {
                                        return null;
                                    }

                                    byte[] pdfTemplateArray = new byte[templateLength];

                                    z = 0;
                                    while (z < templateLength) {
                                        pdfTemplateArray[z] = dataArray[z +
                                                startIdx];
                                        z++;
                                    }
                                    templateName =
                                            new String(pdfTemplateArray, "iso-8859-1");
                                    templateName = FPUtil.getFileNameOnly
                                                   (templateName);
                                    return templateName;
                                }
                            } else {
                                i += 2;
                            }
                        } else {
                            i++;
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // Any out-of-range index from input that ends early is caught here, and null is
            // returned.
            Logger.log(exc);
        }
        return templateName;
    }

    /**
     * This method is a static method for returning a pdf template name within
     * data String.
     *
     * @param      String   xfdfContents
     * @return     String   templateName
     */
    public static String getTemplateNameFromString(String xfdfContents) {
        String templateName = null;
        try {
            // The input must contain "<xfdf" somewhere. The first token in the 18 characters after
            // "<f" must start with href. The name is then the text between the next two double
            // quotes.
            if (xfdfContents.indexOf("<xfdf") != -1) {
                int i = 0;
                StringTokenizer token = null;

                while (true) {
                    i = xfdfContents.indexOf("<f", i);
                    if (i == -1) {
                        break;
                    }
                    token =
                            new StringTokenizer(xfdfContents.substring(i + 2, i + 20));
                    if (token.nextToken().startsWith("href")) {
                        //find out pdf filename
                        i = xfdfContents.indexOf("\"", i);
                        if (i == -1) {
                            throw new
                                    FatalException("The xfdf file doesn't include template name");
                        }
                        int j = i;
                        i = xfdfContents.indexOf("\"", j + 1);
                        String _templateName =
                                xfdfContents.substring(j + 1, i);
                        return FPUtil.getFileNameOnly(_templateName);
                    }
                    i++;
                }
            }
        } catch (Exception exc) {
            // Failures are only logged, including a "<f" too close to the end for the 20-character
            // substring, and null is returned.
            Logger.log(exc);
        }
        return templateName;
    }

    /**
     * This method tests a xmlContents whether XFDF document or not.
     * It returns a boolean value.
     *
     * @param      String   xmlContents
     * @return     boolean
     */
    public static boolean isXFDF(String xmlContents) throws Exception {

        if (xmlContents == null) {
            return false;
        }

        // An XML declaration is required, otherwise a FatalException is thrown. After it, leading
        // comments are skipped, and the result is true only if the first element is named xfdf.
        // For example, "<?xml?><!--c--><xfdf" gives true.
        int startIdx = xmlContents.indexOf("<?xml");

        if (startIdx == -1) {
            throw new FatalException("This xml is invalid. Please correct the XML and try again.");
        }

        int i = startIdx + 1;
        while (true) {
            //if there is more than one comments
            i = xmlContents.indexOf('<', i);
            int firstElementNameIdx = xmlContents.indexOf("xfdf", i);

            if (firstElementNameIdx == i + 1) {
                return true;
            } else {
                int commentIdx = xmlContents.indexOf("!--", i);
                if (commentIdx != (i + 1)) {
                    return false;
                }
            }
            i += 1;
        }
    }

    /**
     * This method tests a data byte array whether XFDF document or not.
     * It returns a boolean value.
     *
     * @param      bype[]   xmlDataArray
     * @return     boolean
     */
    public static boolean isXFDF(byte[] xmlDataArray) throws Exception {
        if (xmlDataArray == null) {
            return false;
        }
        //<xfdf xmlns="http://ns.adobe.com/xfdf/" xml:space="preserve">
        int xfdfIdx = FPUtil.indexOf("<xfdf", xmlDataArray);

        if (xfdfIdx != -1) {
            int xfdfEndIdx = FPUtil.indexOf("</xfdf", xmlDataArray, xfdfIdx + 5);
            if (xfdfEndIdx != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method is the main method.
     *
     * @param      String[] args
     */
    public static void main(String[] args) {

        // This compares the time of a full parse against the quick scan of the file for the
        // template name.
        try {
            long startTime = System.currentTimeMillis();
            // ========================ex17_repeat.xfdf SAMPLE=========================
            String xfdfPath =
                    "d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\repeat_xfdf\\ex17_repeat.xfdf";
            XFDFParser xfdfParser = new XFDFParser();
            xfdfParser.parseXML(xfdfPath);
            String templateName = xfdfParser.getTemplateName();
            long stopTime = System.currentTimeMillis();

            Logger.log("templateName ---> " + templateName +
                    " , the elapsed time ---> " +
                    ((float)(stopTime - startTime)) / 1000 + " secs", 1);
        } catch (Exception exc) {
            Logger.log(exc);
        }

        try {
            long startTime = System.currentTimeMillis();
            String xfdfPath =
                    "d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\repeat_xfdf\\ex17_repeat.xfdf";
            String templateName =
                    XFDFParser.getTemplateNameFromFile(xfdfPath);
            long stopTime = System.currentTimeMillis();

            Logger.log("templateName ---> " + templateName +
                    " , the elapsed time ---> " +
                    ((float)(stopTime - startTime)) / 1000 + " secs", 1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            long startTime = System.currentTimeMillis();
            // ========================ex9.xfdf SAMPLE=========================
            String xfdfPath =
                    "d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\repeat_xfdf\\ex9.xfdf";
            String templateName =
                    XFDFParser.getTemplateNameFromFile(xfdfPath);
            long stopTime = System.currentTimeMillis();
            Logger.log("templateName ---> " + templateName +
                    " , the elapsed time ---> " +
                    ((float)(stopTime - startTime)) / 1000 + " secs", 1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            long startTime = System.currentTimeMillis();
            String xfdfPath =
                    "d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\reports_xml\\ex11.xml";
            String templateName =
                    XFDFParser.getTemplateNameFromFile(xfdfPath);
            long stopTime = System.currentTimeMillis();
            Logger.log("templateName ---> " + templateName +
                    " , the elapsed time ---> " +
                    ((float)(stopTime - startTime)) / 1000 + " secs", 1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }
}
