/*
 * Creates the sftp request and its handler as a pair, with a new instance on every call.
 * getFactory() returns this same object.
 */
package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the sftp delivery type.
 */
public class SFTPDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new SFTPDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new SFTPDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    return this;
  }
}
