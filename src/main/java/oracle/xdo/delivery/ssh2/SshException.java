package oracle.xdo.delivery.ssh2;

/**
 * Base exception of the SSH client: transport, connection, authentication and SFTP errors.
 */
public class SshException extends Exception
{
  public SshException()
  {
  }

  public SshException(String pMessage)
  {
    super(pMessage);
  }

  /**
   * Keeps the lower-level failure as the cause.
   */
  public SshException(Throwable pCause)
  {
    super(pCause);
  }
}
