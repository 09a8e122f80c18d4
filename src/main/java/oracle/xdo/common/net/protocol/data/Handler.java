package oracle.xdo.common.net.protocol.data;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of data: URLs, found by the JDK through java.protocol.handler.pkgs
 * (see XDOStreamHandlerFactory) or given by URLFactory.
 */
public class Handler extends URLStreamHandler
{
  protected URLConnection openConnection(URL u)
  {
    // Each call gives a new connection, which parses the URL when it connects.
    return new DataURLConnection(u);
  }
}
