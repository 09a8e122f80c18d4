/*
 * Builds or reads a channel EOF message: number 96 followed by the recipient channel as UINT32. It
 * can be created from a channel number to send, or read from the bytes after the message number;
 * decryptMessage() returns null.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_EOF (RFC 4254): no more data is sent on the channel.
 */
public class SshMsgChannelEOF extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_EOF = 96;

  private UnsignedInteger32 mRecipientChannel;

  public SshMsgChannelEOF(UnsignedInteger32 pRecipientChannel)
  {
    super(SSH_MSG_CHANNEL_EOF);
    mRecipientChannel = pRecipientChannel;
  }

  public SshMsgChannelEOF(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_EOF);
    try
    {
      // Only the channel number follows, so a short payload fails here with SSHMessageException.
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
    baw.write(SSH_MSG_CHANNEL_EOF);
    // Keeps the same layout as the reading constructor, so a message that is read and then rebuilt
    // gives the same bytes.
    baw.writeUINT32(mRecipientChannel);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
