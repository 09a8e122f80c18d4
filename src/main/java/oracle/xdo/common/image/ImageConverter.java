/*
 * Turns GIF or BMP bytes into PNG bytes: each public method wraps its input in a decoder, and
 * toPNG passes the decoded int pixels and the decoder's size to the PNG encoder.
 */
package oracle.xdo.common.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oracle.xdo.common.log.Logger;

/**
 * Converts GIF and BMP images to PNG. On a decoding error the data is returned unchanged.
 */
public class ImageConverter
{
  public static byte[] gif2png(byte[] gif)
  {
    return toPNG(new GIFImageDecoder(new ByteArrayInputStream(gif)), gif);
  }

  public static byte[] bmp2png(byte[] bmp)
  {
    return toPNG(new BMPImageDecoder(new ByteArrayInputStream(bmp), bmp.length), bmp);
  }

  private static byte[] toPNG(ImageDecoder dec, byte[] data)
  {
    try
    {
      // decodeData decodes the header too, so the size is set before it is read below.
      int[] px = dec.decodeData();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new PNGImageEncoder(out).encode(px, dec.getWidth(), dec.getHeight());
      return out.toByteArray();
    }
    catch (IOException e)
    {
      Logger.log(e, 5);
      return data;
    }
  }
}
