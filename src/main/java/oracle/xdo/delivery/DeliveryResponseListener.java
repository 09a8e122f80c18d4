package oracle.xdo.delivery;

/**
 * Told once when an asynchronously submitted request has finished.
 */
public interface DeliveryResponseListener
{
  /**
   * The response carries the final status code and its message.
   */
  public void responseReceived(DeliveryResponse response);
}
