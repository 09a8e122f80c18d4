package oracle.xdo.common.security.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * HTTPS URL handler
 *
 */
public class HttpsURLStreamHandler extends URLStreamHandler
{
  /**
   * @see java.net.URLStreamHandler#openConnection
   */
  protected URLConnection openConnection(URL pUrl) throws IOException
  {
    String url = null;
    String proxyHost = null;
    int proxyPort = -1;
    // A file part that starts with "https" is read as a full target URL, with this URL's host and
    // port used as the proxy; otherwise the whole URL is fetched with no proxy.
    if (pUrl.getFile().startsWith("https")) {
      url = pUrl.getFile();
      proxyHost = pUrl.getHost();
      proxyPort = pUrl.getPort();
    } else {
      url = pUrl.toString();
    }
    // init is static and runs once, so the proxy of this URL is set on its own connection only.
    HttpsURL.init(null, -1);
    HttpsURL httpsURL = new HttpsURL(url);
    HttpsURLConnection con = httpsURL.openConnection();
    if (proxyHost != null)
      con.setProxy(proxyHost, proxyPort);
    con.setRequestMethod("GET");
    // Overrides the 60000 ms default with a 3000 ms read timeout.
    con.setSOTimeout(3000);
    return con;
  }
}
