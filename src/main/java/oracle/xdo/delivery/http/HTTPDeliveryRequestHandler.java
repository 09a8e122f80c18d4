/*
 * Sends a request's document as the body of an HTTP POST or PUT through HTTPClient, with optional
 * Basic or Digest credentials. Each client is kept in a table while its request is being sent, so
 * cancelRequest, called from another thread, can close that connection. The status is 15 while
 * sending, then 0 for a 2xx answer, 11 for any other answer, or 19 when the client throws.
 */
package oracle.xdo.delivery.http;

import java.io.InputStream;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestCanceller;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Sends the document to the URI of the request with HTTPClient. A 2xx answer is success
 * (status 0), any other answer a failure (status 11). Cancelling a request closes its
 * connection, which ends a transfer in progress.
 */
public class HTTPDeliveryRequestHandler
  implements DeliveryRequestHandler, DeliveryRequestCanceller, HTTPPropertyDefinitions
{
  // Clients of the requests being sent.
  private final Hashtable mClients = new Hashtable();

  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    // HTTP_METHOD is POST unless set otherwise, since HTTPDeliveryRequest adds that default.
    send(request, request.getStringProperty(URI), request.getStringProperty(HTTP_METHOD));
  }

  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
  }

  /**
   * Closing the client ends the transfer in progress.
   */
  public void cancelRequest(DeliveryRequest request)
  {
    HTTPClient client = (HTTPClient) mClients.get(request);
    // No client means the request is not being sent, so there is nothing to cancel.
    if (client != null)
      client.closeRequest();
  }

  protected void send(DeliveryRequest request, String url, String method) throws DeliveryException
  {
    request.setStatus(15);
    DeliveryUtil.log(this, "submitRequest(): " + method + " " + url, 1, request.getProperties());
    HTTPRequest req = new HTTPRequest(url, method);
    req.setBody((InputStream) request.getProperty("CONTENT:InputStream"));
    // Comes after setBody, so CONTENT_LENGTH overrides the length that setBody took from the
    // stream's available().
    req.setContentLength(request.getIntegerProperty("CONTENT_LENGTH:Integer"));
    req.setContentType(request.getStringProperty(CONTENT_TYPE));
    req.setIsChunked(request.getBooleanProperty(HTTP_CHUNKED));
    // Buffered unless HTTP_BUFFERED is false.
    req.setIsBuffered(request.getBooleanProperty(HTTP_BUFFERED, true));
    // Credentials are sent only when USERNAME is set. AUTHTYPE "digest", in any case, picks
    // Digest; any other value picks Basic.
    if (request.getProperty(USERNAME) != null)
    {
      if ("digest".equalsIgnoreCase(request.getStringProperty(AUTHTYPE)))
        req.setDigestAuthentication(request.getStringProperty(USERNAME), request.getStringProperty(PASSWORD));
      else
        req.setBasicAuthentication(request.getStringProperty(USERNAME), request.getStringProperty(PASSWORD));
    }
    HTTPClient client = new HTTPClient(request.getProperties());
    // Registered before sending so cancelRequest can find the client during the transfer;
    // Hashtable is synchronized.
    mClients.put(request, client);
    try
    {
      HTTPResponse res = client.submitRequest(req);
      String msg = res.getStatusCode() + " " + res.getStatusMessage();
      // Integer division picks the class: 204 / 100 = 2 gives 0, while 302 / 100 = 3 or 404 / 100
      // = 4 gives 11.
      request.setStatus(res.getStatusCode() / 100 == 2 ? 0 : 11);
      request.setStatusMessage(msg);
      DeliveryUtil.log(this, "submitRequest(): server answered " + msg, 1, request.getProperties());
    }
    catch (DeliveryException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw e;
    }
    finally
    {
      // Removed and closed on every path, so the table holds only requests still being sent.
      mClients.remove(request);
      client.closeRequest();
    }
  }
}
