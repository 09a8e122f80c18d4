/*
 * Reads the server's report that a channel request succeeded: number 99 followed by the recipient
 * channel as UINT32. It is only created from received bytes; decryptMessage() returns null.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_SUCCESS (RFC 4254): the channel request succeeded.
 */
public class SshMsgChannelSuccess extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_SUCCESS = 99;

  private UnsignedInteger32 mRecipientChannel;

  public SshMsgChannelSuccess(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_SUCCESS);
    try
    {
      // The channel read here is the client's own channel number.
      mRecipientChannel = pBar.readUINT32();
    }
    catch (IOException e)
    {
      // A read error becomes SSHMessageException with a fixed text.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_SUCCESS);
    baw.writeUINT32(mRecipientChannel);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
