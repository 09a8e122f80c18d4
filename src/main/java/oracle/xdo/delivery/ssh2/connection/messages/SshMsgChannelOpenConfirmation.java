/*
 * Reads the server's confirmation of a channel open and exposes its four UINT32 fields through
 * getters. The window size and maximum packet size the server sends limit how much data the client
 * may send it, as RFC 4254 sets out. It is only created from received bytes; constructByteArray()
 * writes the fields back in the same order after number 91.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION (RFC 4254 section 5.1). The recipient channel is the
 * client's number of the channel, the sender channel the server's, which the client then
 * addresses.
 */
public class SshMsgChannelOpenConfirmation extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_OPEN_CONFIRMATION = 91;

  private UnsignedInteger32 mRecipientChannel;
  private UnsignedInteger32 mSenderChannel;
  private UnsignedInteger32 mInitialWindowSize;
  private UnsignedInteger32 mMaxPacketSize;

  public SshMsgChannelOpenConfirmation(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_OPEN_CONFIRMATION);
    try
    {
      // The four fields are read in wire order: recipient, sender, window, maximum packet. Reading
      // them in another order would shift every value.
      mRecipientChannel = pBar.readUINT32();
      mSenderChannel = pBar.readUINT32();
      mInitialWindowSize = pBar.readUINT32();
      mMaxPacketSize = pBar.readUINT32();
    }
    catch (IOException e)
    {
      // If any of the four reads fails, the message is dropped with SSHMessageException.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_OPEN_CONFIRMATION);
    baw.writeUINT32(mRecipientChannel);
    baw.writeUINT32(mSenderChannel);
    baw.writeUINT32(mInitialWindowSize);
    baw.writeUINT32(mMaxPacketSize);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  public UnsignedInteger32 getRecipientChannel()
  {
    return mRecipientChannel;
  }

  /**
   * This getter gives the server's number for the channel, the value later channel messages use as
   * their recipient channel.
   */
  public UnsignedInteger32 getSenderChannel()
  {
    return mSenderChannel;
  }

  /**
   * This is the server's initial window, the number of data bytes the client may send before the
   * window is increased.
   */
  public UnsignedInteger32 getInitialWindowSize()
  {
    return mInitialWindowSize;
  }

  public UnsignedInteger32 getMaxPacketSize()
  {
    return mMaxPacketSize;
  }
}
