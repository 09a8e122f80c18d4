package oracle.xdo.delivery.local;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the local delivery type.<br>
 */
public class LocalDeliveryRequestFactory implements DeliveryRequestFactory
{
  /**
   * Constructor.
   */
  public LocalDeliveryRequestFactory()
  {
    // Stateless factory; every call to createRequest or createRequestHandler returns a fresh
    // instance.
    super();
  }

  /**
   * Creates the request with default attributes
   */
  public DeliveryRequest createRequest()
  {
    return new LocalDeliveryRequest();
  }

  /** {@inheritDoc}
   */
  public DeliveryRequestHandler createRequestHandler()
  {
    return new LocalDeliveryRequestHandler();
  }

  /** {@inheritDoc}
   */
  public DeliveryRequestFactory getFactory()
  {
    // The factory is its own factory, so getFactory always returns this same object.
    return this;
  }
}
