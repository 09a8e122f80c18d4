/*
 * Builds an SFTP write request carrying a request id, an opaque file handle, a 64-bit file offset
 * and the bytes to write. The message is send-only: constructByteArray serializes the fields in
 * protocol order and decryptMessage returns null.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

public class SshFxpWriteFile extends SSHMessage {
    private static final int SSH_FXP_WRITE=6;
    private UnsignedInteger32 mRequestID;
    private byte[] mFileHandle;
    private UnsignedInteger64 mOffset;
    private byte[] mData;
    
    public SshFxpWriteFile(UnsignedInteger32 pReqID,
            byte[] pHandle, UnsignedInteger64 pFileOffset,
            byte[] pDataBytes) {
        super(SSH_FXP_WRITE);
        mRequestID = pReqID;
        mFileHandle = pHandle;
        mOffset = pFileOffset;
        mData = pDataBytes;
    }

    public void constructMessage(ByteArrayReader pBar) throws Exception {
    }

    /**
     * decrypts the data
     */
    @Override
    public SSHMessage decryptMessage(ByteArrayReader pBar) {
       // The request is only sent, never received, so parsing yields null.
       return null;
    }

    /**
     * Serializes the message
     */
    @Override
    public ByteArrayWriter constructByteArray() throws Exception{
        ByteArrayWriter baw = new ByteArrayWriter();
        
        // The order is type byte, request id, handle as a length-prefixed binary string, 64-bit
        // offset, then the data as a length-prefixed binary string.
        baw.write(SSH_FXP_WRITE);
        baw.writeUINT32(mRequestID);
        baw.writeBinaryString(mFileHandle);
        baw.writeUINT64(mOffset);
        baw.writeBinaryString(mData);

        return baw;
    }
}
