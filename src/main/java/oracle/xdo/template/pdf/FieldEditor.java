package oracle.xdo.template.pdf;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * A class for adding a field into PDF file.
 *
 */
public class FieldEditor {
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/FieldEditor.java /main/4 2014/04/28 13:19:28 jdoe Exp $";

    public static int BUTTON_ACTIONTYPE_RUN_JAVASCRIPT = 1;
    public static int BUTTON_ACTIONTYPE_SUBMIT_FORM    = 2;

    private PDFParser mPDFParser = null;

    private FontController mFontCtrl = null;

    private Hashtable mObjectStorage = null;

    private Vector mObjectNumbers = null;

    private Vector mReuseNumbers = null;

    private PDFObjectDictionary mObjectDictionary = null;

    private FormInfoCollector mFormCollector = null;

    private Vector mPageKeys = null;

    // character 13
    private final char CR = '\r';

    // character 10
    private final char LF = '\n';

    /**
     * constructor
     * @param pdfParser pdf parser
     */
    public FieldEditor(PDFParser pdfParser) {
        mPDFParser = pdfParser;
        mObjectStorage = mPDFParser.getObjectStorage();
        mObjectNumbers = mPDFParser.getObjectNumbers();
        mReuseNumbers = mPDFParser.getReuseNumbers();
        mObjectDictionary = new PDFObjectDictionary(mPDFParser);
        mFormCollector = mPDFParser.getFormCollector();
        mFontCtrl = new FontController();
    }

    // reads the leading object number from an object string
    private int getObjectNumber(String pdfString) {
        StringBuffer newKeyBuffer = new StringBuffer();
        int length = pdfString.length();
        // Skips leading whitespace and control characters (code 32 or below) and stops at the
        // first one after the number, so "12 0 obj" yields 12.
        for (short s = 0; s < length; s++) {
            char ch = pdfString.charAt(s);
            if (ch <= 32) {
                if (newKeyBuffer.length() != 0) {
                    break;
                }
                continue;
            }
            newKeyBuffer.append(ch);
        }
        // Throws NumberFormatException when the string is empty or only whitespace, or when its
        // first token is not a plain integer.
        return Integer.parseInt(newKeyBuffer.toString());
    }

