package oracle.xdo.delivery.ssh2;

/**
 * Message numbers of the SSH protocol (RFC 4250) used by the client.
 */
public interface SSHConstants
{
  /**
   * Values are fixed by the protocol; any change breaks the exchange with every server.
   */
  public static final int SSH_MSG_IGNORE = 2;
  public static final int SSH_MSG_UNIMPLEMENTED = 3;
  public static final int SSH_MSG_DEBUG = 4;
  public static final int SSH_MSG_USERAUTH_REQUEST = 50;
  public static final int SSH_MSG_USERAUTH_FAILURE = 51;
  public static final int SSH_MSG_USERAUTH_SUCCESS = 52;
  public static final int SSH_MSG_USERAUTH_BANNER = 53;
}
