/*
 * Supplies a MemStreamHandler only for the rtf2xsl protocol in any letter case; returning null for
 * other protocols leaves them to the default handlers.
 */
package oracle.xdo.template.rtf.net;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class MemStreamHandlerFactory implements URLStreamHandlerFactory{
  public URLStreamHandler createURLStreamHandler(String protocol) {
   return protocol.equalsIgnoreCase(MemURLConnection.PROTOCOL)?(new MemStreamHandler()):null;
  }
}
