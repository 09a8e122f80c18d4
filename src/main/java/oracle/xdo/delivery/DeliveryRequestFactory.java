package oracle.xdo.delivery;

/**
 * Makes the request and the handler of one delivery channel. DeliveryManager loads the
 * factory of a request type by its class name.
 */
public interface DeliveryRequestFactory
{
  public DeliveryRequest createRequest();

  public DeliveryRequestHandler createRequestHandler();

  /**
   * The factories shown return themselves.
   */
  public DeliveryRequestFactory getFactory();
}
