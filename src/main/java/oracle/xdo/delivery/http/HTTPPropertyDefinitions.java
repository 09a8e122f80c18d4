package oracle.xdo.delivery.http;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the http delivery type.
 */
public interface HTTPPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /** Required: the URL the document is sent to (http or https). */
  public static final String URI = "URI:String";
  /** POST (default) or PUT. */
  public static final String HTTP_METHOD = "HTTP_METHOD:String";
  /**
   * Like the other keys, the text after the colon names the value type; these two hold Booleans.
   */
  public static final String HTTP_CHUNKED = "HTTP_CHUNKED:Boolean";
  public static final String HTTP_BUFFERED = "HTTP_BUFFERED:Boolean";
}
