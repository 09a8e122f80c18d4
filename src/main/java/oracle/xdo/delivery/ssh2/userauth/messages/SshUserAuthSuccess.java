/*
 * Represents SSH_MSG_USERAUTH_SUCCESS, number 52. The reader constructor consumes nothing because
 * the message has no fields, and constructByteArray writes only the number byte.
 */
package oracle.xdo.delivery.ssh2.userauth.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_USERAUTH_SUCCESS: the user is authenticated. It has no fields.
 */
public class SshUserAuthSuccess extends SSHMessage
{
  protected final static int SSH_MSG_USERAUTH_SUCCESS = 52;

  public SshUserAuthSuccess(ByteArrayReader pBar)
  {
    super(SSH_MSG_USERAUTH_SUCCESS);
  }

  public ByteArrayWriter constructByteArray()
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_USERAUTH_SUCCESS);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return this;
  }
}
