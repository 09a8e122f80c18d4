/*
 * Represents the channel window adjust message in both directions. The first constructor takes the
 * recipient channel and the byte count to send. The second reads them from a reader positioned at
 * the recipient channel. constructByteArray writes the type byte, then both uint32 fields in that
 * same order.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST (RFC 4254 section 5.2): the receiver of the channel accepts
 * this many more bytes.
 */
public class SshMsgChannelWindowAdjust extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_WINDOW_ADJUST = 93;

  private UnsignedInteger32 mRecipientChannel;
  private UnsignedInteger32 mBytesToAdd;

  public SshMsgChannelWindowAdjust(UnsignedInteger32 pRecipientChannel, UnsignedInteger32 pBytesToAdd)
  {
    super(SSH_MSG_CHANNEL_WINDOW_ADJUST);
    mRecipientChannel = pRecipientChannel;
    mBytesToAdd = pBytesToAdd;
  }

  public SshMsgChannelWindowAdjust(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_WINDOW_ADJUST);
    try
    {
      // The channel comes before the byte count; swapping these two reads would credit the window
      // to the wrong channel.
      mRecipientChannel = pBar.readUINT32();
      mBytesToAdd = pBar.readUINT32();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_WINDOW_ADJUST);
    baw.writeUINT32(mRecipientChannel);
    baw.writeUINT32(mBytesToAdd);
    return baw;
  }

  /**
   * Parsing happens in the reader constructor, so this always returns null.
   */
  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  public UnsignedInteger32 getBytesToAdd()
  {
    return mBytesToAdd;
  }
}
