package oracle.xdo.template.pdf.scalable;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * Reads a PDF template file and records its version, the last cross reference offset, catalog,
 * info and object size, plus an entry per object, into one object storage that it creates and
 * keeps.
 */
public class PDFReader {
    private RandomAccessFile mRAF = null;
    private PDFObjectStorageA mPDFObjectStorage = null;
    protected static final int DEFAULT_BUFFER_SIZE = 2048;
    private long mLastXREFOffset;
    private String mCatalogObjectReference;
    private int mObjectSize;
    private String mInfoObjectReference;
    private String mFileID = null;

    private Vector mXREFStorage = null;
    /**
     * PDFReader Constructor
     * @param templatePDF - file path pointing to the template pdf file.
     * @throws java.io.IOException
     */
    public PDFReader (String templatePDF) throws IOException {
        // The file is opened in "rw" mode, so the path must be writable and a missing file is
        // created empty rather than rejected.
        mRAF = new RandomAccessFile (templatePDF,"rw");            
        // Holds every cross reference offset already visited, so a /Prev chain that loops back on
        // itself stops instead of recursing forever.
        mXREFStorage = new Vector(5);            
    }

    /**
     * PDFIncrementalEngine parseGenericPDF
     * @return PDFIncrementalEngine Object
     */
    public PDFIncrementalEngine parseGenericPDF () {
        return (PDFIncrementalEngine)parsePDFDocument (true);
    }
    
    /**
     * PDFObjectStorage ParsePDF
     * @return PDFObjectStorage Object
     */
    public PDFObjectStorage parsePDF (){
        return (PDFObjectStorage)parsePDFDocument (false);
    }
    
    /**
     * PDFObjectStorageA parsePDFDocument
     * @return PDFObjectStorageA Object
     */
    private PDFObjectStorageA parsePDFDocument (boolean isGenericAppendable) {
        // Only the first call parses; a later call returns the first storage even if it asks for
        // the other storage type, so the casts in parseGenericPDF and parsePDF can then fail.
        if (mPDFObjectStorage != null) {
            // Already parsed; the existing object storage is reused
            return mPDFObjectStorage;
        }
        try {
            if (isGenericAppendable) {
                mPDFObjectStorage = new PDFIncrementalEngine(mRAF);
            } else {
                mPDFObjectStorage = new PDFObjectStorage(mRAF);
            }
            
            // READ THE PDF version first
            mRAF.seek(0L);
            String topOfPDFFile = mRAF.readLine();
            // Takes everything after "%PDF-" on the first line, e.g. "%PDF-1.3" gives "1.3";
            // indexOf returning -1 would instead start the substring at position 4.
            String pdfVersion = topOfPDFFile.substring (topOfPDFFile.indexOf("%PDF-")+5).trim();
            
            // Versions below 1.4 are raised to 1.4
            if (Float.parseFloat (pdfVersion) < 1.4 ) { pdfVersion = "1.4"; }
            mPDFObjectStorage.setPDFVersion (pdfVersion);
                
            // Read the last 1024 bytes of the file to find the cross ref table reference (position like StartXREF)
            byte[] last1024byte = new byte[1024];
            // The startxref keyword and %%EOF are searched for only in the last 1024 bytes; a
            // shorter file is read from its start and the unused part of the buffer stays zero.
            if (mRAF.length() > 1024) {
                mRAF.seek (mRAF.length() - 1024);                
            } else {
                mRAF.seek (0);                
            }
            mRAF.read(last1024byte);
            
            String endOfPDFFile = new String(last1024byte, "UTF-8");
            int startIdx = endOfPDFFile.lastIndexOf("startxref");
            int endIdx = endOfPDFFile.lastIndexOf("%%EOF");
            if ( startIdx == -1 || endIdx == -1) {
                throw new XDOException("startxref or %%EOF does not exist at the bottom of the PDF template.");
            }
            // The text between "startxref" (9 characters) and the last "%%EOF" is the byte offset
            // of the newest cross reference section, e.g. "startxref\n1234\n%%EOF" gives 1234.
            String posStr = endOfPDFFile.substring(startIdx+9, endIdx).trim();
            
            mLastXREFOffset = Long.parseLong(posStr);
            mPDFObjectStorage.setLastXREFOffset(mLastXREFOffset);
            
            // Starting from the newest section matters: only the section reached with isLastXREF
            // true supplies Root, Size, Info and ID.
            collectPDFObjectInfo (mLastXREFOffset,true);
            
            mPDFObjectStorage.obtainEachObjectLength(true);
            
        } 
        catch (Throwable t) { 
            t.printStackTrace(); 
        }
        
        return mPDFObjectStorage;
    }
    
