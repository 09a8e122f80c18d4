package oracle.xdo.delivery.ftp;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the ftp delivery type.
 */
public class FTPDeliveryRequestFactory implements DeliveryRequestFactory
{
  /**
   * Each call makes a new request, and createRequestHandler a new handler. getFactory returns this
   * instance.
   */
  public DeliveryRequest createRequest()
  {
    return new FTPDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new FTPDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    return this;
  }
}
