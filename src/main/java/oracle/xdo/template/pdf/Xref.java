package oracle.xdo.template.pdf;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFFile;

/**  
* Xref class generates xref table.
*
*/
public class Xref
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/Xref.java /main/6 2010/09/22 13:11:59 bxkim Exp $";

    // *** Initialize the variables related with Xref ****************************

    /**
    * Please read the PDF 1.4 documentation about these parameter declarations
    * to understand the detail logics here.
    */
    private Vector objNumbers = null;               // Collects all of the object numbers.
    private Vector reuseNumbers = null;             // Collects all of the genereation numbers.
    private Vector allocFlags = null;               // Collects all of the allocation flags.
    private Vector contents = null;                 // Collects all of the xref information
    private Vector trailerStorage = null;
    private int noOfObj = 0;                        // Size
    private int offset = 0;                         // Starting bytes offset
    private Hashtable offsetStorage = null;
    private String infoRef = null;                  // The information object reference in the PDF Trailer object.
    private String catalogRef = null;               // The catalog object reference in the PDF Trailer object.
    private String[] mFileID = null;                // PDF File ID.
    private String mPDFVersion = null;              // The PDF version of this template pdf
    
    private boolean mIsEncrypted = false;           // Whether this pdf is encrypted or not.
    private String mEncryptValue = null;            // /Encrypt value in trailer
    
    protected Xref() {
    } 

    /**
     * init must run before initialize, because initialize fills the vectors and the hashtable
     * created there.
     */
    protected Xref(PDFFile pdfFile) throws FatalException {
        init();
        initialize(pdfFile);    
    }
    
    /*** Initialize the variables regarding Xref ********************************
    */
    protected void init(){
        objNumbers = new Vector(100, 100); 
        reuseNumbers = new Vector(100, 100); 
        allocFlags = new Vector(100, 100);          // f, o, or n
        contents = new Vector(100, 100);            // Stores all the xref tables from the template        
        trailerStorage = new Vector(10, 10);
        offsetStorage = new Hashtable(100, 1);      // For storing offsets
    }

    /**
     *  Generate Xref object with input PDF document contents
     */
    private void initialize(PDFFile pdfContents) throws FatalException {
        try {
            mPDFVersion = pdfContents.getVersion();

            Logger.log("This template's PDF version : " + mPDFVersion, 1);

            int xrefPos = 0;
            int startIdx = 0;
            int endIdx = 0;

            // Find the reference to the XREF and load all the xref contents into contents variable.
            // The last startxref holds the latest xref offset.
            while (true) {
                startIdx = pdfContents.indexOf("startxref",endIdx);
                if (startIdx == -1) {
                    // Check whether the xref position points at an object (xref stream)
                    int objIdIdx = pdfContents.indexOf("obj",xrefPos);
                    if(objIdIdx != -1 && validateObjectIdString(pdfContents.substring(xrefPos, objIdIdx+3))) {
                        // this indicates that the template uses new style w/ xref streams
                        getXrefStreams(pdfContents, xrefPos);
                    } else {
                        // this indicates that the template uses old style
                        getXrefTables(pdfContents, xrefPos);
                    }
                    break;
                } else {
                    endIdx = pdfContents.indexOf("%%EOF", startIdx);
                    // "startxref" is 9 characters long, so the number lies between its end and the
                    // following %%EOF.
                    String posStr = pdfContents.substring(startIdx + 9, endIdx).trim();
                    xrefPos = Integer.parseInt(posStr);
                }
            }

            Vector fNumVector = new Vector(100, 100);
            Vector sNumVector = new Vector(100, 100);
            Vector allocVector = new Vector(100, 100);

            /*
             * Parses the Xref object
             * Note that this includes both tradition xref table & xref streams
             * for backward compatibility
             */
            for (int cnt = 0; cnt < contents.size(); cnt++) {
                String eachXref = (String) contents.elementAt(cnt);

                if (eachXref.startsWith("xref")) { // old style using xref table
                    StringTokenizer token = new StringTokenizer(eachXref);
                    token.nextToken(); // ignore "xref"
                    while (token.hasMoreTokens()) {
                        // information about the xref section
                        int startNumber = Integer.parseInt(token.nextToken()); // the first entry's object number
                        int numOfObject = Integer.parseInt(token.nextToken()); // number of object in the section
                        // Each table entry is three tokens: a 10-digit offset, a generation number
                        // and an n or f flag.
                        for (int j = 0; j < numOfObject; j++) {
                            if (!fNumVector.contains(new Integer(startNumber + j))) {
                                fNumVector.addElement(new Integer(startNumber + j)); // objects that are not used still stays in the vector.
                                offsetStorage.put(new Integer(startNumber + j), new Integer(token.nextToken())); // the object's offset in the file
                                sNumVector.addElement(new Integer(token.nextToken())); // the object's generation number
                                allocVector.addElement(token.nextToken()); // the object's allocation status
                            } else {
                                offsetStorage.put(new Integer(startNumber + j), new Integer(token.nextToken())); // the object's offset in the file
                                int idx = fNumVector.indexOf(new Integer(startNumber + j));
                                sNumVector.setElementAt(new Integer(token.nextToken()), idx); // the object's generation number
                                allocVector.setElementAt(token.nextToken(), idx); // the object's allocation status
                            }
                        }
                    }
                } else { /* new style using xref stream
                          * xref stream is now mandatory for using PDF Object Stream
                          */
                    int typeIdx = eachXref.indexOf("/Type");
                    if(typeIdx != -1) {
                        int typeValIdx = eachXref.indexOf("/",typeIdx+5);
                        // Comparing 5 characters from the value's slash accepts "/XRef" and also
                        // any longer name that starts with it.
                        if("/XRef".equals(eachXref.substring(typeValIdx,typeValIdx+5))) { // Check if type is /XRef
                            // Decoded xref stream data
                            byte[] data = FPUtil.getStreamData(eachXref);
 
                            // processing /Size attribute
                            int size = 0;
                            int sizeIdx = eachXref.indexOf("/Size");
                            if(sizeIdx != -1) {
                                // Without /Index the subsection runs from object 0 through size -
                                // 1, so /Size must be read first.
                                size = Integer.parseInt(FormUtil.getInteger(sizeIdx+5,eachXref)); // Maximum number of entries + 1
                            }
                                
                            // processing /Index attribute (optional)
                            int [] startObjNo = null;
                            int [] numObj = null;
                            int indexIdx = eachXref.indexOf("/Index");
                            if(indexIdx != -1) {
                                String array = FormUtil.getArray(indexIdx+6,eachXref);
                                // The /Index array is split on single spaces, so it must hold
                                // pairs of start number and count separated by exactly one space.
                                String [] index = array.substring(1,array.length()-1).split(" ");
                                startObjNo = new int[index.length/2];
                                numObj = new int[index.length/2];
                                for(int i=0; i<(index.length/2); i++) {
                                    startObjNo[i] = Integer.parseInt(index[i*2]);
                                    numObj[i] = Integer.parseInt(index[i*2 + 1]);
                                }
                            } else {
                                startObjNo = new int[1];
                                numObj = new int[1];
                                startObjNo[0] = 0;
                                numObj[0] = size;
                            }
                            
                            // processing /W attribute (variable length)
                            int wIdx = eachXref.indexOf("/W");
                            int len0 = 0;
                            int len1 = 0;
                            int len2 = 0;
                            if(wIdx != -1) {
                                String array = FormUtil.getArray(wIdx+2,eachXref);
                                String [] w = array.substring(1,array.length()-1).split(" ");                                
                                // /W gives the byte widths of the three fields of each entry; when
                                // /W is missing all widths stay 0 and no bytes are read.
                                len0 = Integer.parseInt(w[0]);
                                len1 = Integer.parseInt(w[1]);
                                len2 = Integer.parseInt(w[2]);
                            }                            
                            
                            // p walks the decoded stream across all subsections in order, so each
                            // subsection's entries must follow the previous ones with no gap.
                            int p = 0;
                            for(int i=0;i<startObjNo.length;++i) {
                                for(int j=startObjNo[i];j<(startObjNo[i]+numObj[i]) ;j++) {
                                    /*
                                     * Parse each entry field and set appropriate values
                                     */
                                    int fld1 = (len0 == 0) ? 1 : 0;
                                    int fld2 = 0;
                                    int fld3 = 0;
                                    // Each field is big-endian; for widths 1, 2, 1 the bytes 01 02
                                    // 0A 00 give type 1, offset 522 and generation 0.
                                    for(int k=0;k<len0;k++) {
                                        fld1 = fld1 << 8;
                                        fld1 += data[p++] & 0xff; 
                                    }
                                    
                                    for(int k=0;k<len1;k++) {
                                        fld2 = fld2 << 8;
                                        fld2 += data[p++] & 0xff;                                        
                                    }

                                    for(int k=0;k<len2;k++) {
                                        fld3 = fld3 << 8;
                                        fld3 += data[p++] & 0xff; 
                                    }
                                    
                                    String allocFlag = "f";
                                    switch(fld1) {
                                        case 0:
                                            allocFlag = "f";
                                            break;
                                        case 1:
                                            allocFlag = "n";
                                            break;
                                        case 2:
                                            allocFlag = "o";
                                            break;
                                        // An unknown entry type is skipped with continue, but its
                                        // bytes have already been consumed, so the data stays
                                        // aligned.
                                        default:
                                            // something wrong happened...
                                            continue; 
                                    }
                                    
                                    // put all the above values into vectors & hashtable.
                                    if(!fNumVector.contains(new Integer(j))) {
                                        fNumVector.addElement(new Integer(j));
                                        // For type 2 entries fld2 is stored as the offset and fld3
                                        // as the generation, although in that case they hold other
                                        // values for the compressed object.
                                        offsetStorage.put(new Integer(j), new Integer(fld2));
                                        sNumVector.addElement(new Integer(fld3));
                                        allocVector.addElement(allocFlag); 
                                    } else {
                                        offsetStorage.put(new Integer(j), new Integer(fld2));
                                        int idx = fNumVector.indexOf(new Integer(j));
                                        sNumVector.setElementAt(new Integer(fld3), idx);
                                        allocVector.setElementAt(allocFlag, idx);
                                    }  
                                }
                            }
                        }
                    }
                }
            }

            // remove the 0th object
            int zeroIdx = fNumVector.indexOf( new Integer(0) );

            if(zeroIdx != -1) {
                fNumVector.removeElementAt(zeroIdx);
                sNumVector.removeElementAt(zeroIdx);
                allocVector.removeElementAt(zeroIdx);
            }

            offsetStorage.remove( new Integer(0) ); // Remove zero and its associated information.

            // consecutively assign object numbers that exist in the PDF document.
            int i=1;
            int cnt = 0;
            while (cnt < fNumVector.size()) {
                int idx = fNumVector.indexOf(new Integer(i));
                if( idx != -1 ){
                    objNumbers.addElement(fNumVector.elementAt(idx));
                    reuseNumbers.addElement(sNumVector.elementAt(idx));
                    String allocFlag = (String)allocVector.elementAt(idx);
                    if(allocFlag.equals("n")) {
                      allocFlag = "n";
                    } else if (allocFlag.equals("f")) {
                        allocFlag = "f";
                    } else if (allocFlag.equals("o")) {
                        allocFlag = "o";
                    }
                    allocFlags.addElement(allocFlag);
                    cnt++;
                }
                i++;
            }
        
            // retrieve the Info/Root value.  The last occurrence value (trailer) should be the correct Info/Root value
            for(int z=0 ; z < trailerStorage.size() ; z++){
                String trailerPart = (String)trailerStorage.elementAt(z);
                int infoIdx = trailerPart.indexOf("/Info");
                if (infoIdx != -1) {
                    infoRef = FormUtil.getReference(infoIdx + 5, trailerPart);
                }
                int rootIdx = trailerPart.indexOf("/Root");
                if (rootIdx != -1) {
                    catalogRef = FormUtil.getReference(rootIdx + 5, trailerPart);
                }
                
                // File ID value is an array
                int fileIDIdx = trailerPart.indexOf("/ID");
                if (fileIDIdx != -1) {
                    mFileID = FormUtil.getFileIDArray(fileIDIdx + 3, trailerPart);
                }
                
                // /Encrypt entry from the last object (from last trailer)
                // value can be either a direct object (a dictionary) or a reference to it.
                int  encryptIdx = trailerPart.indexOf("/Encrypt");
                if (encryptIdx != -1) {
                    // cut the leading white space before checking encrypt value
                    int startIdx1 = encryptIdx + 8;
                    int length = trailerPart.length();
                    for (int i1 = startIdx1; i1 < length; i1++) {
                        char ch = trailerPart.charAt(i1);
                        if (ch > ' ') {
                            if (ch == '<') {
                                mIsEncrypted = true;
                                mEncryptValue = FormUtil.getDictionary(encryptIdx + 8, trailerPart);
                            } else if ('0' <= ch && ch <= '9') {
                                mIsEncrypted = true;
                                mEncryptValue = FormUtil.getReference(encryptIdx + 8, trailerPart);
                            }
                            break;
                        }
                    }
                }
                
            }
        } catch (Exception exc) {
            // Any parsing failure, including index and number errors from malformed input, is
            // reported as this single fatal error.
            throw new FatalException("The template seems to be in either corrupted one or newer version than PDF1.7");
        }
    }

    /**
     * Expects "<integer> <integer> obj" separated by single spaces; line breaks or extra tokens
     * before "obj" make it return false.
     */
    private boolean validateObjectIdString(final String idStr) {
        try {
          StringTokenizer token = new StringTokenizer(idStr, " ");
          Integer.parseInt(token.nextToken());
          Integer.parseInt(token.nextToken());
          if("obj".equals(token.nextToken())) {
              return true;
          } else {
              return false;
          }
        } catch(Exception e) {
          return false;
        }
    }

    /**
     * Retrieve Xref tables
     */
    private void getXrefTables(final PDFFile pdfContents, int ofs) {
        int xrefPos = ofs;
        // The chain follows /Prev back to offset 0; each older section is inserted at the front,
        // so contents ends up oldest first.
        while (xrefPos > 0) {
            // make sure that this position is pointing what we expect it is
            // "xref" is at at the xrefpos
            if ("xref".equals(pdfContents.substring(xrefPos, xrefPos + 4))) {
                int startIdx = xrefPos;
                int endIdx = pdfContents.indexOf("trailer", startIdx);
                // The slice stops one character before "trailer" to drop the line break that
                // precedes it.
                contents.insertElementAt(pdfContents.substring(startIdx, endIdx - 1), 0);

                // Starting at index 7 skips the word "trailer" so the trailer dictionary can be
                // extracted.
                String trailerPart = FormUtil.getDictionary(7, pdfContents.substring(endIdx, pdfContents.indexOf("%%EOF", endIdx)));
                trailerStorage.insertElementAt(trailerPart,0);

                xrefPos = 0;
                // The trailer dictionary may have a reference to the next
                // xref table position.  If so, then we have to add that incremental
                // XREF information into our final PDF.
                int prevIdx = trailerPart.indexOf("/Prev");
                if(prevIdx != -1) {
                    String prevStr = FormUtil.getInteger(prevIdx+5, trailerPart);
                    xrefPos = Integer.parseInt(prevStr);
                }
            } else {
                Logger.log("The PDF file seems to be corrupted.  Trying to fix the Xref tables.", 5);
                contents.clear();
                trailerStorage.clear();
                getXrefTablesFromBrokenPDF(pdfContents);
                break;
            }
        }
    }

    /**
     * Retrieve xref streams
     */
    private void getXrefStreams(final PDFFile pdfContents, final int xrefObj) {
        int xrefPos = xrefObj;
        while (xrefPos > 0) {
            int endIdx = pdfContents.indexOf("endobj", xrefPos);
            String xrefStream = pdfContents.substring(xrefPos, endIdx+6);
            // save the xref stream for later processing
            contents.insertElementAt(xrefStream, 0);
            trailerStorage.insertElementAt(xrefStream,0);
            
            xrefPos = 0;
            // The trailer dictionary may have a reference to the next
            // xref table position.  If so, then we have to add that incremental
            // XREF information into our final PDF.
            int prevIdx = xrefStream.indexOf("/Prev");
            if(prevIdx != -1) {
                String prevStr = FormUtil.getInteger(prevIdx+5, xrefStream);
                xrefPos = Integer.parseInt(prevStr);
            }
        }
    }

    /**
     * Get Xref tables from the broken PDF file.
     */
    private void getXrefTablesFromBrokenPDF(final PDFFile pdfContents) {
        int startIdx = 0;
        int endIdx = 0;
        try {
            while (true) {
                // The scan ends only when indexOf returns -1 and the next substring throws; that
                // exception is what ends the loop.
                startIdx = pdfContents.indexOf("xref", endIdx);
                String start = pdfContents.substring(startIdx - 1, startIdx);
                // A preceding 't' means this hit is the tail of "startxref", so the search moves
                // to the next occurrence.
                if ("t".equals(start)) { // it might have startxref. So, go find the next "xref", again.
                    startIdx = pdfContents.indexOf("xref", startIdx + 1); // ... search the next one.
                }
                endIdx = pdfContents.indexOf("trailer", startIdx);
                contents.addElement(pdfContents.substring(startIdx, endIdx - 1)); // stores Xref contents
                trailerStorage.addElement(pdfContents.substring(endIdx, pdfContents.indexOf("%%EOF", endIdx) + 5));
            }
        } catch (StringIndexOutOfBoundsException exc) {
            // no more xref sections; ends the scan
        }
    }



    // *** Return the root object reference. *************************************************************************************************************************

    public String getRootRef() {
        return catalogRef;
    }

    // *** Return useful variables related with Xref ******************************************************************************************************************************

    protected Vector getObjNumbers(){
        return objNumbers;
    }

    protected Vector getReuseNumbers() {
        return reuseNumbers;
    }

    protected Vector getAllocFlags() {
        return allocFlags;
    }

    protected Hashtable getOffsetStorage() {
        return offsetStorage;
    }

    protected String getInfoRef() {
        return infoRef;
    }

    protected String[] getFileID() {
        return mFileID;
    }

    protected int getXrefOffset(){
        return offset;
    }


    // *** Compose PDF xref table. ****************************************************************************************************************************************

    protected String generateXref(final Hashtable table, final Vector objectNumbers, final Vector midNumbers, final Vector allocFlags) {
        StringBuffer totalBuffer = new StringBuffer();
        StringBuffer tempBuffer = new StringBuffer();
        // The first object is taken to start at byte 17 of the output, so the header written
        // before it must be exactly that long.
        offset = 17; // Initial offset has to be 16+ one new line character.

        int mid = 0;                                                        // Generation number of the entry.
        String contents = "";                                         // Object information
        boolean initialFlag = true;

        totalBuffer.append("xref\r\n");

        // The loop has no bound; it returns only when a gap closes a subsection after j has
        // counted every entry in table, so table must hold a null-mapped gap after its last
        // object.
        for (int i = 0, j = 0, cnt = 0; ; i++) {     // Loop for object numbers.
            if (cnt == 0 && initialFlag && (i == 0 || table.get(new Integer(i)) != null)) {
                 totalBuffer.append(i);
                 totalBuffer.append(" ");
            }

            if(i == 0) {
                tempBuffer.append("0000000000 65535 f\r\n");                // Compose the number zero entry.
                cnt++;
            } else {
                Object pdfObject = table.get(new Integer(i));

                if (pdfObject instanceof byte[]) { // binary object
                    int midIdx = objectNumbers.indexOf(new Integer(i));
                    mid = ((Integer)midNumbers.elementAt(midIdx)).intValue();
                    tempBuffer.append(FPUtil.composeLine(offset, mid, (String)allocFlags.elementAt(midIdx)));
                    // Offsets accumulate in object-number order, so the output must write the
                    // objects in that same order for the entries to match.
                    offset += ((byte[])pdfObject).length;
                    j++;
                    cnt++;
                } else { // string object
                    contents = (String)pdfObject;
                    // An empty string marks a number with no object and becomes a free entry; a
                    // missing key (null) ends the current subsection.
                    if (contents != null && !"".equals(contents)) {                                              // If i is object number.
                        int midIdx = objectNumbers.indexOf(new Integer(i));
                        mid = ((Integer)midNumbers.elementAt(midIdx)).intValue();
                        tempBuffer.append(FPUtil.composeLine(offset, mid, (String)allocFlags.elementAt(midIdx)));
                        try {
                            // ISO-8859-1 maps each char to one byte, so the length equals the
                            // bytes written out for that object.
                            offset += contents.getBytes("iso-8859-1").length;                   // Add previous object's size.
                        } catch (Exception exc) {
                            // non-significant exceptions
                        }
        
                        j++;
                        cnt++;
                    } else if (contents != null && "".equals(contents)) {   // If i is the number not in the template file.
                        tempBuffer.append(FPUtil.composeLine(0, "f"));
                        j++;
                        cnt++;
                    } else {                                    // If i is the end of block lines.
                        // Consecutive gaps leave initialFlag set, so the next subsection header
                        // takes the number of the first object after the gap.
                        if (cnt != 0) {
                            totalBuffer.append(cnt + "" + "\r\n");
                            totalBuffer.append(tempBuffer.toString());
                            if (j == table.size()) {
                                Logger.log("Xref.generateXref() block is completed...................",1);
                                return totalBuffer.toString();
                            }
                            tempBuffer = new StringBuffer();
                            cnt = 0;
                            initialFlag = true;
                        } else {
                            initialFlag = true;
                        }
                    }
                }
            }
        }
        // should never reach here
    }
    
    protected String getVersion() {
        return mPDFVersion;
    }
    
    protected boolean isEncrypted() {
        return mIsEncrypted;
    }
    
    protected String getEncryptValue() {
        return mEncryptValue;
    }
}
