package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Represents an SSH Ignore message. The client is supposed to disregard and dispose of this message.
 */
public class SshMsgIgnore extends SSHMessage
{
private String mData;
/**
 * The Byte array representation of the Ignore message.
 */
protected final static int SSH_MSG_IGNORE = 0x02;

/**
 * Constructs an empty Ignore message.
 */
public SshMsgIgnore()
{
    super(SSH_MSG_IGNORE);
}

/**
 * Constructs the Ignore message.
 * @param pIgnoredData The ignored data.
 */
public SshMsgIgnore(String pIgnoredData)
{
    super(SSH_MSG_IGNORE);
    mData = pIgnoredData;
}

/**
 * Constructs the Ignore message.
 * @param pBar The ByteArrayReader object representing the Ignore message.
 * @throws SSHMessageException if error in byte[] to object translation.
 */
public SshMsgIgnore(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_IGNORE);
    try
    {
        // The whole payload is one length-prefixed string; its content carries no meaning and is
        // only kept for getData.
        mData = pBar.readString();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

/**
 * Does nothing; parsing happens in the ByteArrayReader constructor.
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
    // Type byte first, then the data string, the same layout the reader constructor expects after
    // the type.
    baw.write(SSH_MSG_IGNORE);
    baw.writeString(mData);
    return baw;
}

/**
 * Returns the ignored data.
 * @return The ignored data.
 */
 public String getData()
{
    return mData;
}
}
