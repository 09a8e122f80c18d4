package oracle.xdo.common.pdf.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.scalable.FieldInfo;
import oracle.xdo.template.pdf.scalable.FieldsInfo;
import oracle.xdo.template.pdf.scalable.PDFIncrementalEngine;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * This class maintains all fields which belongs to the SigField type
 * in the given PDF document.
 * This class can extract the following information from the given
 * signature field.
 * - Signature Value (raw bytes of the /Contents entry)
 * - Certificate(s) used for the signature operation
 * - ByteRanges used for the signing (four integers)
 * - The date on which the signature operation was performed
 * - Revision number
 * - Total revision count 
 * 
*/
public class SignatureFields {
    private Vector   mSignatureFieldNames      = null;

    /* Blank signature fields should NOT be included in the revision chain. */
    private Vector   mBlankSignatureFieldNames = null;

    /* PDFIncrementalEngine instance */
    private PDFIncrementalEngine mPDFEngine    = null;

    private FieldsInfo           mFieldsInfo   = null;

    /* It caches SignatureField objects in order to
     * pick them up from this storage to prevent the same Signature field
     * is created multiple times. 
     */
    private Hashtable            mSignFieldStorage = null;

    /**
     * Creates SignatureFields object by the referring to the given PDFIncrementalEngine.
     * @param engine PDFIncrementalEngine instance
     */
    protected SignatureFields(PDFIncrementalEngine engine) {
        try {
            mPDFEngine = engine;

            mFieldsInfo = mPDFEngine.getFieldsInfo();

            obtainSignatureFieldNames();

        } catch (Throwable t) {
            // Errors are only logged, so a failed setup leaves the name lists null, and
            // getSignatureFieldNames then returns null.
            mSignatureFieldNames      = null;
            mBlankSignatureFieldNames = null;
            Logger.log(t);
        }
    }

    /**
     * Collects the signature field names. Signed fields are ordered
     * by their byte ranges, blank fields are kept separately.
    */
    private void obtainSignatureFieldNames() throws Throwable {
        /* Unique signature SigField names(SigFields) */
        Vector  signFieldNames    = mPDFEngine.getFieldNames(105);

        Vector  offsetVector      = null;

        if ( signFieldNames != null ) {
            int len = signFieldNames.size();

            // The collections are allocated only when fields exist. With none they stay null, and
            // the blank list is returned as null too.
            if ( len != 0 ) {
                mSignatureFieldNames      = new Vector(len);
                /* Blank signature fields should NOT be included in the revision chain. */
                mBlankSignatureFieldNames = new Vector(len);
                mSignFieldStorage         = new Hashtable(len);

                offsetVector = new Vector(len);
            }

            FieldInfo fieldInfo = null;
            PDFObject signPDFObject  = null;

            for ( int i = 0; i < len; i++ ) {
                String signFieldName = (String)(signFieldNames.elementAt(i));

                fieldInfo = mFieldsInfo.getFieldInfo( signFieldName );

                String vValue = fieldInfo.getV();

                // A field without a /V value has never been signed and has no byte ranges to read,
                // so it is kept apart from the revision chain.
                if ( vValue == null ) {
                    mBlankSignatureFieldNames.addElement(signFieldName);
                } else {
                    int[] byteRanges    = getByteRanges(signFieldName);

                    // byteRanges[1] is the length of the first range, which is also the offset
                    // where the gap holding /Contents begins, so it grows with each later
                    // incremental revision and can be used as the sort key.
                    int signValueOffset = byteRanges[1];

                    int position = -1;

                    /* It makes ordered signature field names by the byte ranges */
                    synchronized (offsetVector) {
                        // The returned index is where this offset landed in offsetVector, so
                        // inserting the name at the same index keeps mSignatureFieldNames in step
                        // with offsetVector, in ascending offset order.
                        position = addSignValueOffset(offsetVector, signValueOffset);
                    }

                    mSignatureFieldNames.insertElementAt(signFieldName, position);
                }
            }
        }
    }

    /* It makes ordered signature field names by the byte ranges. */
    private int addSignValueOffset(Vector offsetVector, int offset) {
        int position = -1;

        int size = offsetVector.size();

        for ( int i = 0; i < size; i++ ) {
            int existingOffset = ((Integer)(offsetVector.elementAt(i))).intValue();

            // A strict comparison places an equal offset after the existing ones, so fields with
            // the same offset keep the order in which the engine listed them.
            if ( existingOffset > offset ) {
                offsetVector.insertElementAt(new Integer(offset), i);

                position = i;

                break;
            }
        }

        // An empty vector also ends up here and returns position 0.
        if ( position == -1 ) {
            offsetVector.addElement(new Integer(offset));

            // No larger offset was found, so the new offset is appended and its index is the old
            // size, for example 2 when the vector held two offsets.
            position = size;
        }

        return position;
    }