    // stores the field object and links it from the page and the AcroForm
    private void createField(Integer pageKey, StringBuffer newObjectBuffer) throws Throwable{
        try {

            // The "0 0 obj" header written by the callers is handed to addNewObject, and the
            // object number is then read back from the string it returns.
            String newObject = FormUtil.addNewObject(newObjectBuffer.toString(),
                                                     mObjectDictionary);
            int newKey = getObjectNumber(newObject);

            // make a field reference
            StringBuffer newRefBuffer = new StringBuffer();
            // The reference always uses generation 0, so the new object is expected to carry
            // generation 0.
            newRefBuffer.append(newKey).append(" 0 ").append('R');
            String newFieldReference = newRefBuffer.toString();
            newRefBuffer = null;

            // update page object by adding the field reference to it
            PDFObject pagePDFObject = new PDFObject((String) mObjectStorage.get(pageKey));
            String annotsValue = (String) pagePDFObject.getAttributeValue("/Annots");
            if (annotsValue == null) {
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append("[ ").append(newFieldReference).append(" ]");
                pagePDFObject.setAttribute("/Annots", strBuffer.toString());
                strBuffer = null;
            } else {
                //get it's type
                int valueType = PDFObjectTokenizer.getValueTypeVer2(annotsValue);
                // Type 1 is handled as an indirect reference and type 3 as an inline array; for
                // any other type /Annots is left unchanged and the field is not linked from the
                // page.
                switch (valueType) {
                case PDFObjectTokenizer.TYPE_REFERENCE:
                    String objectNumber = getObjectNumberAsString(annotsValue);
                    String subValue = (String) mObjectStorage.get(new Integer(objectNumber));
                    //just pick out object value
                    int startIndex = subValue.indexOf("obj") + 3;
                    int endIndex = subValue.indexOf("endobj");
                    String subValuePart = subValue.substring(startIndex, endIndex).trim();
                    int subValueType = PDFObjectTokenizer.getValueTypeVer2(subValuePart);
                    switch (subValueType) {
                        case PDFObjectTokenizer.TYPE_REFERENCE:
                            // The referenced object is a single reference, so it becomes a
                            // two-element array on the page; the page then holds the array inline
                            // rather than pointing to the referenced object.
                            pagePDFObject.setAttribute("/Annots", makeArray(subValuePart, newFieldReference));
                            break;
                        case PDFObjectTokenizer.TYPE_ARRAY:
                            // The inline copy of the referenced array gets the new reference and
                            // is stored on the page, while the referenced object itself keeps its
                            // old contents.
                            pagePDFObject.setAttribute("/Annots", insertValueToArray(subValuePart, newFieldReference));
                            break;
                    }
                    break;
                case PDFObjectTokenizer.TYPE_ARRAY:
                    pagePDFObject.setAttribute("/Annots", insertValueToArray(annotsValue, newFieldReference));
                    break;
                }

            }

            // The page is written back before the catalog is read, so a failure further on still
            // leaves the page pointing at the new field.
            mObjectStorage.put(pageKey, pagePDFObject.toString());
            pagePDFObject = null;

            //get AcroForm
            Integer catalogKey = mPDFParser.getRootKey();
            String catalogStr = (String)mObjectStorage.get(catalogKey);
            PDFObject catalogPDFObject = new PDFObject(catalogStr);
            String acroformValue = (String) catalogPDFObject.getAttributeValue("/AcroForm");
            // When the catalog has no /AcroForm entry, an empty form dictionary is started here.
            if (acroformValue == null) {
                acroformValue = "<< /Fields [ ] >>";
            }
            int acroformValueType = PDFObjectTokenizer.getValueTypeVer2(acroformValue);
            switch (acroformValueType) {
                case PDFObjectTokenizer.TYPE_REFERENCE:
                     String vObjectNumber = getObjectNumberAsString(acroformValue);
                     acroformValue = (String) mObjectStorage.get(new Integer(vObjectNumber));

                     //check acroform value to get dictionary part
                    int startIndex =  acroformValue.indexOf("<<");
                    int endIndex = acroformValue.lastIndexOf(">>");
                    // Keeps only the text from the first "<<" through the last ">>", so the obj
                    // and endobj wrapper is dropped before parsing.
                    acroformValue = acroformValue.substring(startIndex,endIndex+2);
                    // falls through to handle the resolved dictionary
                case PDFObjectTokenizer.TYPE_DICTIONARY:
                    Hashtable dictionary = PDFObjectUtil.parseDictionary(acroformValue);
                    String fieldsValue = (String)dictionary.get("/Fields");
                    //get type
                    int fieldsValueType = PDFObjectTokenizer.getValueTypeVer2(fieldsValue);
                    // Only a single reference (type 1) or an array (type 3) in /Fields is
                    // extended; any other type leaves /Fields as it was.
                    switch(fieldsValueType){
                        case PDFObjectTokenizer.TYPE_REFERENCE:
                            //insert the value
                            dictionary.put("/Fields", makeArray(fieldsValue, newFieldReference));
                            break;
                        case PDFObjectTokenizer.TYPE_ARRAY:
                            dictionary.put("/Fields", insertValueToArray(fieldsValue, newFieldReference));
                            break;
                    }
                    //update dictionary
                    Enumeration keys = dictionary.keys();
                    StringBuffer dictionaryValueBuffer = new StringBuffer();
                    dictionaryValueBuffer.append("<<" );
                    while (keys.hasMoreElements()) {
                       String key = (String)keys.nextElement();
                       String value = (String) dictionary.get(key);
                       dictionaryValueBuffer.append(key).append(' ').append(value);
                    }
                    dictionaryValueBuffer.append(">>");
                    // A referenced AcroForm is written inline into the catalog and no longer
                    // points at its original object.
                    catalogPDFObject.setAttribute("/AcroForm",dictionaryValueBuffer.toString());
            }

            mObjectStorage.put(catalogKey, catalogPDFObject.toString());
        } catch (Throwable t) {
            // Rethrows unchanged, so every failure reaches the public caller, which logs it.
            throw t;
        }
    }

