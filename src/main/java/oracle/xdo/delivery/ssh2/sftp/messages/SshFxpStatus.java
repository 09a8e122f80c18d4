/*
 * Holds an SFTP status reply made of a request id, an error code, an error string, a language tag
 * and optional error data. The object can be filled from fields, parsed from a ByteArrayReader by
 * the reader constructor or by decryptMessage, and serialized by constructByteArray. Parsing reads
 * the four required fields in wire order and treats the trailing binary data as optional.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * This class represents an SshFxpStatus message
 */
public class SshFxpStatus extends SSHMessage {
    /**
     * The message type byte is passed to the superclass and written first by constructByteArray.
     */
    private static final int SSH_FXP_STATUS=101;
    private UnsignedInteger32 mRequestID;
    private UnsignedInteger32 mErrorCode;
    private String mErrorString;
    private String mLanguage;
    /**
     * Optional trailing bytes; stays null when the reply has none, and is then neither serialized
     * nor shown by toString.
     */
    private byte[] mData;

    /**
     * Leaves every field null until decryptMessage fills them.
     */
    public SshFxpStatus() {
        super(SSH_FXP_STATUS);

    }

    /**
     * Creates an SSH File Status message
     * @param pReqID 
     * @param pErrCode
     * @param pErrString
     * @param pLang
     * @param pErrorData
     */
    public SshFxpStatus(UnsignedInteger32 pReqID, 
        UnsignedInteger32 pErrCode, String pErrString,
        String pLang, byte[] pErrorData) {
        super(SSH_FXP_STATUS);
        mRequestID = pReqID;
        mErrorCode = pErrCode;
        mErrorString = pErrString;
        mLanguage = pLang;
        mData = pErrorData;
    }

    /**
     * A failure in any of the four required fields is reported as an SSHMessageException. A
     * missing or unreadable data field is only logged at level 1 and leaves mData null.
     */
    public SshFxpStatus(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_FXP_STATUS);
        try {
            // First 4 bytes is the request id
            mRequestID = pBar.readUINT32();
            // error code is next uint32
            mErrorCode = pBar.readUINT32();
            // Error string is encoded as in prev msgs
            mErrorString = pBar.readString();
            // Language is encoded as in prev msgs
            mLanguage = pBar.readString();
        } catch (Exception ex) {
            throw new SSHMessageException("Error in decrypting message");
        }

        try {
            mData = pBar.readBinaryString();
        } catch (Exception ex) {
            DeliveryUtil.log(this,"No error Data",
                    1,null);
        }

    }

    /**
     * Empty; parsing is done by the reader constructor or by decryptMessage instead.
     */
    public void constructMessage(ByteArrayReader pBar) throws Exception {
    }

    /**
     * decrypts the data
     */
    @Override
    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        // Reads in the same order as the reader constructor but returns null instead of throwing
        // when a required field fails. It returns this whether or not the optional data is
        // present.
        try {
            
            mRequestID = pBar.readUINT32();
            mErrorCode = pBar.readUINT32();
            mErrorString = pBar.readString();
            mLanguage = pBar.readString();
        } catch (Exception ex) {
            DeliveryUtil.log(this,"Exception while decrypting message",
                    5,null);
            return null;
        }
        try {
            mData = pBar.readBinaryString();
            return this;
        } catch (Exception ex) {
            
            DeliveryUtil.log(this,"No error data",
                    5,null);
            return this;
        }
        
    }

    /**
     * Serializes the message
     */
    @Override
    public ByteArrayWriter constructByteArray() throws Exception{
        ByteArrayWriter baw = new ByteArrayWriter();

        // The layout is type byte, request id, error code, error string, language, then the data
        // only if present, matching the order the parsing code reads.
        baw.write(SSH_FXP_STATUS);
        baw.writeUINT32(mRequestID);
        baw.writeUINT32(mErrorCode);
        baw.writeString(mErrorString);
        baw.writeString(mLanguage);
        if (mData != null)
        baw.writeBinaryString(mData);

        return baw;
    }
    
    @Override
    public String toString() {
        try {
            // Decodes the data as ISO-8859-1 so each byte maps to one character; the encoding
            // exception path logs at level 4 and returns null.
            return "Request ID "+mRequestID.intValue()+"\t "
                +"Error Code "+mErrorCode.intValue()+"\n "
                +"Error String "+mErrorString+"\n"
                +"Language "+mLanguage+"\t Data "+
                (mData != null ? new String(mData,"ISO-8859-1") : "");
        } catch (IOException ioe) {
            DeliveryUtil.log(this,ioe.getMessage(),4,null);
            return null;
        }
    }

    public UnsignedInteger32 getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }
}
