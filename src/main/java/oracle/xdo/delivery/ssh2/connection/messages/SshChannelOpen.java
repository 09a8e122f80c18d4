/*
 * Builds the message that asks the server to open a channel. The payload is message number 90, the
 * channel type string, and then three ints: the client's channel number, its initial window size
 * and its maximum packet size. It is only ever sent, so decryptMessage() returns null.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_CHANNEL_OPEN (RFC 4254 section 5.1), e.g. for a "session" channel.
 */
public class SshChannelOpen extends SSHMessage
{
  protected final static int SSH_MSG_CHANNEL_OPEN = 90;

  private String mChannelType;
  private int mSenderChannel;
  private int mInitialWindowSize;
  private int mMaxPacketSize;

  public SshChannelOpen(String pChannelType, int pSenderChannel, int pInitialWindowSize, int pMaxPacketSize)
  {
    super(SSH_MSG_CHANNEL_OPEN);
    mChannelType = pChannelType;
    mSenderChannel = pSenderChannel;
    mInitialWindowSize = pInitialWindowSize;
    mMaxPacketSize = pMaxPacketSize;
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_CHANNEL_OPEN);
    baw.writeString(mChannelType);
    // Field order matches RFC 4254: sender channel, then window, then maximum packet size.
    baw.writeInt(mSenderChannel);
    baw.writeInt(mInitialWindowSize);
    baw.writeInt(mMaxPacketSize);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
