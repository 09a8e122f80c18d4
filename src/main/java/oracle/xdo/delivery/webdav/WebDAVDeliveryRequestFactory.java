/*
 * Creates the objects for the webdav delivery type. Each create call returns a new request or
 * handler, and getFactory returns this same factory.
 */
package oracle.xdo.delivery.webdav;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the webdav delivery type.
 */
public class WebDAVDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new WebDAVDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new WebDAVDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    return this;
  }
}
