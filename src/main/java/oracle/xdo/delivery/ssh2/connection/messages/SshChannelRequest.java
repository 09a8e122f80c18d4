/*
 * Carries a channel request in either direction. The outgoing constructor takes pre-encoded
 * type-specific bytes, which constructByteArray() appends unchanged after the want-reply flag. The
 * constructor for received messages reads only the channel, type and flag and leaves any
 * type-specific bytes unread in the reader.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_CHANNEL_REQUEST (RFC 4254 section 5.4): a request type such as "subsystem", "exec"
 * or "pty-req", followed by its type-specific data, which is kept already encoded. A request
 * read from the server keeps no data.
 */
public class SshChannelRequest extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_REQUEST = 98;

  private long mRecipientChannel;
  private String mRequestType;
  private boolean mWantReply;
  private byte[] mData;

  public SshChannelRequest(long pRecipientChannel, String pRequestType, boolean pWantReply, byte[] pData)
  {
    super(SSH_MSG_CHANNEL_REQUEST);
    mRecipientChannel = pRecipientChannel;
    mRequestType = pRequestType;
    mWantReply = pWantReply;
    // The array is kept by reference, not copied.
    mData = pData;
  }

  public SshChannelRequest(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_CHANNEL_REQUEST);
    try
    {
      mRecipientChannel = pBar.readInt();
      mRequestType = pBar.readString();
      // Any byte value above zero counts as true.
      mWantReply = pBar.read() > 0;
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_REQUEST);
    baw.writeInt(mRecipientChannel);
    baw.writeString(mRequestType);
    baw.writeBoolean(mWantReply);
    // With null data, the message ends after the want-reply flag.
    if (mData != null)
      baw.write(mData);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