    /**
     * It returns SignatureField object if the given signature field name exists 
     * in the document otherwise it returns null.
     * @param  sigFieldName signature field name
     * @return SignatureField for given signature field name
     */
    public SignatureField getSignatureField(String sigFieldName) {
        /* No signature fields in the document */
        if ( mSignFieldStorage == null ) {
            // The storage is created only when at least one signature field exists. Otherwise
            // every lookup returns null.
            return null;
        }

        // Cached objects are returned as they are, so each name yields the same SignatureField
        // instance on every call.
        SignatureField signField = (SignatureField)mSignFieldStorage.get(sigFieldName);

        if ( signField == null ) {
            /* Unique signature SigField names(SigFields) */
            Vector  signFieldNames    = mPDFEngine.getFieldNames(105);

            /* The following line of code just looks up a specified signature field 
               name whether it exists in the document or not. */
            if ( signFieldNames.indexOf(sigFieldName) != -1 ) {
                signField = new SignatureField(sigFieldName, this);

                mSignFieldStorage.put(sigFieldName, signField);
            }
        }

        return signField;
    }

    /** 
     * It returns not-null signature field names with
     * ascending order by the byte ranges.
     * The first signature field name represents 
     * the first revision and, the last signature field name 
     * represents the last revision. 
     * @return all signature field names
     */
    public Vector getSignatureFieldNames() {
        return mSignatureFieldNames;
    }

    /**
     * It returns blank signature field names
     * @return blank signature field names
    */
    public Vector getBlankSignatureFieldNames() {
        return mBlankSignatureFieldNames;
    }

    private long mPDFSize = 0;

    private long getPDFFileSize() {
        // The file length is read once and cached. Zero doubles as "not yet read", so an empty
        // file or a failed read is retried on every call.
        if ( mPDFSize == 0 ) {
            try {
                RandomAccessFile raf = mPDFEngine.getRandomAccessFile();

                // Other readers share this file handle, so the length is read while holding its
                // lock.
                synchronized (raf) {
                    mPDFSize = raf.length();
                    
                    raf = null;
                }
            } catch (IOException ioe) {
                Logger.log(ioe);
            }
        }

        return mPDFSize;
    }