    /**
     * void cleanup
     */
    public void cleanup (){
        // Calling this without a successful parse throws a NullPointerException from the storage
        // cleanup, which this catch does not cover, and the file is then left open.
        try { // As a precautionary mechanism making the PDFObjectStorage now AND mRAF
            mPDFObjectStorage.cleanup();
            mPDFObjectStorage = null;
            if (mRAF != null) { mRAF.close(); }
            mRAF = null;
        }
        catch (IOException ioe) { 
            // As of now if unable to close the file - ignore it - FOR .close() method
        }
    }
    
    /**
     * boolean isXREFOffsetParsed
     * @param xrefOffset - long
     * @return boolean
     */
    private boolean isXREFOffsetParsed (long xrefOffset) {
        // Returns whether the offset was seen before and records it when it was not, so the first
        // call for an offset returns false and later calls true.
        Long longValue = new Long (xrefOffset);
        if (mXREFStorage.indexOf(longValue) != -1) {
            return true;
        } else {
            mXREFStorage.addElement (longValue);
        }
        return false;
    }
    
    
    
    /**
     * Invokes the private methods to obtain each object details which is referenced by the provided cross reference where offset of which is mentioned
     * @param xrefOffset
     * @param isLastXREF
     * @throws java.lang.Exception
     */
    private void collectPDFObjectInfo (long xrefOffset, boolean isLastXREF) throws Exception {
        if (isXREFOffsetParsed (xrefOffset)) { return; }
        mRAF.seek (xrefOffset);
        if (mRAF.readLine().startsWith("xref")) { // Obtain each PDF object information from the standard xref table
            // Skips the four bytes of the "xref" keyword before reading the subsection headers and
            // entries.
            parseXREFSegment (xrefOffset+4); // Obtain the object info

            byte[] tempBuffer = null;
            int i = 0; long currentOffset;
            // After the entries, the trailer is scanned byte by byte for "/" keys until "%%EOF" or
            // the end of the file.
            while ((i = mRAF.read()) != -1) {
                if (i == 0x25) { // ASCII value of "%" assuming this is "%%EOF"
                    currentOffset = mRAF.getFilePointer();
                    byte[] eof = new byte[4];
                    mRAF.read(eof);
                    if (eof[0] == 0x25 && eof[1] == 0x45 && eof[2] == 0x4f && eof[3] == 0x46) { // ASCII value of "%EOF" assuming this is "%%EOF"
                        return;
                    } else {
                        // Not "%%EOF": scanning resumes one byte after the "%", so the other three
                        // bytes read here are scanned again.
                        mRAF.seek(currentOffset+1);
                    }
                } else if (i == 47) { // ASCII value of "/"
                    
                    currentOffset = mRAF.getFilePointer();
                    
                    tempBuffer = new byte[4];
                    mRAF.read(tempBuffer);
                    
                    long prevXREFOffset;
                    if (isMatched(tempBuffer,"Prev")) {
                        // The older section is parsed right away and the file position restored
                        // afterwards, because the recursion moves the shared file pointer.
                        prevXREFOffset = getNextInteger();
                        
                        currentOffset = mRAF.getFilePointer();
                        collectPDFObjectInfo(prevXREFOffset, false);
                        mRAF.seek(currentOffset);
                    }
                    
                    // Load the last cross reference track
                    if (isLastXREF) {
                        // Keys are matched by their first four bytes only, so "ID" also matches
                        // any longer key that starts with "ID".
                        if (isMatched(tempBuffer, "Root")) {
                            mCatalogObjectReference = getObjectReference();
                            mPDFObjectStorage.setCatalogObjectReference(mCatalogObjectReference);
                            Logger.log ("Catalog object reference : " + mCatalogObjectReference, 1);
                        } else if (isMatched (tempBuffer, "Size")) {                        
                            mObjectSize = (int)getNextInteger();
                            mPDFObjectStorage.setObjectSize(mObjectSize);
                            Logger.log ("Object Size : " + mObjectSize, 1);
                        } else if (isMatched (tempBuffer, "Info")) {
                            mInfoObjectReference = getObjectReference();
                            mPDFObjectStorage.setInfoReference(mInfoObjectReference);
                            Logger.log ("Info object reference : " + mInfoObjectReference, 1);
                        } else if (isMatched (tempBuffer, "ID")) {
                            // The ID value itself is not read
                            mFileID = null;
                            mPDFObjectStorage.setFileID(mFileID);
                            Logger.log ("ID value will be obtained here" , 1);
                        }
                    }
                }
            }
        }
        else { // Obtain the objects info from xref stream
            // Without the "xref" keyword the offset is taken to point at a cross reference stream
            // object; its dictionary values are read as strings.
            Hashtable dict = parseXREFStream (xrefOffset);
            if (dict.get("/Prev") != null) {
                long prevXREFOffset = Long.parseLong((String)dict.get("/Prev"));
                // Saves the position so the trailer scan state is kept across the recursion into
                // the older section.
                long currentOffset = mRAF.getFilePointer();
                collectPDFObjectInfo(prevXREFOffset, false);
                mRAF.seek(currentOffset);
            }
            if (isLastXREF) { // Load the last cross reference track
                if (dict.get("/Root") != null) {
                    mCatalogObjectReference = (String)dict.get("/Root");
                    mPDFObjectStorage.setCatalogObjectReference(mCatalogObjectReference);
                    Logger.log ("Catalog object reference : " + mCatalogObjectReference, 1);
                }
                if (dict.get("/Size") != null) {
                    mObjectSize = Integer.parseInt((String)dict.get("/Size"));
                    mPDFObjectStorage.setObjectSize(mObjectSize);
                    Logger.log ("Object Size : " + mObjectSize, 1);
                }
                if (dict.get("/Info") != null) {
                    mInfoObjectReference = (String)dict.get("/Info");
                    mPDFObjectStorage.setInfoReference(mInfoObjectReference);
                    Logger.log ("Info object reference : " + mInfoObjectReference, 1);
                }
                if (dict.get("/ID") != null) {                        
                    mFileID = null;
                    mPDFObjectStorage.setFileID(mFileID);
                    Logger.log ("ID value will be obtained here" , 1);
                }                
            }
        }
    }
    
