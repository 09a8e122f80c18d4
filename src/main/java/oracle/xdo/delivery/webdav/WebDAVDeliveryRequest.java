package oracle.xdo.delivery.webdav;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the webdav delivery type: the document is put to
 * http://HOST:PORT/WEBDAV_REMOTE_DIRECTORY/WEBDAV_REMOTE_FILENAME.
 */
public class WebDAVDeliveryRequest extends AbstractDeliveryRequest implements WebDAVPropertyDefinitions
{
  /**
   * Only HOST and the file name are required. The handler defaults PORT to 80 and the directory to
   * "/".
   */
  private static final String[] MANDATORY_PROPS = {HOST, WEBDAV_REMOTE_FILENAME};

  private static final String[] OPTIONAL_PROPS = {
    PORT, WEBDAV_REMOTE_DIRECTORY, AUTHTYPE, USERNAME, PASSWORD, CONTENT_TYPE};

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }
}
