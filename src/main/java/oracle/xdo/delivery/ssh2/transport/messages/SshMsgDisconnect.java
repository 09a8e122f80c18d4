package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * The disconnect message can be sent either by the client to the server or the server to the client.
 */
public class SshMsgDisconnect extends SSHMessage
{

private UnsignedInteger32 mReasonCode;
private String mDescription;
private String mLanguage;

/**
 * The Byte array representation of the Disconnect message.
 */
protected final static int SSH_MSG_DISCONNECT = 0x01;

/**
 * Constructs the Disconnect message.
 */
public SshMsgDisconnect()
{
    super(SSH_MSG_DISCONNECT);
}

/**
 * Creates an object of the Disconnect message out of the passed arguments.
 * @param pReason The reason code to disconnect.
 * @param pReasonString The reason string to disconnect.
 * @param pLang The language string.
 */
public SshMsgDisconnect(int pReason, String pReasonString, String pLang)
{
    super(SSH_MSG_DISCONNECT);
    // The int is wrapped as an unsigned 32-bit value; constructByteArray writes it as a four-byte
    // field.
    mReasonCode = new UnsignedInteger32(pReason);
    mDescription = pReasonString;
    mLanguage = pLang;
}

/**
 * Constructs the Disconnect message.
 * @param pBar The ByteArrayReader object representing the Disconnect message.
 * @throws SSHMessageException if problem in byte[] to object conversion.
 */
public SshMsgDisconnect(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_DISCONNECT);
    try
    {
        // Field order must match constructByteArray: reason code, description, then language tag.
        mReasonCode = pBar.readUINT32();
        mDescription = pBar.readString();
        mLanguage = pBar.readString();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

/**
 * Does nothing; parsing is done by the ByteArrayReader constructor instead.
 */
public void constructMessage(ByteArrayReader pBar) throws Exception
{

}

public SSHMessage decryptMessage(ByteArrayReader pBar)
{
    return null;
}

public ByteArrayWriter constructByteArray() throws Exception
{
    ByteArrayWriter baw = new ByteArrayWriter();
    // The type byte goes first, ahead of the payload fields, so the receiver can identify the
    // message before reading them.
    baw.write(SSH_MSG_DISCONNECT);
    // mReasonCode is only set by the three-argument and reader constructors; after the no-argument
    // constructor it is null when written here.
    baw.writeUINT32(mReasonCode);
    baw.writeString(mDescription);
    baw.writeString(mLanguage);
    return baw;
}

public UnsignedInteger32 getReasonCode()
{
    return mReasonCode;
}

public String getDescription()
{
    return mDescription;
}

public String getLanguage()
{
    return mLanguage;
}
}
