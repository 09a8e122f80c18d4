/*
 * Turns the request's host, port, directory and filename into an http URL and sends the document
 * there with PUT, through the inherited HTTP handler.
 */
package oracle.xdo.delivery.webdav;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPDeliveryRequestHandler;

/**
 * Puts the document on a WebDAV server with an HTTP PUT.
 */
public class WebDAVDeliveryRequestHandler extends HTTPDeliveryRequestHandler
  implements WebDAVPropertyDefinitions
{
  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    String dir = request.getStringProperty(WEBDAV_REMOTE_DIRECTORY);
    // A missing directory becomes "/". Otherwise a leading "/" is ensured before the directory
    // name is encoded.
    dir = dir == null ? "/" : DeliveryUtil.encodeDirectoryName(dir.startsWith("/") ? dir : "/" + dir, "UTF-8");
    // 80 is passed as the fallback for PORT, and a "/" is added only when the directory lacks one.
    // So directory "docs" with file "r.pdf" on host "h" ends in ":80", then the encoded directory,
    // then "/", then the encoded name.
    String url = "http://" + request.getStringProperty(HOST) + ":" + request.getIntegerProperty(PORT, 80)
      + dir + (dir.endsWith("/") ? "" : "/")
      + DeliveryUtil.encode(request.getStringProperty(WEBDAV_REMOTE_FILENAME), "UTF-8");
    send(request, url, "PUT");
  }
}
