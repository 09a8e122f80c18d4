package oracle.xdo.common.security.https;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The response stream of an HTTP(S) connection (see HttpsURLConnection): reads the socket's
 * input stream as it is.
 */
public class HttpsInputStream extends FilterInputStream
{
  /**
   * Nothing is overridden: reads and close() go straight to the wrapped stream.
   */
  public HttpsInputStream(InputStream in)
  {
    super(in);
  }
}
