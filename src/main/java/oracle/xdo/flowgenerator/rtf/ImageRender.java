/*
 * Writes an image into the RTF output as a picture group. It loads the image from its URI or its
 * bytes, keeps JPEG and PNG bytes as they are, and converts any other format to PNG through
 * ImageIO. It then writes the pixel size, the display size and the bytes in hex.
 */
package oracle.xdo.flowgenerator.rtf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.chunks.Image;

/**
 * Writes an image as an RTF picture ({\pict ...} with the bytes in hex): JPEG and PNG as they
 * are, other formats turned into PNG first.
 */
public class ImageRender extends Render
{
  public ImageRender(TmpOutputStream out, RTFGenProps props)
  {
    mOut = out;
  }

  public void render(Image image)
  {
    ImageReader reader = new ImageReader();
    // The URI is used when set; otherwise the inline data is used.
    boolean loaded = image.getURI() != null ? reader.load(image.getURI()) : reader.load(image.getData());
    if (!loaded)
    {
      Logger.log("Failed to load image " + image.getURI(), 5);
      return;
    }
    byte[] data = reader.getBytes();
    String blip;
    if (reader.getFormat() == ImageReader.FORMAT_JPEG)
      blip = "\\jpegblip";
    else if (reader.getFormat() == ImageReader.FORMAT_PNG)
      blip = "\\pngblip";
    else
    {
      try
      {
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An unreadable format gives a null image, and the exception from writing it is caught
        // below, so the picture is skipped.
        ImageIO.write(bi, "png", png);
        data = png.toByteArray();
        blip = "\\pngblip";
      }
      catch (Exception e)
      {
        Logger.log("Unsupported image format " + image.getURI(), 5);
        return;
      }
    }
    int w = reader.getWidth();
    int h = reader.getHeight();
    // the pixel size at 96 dpi in twips unless the destination size is given
    float dw = image.getDestinationWidth() > 0 ? image.getDestinationWidth() : w * 0.75f;
    float dh = image.getDestinationHeight() > 0 ? image.getDestinationHeight() : h * 0.75f;
    print("{\\pict" + blip + "\\picw" + w + "\\pich" + h + "\\picwgoal" + twips(dw)
          + "\\pichgoal" + twips(dh) + "\r\n");
    // Two hex digits per byte plus a CRLF every 64 bytes, about length/32 characters: 1000 bytes
    // reserve 2000 + 31.
    StringBuffer sb = new StringBuffer(data.length * 2 + data.length / 32);
    for (int i = 0; i < data.length; i++)
    {
      // Masking with 0xF removes the sign extension of the byte, so a byte of -1 becomes "ff".
      sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
      if (i % 64 == 63)
        sb.append("\r\n");
    }
    print(sb.toString());
    print("}");
  }
}
