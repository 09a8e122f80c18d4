package oracle.xdo.delivery.webdav;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the webdav delivery type (besides HOST, PORT, USERNAME, PASSWORD, AUTHTYPE
 * and CONTENT_TYPE).
 */
public interface WebDAVPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /**
   * The text after the colon gives the property's value type.
   */
  public static final String WEBDAV_REMOTE_DIRECTORY = "WEBDAV_REMOTE_DIRECTORY:String";
  public static final String WEBDAV_REMOTE_FILENAME = "WEBDAV_REMOTE_FILENAME:String";
}
