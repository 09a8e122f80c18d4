package oracle.xdo.delivery.ssh2.userauth.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_USERAUTH_FAILURE (RFC 4252 section 5.1): the methods that can continue and whether
 * the last request was a partial success.
 */
public class SshUserAuthFailure extends SSHMessage
{
  protected final static int SSH_MSG_USERAUTH_FAILURE = 51;

  private String mAuthentications;
  private boolean mPartialSuccess;

  /**
   * The reader must be past the message number. AuthenticationClient skips 6 bytes of framing and
   * type before calling this.
   */
  public SshUserAuthFailure(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_USERAUTH_FAILURE);
    try
    {
      mAuthentications = pBar.readString();
      // Any non-zero byte means partial success. End of data (-1) reads as false.
      mPartialSuccess = pBar.read() > 0;
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_USERAUTH_FAILURE);
    baw.writeString(mAuthentications);
    baw.writeBoolean(mPartialSuccess);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  /** @return comma-separated names of the methods that can continue */
  public String getAuthentications()
  {
    return mAuthentications;
  }
}
