/*
 * Builds an SFTP symlink request holding a request id, the link path and the target path. It is
 * only serialized; decryptMessage returns null.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshSymLink extends SSHMessage {
    private static final int SSH_FXP_SYMLINK=20;
    private UnsignedInteger32 mRequestID;
    private String mLinkPath;
    private String mTargetPath;
    
    public SshSymLink(UnsignedInteger32 pReqID,
            String pLnPath, String pRealPath) {
        super(SSH_FXP_SYMLINK);
        mRequestID = pReqID;
        mLinkPath = pLnPath;
        mTargetPath = pRealPath;
    }

    public void constructMessage(ByteArrayReader pBar) throws Exception {
    }

    /**
     * decrypts the data
     */
    @Override
    public SSHMessage decryptMessage(ByteArrayReader pBar) {
       return null;
    }

    /**
     * Serializes the message
     */
    @Override
    public ByteArrayWriter constructByteArray() throws Exception{
        ByteArrayWriter baw = new ByteArrayWriter();
        
        // The link path is written before the target path. The constructor maps pLnPath to the
        // link and pRealPath to the target, so swapping these writes would reverse the link.
        baw.write(SSH_FXP_SYMLINK);
        baw.writeUINT32(mRequestID);
        baw.writeString(mLinkPath);
        baw.writeString(mTargetPath);

        return baw;
    }
}
