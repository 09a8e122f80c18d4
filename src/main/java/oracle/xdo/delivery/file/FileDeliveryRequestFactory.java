/*
 * Creates the request and handler of the file delivery type.
 */
package oracle.xdo.delivery.file;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the file delivery type.
 */
public class FileDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new FileDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new FileDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    // Returns the same instance, so this object is its own factory.
    return this;
  }
}
