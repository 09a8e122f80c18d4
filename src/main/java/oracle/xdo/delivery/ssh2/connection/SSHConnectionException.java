package oracle.xdo.delivery.ssh2.connection;

import oracle.xdo.delivery.ssh2.SshException;

/**
 * Wrapper Exception for all the ssh exceptions during connection sessions.
 */

public class SSHConnectionException extends SshException
{
  public SSHConnectionException(String pMsg)
  {
    super(pMsg);
  }

  public SSHConnectionException(Throwable cause)
  {
    super(cause);
  }
  public SSHConnectionException()
  {
    super();
  }
}
