/*
 * Builds or reads a channel data message: number 94, the recipient channel as UINT32, then the
 * data as a length-prefixed binary string. Outgoing data is given as a String and turned into
 * bytes one char at a time. getChannelData() returns the stored array itself.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_DATA (RFC 4254 section 5.2): data for the recipient channel.
 */
public class SshMsgChannelData extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_DATA = 94;

  private UnsignedInteger32 mRecipientChannel;
  private byte[] mData;

  /** @param pData the data bytes, one char a byte (ISO-8859-1) */
  public SshMsgChannelData(UnsignedInteger32 pRecipientChannel, String pData) throws UnsupportedEncodingException
  {
    super(SSH_MSG_CHANNEL_DATA);
    mRecipientChannel = pRecipientChannel;
    // ISO-8859-1 maps chars 0 to 255 to single bytes of the same value, so "AB" becomes 0x41 0x42.
    // Chars above 255 become '?'.
    mData = pData.getBytes("ISO-8859-1");
  }

  public SshMsgChannelData(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_DATA);
    try
    {
      mRecipientChannel = pBar.readUINT32();
      // Reads the binary string with its length prefix, so mData holds only the payload bytes.
      mData = pBar.readBinaryString();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_DATA);
    baw.writeUINT32(mRecipientChannel);
    baw.writeBinaryString(mData);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  public byte[] getChannelData()
  {
    // The array is not copied; changes made by the caller also change the message.
    return mData;
  }
}
