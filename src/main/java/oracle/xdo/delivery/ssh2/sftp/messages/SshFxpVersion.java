package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SFTP version message: the version number plus at most one extension name/data pair.
 */
public class SshFxpVersion extends SSHMessage {
    private static final int SSH_FXP_VERSION=2;
    private UnsignedInteger32 mSshVersion;
    private String mExtensionName;
    private String mExtensionData;

    /**
     * Creates an SshFxpVersion message
     * @param pVersion UnsignedInteger32 
     */
    public SshFxpVersion(UnsignedInteger32 pVersion) {
        super(SSH_FXP_VERSION);
        mSshVersion = pVersion;
    }

    /**
     * Creates an SFTP version message by reading the version
     * and the first extension name/data pair, if the reply has one
     * @param pBar ByteArrayReader encoded by ByteArrayWriter
     */
    public SshFxpVersion(ByteArrayReader pBar) throws 
                SSHMessageException{
        // The extension pairs are optional; a reply with only the version leaves both fields null.
        super(SSH_FXP_VERSION);
        DeliveryUtil.log(this,"Creating SshFxpVersion by decryption",
                1, null);
        try {
            mSshVersion = pBar.readUINT32();
            if (pBar.available() > 0) {
                mExtensionName = pBar.readString();
                mExtensionData = pBar.readString();
            }
        } catch (Exception ex) {
            throw new SSHMessageException("Error in decrypting message");
        }
    }
    
    @Override
    public SSHMessage decryptMessage(ByteArrayReader pBar) {
    // Decoding through this method is not supported and always returns null. Use the
    // ByteArrayReader constructor instead.
    return null;
    }
    
    /**
     * Converts this object to its byte array form to be 
     * sent by socket connection.
     */
    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_VERSION);
        baw.writeUINT32(mSshVersion);
        // The pair is written only when both name and data are set. Setting only one of them sends
        // just the version.
        if ((mExtensionName != null)
        && (mExtensionData != null)) {
        baw.writeString(mExtensionName);
        baw.writeString(mExtensionData);
        }
        return baw;
    }
    
    /**
     * @return Returns the mExtensionData.
     */
    public String getExtensionData() {
        return mExtensionData;
    }
    /**
     * @param extensionData The mExtensionData to set.
     */
    public void setExtensionData(String extensionData) {
        mExtensionData = extensionData;
    }
    /**
     * @return Returns the mExtensionName.
     */
    public String getExtensionName() {
        return mExtensionName;
    }
    /**
     * @param extensionName The mExtensionName to set.
     */
    public void setExtensionName(String extensionName) {
        mExtensionName = extensionName;
    }
    /**
     * @return Returns the mSshVersion.
     */
    public UnsignedInteger32 getSshVersion() {
        return mSshVersion;
    }
}
