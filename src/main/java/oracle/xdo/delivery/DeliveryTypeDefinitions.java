/*
 * Type strings that choose a delivery channel. Each is passed to DeliveryManager.createRequest(),
 * which loads the factory of that channel.
 */
package oracle.xdo.delivery;

/**
 * Request type names for DeliveryManager.createRequest().
 */
public interface DeliveryTypeDefinitions
{
  public static final String TYPE_SMTP_EMAIL = "smtp_email";
  public static final String TYPE_IPP_PRINTER = "ipp_printer";
  public static final String TYPE_IPP_FAX = "ipp_fax";
  /**
   * Plain FTP; secure transfer is the separate sftp type.
   */
  public static final String TYPE_FTP = "ftp";
  public static final String TYPE_SFTP = "sftp";
  public static final String TYPE_WEBDAV = "webdav";
  public static final String TYPE_HTTP = "http";
  public static final String TYPE_FILE = "file";
  public static final String TYPE_LOCAL = "local";
  /**
   * Its request properties are those of AS2PropertyDefinitions.
   */
  public static final String TYPE_AS2 = "as2";
  public static final String TYPE_ODCS = "odcs";
  public static final String TYPE_LPD = "lpd";
}
