/*
 * Reads the PNG into memory once, walks its chunks for size, resolution and transparent color, and
 * hands the bytes to ImageIO only when pixels are asked for; each step runs at most once.
 */
package oracle.xdo.common.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * PNG decoder: the header chunks (IHDR, pHYs, tRNS) give size, resolution and transparent
 * color; the pixels are decoded by ImageIO.
 */
public class PNGImageDecoder extends ImageDecoder
{
  private InputStream _is;
  private byte[] _data;
  private Object _px;

  public PNGImageDecoder(InputStream is)
  {
    _is = is;
  }

  protected Object decode(int dectype, boolean decodeHeader, boolean decodeData)
    throws IOException
  {
    if (_data == null)
    {
      _data = readAll(_is);
      if (ImageReader.checkFormat(_data) != ImageReader.FORMAT_PNG)
        throw new IOException("Invalid PNG signature");
    }
    if (decodeHeader && !_headerDecoded)
    {
      int colorType = 0;
      byte[] plte = null;
      // Chunks start after the 8-byte signature; each is a 4-byte length, a 4-byte type, the data
      // and a 4-byte CRC, which the step at the end skips.
      for (int pos = 8; pos + 8 <= _data.length; )
      {
        int len = readInt(pos);
        String type = new String(_data, pos + 4, 4, "ISO-8859-1");
        int d = pos + 8;
        // readInt is signed, so a length of 2^31 or more turns negative; that, or a chunk past the
        // end, stops the walk.
        if (len < 0 || d + len > _data.length || "IEND".equals(type))
          break;
        if ("IHDR".equals(type))
        {
          _width = readInt(d);
          _height = readInt(d + 4);
          colorType = _data[d + 9];
        }
        else if ("PLTE".equals(type))
        {
          plte = new byte[len];
          System.arraycopy(_data, d, plte, 0, len);
        }
        else if ("pHYs".equals(type) && _data[d + 8] == 1)
        {
          // pixels per meter to pixels per inch
          _xResolution = (int)Math.round(readInt(d) * 0.0254);
          // Example: 3780 pixels per meter times 0.0254 is 96.012, which rounds to 96.
          _yResolution = (int)Math.round(readInt(d + 4) * 0.0254);
        }
        else if ("tRNS".equals(type))
        {
          // colorType stays 0 until IHDR is seen; gray and RGB samples are 16-bit, and only their
          // low bytes are used.
          if (colorType == 0)
          {
            int g = _data[d + 1] & 0xff;
            _transColors = new int[] { (g << 16) | (g << 8) | g };
          }
          else if (colorType == 2)
            _transColors = new int[] { rgb(_data[d + 1], _data[d + 3], _data[d + 5]) };
          else if (colorType == 3 && plte != null)
          {
            // the first fully transparent palette entry
            for (int i = 0; i < len && i * 3 + 2 < plte.length; i++)
              if (_data[d + i] == 0)
              {
                _transColors = new int[] { rgb(plte[i * 3], plte[i * 3 + 1], plte[i * 3 + 2]) };
                break;
              }
          }
        }
        pos = d + len + 4;
      }
      _headerDecoded = true;
    }
    if (decodeData && !_dataDecoded)
    {
      // With a transparent color, colors are not blended over white, so that color can still be
      // matched.
      _px = decodeWithImageIO(_data, dectype, _transColors == null);
      _dataDecoded = true;
    }
    return _px;
  }

  private int readInt(int pos)
  {
    return ((_data[pos] & 0xff) << 24) | ((_data[pos + 1] & 0xff) << 16)
      | ((_data[pos + 2] & 0xff) << 8) | (_data[pos + 3] & 0xff);
  }
}
