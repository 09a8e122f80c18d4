/*
 * Gives the delivery framework the request and handler types for lpd. getFactory returns this same
 * instance.
 */
package oracle.xdo.delivery.lpd;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the lpd delivery type.
 */
public class LPDDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new LPDDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new LPDDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    return this;
  }
}