    /**
     * Obtain the next integer and moves the cursor to one behind the last integer byte
     * @return long
     * @throws IOException
     */
    private long getNextInteger() throws IOException {
        StringBuffer buffer = new StringBuffer();
        int j=0;        
        while (true) {
            j = mRAF.read();
            if (j <= 32) { // Whitespace before the first digit is skipped, after it ends the number
                if (buffer.length() <= 0) { continue; }
            } else if (48 <= j && j <= 57) {
                buffer.append((char)j);
                continue;
            }
            break;
        }
        mRAF.seek(mRAF.getFilePointer()-1);
        return Long.parseLong(buffer.toString().trim());
    }
    
    /**
     * Provides the object reference like 986 0 R or provided next object
     * @return String
     * @throws IOException
     */
    private String getObjectReference() throws IOException {
        StringBuffer buffer = new StringBuffer();
        int j=0;        
        do {
            j = mRAF.read();
            buffer.append((char)j);
        } while (j != 82); // Keeps on reading until you found "R" which is being the ascii value 82 which is always the end of each PDF object reference..
        return buffer.toString().trim();
    }
        
    /**
     * Checks whether the given bytes start with the characters of match
     * @param bytes
     * @param match
     * @return boolean
     */
    private boolean isMatched (byte[] bytes,String match) {
        boolean result = true;
        
        try {
            int length = match.length();
            for ( int i=0;i<length; i++) {
                if (bytes[i] != match.charAt(i)) {
                    result = false;
                    break;
                }
            }
        } catch (Throwable t) {
            result = false;
        }
        
        return result;
    }