    /**
     * Adds a text field into a specified page.
     * @param fieldName field name
     * @param pageIndexToBeAdded page index to be added, 0 based.
     * @param coordinates rectangle coordinates where the field to be shown.
     *  [lower-left x, lower-left y, upper-right x, upper-right y]
     *
     */

    public void addTextField(String fieldName,
                             int pageIndexToBeAdded,
                             float[] coordinates) {
        try {
            //find page key
            Integer catalogKey = mPDFParser.getRootKey();
            // The page list is built again on every call, so page indexes always match the current
            // object storage.
            mPageKeys = FormUtil.getPageKeys(catalogKey, mObjectStorage);
            // An index outside the page list throws ArrayIndexOutOfBoundsException, which is
            // logged, and nothing is added.
            Integer pageKey = (Integer)mPageKeys.elementAt(pageIndexToBeAdded);

            // The page reference must be taken before createField changes the page.
            String pageReference = getPageReference(pageKey);

            // make the form object
            StringBuffer newObjectBuffer = new StringBuffer();
            newObjectBuffer.append("0 0 obj\r\n").append("<<");
            newObjectBuffer.append("/Type /Annot").append("\r\n");
            newObjectBuffer.append("/Subtype /Widget").append("\r\n");
            newObjectBuffer.append("/FT /Tx").append("\r\n");
            // The field name is written without escaping, so parentheses or backslashes in it
            // change the string literal.
            newObjectBuffer.append("/T (").append(fieldName).append(")").
              append("\r\n");
            newObjectBuffer.append("/P ").append(pageReference).append("\r\n");
            newObjectBuffer.append("/Rect [");
            // The array is written as given; callers must pass four numbers in lower-left,
            // upper-right order.
            for (int i = 0; i < coordinates.length; i++) {
                newObjectBuffer.append(coordinates[i]).append(' ');
            }
            newObjectBuffer.append("]").append("\r\n");
            newObjectBuffer.append(">>").append("\r\n").append("endobj").append("\r\n");

            createField(pageKey, newObjectBuffer);

        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    // builds an array of two values
    private String makeArray(String value1, String value2){
        StringBuffer buffer = new StringBuffer();
        buffer.append("[ ").append(value1).append(' ').append(value2).
               append(" ]");
        return buffer.toString();
    }

    // inserts a value before the closing bracket of an array
    private String insertValueToArray(String array,
                                      String newValueToBeInserted) {
        // Inserts before the first "]", so a nested array gets the value inside the inner array;
        // "[ 1 0 R ]" becomes "[ 1 0 R 5 0 R]".
        int index4ValueBuffer = array.indexOf("]");
        StringBuffer valueBuffer = new StringBuffer(array);
        valueBuffer.insert(index4ValueBuffer, ' ' + newValueToBeInserted);
        return valueBuffer.toString();
    }

    // first token of a reference, i.e. its object number
    private String getObjectNumberAsString(String value){
        StringTokenizer tokenizer = new StringTokenizer(value);
        return tokenizer.nextToken();
    }

    // builds "num gen R" for the page
    private String getPageReference(Integer pageKey){
        // The page key must be in mObjectNumbers; if it is not, indexOf returns -1 and elementAt
        // throws.
        int index4Page = mObjectNumbers.indexOf(pageKey);
        Integer reuseNumber = (Integer)mReuseNumbers.elementAt(index4Page);
        StringBuffer pageRefBuffer = new StringBuffer();
        pageRefBuffer.append(pageKey).append(' ').append(reuseNumber).append(" R");
        return pageRefBuffer.toString();
    }

    // creates the action object, returns its number or -1
    private int createJSObject(String jsFunctionOrURI,
                               int actionType) {
        // -1 is returned when creation fails, and addButton then writes "/A -1 0 R".
        int newObjectNumber = -1;
        try {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("0 0 obj").append(CR).append(LF);
            strBuffer.append("<<").append(CR).append(LF);
            // For any action type other than the two constants, the dictionary is written without
            // /S.
            if (actionType == BUTTON_ACTIONTYPE_RUN_JAVASCRIPT) {
                strBuffer.append("/S /JavaScript").append(CR).append(LF);
                strBuffer.append("/JS (").
                        append(PDFString.escape(jsFunctionOrURI)).
                        append(")").
                        append(CR).append(LF);
            } else if (actionType == BUTTON_ACTIONTYPE_SUBMIT_FORM) {
                // The URL is written without escaping, unlike the JavaScript text.
                strBuffer.append("/F << /F (").append(jsFunctionOrURI).append(") ");
                strBuffer.append("/FS /URL >>").append(CR).append(LF);
                // Flags 4 sets bit 3 of the submit-form flags, which is the HTML form format flag
                // in the PDF standard.
                strBuffer.append("/Flags 4").append(CR).append(LF);
                strBuffer.append("/S /SubmitForm").append(CR).append(LF);
            }
            strBuffer.append(">>").append(CR).append(LF);
            strBuffer.append("endobj").append(CR).append(LF);
            String newObject = FormUtil.addNewObject(strBuffer.toString(), mObjectDictionary);
            newObjectNumber = getObjectNumber(newObject);
        } catch (Throwable t) {
            Logger.log(t);
        }
        return newObjectNumber;
    }

    // creates the appearance stream object, returns its number or -1
    private int createButtonAPObject(String textToBeDisplayed, float[] coordinates,
                                     float fontSize) {
        int newObjectNumber = -1;
        try {
            // get default application font
            Hashtable defaultFontTable = FormUtil.addDefaultFont(mObjectDictionary);
            String fontName = (String)defaultFontTable.get("FontName");

            //make content stream
            StringBuffer strBuffer = new StringBuffer();
            // set a default color
            strBuffer.append("1 1 0.666656 rg").append('\n');
            // draw rectangle
            float[] logicalCoords = new float[4]; // (0,0) (width, height)
            logicalCoords[0] = 0;
            logicalCoords[1] = 0;
            // Width and height in the form's own space; coordinates [100,100,200,200] give a box
            // of 0 0 100 100.
            logicalCoords[2] = coordinates[2] - coordinates[0];
            logicalCoords[3] = coordinates[3] - coordinates[1];
            for (int i=0; i<4; i++) {
                strBuffer.append(logicalCoords[i]).append(' ');
            }
            strBuffer.append("re ").append('\n');
            strBuffer.append("f ").append('\n');
            // clipper
            strBuffer.append('q').append('\n');
            // The clip rectangle is the box inset by one unit, with its width and height reduced
            // by one, so "1 1 99 99 re" for a 100 by 100 box.
            for (int i=0; i<4; i++) {
                if (i < 2) {
                    strBuffer.append(logicalCoords[i] + 1).append(' ');
                }
                else {
                    strBuffer.append(logicalCoords[i] - 1).append(' ');
                }
            }
            strBuffer.append("re").append('\n');
            strBuffer.append('W').append('\n');
            strBuffer.append('n').append('\n');
            // text color is black
            strBuffer.append("0 g").append('\n');
            // start text
            strBuffer.append("BT").append('\n');
            // set font
            strBuffer.append(fontName).append(' ').append(fontSize).append(" Tf").append('\n');
            // set std text coordinate
            String startingPos = getStartingPosition(textToBeDisplayed,
                                                     (String)defaultFontTable.get("BaseFontName"),
                                                     fontSize,
                                                     logicalCoords[2],
                                                     logicalCoords[3]);
            strBuffer.append(startingPos);
            // write text
            strBuffer.append('(').append(textToBeDisplayed).append(") Tj").append('\n');
            // end text
            strBuffer.append("ET").append('\n');
            // restore graphics state
            strBuffer.append('Q').append('\n');

            //make a obj
            StringBuffer apObjectBuffer = new StringBuffer();
            apObjectBuffer.append("0 0 obj").append('\n');
            apObjectBuffer.append("<<").append('\n');
            apObjectBuffer.append("/Type /XObject").append('\n');
            apObjectBuffer.append("/Subtype /Form").append('\n');
            apObjectBuffer.append("/FormType 1").append('\n');
            apObjectBuffer.append("/Matrix [1.0 0.0 0.0 1.0 0.0 0.0]").append('\n');
            apObjectBuffer.append("/BBox [");
            for (int i=0; i<logicalCoords.length; i++) {
                apObjectBuffer.append(logicalCoords[i]).append(' ');
            }
            apObjectBuffer.append(']').append('\n');
            apObjectBuffer.append("/Resources ").append("<<");
            apObjectBuffer.append(" /ProcSet [/PDF/Text] ");
            apObjectBuffer.append(" /Font << ").append(fontName).append(' ').
                    append((Integer)defaultFontTable.get("FontKey")).append(" 0 R >>");
            apObjectBuffer.append(">>").append('\n');
            // /Length counts StringBuffer characters, which equals the byte count only while the
            // content stays single-byte.
            apObjectBuffer.append("/Length ").append(strBuffer.length()).append('\n');
            apObjectBuffer.append(">>").append('\n');
            // The stream keyword must be followed by CR LF before the data begins.
            apObjectBuffer.append("stream").append(CR).append(LF);
            apObjectBuffer.append(strBuffer);
            apObjectBuffer.append("endstream").append('\n');
            apObjectBuffer.append("endobj");

            //write
            String newObject = FormUtil.addNewObject(apObjectBuffer.toString(), mObjectDictionary);
            newObjectNumber = getObjectNumber(newObject);
        }
        catch(Throwable t) {
            Logger.log(t);
        }
        return newObjectNumber;
    }

    /**
     * Finds a starting position to draw a text in a field
     * @param value String to be drawed
     * @param baseFontName Name of font
     * @param fontSize size of font
     * @param fieldLength length of a field
     * @param fieldHeight height of a field
     * @return a String having the numbers (TD) for drawing position
     */
    private String getStartingPosition(String value, String baseFontName, float fontSize, float fieldLength, float fieldHeight){
        //Assumption: draw text in center of Y
        float currentHeight = (fieldHeight/2)-(fontSize/2);

        StringBuffer posBuffer = new StringBuffer();
        // find text's width
        float textWidth = mFontCtrl.getTextWidth(baseFontName, value, fontSize);
        // find a starting pos for the text
        float xPos = (fieldLength - textWidth)/2;
        if (xPos > 0){
           posBuffer.append(Float.toString(xPos));
        }
        else{
           posBuffer.append("1");
        }

        //the text will be located at center of a field
        posBuffer.append(" " + Float.toString(currentHeight) + " TD\n");
        return posBuffer.toString();
    }

    /**
     * Adds a button field into a specified page.
     * @param buttonName button name
     * @param labelText a text to be shown as a caption on the button
     * @param fontSize size of font of caption text
     * @param jsFunctionOrURI JavaScript to run if actionType is
     * BUTTON_ACTIONTYPE_RUN_JAVASCRIPT, or the URL to submit to if actionType
     * is BUTTON_ACTIONTYPE_SUBMIT_FORM.
     * @param coordinates rectangle coordinates where the field to be shown.
     *  [lower-left x, lower-left y, upper-right x, upper-right y]
     * @param pageIndexToBeAdded page index to be added, 0 based.
     * @param actionType action type when the button is clicked.
     *
     */
    public void addButton(String buttonName,
                          String labelText,
                          float fontSize,
                          String jsFunctionOrURI,
                          float[] coordinates,
                          int pageIndexToBeAdded,
                          int actionType) {
        try {
            //find page key
            Integer catalogKey = mPDFParser.getRootKey();
            mPageKeys = FormUtil.getPageKeys(catalogKey, mObjectStorage);
            Integer pageKey = (Integer)mPageKeys.elementAt(pageIndexToBeAdded);

            String pageReference = getPageReference(pageKey);

            // make a js object
            int jsObjectNumber = createJSObject(jsFunctionOrURI, actionType);

            // make AP
            int apObjectNumber = createButtonAPObject(labelText, coordinates, fontSize);

            // make the form object
            StringBuffer newObjectBuffer = new StringBuffer();
            newObjectBuffer.append("0 0 obj\r\n").append("<<");
            newObjectBuffer.append("/Type /Annot").append("\r\n");
            newObjectBuffer.append("/Subtype /Widget").append("\r\n");
            newObjectBuffer.append("/FT /Btn").append("\r\n");
            // Sets bit 17 of the field flags, which marks the button as a pushbutton.
            newObjectBuffer.append("/Ff 65536").append("\r\n"); // pushbutton
            newObjectBuffer.append("/T (").append(buttonName).append(")").
              append("\r\n");
            newObjectBuffer.append("/P ").append(pageReference).append("\r\n");
            newObjectBuffer.append("/A ").append(jsObjectNumber).
                    append(" 0 R\r\n");
            newObjectBuffer.append("/AP << /N ").append(apObjectNumber).
                    append(" 0 R>>\r\n");
            newObjectBuffer.append("/MK <</BG [1.0 1.0 0.6666] /BC [0.5 0.5 0.5] /CA (");
            newObjectBuffer.append(labelText).append(")>>\r\n");
            newObjectBuffer.append("/Rect [");
            for (int i = 0; i < coordinates.length; i++) {
                newObjectBuffer.append(coordinates[i]).append(' ');
            }
            newObjectBuffer.append("]").append("\r\n");
            newObjectBuffer.append(">>").append("\r\n").append("endobj").
              append("\r\n");

            createField(pageKey, newObjectBuffer);

        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Set the tool tip phrase for a specified field.
     * Existing tip phrase will be overwritten.
     * @param fieldName field name whose tip phrase to be set
     * @param text tip phrase
     * @throws Exception exception
     */
    public void setTooltipText(String fieldName, String text) throws Exception{
        // Only fields known to the form collector can be edited; unknown names are logged and
        // ignored.
        Integer objID = mFormCollector.getObjectID(fieldName);
        if(objID == null)
          {
            Logger.log("Field "+fieldName+" does not exist", 1);
            return;
          }
        String formObj = (String)mObjectStorage.get(objID);
        // Looks for the first "/TU" in the whole object text, so "/TU" appearing in another value
        // would be matched instead.
        int tooltipIdx = formObj.indexOf("/TU");
        if(tooltipIdx == -1)
          {
            Logger.log("Tooltip text is not set for the field + "+fieldName, 1);
            // With no tooltip yet, the new one goes just before the last ">>" of the object.
            tooltipIdx = formObj.lastIndexOf(">>");
          }
          else
            {
              String temp = formObj.substring(0, tooltipIdx);
              int startIdx = formObj.indexOf("(",tooltipIdx);
              String tooltip = FormUtil.getTextString(startIdx, formObj);
              // The existing "/TU (...)" entry is cut out; tooltipIdx then points to where the new
              // entry is inserted.
              int endIdx = startIdx + tooltip.length();
              temp += formObj.substring(endIdx);
              formObj = temp;
            }

          // A null text just removes any existing tooltip.
          if(text != null)
          {
              String temp = formObj.substring(0,tooltipIdx);
              temp += "/TU (" + PDFString.escape(text)+")";
              temp += formObj.substring(tooltipIdx);
              formObj = temp;
          }
        Logger.log(formObj, 1);
        mObjectStorage.put(objID, formObj);
    }

    /**
     * get the tool tip phrase for a specified field.
     * @param fieldName field name whose tip phrase to be read
     * @return tool tip
     * @throws Exception exception
     */
    public String getTooltipText(String fieldName) throws Exception{
        Integer objID = mFormCollector.getObjectID(fieldName);
        if(objID == null)
          {
            Logger.log("Field "+fieldName+" does not exist", 1);
            return null;
          }
        String formObj = (String)mObjectStorage.get(objID);
        int tooltipIdx = formObj.indexOf("/TU");
        if(tooltipIdx == -1)
          {
            Logger.log("Tooltip text is not set for the field + "+fieldName, 1);
            return null;
          }
        // Skips past "/TU" so that the search for "(" starts inside the value.
        String temp = formObj.substring(tooltipIdx + 3);
        int startIdx = temp.indexOf("(");
        String tooltip = FormUtil.getTextString(startIdx, temp);

        if(tooltip != null && tooltip.length() > 0)
        {
            // Drops the surrounding parentheses before unescaping.
            tooltip = tooltip.substring(1, tooltip.length()-1);
            tooltip = PDFString.unescape(tooltip);
        }

        return tooltip;
    }

    /**
     * Generates the PDF files including newly added field information.
     * @param outputPDF file name to be generated.
     * @return true if no error
     *         false otherwise
     */
    public boolean generatePDF(String outputPDF) {
        boolean result = false;
        try {
            PDFWriter pdfWriter = new PDFWriter(mPDFParser);
            // The stream is closed only on success; if generate throws, the stream is left open.
            FileOutputStream outStream = new FileOutputStream(outputPDF);
            // Writes every object in the parser's storage, including the fields added through this
            // editor.
            result = pdfWriter.generate(outStream);
            outStream.close();
        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * test entry point
     * @param args args
     * @throws Throwable throwable
     */
    public static void main(String[] args) throws Throwable {
        addJSButton_Jackie();
    }

    /**
     * js button test
     * @throws Throwable throwable
     */
    private static void addJSButton_Jackie() throws Throwable {
        String workdir = "D:/temp/testcases/ER5396903/";
        String inPDF = workdir + "01fp1.pdf";
        String outPDF = workdir + "01fp1_js_button_added.pdf";
        PDFParser pdfParser = new PDFParser(inPDF);
        FieldEditor fieldEditor = new FieldEditor(pdfParser);
        fieldEditor.addButton("jsmith", "call Javascript", 10,
                              "console.show();", new float[] {
                              100, 100, 200, 200},
                              0,
                              BUTTON_ACTIONTYPE_RUN_JAVASCRIPT);
        fieldEditor.generatePDF(outPDF);
    }

    /**
     * text field test
     * @throws Throwable throwable
     */
    private static void addField() throws Throwable{
        String workdir = "D:/temp/testcases/07062006/";
        String inPDF = workdir + "template.pdf";
        String outPDF = workdir + "template_textfield_added.pdf";
        PDFParser pdfParser = new PDFParser(inPDF);
        FieldEditor fieldEditor = new FieldEditor(pdfParser);
        fieldEditor.addTextField("test", 0,
                                 new float[] {0, 0, 100, 100});
        fieldEditor.generatePDF(outPDF);
    }

    /**
     * js button test
     * @throws Throwable throwable
     */
    private static void addJSButton() throws Throwable{
        String workdir = "D:/temp/testcases/07062006/";
        String inPDF = workdir + "template.pdf";
        String outPDF = workdir + "template_js_button_added.pdf";
        PDFParser pdfParser = new PDFParser(inPDF);
        FieldEditor fieldEditor = new FieldEditor(pdfParser);
        fieldEditor.addButton("jsmith", "call Javascript", 10,
                              "console.show();", new float[] {
                              100, 100, 200, 200},
                              0,
                              BUTTON_ACTIONTYPE_RUN_JAVASCRIPT);
        fieldEditor.generatePDF(outPDF);
    }

    /**
     * url button test
     * @throws Throwable throwable
     */
    private static void addURIButton() throws Throwable{
        String workdir = "D:/temp/testcases/07062006/";
        String inPDF = workdir + "template.pdf";
        String outPDF = workdir + "template_uri_button_added.pdf";
        PDFParser pdfParser = new PDFParser(inPDF);
        FieldEditor fieldEditor = new FieldEditor(pdfParser);
        fieldEditor.addButton("jsmith2", "call URI", 10,
                              "http://jsmith.example",
                              new float[] {200, 200, 300, 300},
                              0,
                              BUTTON_ACTIONTYPE_SUBMIT_FORM);
        fieldEditor.generatePDF(outPDF);
    }

    /**
     * add a button and tf
     * @throws Throwable throwable
     */
    private static void addTextFieldButton() throws Throwable{
         String workdir = "D:/temp/testcases/07062006/";
        String inPDF = workdir + "template.pdf";
        String outPDF = workdir + "template_button_tf_added.pdf";
        PDFParser pdfParser = new PDFParser(inPDF);
        FieldEditor fieldEditor = new FieldEditor(pdfParser);
        fieldEditor.addTextField("test", 0, new float[]{0,0,100,100});
        fieldEditor.addButton("jsmith", "testButton", 10,
                              "console.show();", new float[] {
                              100, 100, 200, 200},
                              0,
                              BUTTON_ACTIONTYPE_RUN_JAVASCRIPT);
        fieldEditor.generatePDF(outPDF);
    }

}
