/*
 * Reads a global request the server sent, keeping only its name and want-reply flag; any
 * request-specific data after them stays unread. constructByteArray() writes back just those two
 * fields after number 80.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_GLOBAL_REQUEST (RFC 4254 section 4), e.g. a server's keep-alive. Only its name and
 * want-reply flag are read.
 */
public class SshGlobalRequest extends SSHMessage
{
  protected final static int SSH_MSG_GLOBAL_REQUEST = 80;

  private String mRequestName;
  private boolean mWantReply;

  public SshGlobalRequest(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_GLOBAL_REQUEST);
    try
    {
      mRequestName = pBar.readString();
      // Any byte value above zero is taken as a request for a reply.
      mWantReply = pBar.read() > 0;
    }
    catch (IOException e)
    {
      // Read errors are reported as SSHMessageException, not IOException, and carry a fixed
      // message.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_GLOBAL_REQUEST);
    baw.writeString(mRequestName);
    baw.writeBoolean(mWantReply);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
