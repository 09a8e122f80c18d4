package oracle.xdo.delivery.ftp;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the ftp delivery type: the document is stored as
 * FTP_REMOTE_FILENAME in FTP_REMOTE_DIRECTORY of the server HOST.
 */
public class FTPDeliveryRequest extends AbstractDeliveryRequest implements FTPPropertyDefinitions
{
  private static final String[] MANDATORY_PROPS = {HOST, USERNAME, PASSWORD, FTP_REMOTE_FILENAME};

  /**
   * When these are unset, the handler uses port 21 and passive mode.
   */
  private static final String[] OPTIONAL_PROPS = {PORT, FTP_REMOTE_DIRECTORY, FTP_PASSIVE_MODE};

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }
}
