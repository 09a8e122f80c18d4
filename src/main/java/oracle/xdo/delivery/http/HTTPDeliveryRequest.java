package oracle.xdo.delivery.http;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the http delivery type: the document is the body of a POST or PUT.
 */
public class HTTPDeliveryRequest extends AbstractDeliveryRequest implements HTTPPropertyDefinitions
{
  private static final String[] MANDATORY_PROPS = {URI};

  private static final String[] OPTIONAL_PROPS = {
    HTTP_METHOD, HTTP_CHUNKED, HTTP_BUFFERED, AUTHTYPE, USERNAME, PASSWORD, CONTENT_TYPE};

  public HTTPDeliveryRequest()
  {
    // POST unless the caller sets HTTP_METHOD, for example to PUT.
    addProperty(HTTP_METHOD, "POST");
  }

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }
}