    /**
     * private void parseXREFSegment(long offset) throws IOException
     * @param offset - long
     * @return none
     */
    private void parseXREFSegment(long offset) throws IOException {
        int startingObjectNumber = -1;
        int numberOfObjects = -1;

        mRAF.seek(offset);

        int nextByte = 0;
        while ((nextByte=mRAF.read()) != -1) { // This may not have the best break point - i.e always there should be < 48
            if (nextByte <= 32) { continue; } // This optimisation avoid unnecessary calls for each case statement evaluation while reading each number line by line
            
           // Get out of the while loop - after processing the entire xref table
            if (48 <= nextByte && nextByte <= 57 ) { // ASCII value between 0 and 9
                StringBuffer strBuffer = null;
                
                // Both header numbers are known, so this digit begins the first entry; the seek
                // moves back one byte so the entry is read from its first character.
                if (startingObjectNumber != -1 && numberOfObjects != -1 ) { // Load the PDFObjectInfo bytes
                    long currentOffset = mRAF.getFilePointer();
                    mRAF.seek( currentOffset - 1);

                    byte[] buffer = null;
                    PDFObjectInfo pdfObjectInfo = null;
                    for ( int j=0; j<numberOfObjects; j++) {
                        pdfObjectInfo = new PDFObjectInfo();
                        pdfObjectInfo.setObjectNumber(startingObjectNumber+j);
                        
                        // readFully needs every entry to be exactly 20 bytes; a short file throws
                        // EOFException.
                        buffer = new byte[20]; mRAF.readFully(buffer);
                        strBuffer = new StringBuffer();
                        for ( int k=0; k<10;k++) { strBuffer.append((char)buffer[k]); }
                        pdfObjectInfo.setOffset( Long.parseLong(strBuffer.toString()));
                        
                        strBuffer = new StringBuffer();
                        for ( int k=11; k<16;k++) { strBuffer.append((char)buffer[k]); }
                        pdfObjectInfo.setGenerationNumber( Integer.parseInt(strBuffer.toString()));

                        pdfObjectInfo.setFlag((char)buffer[17]);            
                            
                        mPDFObjectStorage.addTemplateObject(pdfObjectInfo);            
                    }
                    startingObjectNumber = -1;
                    numberOfObjects = -1;
                    
                    continue;
                }
                strBuffer = new StringBuffer();
                strBuffer.append((char)nextByte);
                
                while((nextByte=mRAF.read()) > 32) {
                    strBuffer.append((char)nextByte);
                }
               // The first number of a pair is the starting object number, the second the entry
               // count, e.g. "0 6" means objects 0 to 5.
               int parsedResult = Integer.parseInt(strBuffer.toString());
                if (startingObjectNumber == -1) { 
                    startingObjectNumber = parsedResult;
                } else { 
                    numberOfObjects = parsedResult; 
                }
                strBuffer = null;
            } else { // not a digit: end of the xref table
                // The first non-digit, non-whitespace byte, normally the "t" of "trailer", ends
                // the table and leaves the pointer just past it.
                break; 
            } 
        }
    }

