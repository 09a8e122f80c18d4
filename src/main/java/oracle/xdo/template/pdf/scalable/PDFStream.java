/*
 * Holds the data between the "stream" and "endstream" keywords of one PDF object, finding its
 * start after the keyword and end-of-line marker and its end from a given length or from the
 * "endstream" keyword. The content is a byte[] when built from bytes and a String when built from
 * a String, and every method branches on that runtime type. deflate compresses once and sets the
 * flag. appendData inflates if needed, cuts text from "/Tx BMC" on, appends and recompresses.
 * toString and the two encrypt methods wrap the content in stream/endstream keywords, and encrypt
 * writes it out and updates mLength.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.VersionUtil;

public class PDFStream {
    /**
     * Index in the source object where the stream data begins, just past the keyword and its
     * end-of-line marker.
     */
    private int mStreamStartIndex = -1;
    /**
     * Either a byte[] or a String depending on which constructor built it; deflate turns it into
     * bytes, and appendData turns uncompressed content into a String.
     */
    private Object mStreamContent = null;
    /**
     * A constructor argument of -1 means unknown, and the length is then measured up to the
     * "endstream" keyword.
     */
    private int mLength = -1;
    /**
     * When true, deflate does nothing and appendData inflates the content before editing it.
     */
    private boolean mIsDeflated = false;

    /**
     * Used only by clone, which fills the fields directly.
     */
    private PDFStream() {
    }

    /**
     * PDFStream Constructor
     * @param pdfObject - byte[]
     * @param length - int
     */
    public PDFStream (byte[] pdfObject, int length) throws Throwable {
        this (pdfObject,length,false);
    }

    /**
     * PDFStream Constructor overloaded
     * @param pdfObject - byte[]
     * @param length - int
     * @param isDeflated - boolean
     */
    public PDFStream (byte[] pdfObject, int length,boolean isDeflated) throws Throwable {
        mIsDeflated = isDeflated;
        mLength = length;
        // The first occurrence of "stream" in the object is taken as the keyword; without it no
        // stream exists and construction fails.
        mStreamStartIndex = FPUtil.indexOf("stream",pdfObject);
        
        if (mStreamStartIndex == -1) {
            throw new InstantiationException();
        }
        // Skips the six keyword characters, then one end-of-line marker: CRLF skips two, a lone CR
        // or LF one. Example: "stream\r\nABC" puts the start at 8.
        mStreamStartIndex = mStreamStartIndex+6;
            
        if (pdfObject[mStreamStartIndex] == 0x0D) {
            if (pdfObject[mStreamStartIndex+1] == 0x0A) {
                mStreamStartIndex = mStreamStartIndex+2;
            } else {
                mStreamStartIndex = mStreamStartIndex+1;
            }
        } else if (pdfObject[mStreamStartIndex] == 0x0A) {
            mStreamStartIndex = mStreamStartIndex+1;
        }
        // With no known length, the data ends before "endstream" minus a trailing LF or CRLF; a
        // lone CR stays in the data. Example: start 8 and "endstream" at 13 after "ABC\r\n" gives
        // end 11, length 3.
        if (mLength == -1) {
            int streamEndIndex = FPUtil.indexOf("endstream",pdfObject);
            if (streamEndIndex < 0) {
                throw new InstantiationException();
            }
            if (pdfObject[streamEndIndex-1] == 0x0A) {
                if (pdfObject[streamEndIndex-2] == 0x0D) {
                    streamEndIndex = streamEndIndex - 2;
                } else {
                    streamEndIndex = streamEndIndex - 1;
                }
            }
            mLength = streamEndIndex - mStreamStartIndex;
        }
        // Rejects a negative length or one running past the end of the array, so the copy below
        // cannot overrun.
        if (mLength < 0 || mLength > pdfObject.length - mStreamStartIndex) {
            throw new InstantiationException();
        }
        byte[] streamContent = new byte[mLength];
        System.arraycopy(pdfObject,mStreamStartIndex,streamContent,0,mLength);
        mStreamContent = streamContent;
        streamContent = null;
    }

    /**
     * PDFStream Overloaded Constructor
     * @param pdfObject - String
     * @param length - int
     */
    public PDFStream (String pdfObject, int length) throws Throwable {
        this (pdfObject,length,false);
    }
    
    /**
     * PDFStream Overloaded Constructor 
     * @param pdfObject - String
     * @param length - int
     * @param isDeflated - boolean
     */
    public PDFStream (String pdfObject,int length, boolean isDeflated) throws Throwable {
        mIsDeflated = isDeflated;
        mLength = length;
        // Same start rules as the byte constructor, but measured in characters of the String.
        mStreamStartIndex = pdfObject.indexOf("stream");
        
        if (mStreamStartIndex == -1) {
            throw new InstantiationException();
        }
        
        mStreamStartIndex = mStreamStartIndex + 6;
        if (pdfObject.charAt(mStreamStartIndex) == '\r') {
            if (pdfObject.charAt(mStreamStartIndex+1) == '\n') {
                mStreamStartIndex = mStreamStartIndex +2;
            }
            else
                mStreamStartIndex = mStreamStartIndex + 1;                
        }       
        else if (pdfObject.charAt(mStreamStartIndex) == '\n') {
            mStreamStartIndex = mStreamStartIndex +1;                
        }
        if (mLength == -1) {
            // Unlike the byte constructor, the search for "endstream" starts at the data start
            // rather than at the beginning of the object.
            int streamEndIndex = pdfObject.indexOf("endstream", mStreamStartIndex);
            if (streamEndIndex < 0) {
                throw new InstantiationException();
            }
            if (pdfObject.charAt(streamEndIndex-1) == '\n') {
                if (pdfObject.charAt(streamEndIndex-2) == '\r') {
                    streamEndIndex = streamEndIndex -2;
                } else {
                    streamEndIndex = streamEndIndex -1;
                }
            }
            mLength = streamEndIndex - mStreamStartIndex;
        }
        if (mLength < 0 || mLength > pdfObject.length() - mStreamStartIndex) {
            throw new InstantiationException();
        }
        // The content stays a String, so later methods take their String branches.
        mStreamContent = pdfObject.substring (mStreamStartIndex,(mStreamStartIndex + mLength));
    }

    /**
     * Object getStream
     * @return Object
     */
    public Object getStream() {
        return mStreamContent;
    }
    
    /**
     * Determines the stream content length
     * @return int
     */
    protected int getLength() {
        return mLength;
    }
    
    /**
     * Compresses the stream content if it is not already deflated.
     */
    public void deflate() {
        try {
            // String content is turned into bytes with ISO-8859-1, so each char maps to one byte,
            // and mLength becomes the compressed size.
            if (mIsDeflated == false) {
                if (mStreamContent instanceof byte[]) {
                    mStreamContent = DeflateFilter.deflate((byte[])mStreamContent);
                    mLength = ((byte[])mStreamContent).length;                                
                } else if (mStreamContent instanceof String) {
                    mStreamContent = DeflateFilter.deflate(((String)mStreamContent).getBytes("iso-8859-1"));
                    mLength = ((byte[])mStreamContent).length;
                } else {
                    // There are no other types of objects acceptable for the stream of the PDFs, so ensure that PDFObject reads the 
                    // stream appropriately
                    Logger.log ("Unknown object type is encountered in the PDFStream's contents", 5);            
                }
                // Set even when the content type was unrecognised, so later calls take the
                // deflated paths.
                mIsDeflated = true;
            }
        } catch (Throwable t) { Logger.log (t); }
    }
    
    /**
     * boolean isDeflated
     * @return boolean
     */
    public boolean isDeflated() {
        return mIsDeflated;
    }



    /**
     * Converts the stream content to string format and includes the stream and endstream metadata about the PDF stream
     * @return String
     */
    @Override
    public String toString() {
        // No content gives null rather than an empty stream wrapper.
        if (mStreamContent == null) { return null; }
        
        StringBuffer objectBuffer = new StringBuffer();
        
        try {
            // CRLF after the keyword is one of the end-of-line forms the constructors skip when
            // reading the data back.
            objectBuffer.append("stream\r\n");

            if (mStreamContent instanceof byte[]) { // Append the stream bytes
                // ISO-8859-1 maps each byte to one char, so binary data survives the conversion.
                objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
            }  else if (mStreamContent instanceof String) {
                objectBuffer.append ((String)mStreamContent);
            }
            
            objectBuffer.append("\r\nendstream");
        } catch (UnsupportedEncodingException uee) { 
            // Not required
        } 
        
        return objectBuffer.toString();
    }

    /**
     * appendData
     * @param newData - String
     * @return none    
     */
    public void appendData(String newData) {
        if (mStreamContent == null) { return; }
        
        StringBuffer objectBuffer = new StringBuffer();
        
        try {
            if (mStreamContent instanceof byte[]) { // Append the stream bytes
                if ( mIsDeflated ) {
                    // Compressed content is inflated first so it can be edited as text.
                    mStreamContent = InflateFilter.inflate((byte[])mStreamContent);
                }
                objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
            }  else if (mStreamContent instanceof String) { // Append the string
                if ( mIsDeflated ) {
                    mStreamContent = InflateFilter.inflate(((String)mStreamContent).getBytes("iso-8859-1"));
                    objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
                } else 
                    objectBuffer.append ((String)mStreamContent);
            }

            // Everything from the first "/Tx BMC" to the end is dropped before the new data goes
            // on. Example: "q /Tx BMC x EMC" plus "NEW" becomes "q NEW".
            int indexOfBMC = objectBuffer.toString().indexOf("/Tx BMC");
  
            if (indexOfBMC != -1) {
                objectBuffer = VersionUtil.delete(objectBuffer,indexOfBMC,objectBuffer.length());
            }
            objectBuffer.append(newData);

            // Recompresses the whole edited text when the stream was compressed on entry, keeping
            // mIsDeflated true.
            if ( mIsDeflated ) {
                mStreamContent = DeflateFilter.deflate(objectBuffer.toString());
            } else {
                mStreamContent = objectBuffer.toString();
            }
            
            // The length is taken as the String length of the new content; on any exception the
            // content may already have been inflated and is left that way.
            mLength = ((String)mStreamContent).length();
            
            objectBuffer = null;
        } catch (Throwable t) { 
            Logger.log(t); 
        }
    }

    /**
     * Returns a PDFStream clone of the current one
     * @return Object
     */
    @Override
    protected Object clone() {
        PDFStream pdfStream = new PDFStream();
        pdfStream.mLength = this.mLength;
        pdfStream.mIsDeflated = this.mIsDeflated;
        
        // Strings are immutable and shared; a byte array is copied for mLength bytes, so later
        // edits to one stream do not change the other.
        if (this.mStreamContent instanceof String) {
            pdfStream.mStreamContent = this.mStreamContent;
        }
        else if (this.mStreamContent instanceof byte []) {            
            byte data [] = new byte[this.mLength];
            System.arraycopy((byte[])this.mStreamContent,0,data,0,this.mLength);
            pdfStream.mStreamContent = data;
        }
        return pdfStream;
    }
    /**
     * Encrypts the current stream contents and writes the corresponding stream and endstream metadata information
     * @param pdfStandardSecurity
     * @param objNumber
     * @param genNumber
     * @param raf
     * @return int 
     */
    protected int encrypt (PDFStandardSecurity pdfStandardSecurity,int objNumber,int genNumber,RandomAccessFile raf) {
        // Returns the number of bytes written: keyword line, encrypted data and end keyword line.
        int lengthFlushed  = 0;
        
        try {
            byte[] encryptedStreamContent = null;
            if (mStreamContent instanceof String) {
                // The object and generation numbers go to the security handler with the data;
                // String content is converted with ISO-8859-1 first.
                encryptedStreamContent = pdfStandardSecurity.encrypt(((String)mStreamContent).getBytes("iso-8859-1"),objNumber,genNumber);
            } else if (mStreamContent instanceof byte[]) {
                encryptedStreamContent = pdfStandardSecurity.encrypt((byte[])mStreamContent,objNumber,genNumber);
            }
            lengthFlushed += PDFObjectUtil.writeData("stream\r\n",raf);
            raf.write(encryptedStreamContent);
            
            // mLength now holds the encrypted size while mStreamContent keeps the unencrypted
            // data.
            mLength = encryptedStreamContent.length;
            lengthFlushed += encryptedStreamContent.length;
            
            encryptedStreamContent = null;
            
            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n",raf);
        } catch (Throwable t) {
            // A failure is logged and the count of bytes written so far is returned.
            Logger.log (t,1);
        }
        return lengthFlushed;
    }

    /**
     * Encrypts the current stream contents and writes the corresponding stream and endstream metadata information
     * @param pdfStandardSecurity
     * @param objNumber
     * @param genNumber
     * @param outStream
     * @return int 
     */
    protected int encrypt (PDFStandardSecurity pdfStandardSecurity,int objNumber, int genNumber, OutputStream outStream) {
        // Works like the RandomAccessFile variant but writes to an output stream.
        int lengthFlushed  = 0;
        
        try {
            byte[] encryptedStreamContent = null;
            if (mStreamContent instanceof String) {
                encryptedStreamContent = pdfStandardSecurity.encrypt(((String)mStreamContent).getBytes("iso-8859-1"),objNumber,genNumber);
            } else if (mStreamContent instanceof byte[]) {
                encryptedStreamContent = pdfStandardSecurity.encrypt((byte[])mStreamContent,objNumber,genNumber);
            }
            
            lengthFlushed += PDFObjectUtil.writeData("stream\r\n",outStream);
            outStream.write(encryptedStreamContent);
            // As in the other variant, mLength becomes the encrypted size and the stored content
            // stays unencrypted.
            mLength = encryptedStreamContent.length;
            lengthFlushed += encryptedStreamContent.length;
            encryptedStreamContent = null;
            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n",outStream);
            
        } catch (Throwable t) {
            // On failure the exception is logged and the partial byte count is returned.
            Logger.log (t,1);
        }
        return lengthFlushed;
    }
    
}
