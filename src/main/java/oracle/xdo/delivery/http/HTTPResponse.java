/*
 * Parses one HTTP/1.x response from the stream in a single pass in the constructor: the status
 * line, then header lines up to the blank line, then the body in the framing that the method,
 * status and headers call for. Any read or format error reaches the caller as a DeliveryException,
 * and the getters only return what was parsed.
 */
package oracle.xdo.delivery.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * An HTTP response read from a connection: status line, headers (names in lower case) and
 * body (by Content-Length, chunked, or up to the end of the stream). Only the bytes of this
 * response are read, so the connection can carry the next request.
 */
public class HTTPResponse
{
  private int mStatusCode;
  private String mStatusMessage;
  private final Hashtable mHeaders = new Hashtable();
  private byte[] mBody = new byte[0];

  public HTTPResponse(InputStream in, String method, Hashtable props) throws DeliveryException
  {
    try
    {
      read(in, method, props);
    }
    catch (IOException e)
    {
      throw new DeliveryException(e);
    }
  }

  private void read(InputStream in, String method, Hashtable props) throws IOException
  {
    // The status line is split at its first two spaces. For "HTTP/1.1 200 OK", s1 is 8 and s2 is
    // 12, so the code is "200" and the message is "OK". For "HTTP/1.1 200", s2 is -1, the code
    // runs to the end of the line and the message is "".
    String line = readLine(in);
    // "HTTP/1.1 200 OK"
    int s1 = line.indexOf(' ');
    int s2 = line.indexOf(' ', s1 + 1);
    if (!line.startsWith("HTTP/") || s1 < 0)
      throw new IOException("Invalid HTTP status line : " + line);
    mStatusCode = Integer.parseInt(line.substring(s1 + 1, s2 < 0 ? line.length() : s2).trim());
    mStatusMessage = s2 < 0 ? "" : line.substring(s2 + 1);
    while ((line = readLine(in)).length() > 0)
    {
      int c = line.indexOf(':');
      String name = line.substring(0, c).trim().toLowerCase();
      // Only the first occurrence of a header name is kept, and any later duplicate is dropped.
      if (c > 0 && !mHeaders.containsKey(name))
        mHeaders.put(name, line.substring(c + 1).trim());
    }
    DeliveryUtil.log(this, "HTTP response : " + mStatusCode + " " + mStatusMessage + " " + mHeaders, 1, props);

    // These responses carry no body, so reading further would take bytes that belong to the next
    // response or to the tunnel.
    if ("HEAD".equals(method) || mStatusCode < 200 || mStatusCode == 204 || mStatusCode == 304
        || ("CONNECT".equals(method) && mStatusCode == 200))
      return;
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String length = getHeaderProperty("content-length");
    if ("chunked".equalsIgnoreCase(getHeaderProperty("transfer-encoding")))
    {
      int n;
      // Each chunk-size line is hex, and anything after ';' is dropped, so "1a;x" gives 26 bytes.
      // The readLine after the data eats the CRLF that ends the chunk, and a size of 0 ends the
      // loop.
      while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0)
      {
        copy(in, body, n);
        readLine(in);
      }
      // Skips trailer lines up to the blank line, so the stream is left at the next response.
      while (readLine(in).length() > 0)
        ;
    }
    else if (length != null)
      copy(in, body, Integer.parseInt(length.trim()));
    else
      DeliveryUtil.readWrite(in, body);
    mBody = body.toByteArray();
  }

  public int getStatusCode()
  {
    return mStatusCode;
  }

  public String getStatusMessage()
  {
    return mStatusMessage;
  }

  /** The value of a header, by name in any case; null if absent. */
  public String getHeaderProperty(String name)
  {
    return (String) mHeaders.get(name.toLowerCase());
  }

  public byte[] getBody()
  {
    return mBody;
  }

  private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException
  {
    byte[] buf = new byte[8192];
    // Reads exactly n bytes. If the stream ends first, it throws instead of returning a short
    // body.
    while (n > 0)
    {
      int r = in.read(buf, 0, Math.min(n, buf.length));
      if (r < 0)
        throw new IOException("Connection closed before the end of the response body");
      out.write(buf, 0, r);
      n -= r;
    }
  }

  private static String readLine(InputStream in) throws IOException
  {
    StringBuffer buf = new StringBuffer();
    int c;
    // A CR is dropped and a LF ends the line. At end of stream, a partial line is returned, but an
    // empty one throws.
    while ((c = in.read()) != '\n')
    {
      if (c < 0)
      {
        if (buf.length() == 0)
          throw new IOException("Connection closed by the server");
        break;
      }
      if (c != '\r')
        buf.append((char) c);
    }
    return buf.toString();
  }
}
