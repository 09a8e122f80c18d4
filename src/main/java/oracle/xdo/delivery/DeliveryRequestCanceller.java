/*
 * Lets a channel's handler stop a request while it is being sent.
 */
package oracle.xdo.delivery;

public interface DeliveryRequestCanceller
{
  public void cancelRequest (DeliveryRequest request) throws DeliveryException;
}
