/*
 * Image XObject built from one sample source: a setter records the color space and appends the
 * data, and output adds the image dictionary entries before the stream writes itself. JPEG data is
 * marked for DCTDecode and excluded from further compression, and all data is declared as 8 bits
 * per component.
 */
package oracle.xdo.generator.pdf;

import java.awt.color.ColorSpace;

/** An image XObject: DCT (JPEG) data as is, other images as Flate-compressed samples. */
public class PDFImage extends PDFStream
{
  private String mName;
  private int    mWidth, mHeight;
  private int    mFormat;
  private String mColorSpace = "/DeviceRGB";
  private boolean mDCT;
  private int[]  mTransparent;

  public PDFImage(int objNo, int genNo, String name, int width, int height, int format)
  {
    super(objNo, genNo, 0);
    mName = name;
    mWidth = width;
    mHeight = height;
    mFormat = format;
  }

  public void setTransparentColors(int[] colors) { mTransparent = colors; }

  public void setDCTData(byte[] data, int components)
  {
    mDCT = true;
    // Component counts map 1 to gray, 4 to CMYK and anything else to RGB.
    mColorSpace = components == 1 ? "/DeviceGray" : components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
    append(data, 0, data.length);
  }

  public void setGrayData(byte[] data)
  {
    mColorSpace = "/DeviceGray";
    append(data, 0, data.length);
  }

  public void setRGBData(byte[] data)
  {
    mColorSpace = "/DeviceRGB";
    append(data, 0, data.length);
  }

  /** RGB samples converted into the destination color space. */
  public void setRGBData(byte[] data, ColorSpace cs)
  {
    int n = cs.getNumComponents();
    mColorSpace = n == 1 ? "/DeviceGray" : n == 4 ? "/DeviceCMYK" : "/DeviceRGB";
    float[] rgb = new float[3];
    // Each three input bytes per pixel become n output bytes; for example, 300 RGB bytes in a CMYK
    // space give 400 bytes, and a trailing partial pixel is dropped.
    byte[] out = new byte[data.length / 3 * n];
    for(int i = 0, o = 0; i + 2 < data.length; i += 3)
    {
      for(int k = 0; k < 3; k++) rgb[k] = (data[i + k] & 255) / 255f;
      float[] c = cs.fromRGB(rgb);
      for(int k = 0; k < n; k++) out[o++] = (byte)Math.round(c[k] * 255f);
    }
    append(out, 0, out.length);
  }

  public String getName() { return mName; }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    StringBuffer sb = new StringBuffer("/Type/XObject/Subtype/Image/Width " + mWidth + "/Height " + mHeight
                                       + "/ColorSpace" + mColorSpace + "/BitsPerComponent 8");
    if(mTransparent != null && mTransparent.length > 0)
    {
      sb.append("/Mask[");
      // Each transparent value becomes a min-max pair with both ends equal, so only that exact
      // sample value is masked.
      for(int i = 0; i < mTransparent.length; i++) sb.append(mTransparent[i] + " " + mTransparent[i] + " ");
      sb.append("]");
    }
    if(mDCT)
    {
      // JPEG data is already compressed
      doCompress(false);
      sb.append("/Filter/DCTDecode");
    }
    setAdditionalEntries(sb.toString());
    return super.output(out);
  }
}
