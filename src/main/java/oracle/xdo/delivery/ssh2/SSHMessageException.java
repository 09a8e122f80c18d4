package oracle.xdo.delivery.ssh2;

/**
 * Thrown when an SSH message cannot be read from its bytes.
 */
public class SSHMessageException extends SshException
{
  /**
   * Keeps only the message text; no cause is attached.
   */
  public SSHMessageException(String pMessage)
  {
    super(pMessage);
  }
}
