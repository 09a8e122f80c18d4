/*
 * Routes URLs whose protocol matches MemURLConnection.PROTOCOL, in any letter case, to a new
 * MemURLConnection, and returns null for every other protocol.
 */
package oracle.xdo.template.rtf.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class MemStreamHandler extends URLStreamHandler {
  protected URLConnection openConnection(URL u) throws IOException {
    return u.getProtocol().equalsIgnoreCase(MemURLConnection.PROTOCOL)?new MemURLConnection(u):null;
  }
}
