package oracle.xdo.common.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 (RFC 2045 alphabet) over java.util.Base64.
 */
public class Base64Util
{
  /** One line, no breaks. */
  public static String encode(byte[] data)
  {
    return encode(data, false, false);
  }

  /** With lineBreaks, MIME lines of 76 characters; with urlSafe, the URL-safe alphabet. */
  public static String encode(byte[] data, boolean lineBreaks, boolean urlSafe)
  {
    // lineBreaks wins over urlSafe, and the MIME encoder always uses the standard alphabet.
    Base64.Encoder e = lineBreaks ? Base64.getMimeEncoder() : urlSafe ? Base64.getUrlEncoder() : Base64.getEncoder();
    return e.encodeToString(data);
  }

  /** Encodes the rest of the stream in MIME lines; out is not closed. */
  public static void encode(InputStream in, OutputStream out) throws IOException
  {
    // FilterOut keeps enc.close() from closing the caller's stream.
    OutputStream enc = Base64.getMimeEncoder().wrap(new FilterOut(out));
    byte[] b = new byte[3 * 1024];
    for (int n; (n = in.read(b)) > 0; )
      enc.write(b, 0, n);
    // Closing writes the last partial group and its padding.
    enc.close();
  }

  /** Decodes, skipping line breaks and other characters outside the alphabet. */
  public static byte[] decode(String s)
  {
    // The MIME decoder skips characters outside the standard alphabet, so the URL-safe '-' and '_'
    // are dropped rather than decoded.
    return Base64.getMimeDecoder().decode(s);
  }

  /** Keeps the caller's stream open when the encoder is closed. */
  private static class FilterOut extends java.io.FilterOutputStream
  {
    FilterOut(OutputStream out)
    {
      super(out);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
      // The array is passed straight through, instead of FilterOutputStream's byte-by-byte write.
      out.write(b, off, len);
    }

    public void close() throws IOException
    {
      // Only flushes, so the wrapped stream stays open.
      flush();
    }
  }
}
