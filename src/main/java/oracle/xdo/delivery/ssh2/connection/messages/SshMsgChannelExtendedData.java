/*
 * Reads channel extended data that the server sent: the recipient channel and a data type code,
 * both UINT32, then a binary string. No constructor builds one to send, but constructByteArray()
 * rebuilds the same layout after number 95.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_EXTENDED_DATA (RFC 4254 section 5.2), such as stderr output (data type 1).
 */
public class SshMsgChannelExtendedData extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_EXTENDED_DATA = 95;

  private UnsignedInteger32 mRecipientChannel;
  private UnsignedInteger32 mDataType;
  private byte[] mData;

  public SshMsgChannelExtendedData(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_EXTENDED_DATA);
    try
    {
      mRecipientChannel = pBar.readUINT32();
      // The type code comes before the data, and the data is kept whatever the code is.
      mDataType = pBar.readUINT32();
      mData = pBar.readBinaryString();
    }
    catch (IOException e)
    {
      // Any short or malformed field gives this one fixed message.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_EXTENDED_DATA);
    baw.writeUINT32(mRecipientChannel);
    baw.writeUINT32(mDataType);
    baw.writeBinaryString(mData);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
