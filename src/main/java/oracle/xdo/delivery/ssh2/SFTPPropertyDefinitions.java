package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the sftp delivery type.
 */
public interface SFTPPropertyDefinitions extends DeliveryPropertyDefinitions
{
  public static final String SFTP_HOST = "SFTP_HOST:String";
  /** default 22 */
  public static final String SFTP_PORT = "SFTP_PORT:Integer";
  public static final String SSH_USERNAME = "SSH_USERNAME:String";
  public static final String SFTP_PASSWORD = "SFTP_PASSWORD:String";
  /** 2: password, the one method the client has */
  public static final String SFTP_AUTH_TYPE = "SFTP_AUTH_TYPE:Integer";
  public static final String SFTP_REMOTE_DIRECTORY = "SFTP_REMOTE_DIRECTORY:String";
  /**
   * With SFTP_REMOTE_DIRECTORY set, this name is appended to it after a slash.
   */
  public static final String SFTP_REMOTE_FILENAME = "SFTP_REMOTE_FILENAME:String";
  /** MD5 fingerprint of the server's host key in hex; when set, another key is refused */
  public static final String SFTP_HOST_KEY_FINGERPRINT = "SFTP_HOST_KEY_FINGERPRINT:String";
}
