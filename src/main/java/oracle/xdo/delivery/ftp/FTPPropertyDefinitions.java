package oracle.xdo.delivery.ftp;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the ftp delivery type (besides HOST, PORT, USERNAME and PASSWORD).
 */
public interface FTPPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /**
   * When empty or unset, the file goes to the login directory.
   */
  public static final String FTP_REMOTE_DIRECTORY = "FTP_REMOTE_DIRECTORY:String";
  /**
   * Name of the stored file, relative to the remote directory.
   */
  public static final String FTP_REMOTE_FILENAME = "FTP_REMOTE_FILENAME:String";
  /** true (default) for passive mode, false for active mode. */
  public static final String FTP_PASSIVE_MODE = "FTP_PASSIVE_MODE:Boolean";
}
