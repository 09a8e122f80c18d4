package oracle.xdo.template.rtf.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes written as hex digits in RTF picture and object data; other characters
 * (line breaks, blanks) are skipped.
 */
public class HexInputStream extends InputStream
{
  protected InputStream mIn;

  public HexInputStream(InputStream in)
  {
    mIn = in;
  }

  private int digit() throws IOException
  {
    int c;
    while ((c = mIn.read()) >= 0)
    {
      // Any non-hex char, such as a line break or blank, is skipped between digits.
      int d = Character.digit((char) c, 16);
      if (d >= 0)
      {
        return d;
      }
    }
    return -1;
  }

  public int read() throws IOException
  {
    int h = digit();
    if (h < 0)
    {
      return -1;
    }
    int l = digit();
    // A final odd digit is dropped and ends the stream.
    return l < 0 ? -1 : (h << 4) | l;
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = 0;
    while (n < len)
    {
      int c = read();
      if (c < 0)
      {
        break;
      }
      b[off + n++] = (byte) c;
    }
    // -1 is returned only when nothing was read and len > 0; len 0 returns 0.
    return n == 0 && len > 0 ? -1 : n;
  }

  public void close() throws IOException
  {
    mIn.close();
  }
}
