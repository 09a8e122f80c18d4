/*
 * Lets a delivery handler report which output content types it accepts for a given request.
 */
package oracle.xdo.delivery.filter;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;

public interface AutoFilterEnabledHandler
{
  public String[] getSupportedOutputFormats(DeliveryRequest request) throws DeliveryException;
}
