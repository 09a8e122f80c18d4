package oracle.xdo.common.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Base of the image decoders. A decoder reads the header (size, resolution, transparent color)
 * and then the pixels, either as ints 0x00RRGGBB or as R, G, B bytes.
 */
public abstract class ImageDecoder
{
  public static final int DECODE_INT = 0;
  public static final int DECODE_BYTE = 1;

  /** Mask of the n low bits, indexed by n. */
  protected static final int[] BIT_AND =
    { 0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f, 0xff };

  protected int _width;
  protected int _height;
  /**
   * -1 means no resolution, the same as ImageReader.RESOLUTION_NOT_DEFINED.
   */
  protected int _xResolution = -1;
  protected int _yResolution = -1;
  protected int[] _transColors;
  protected boolean _headerDecoded;
  protected boolean _dataDecoded;

  /**
   * Decodes the header and/or the pixels; returns the pixel object of dectype when the data
   * is decoded.
   */
  protected abstract Object decode(int dectype, boolean decodeHeader, boolean decodeData)
    throws IOException;

  public void decodeHeader() throws IOException
  {
    decode(DECODE_INT, true, false);
  }

  public int[] decodeData() throws IOException
  {
    // The header is decoded as well, so the size getters are set afterwards.
    return (int[])decode(DECODE_INT, true, true);
  }

  public byte[] decodeAsByteArray() throws IOException
  {
    return (byte[])decode(DECODE_BYTE, true, true);
  }

  public int getWidth() { return _width; }
  public int getHeight() { return _height; }
  public int getXResolution() { return _xResolution; }
  public int getYResolution() { return _yResolution; }
  public int[] getTransparentColors() { return _transColors; }

  /**
   * A Java byte is signed, so the mask gives 0..255.
   */
  protected static int btoi(byte b) { return b & 0xff; }

  protected static int rgb(byte r, byte g, byte b)
  {
    return (btoi(r) << 16) | (btoi(g) << 8) | btoi(b);
  }

  protected static Object getPixelObject(int dectype, int width, int height)
  {
    // The byte form takes 3 bytes per pixel, the int form one int per pixel.
    return dectype == DECODE_BYTE ? (Object)new byte[width * height * 3]
                                  : (Object)new int[width * height];
  }

  protected static void setPixel(Object px, int i, int c)
  {
    if (px instanceof int[])
      ((int[])px)[i] = c;
    else
    {
      byte[] b = (byte[])px;
      // The cast keeps the low 8 bits of each channel.
      b[i * 3] = (byte)(c >> 16);
      b[i * 3 + 1] = (byte)(c >> 8);
      b[i * 3 + 2] = (byte)c;
    }
  }

  protected static int getPixel(Object px, int i)
  {
    if (px instanceof int[])
      return ((int[])px)[i];
    byte[] b = (byte[])px;
    return ((b[i * 3] & 0xff) << 16) | ((b[i * 3 + 1] & 0xff) << 8) | (b[i * 3 + 2] & 0xff);
  }

  /** Sets a pixel from a color that may carry bits above the 24 RGB bits. */
  protected static void setPixelWithMask(Object px, int i, int c)
  {
    setPixel(px, i, c & 0x00ffffff);
  }

  protected static int toLEndianInt(int v) { return Integer.reverseBytes(v); }

  protected static short toLEndianShort(short v) { return Short.reverseBytes(v); }

  protected static byte[] readAll(InputStream is) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // The loop ends when read returns -1 at the end of the stream.
    for (int n; (n = is.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  /**
   * Decodes an image with the JDK's ImageIO readers. With blend, pixels with alpha are laid
   * over white; else their color is kept (for images with a transparent color).
   */
  protected static Object decodeWithImageIO(byte[] data, int dectype, boolean blend)
    throws IOException
  {
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
    // ImageIO.read gives null when no reader knows the format.
    if (img == null)
      throw new IOException("Unsupported image data");
    int w = img.getWidth(), h = img.getHeight();
    int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
    Object px = getPixelObject(dectype, w, h);
    for (int i = 0; i < argb.length; i++)
    {
      // The unsigned shift keeps alpha in 0..255.
      int c = argb[i], a = c >>> 24;
      if (blend && a < 255)
      {
        // Blends over white: alpha 0 gives 255, and red 0 at alpha 128 gives 127.
        int r = ((c >> 16) & 0xff) * a / 255 + 255 - a;
        int g = ((c >> 8) & 0xff) * a / 255 + 255 - a;
        int b = (c & 0xff) * a / 255 + 255 - a;
        c = (r << 16) | (g << 8) | b;
      }
      // The mask drops the alpha byte that ImageIO's ARGB ints carry.
      setPixelWithMask(px, i, c);
    }
    return px;
  }
}
