/*
 * Builds or reads a channel close message. The payload is number 97 followed by the recipient
 * channel as an unsigned 32-bit value. The class can be created from a channel number to send, or
 * read from a reader positioned just after the message number.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_CLOSE (RFC 4254): no more data is sent or received on the channel.
 */
public class SshMsgChannelClose extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_CLOSE = 97;

  private UnsignedInteger32 mRecipientChannel;

  public SshMsgChannelClose(UnsignedInteger32 pRecipientChannel)
  {
    super(SSH_MSG_CHANNEL_CLOSE);
    mRecipientChannel = pRecipientChannel;
  }

  public SshMsgChannelClose(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_CLOSE);
    try
    {
      // Only the channel number follows the message number, so a single read is enough.
      mRecipientChannel = pBar.readUINT32();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_CLOSE);
    // The channel is written as UINT32, so a channel number above the largest int keeps its value.
    baw.writeUINT32(mRecipientChannel);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
