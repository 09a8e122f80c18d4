/*
 * Parses SSH_MSG_UNIMPLEMENTED, number 3, whose only field is the uint32 sequence number of the
 * packet the peer rejected. constructByteArray writes that number and the value back out.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_UNIMPLEMENTED: the peer did not understand the packet with the given sequence number.
 */
public class SshMsgUnimplemented extends SSHMessage
{
  protected final static int SSH_MSG_UNIMPLEMENTED = 3;

  private UnsignedInteger32 mRejectedMsgNumber;

  public SshMsgUnimplemented(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_UNIMPLEMENTED);
    try
    {
      // Reads four big-endian bytes, which always give 0 to 2^32-1, so the UnsignedInteger32 range
      // check cannot fail here. Missing bytes surface as SSHMessageException.
      mRejectedMsgNumber = pBar.readUINT32();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_UNIMPLEMENTED);
    baw.writeUINT32(mRejectedMsgNumber);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  /**
   * Sequence numbers can pass 2^31-1. Use longValue, because intValue turns 0xFFFFFFFF into -1.
   */
  public UnsignedInteger32 getRejectedMsgNumber()
  {
    return mRejectedMsgNumber;
  }
}
