/*
 * Sends an IPP request to a printer over HTTP in two steps that share the HTTPClient kept in
 * client. openRequest encodes the request with IPPMessageHandler, opens a chunked, unbuffered POST
 * and writes the encoded bytes, then returns the stream so the caller can append document data.
 * submitRequest then reads the HTTP response, closes the connection and parses the body into an
 * IPPMessage. openRequest must run first, because submitRequest and closeRequest use the client it
 * creates. Any failure in either step is rethrown as DeliveryException.
 */
package oracle.xdo.delivery.ipp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;

public class IPPClient {

  private HTTPClient client;
  /**
   * When true, openRequest asks DeliveryUtil for a proxy for the printer URL; it defaults to
   * false.
   */
  private boolean useSystemProxy = false;
  
  public void setUseSystemProxy(boolean value) {
      useSystemProxy = value;  
  }
  
  public boolean getUseSystemProxy() {
      return useSystemProxy;
  }
  
  /**
   * Opens the connection and returns the OutputStream.
   * The IPP request is written to the OutputStream in this method.
   */
  public OutputStream openRequest(String pPrinterUrl, IPPRequest pReq) throws DeliveryException {
      try {
        // The whole IPP header is encoded in memory first, so it goes out in a single write as
        // soon as the connection opens.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        IPPMessageHandler.writeMessage(pReq, bout);
        HTTPRequest req = new HTTPRequest(pPrinterUrl, "POST");
        req.setContentType("application/ipp");
        req.addRequestProperty("Connection", "Keep-Alive");
        
        String proxy = null;
        Hashtable props = null;
        
        if (useSystemProxy) {
          proxy = DeliveryUtil.getSystemProxySettings(pPrinterUrl);
        }
        
        // A null or empty proxy means a direct connection, and full URLs are then turned off; with
        // a proxy, that setting is left as HTTPRequest has it.
        if (proxy != null && proxy.length() > 0) {
            req.setProxy(proxy);
        } else {
            req.setUseFullURL(false);
        }
          
        // Chunked encoding lets the body go out without a known length, since the caller may still
        // stream document bytes after the header.
        req.setIsChunked(true);
        req.setIsBuffered(false);
        client = new HTTPClient();
        OutputStream out = client.openRequest(req);
        out.write(bout.toByteArray());
        // The stream stays open; the caller writes the document to it and then calls
        // submitRequest.
        return out;
      } catch( Exception e ) {
          throw new DeliveryException(e);
      }
  }
  
  /**
   * Sends the request, parses the IPP response and logs it.
   */
  public IPPMessage submitRequest() throws DeliveryException {
      IPPMessage ires = null;
      try {
        HTTPResponse res = client.submitRequest();
        // The connection is closed before parsing, because the response body is already held as
        // bytes in res.
        client.closeRequest();
        // parse the IPP response from the HTTP body
        ires = IPPMessageHandler.generateIPPMessage(new ByteArrayInputStream(res.getBody()));
        // The parsed response is dumped to the log at level 1 before it is returned.
        Logger.log("IPP response dump: " + ires.dumpMessage(), 1);
        return ires;
      } catch( Exception e ) {
          throw new DeliveryException(e);
      }
  }

  /**
   * Closes the connection opened by openRequest without reading a response.
   */
  public void closeRequest() {
      client.closeRequest();
  }
}
