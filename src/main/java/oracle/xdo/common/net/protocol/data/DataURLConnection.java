/*
 * connect parses the URL once and keeps the result in mDP. getInputStream then gives a new stream
 * over the same decoded bytes on each call, and getContentType gives null when the URL does not
 * parse.
 */
package oracle.xdo.common.net.protocol.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;

/**
 * A connection to a data: URL (RFC 2397), "data:[mediatype][;base64],data".
 */
public class DataURLConnection extends URLConnection
{
  /** The parts of a data: URL. */
  public static class DataProtocol
  {
    public String mMimeType;
    public boolean mBase64;
    public byte[] mData;
  }

  private DataProtocol mDP;

  public DataURLConnection(URL url)
  {
    super(url);
  }

  public void connect() throws IOException
  {
    // A failed parse leaves mDP null, so every later call parses again and fails again.
    if (mDP == null && (mDP = parseURLDataParameters(this, url.toString())) == null)
      throw new IOException("Not a data URL: " + url);
    connected = true;
  }

  public InputStream getInputStream() throws IOException
  {
    connect();
    return new ByteArrayInputStream(mDP.mData);
  }

  public String getContentType()
  {
    try
    {
      connect();
    }
    catch (IOException e)
    {
      return null;
    }
    return mDP.mMimeType;
  }

  /** The parts of uri, or null if it is not a well-formed data: URL. */
  public static DataProtocol parseURLDataParameters(Object src, String uri)
  {
    if (uri == null || !uri.regionMatches(true, 0, "data:", 0, 5))
      return null;
    int comma = uri.indexOf(',');
    if (comma < 0)
    {
      Logger.log(src, "Malformed data URL (no comma).", 5);
      return null;
    }
    DataProtocol dp = new DataProtocol();
    String head = uri.substring(5, comma);
    // For "data:text/html;charset=utf-8,a%20b" there is no base64 marker. The type is "text/html"
    // with the charset parameter dropped, and the data decodes to the bytes of "a b".
    if (head.toLowerCase().endsWith(";base64"))
    {
      dp.mBase64 = true;
      head = head.substring(0, head.length() - 7);
    }
    int semi = head.indexOf(';');
    String type = (semi < 0 ? head : head.substring(0, semi)).trim();
    // An empty type, as in "data:,x", becomes text/plain.
    dp.mMimeType = type.length() == 0 ? "text/plain" : type;
    String data = uri.substring(comma + 1);
    try
    {
      // A bad hex escape throws NumberFormatException, which is an IllegalArgumentException, so it
      // is caught below.
      dp.mData = dp.mBase64 ? Base64Util.decode(data) : percentDecode(data);
    }
    catch (IllegalArgumentException e)
    {
      Logger.log(src, "Malformed data URL: " + e.getMessage(), 5);
      return null;
    }
    return dp;
  }

  private static byte[] percentDecode(String s)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int start = 0;
    // The extra pass at i == length writes the text after the last escape. A '%' with fewer than
    // two characters after it stays literal.
    for (int i = 0; i <= s.length(); i++)
      if (i == s.length() || (s.charAt(i) == '%' && i + 2 < s.length()))
      {
        byte[] b = s.substring(start, i).getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        if (i < s.length())
        {
          out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
          i += 2;
        }
        start = i + 1;
      }
    return out.toByteArray();
  }
}