    /**
     * It indicates whether PDF document is covered by
     * the signature value that is obtained from getSignatureValue() or not.
     * The value will be 'false' if further revisions of the PDF document
     * were appended after the given signature field.
     * @param sigFieldName signature field name
     * @return if PDF document is covered by the signature value return,
     *         true otherwise, false
     * @see #getSignatureValue
    */
    public boolean coverWholeDocument(String sigFieldName) {
        boolean result = false;

        try {
            int[] byteRanges = getByteRanges(sigFieldName);

            // The signed data can only cover the whole file when the first range starts at offset
            // 0.
            if ( byteRanges[0] == 0 ) {
                // The end of the second range is the last covered byte. For [0 68638 74854 18]
                // that is 74854 + 18 = 74872, which must equal the file length.
                long coveredFileLen = byteRanges[2] + byteRanges[3];
    
                long fileSize = getPDFFileSize();
    
                if ( coveredFileLen == fileSize ) {
                    result = true;
                }
            }

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * It returns the revision number of the given field name
     * @param  sigFieldName signature field name
     * @return the revision number if the given field exists, otherwise -1
     */
    protected int getRevision(String sigFieldName) {
        int result = -1;

        try {
            int index = mSignatureFieldNames.indexOf(sigFieldName);

            // Revisions are numbered from 1 in byte-range order. Blank fields and unknown names
            // give -1.
            result = (index != -1) ? (index+1) : -1;

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    private int mTotalRevisions = 0;

    /**
     * It returns total revision count including the first revision.
     * @return total revision count
     */
    public int getTotalRevisions() {
        try {
            // Zero means not yet computed. Once set, the value is cached and never recomputed,
            // even if the file grows later.
            if ( mTotalRevisions == 0 ) {
                // With no signed fields the whole document counts as one revision.
                if ( mSignatureFieldNames == null || mSignatureFieldNames.size() == 0 ) {
                    mTotalRevisions = 1;
                } else {
                    /* Signature fields(signature values) are already
                     * sorted as ascending order by the byte ranges.  
                     * The first signature field information occupies the first revision.
                     */
                    int len = mSignatureFieldNames.size();

                    String lastSignedFieldName = (String)(mSignatureFieldNames.elementAt(len-1));

                    int[] byteRanges = getByteRanges(lastSignedFieldName);

                    long fileLen = getPDFFileSize();

                    // If the file is longer than the end of the last signature's coverage, bytes
                    // were appended after it, and those bytes count as one more unsigned revision.
                    // For example, two signed fields plus trailing bytes give 3.
                    if ( fileLen > (byteRanges[2] + byteRanges[3]) ) {
                        /* After the last signature field, PDF document was changed */
                        mTotalRevisions = len + 1; /* plus 1 is for the last changed revision */
                    } else {
                        /* After the last signature field, no PDF document was changed.  */
                        mTotalRevisions = len;     
                    }
                }
            }
        } catch (Throwable t) {
            Logger.log("getTotalRevisions() can't be performed properly.", 5);
            Logger.log(t);
        }

        return mTotalRevisions;
    }

    /**
     * It returns the PDF document from the beginning to the spot
     * where the given signature field is resided. 
     * @param  sigFieldName signature field name
     * @return PDF document from the beginning to the spot where 
     *         the given signature field is reside
     */
    protected byte[] extractRevision(String sigFieldName) {
        byte[]                    result = null;

        try {
            int[]  byteRanges = getByteRanges(sigFieldName);

            RandomAccessFile raf = mPDFEngine.getRandomAccessFile();

            synchronized (raf) {
                ByteArrayOutputStream baos     = new ByteArrayOutputStream();
    
                // Checking every offset/length pair against the current file length before seeking
                // means a corrupt /ByteRange raises an IOException instead of causing a read past
                // the end of the file.
                checkByteRanges(byteRanges, raf.length());

                // The sum is done in long so two large ints cannot overflow before being compared.
                long contentEnd = (long)byteRanges[2] + byteRanges[3];

                if ( contentEnd < byteRanges[0] ) {
                    throw new IOException("Invalid /ByteRange: " + byteRanges[0] + " " + contentEnd);
                }

                // The shared file pointer is saved and restored so other users of the same
                // RandomAccessFile keep their position.
                long                  fPointer = raf.getFilePointer();
    
                /* Move the file pointer to the start of the first byte range */
                raf.seek(byteRanges[0]);
                
                // The revision runs from the start of the first range to the end of the second, so
                // it includes the /Contents gap between them. For [0 68638 74854 18] that is 74872
                // bytes.
                int contentLength = (int)(contentEnd - byteRanges[0]); 
    
    
                result = new byte[contentLength];
    
                raf.readFully(result);
                
                /* Restore the original file pointer position of the file */
                raf.seek(fPointer);

                raf = null;
            }

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * It returns the byte ranges (offset/length pairs) of the
     * given signature field's signature dictionary.
     * @param  sigFieldName signature field name
     * @return byte ranges of the signature object
     */
    private int[] getByteRanges(String sigFieldName) throws Throwable {
        /* Signature information(signature dictionary) */
        FieldInfo fieldInfo = mFieldsInfo.getFieldInfo(sigFieldName);

        /* Signature dictionary reference */
        String sigValueObjRef = fieldInfo.getV();

        /* Signature dictionary object */
        PDFObject sigPDFObject = mPDFEngine.getPDFObject(getObjectNumber(sigValueObjRef));

        /* Value of byte ranges in the signature dictionary */
        String byteRangeValue = (String)(sigPDFObject.getAttributeValue("/ByteRange"));

        int[] byteRangeArray = getByteRangeArray(byteRangeValue);

        return byteRangeArray;
    }

    /* Checks that each offset/length pair lies within the file. */
    private void checkByteRanges(int[] byteRanges, long fileLen) throws IOException {
        for ( int i = 0; i + 1 < byteRanges.length; i += 2 ) {
            long offset = byteRanges[i];
            long length = byteRanges[i + 1];

            if ( offset < 0 || length < 0 || offset + length > fileLen ) {
                throw new IOException("Invalid /ByteRange: " + offset + " " + length);
            }
        }
    }

    /**
     * It returns integer array composed with byte ranges.
     * For example, the byte range string [0 68638 74854 18] will be 
     * converted into the array consisting of four numbers.
     * @param  byteRangeStr byte range string 
     * @return byte ranges array
    */
    private int[] getByteRangeArray(String byteRangeStr) throws Throwable {
        int[]        byteRanges = new int[4];
        
        StringBuffer strBuffer = null;

        int          length = byteRangeStr.length();

        int          index  = 0;

        for (int i = 0; i < length; i++ ) {
            char c = byteRangeStr.charAt(i);

            // Only the ASCII digits '0' to '9' are collected. Brackets, spaces and signs end a
            // number, so a number is stored only when a non-digit follows it, such as the closing
            // ']'.
            if ( 0x30 <= c && c <= 0x39 ) {
                if ( strBuffer == null ) {
                    strBuffer = new StringBuffer();
                }

                strBuffer.append(c);
            } else if ( strBuffer != null ) {
                // Each completed number fills the next of the four slots. Any slot not reached
                // stays 0.
                byteRanges[index++] = Integer.parseInt(strBuffer.toString());

                strBuffer = null;
            }
        }

        return byteRanges;
    }

    /**
     * It returns object number from the given object reference.
     * @param  objRef object reference
     * @return object number of the given object reference
     */
    private String getObjectNumber(String objRef) throws Throwable {
        StringTokenizer tokenizer = new StringTokenizer(objRef);

        // An indirect reference looks like "12 0 R". Its first token is the object number that
        // getPDFObject expects.
        return tokenizer.nextToken();
    }

    /** 
     * It returns the signature value, the raw bytes of the /Contents
     * entry of the given signature field's signature dictionary.
     * 
     * @param sigFieldName signature field name
     * @return signature value
    */
    protected byte[] getSignatureValue(String sigFieldName) {
        byte[] result = null;

        try {
            FieldInfo fieldInfo = mFieldsInfo.getFieldInfo( sigFieldName );

            String sigValueObjRef = fieldInfo.getV();
    
            PDFObject sigPDFObject = mPDFEngine.getPDFObject(getObjectNumber(sigValueObjRef));

            String signatureValueStr = (String)(sigPDFObject.getAttributeValue("/Contents"));
    
            // ISO-8859-1 maps each char 0 to 255 to one byte of the same value, so the raw bytes
            // of the string come back unchanged.
            result = signatureValueStr.getBytes("iso-8859-1" );

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * It returns certificates used to sign the given signature field name.
     * Return value is binary formatted.
     * @param  sigFieldName signature field name
     * @return certificates used to sign the given signature field
     */
    protected byte[] getCertificates(String sigFieldName) {
        byte[] result = null;

        try {
            FieldInfo fieldInfo = mFieldsInfo.getFieldInfo( sigFieldName );

            String sigValueObjRef = fieldInfo.getV();
    
            PDFObject sigPDFObject = mPDFEngine.getPDFObject(getObjectNumber(sigValueObjRef));

            String certificatesStr = (String)(sigPDFObject.getAttributeValue("/Cert"));
    
            if ( certificatesStr != null ) {
                // ISO-8859-1 is used for the same one-to-one byte mapping as the signature value.
                // A missing /Cert leaves the result null.
                result = certificatesStr.getBytes("iso-8859-1" );
            }

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * It returns the bytes of the PDF document covered by the
     * byte ranges of the given signature field, i.e. the data
     * the signature value was computed over.
    */
    protected byte[] getPDFDocumentToBeVerified(String sigFieldName) {
        byte[] result = null;

        try {
            /* byte ranges of the signature object */
            int[] byteRanges = getByteRanges(sigFieldName);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buff = null;

            RandomAccessFile raf = mPDFEngine.getRandomAccessFile();
            
            synchronized (raf) {
                checkByteRanges(byteRanges, raf.length());

                // The position is saved here and restored after both ranges are read, all inside
                // the lock, so other users of the shared file keep their position.
                long fPointer = raf.getFilePointer();
    
                // Exactly two ranges are read and joined, skipping the gap that holds the
                // signature value itself. The result is the data the signature was computed over.
                for ( int i = 0; i < 2; i++ ) {
                    raf.seek( byteRanges[0+(i*2)] );

                    buff = new byte[byteRanges[1+(i*2)]];
    
                    raf.readFully(buff);    
    
                    baos.write(buff);
                }
        
                /* Restore the original file pointer position of the file */
                raf.seek(fPointer);
            }

            raf = null;

            result = baos.toByteArray();
            
            baos = null;

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

    /**
     * It returns date on which the given signature field 
     * is applied to the document.
     * @param  sigFieldName Signature field name
     * @return Date on which the given signature field is applied to the document. 
    */
    protected Calendar getSignedDate(String sigFieldName) {
        Calendar result = null;

        try {
            FieldInfo fieldInfo = mFieldsInfo.getFieldInfo( sigFieldName );

            String sigValueObjRef = fieldInfo.getV();
    
            PDFObject sigPDFObject = mPDFEngine.getPDFObject(getObjectNumber(sigValueObjRef));

            String signedDateStr = (String)(sigPDFObject.getAttributeValue("/M"));

            // Only the text between the first '(' and the first ')' is passed on, that is, the
            // contents of the PDF date string.
            int startIdx = signedDateStr.indexOf("(") + 1;
            int endIdx   = signedDateStr.indexOf(")");

            result = FPUtil.convertToCalendar( signedDateStr.substring( startIdx, endIdx ) );

        } catch (Throwable t) {
            Logger.log(t);
        }

        return result;
    }

}
