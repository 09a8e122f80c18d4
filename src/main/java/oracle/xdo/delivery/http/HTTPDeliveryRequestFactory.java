/*
 * Creates the request and handler of the http delivery type.
 */
package oracle.xdo.delivery.http;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the http delivery type.
 */
public class HTTPDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new HTTPDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new HTTPDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    // Returns the same instance, so this object is its own factory.
    return this;
  }
}
