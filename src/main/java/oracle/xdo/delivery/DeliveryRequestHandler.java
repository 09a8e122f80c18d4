package oracle.xdo.delivery;

/**
 * Sends a request through one delivery channel. The document to send is in the request
 * property "CONTENT:InputStream"; the handler sets the request status.
 */
public interface DeliveryRequestHandler
{
  public void submitRequest(DeliveryRequest request) throws DeliveryException;

  /**
   * Handlers that finish within submitRequest leave this empty; the AS2 handler polls its mailbox
   * here.
   */
  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException;
}
