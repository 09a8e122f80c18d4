package oracle.xdo.delivery.ssh2.userauth;

import oracle.xdo.delivery.ssh2.SshException;

/**
 * The user authentication could not be carried out.
 */
public class SSHAuthenticationException extends SshException
{
  public SSHAuthenticationException(String pMessage)
  {
    // Only the message is kept. Callers that catch SshException also catch this type.
    super(pMessage);
  }
}
