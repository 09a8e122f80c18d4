package oracle.xdo.common.image;

import java.io.ByteArrayOutputStream;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.fo.datatype.ClipRect;

/**
 * Cuts a part out of an image given as R, G, B bytes (ImageReader.getRGBData()).
 */
public class ImageClipper
{
  private byte[] mRGB;
  private int mWidth;
  private int mHeight;

  public ImageClipper(byte[] rgb, int width, int height)
  {
    mRGB = rgb;
    mWidth = width;
    mHeight = height;
  }

  /**
   * The image less the clip's offsets from each edge, as PNG; null when nothing is left or
   * it can't be written.
   */
  public byte[] getClippedPNGImage(ClipRect clip)
  {
    // Negative offsets count as 0, so a clip never makes the image larger.
    int x0 = Math.max(0, clip.mLeft), y0 = Math.max(0, clip.mTop);
    // An image 100 pixels wide with left 10 and right 20 leaves w = 70.
    int w = mWidth - x0 - Math.max(0, clip.mRight), h = mHeight - y0 - Math.max(0, clip.mBottom);
    if (mRGB == null || w <= 0 || h <= 0)
      return null;
    int[] px = new int[w * h];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        // mRGB must hold 3 bytes per pixel, rows mWidth pixels long; the clip is read from that
        // layout.
        int i = ((y0 + y) * mWidth + x0 + x) * 3;
        px[y * w + x] = ((mRGB[i] & 0xff) << 16) | ((mRGB[i + 1] & 0xff) << 8) | (mRGB[i + 2] & 0xff);
      }
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new PNGImageEncoder(out).encode(px, w, h);
      return out.toByteArray();
    }
    catch (Exception e)
    {
      // Any failure while encoding gives null instead of an exception.
      Logger.log(e, 5);
      return null;
    }
  }
}