    /**
     * Hashtable parseXREFStream
     * @param offset - long
     * @return Hashtable
     */
    private Hashtable parseXREFStream (long offset) throws Exception {
        mRAF.seek(offset);
        // The whole object up to "endobj" is read; if "endobj" is not found the result is -1 and
        // the array size below becomes negative.
        long endOffset = indexOfRAF("endobj", offset);        
        // get header and its stream data
        byte[] buf;
        buf = new byte[(int)(endOffset - offset)];
        mRAF.seek(offset);
        mRAF.read(buf);
            
        PDFObject obj = new PDFObject(buf);
        Hashtable dict = obj.getDictionary();
        obj.getStream();
        byte[] streamData = FPUtil.getStreamData(new String(buf,"iso-8859-1"));            

        // /Size
        int size=0;
        String sizeStr = (String) dict.get("/Size");
        if (sizeStr != null) {
            size = Integer.parseInt(sizeStr);
        }

        // /Index
        int startObjNo[] = null;
        int numObj[] = null;
        String indexStr = (String)dict.get("/Index");
        if (indexStr != null) {
            // /Index "[a b c d]" becomes the subsections (a,b) and (c,d); without /Index one
            // subsection covers objects 0 to Size-1.
            String index[] = indexStr.substring(1,indexStr.length()-1).split(" ");
            startObjNo = new int[index.length/2];
            numObj = new int[index.length/2];
            for (int i=0; i<index.length/2; i++) {
                startObjNo[i] = Integer.parseInt(index[i*2]);
                numObj[i] = Integer.parseInt(index[i*2+1]);
            }
        }
        else {
            startObjNo = new int[1];
            numObj = new int[1];
            startObjNo[0]= 0;
            numObj[0] = size;
        }

        // /W  
        String wStr = (String)dict.get("/W");
        int len0 = 0;
        int len1 = 0;
        int len2 = 0;
        if (wStr != null) {
            // /W gives the byte widths of the three fields, e.g. [1 2 1] makes each entry 4 bytes;
            // with no /W all widths are 0 and the loop below records nothing.
            String[] w = wStr.substring(1,wStr.length()-1).split(" ");
            len0 = Integer.parseInt(w[0]);
            len1 = Integer.parseInt(w[1]);
            len2 = Integer.parseInt(w[2]);
        }

        int fld1;
        int fld2;
        int fld3;
        int entryLength = len0 + len1 + len2;
        
        int p=0;
        for (int i=0; i<startObjNo.length; i++) {
            for (int j=startObjNo[i]; j<startObjNo[i]+numObj[i]; j++) {
                // Stops a subsection early instead of reading past the end of the decoded stream.
                if (entryLength <= 0 || p + entryLength > streamData.length) {
                    break;
                }
                fld1 = (len0 == 0) ? 1 : 0;
                fld2 = fld3 = 0;
                for (int k=0; k < len0; k++) {
                    // Fields are big-endian unsigned values; with a width over 3 or a high top
                    // byte the int overflows or becomes negative.
                    fld1 = (fld1 << 8) + (streamData[p++] & 0xff);
                }
                for (int k=0; k < len1; k++) {
                    fld2 = (fld2 << 8) + (streamData[p++] & 0xff);
                }
                for (int k=0; k < len2; k++) {
                    fld3 = (fld3 << 8) + (streamData[p++] & 0xff);
                }
                char allocFlag;                    
                // Type 0 is a free entry, 1 an object at a byte offset, 2 an object inside an
                // object stream; other types are skipped after their bytes are consumed.
                switch (fld1) {
                case 0:
                    allocFlag = 'f';
                    break;
                case 1:
                    allocFlag = 'n';
                    break;
                case 2:
                    allocFlag = 'o';
                    break;
                default:
                    continue;
                }
                PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
                pdfObjectInfo.setObjectNumber(j);
                pdfObjectInfo.setOffset(fld2);
                pdfObjectInfo.setGenerationNumber(fld3);
                pdfObjectInfo.setFlag(allocFlag);

                mPDFObjectStorage.addTemplateObject(pdfObjectInfo);
            }
        }

        // Parsing "/Prev" is done at the calling method.

        return dict;
    }

    /**
     * long indexOfRAF
     * @param searchStr - String
     * @param startingFrom  - long
     * @return long   
     */
    public long indexOfRAF (String searchStr, long startingFrom) throws IOException {
        // An empty search string is reported as found at 0 regardless of startingFrom.
        if (searchStr.length() == 0) return 0;
        if (startingFrom < 0) startingFrom = 0;
        long fileLength = mRAF.length();
        if (searchStr.length() > fileLength - startingFrom ) return -1;

        long indexMatch = -1L;

        try {
            mRAF.seek(startingFrom);
            byte[] buffer = null;
            
            long bytesRead;
            String currentString;
            
            while (true) {
                bytesRead = -1;
                boolean lastTry = false;
                // Only when the rest of the file fits into one buffer is this the last try
                if (DEFAULT_BUFFER_SIZE >= fileLength - startingFrom) {
                    bytesRead =  (int)(fileLength - startingFrom);
                    lastTry = true; // last try
                } else { 
                    bytesRead = DEFAULT_BUFFER_SIZE;                     
                }

                if ( buffer == null || (buffer != null && buffer.length != bytesRead) ) {
                    buffer = new byte[(int)bytesRead];
                }
                mRAF.readFully(buffer);
                
                currentString = new String(buffer,"iso-8859-1");
                indexMatch = currentString.indexOf(searchStr);
                if (indexMatch != -1) {
                    if (startingFrom == 0) {
                        return indexMatch;                        
                    }
                    return indexMatch + startingFrom;
                }
                if (lastTry == true) return -1; // no more try.
                // Consecutive windows overlap by the search length so a match split across two
                // reads is still found, e.g. a 2048-byte window for "endobj" advances by 2042.
                startingFrom = startingFrom + (bytesRead - searchStr.length()); // The advancing part is done here
                mRAF.seek(startingFrom);
            }
        } catch (IOException e) {
            Logger.log ("Error trying to access data in PDF file", 5);
            Logger.log (e,5);
            return -1;
        }
        
    }

}
