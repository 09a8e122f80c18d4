/*
 * Maps PDF color spaces to AWT ColorSpace objects and offers small color and array helpers.
 * convertColorSpace recurses for spaces built on another one: a Pattern's underlying space, an
 * ICCBased fallback, and the alternate space of Separation or DeviceN.
 */
package oracle.xdo.pdf2x.common;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.common.color.CMYKColorSpace;
import oracle.xdo.pdf2x.common.color.PatternColorSpace;
import oracle.xdo.pdf2x.common.color.SeparationColorSpace;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Helpers shared by the converters: PDF colour spaces as AWT colour spaces, and array casts.
 */
public class PDF2XUtils
{
  /**
   * The AWT colour space for a PDF colour space name or array, or null when it is not supported
   * (such as /Indexed, which callers handle themselves).
   */
  public static ColorSpace convertColorSpace(PDFObject cs) throws IOException
  {
    // An array such as [/ICCBased stream] is identified by its first element, and a bare name by
    // itself.
    String name = cs.isArray() ? ((PDFArray)cs).elemetAt(0, true).toString() : cs.toString();
    if (name.equals("/DeviceGray") || name.equals("/G") || name.equals("/CalGray"))
      return ColorSpace.getInstance(ColorSpace.CS_GRAY);
    if (name.equals("/DeviceRGB") || name.equals("/RGB") || name.equals("/CalRGB")
        || name.equals("/Lab"))
      return ColorSpace.getInstance(ColorSpace.CS_sRGB);
    if (name.equals("/DeviceCMYK") || name.equals("/CMYK"))
      return new CMYKColorSpace();
    if (name.equals("/Pattern"))
    {
      // [/Pattern /DeviceRGB] wraps the converted underlying space, while a bare /Pattern has
      // none.
      if (cs.isArray() && ((PDFArray)cs).size() > 1)
        return new PatternColorSpace(convertColorSpace(((PDFArray)cs).elemetAt(1, true)));
      return new PatternColorSpace();
    }
    if (name.equals("/ICCBased"))
    {
      PDFStream s = (PDFStream)((PDFArray)cs).elemetAt(1, true);
      try
      {
        return new ICC_ColorSpace(ICC_Profile.getInstance(s.getDecodedData()));
      }
      catch (RuntimeException e)
      {
        // ICC_Profile.getInstance throws IllegalArgumentException for data it cannot read. The
        // /Alternate space is then used; failing that, the /N component count picks gray for 1,
        // CMYK for 4 and sRGB for anything else, such as 3.
        PDFObject alt = s.get("/Alternate", true);
        if (alt != null) return convertColorSpace(alt);
        int n = ((PDFNumber)s.get("/N", true)).getIntValue();
        return n == 1 ? ColorSpace.getInstance(ColorSpace.CS_GRAY)
             : n == 4 ? new CMYKColorSpace() : ColorSpace.getInstance(ColorSpace.CS_sRGB);
      }
    }
    if (name.equals("/Separation") || name.equals("/DeviceN"))
    {
      PDFArray a = (PDFArray)cs;
      // Element 2 is the alternate space and element 3 the tint transform; an unsupported
      // alternate makes the whole space unsupported.
      ColorSpace alt = convertColorSpace(a.elemetAt(2, true));
      return alt == null ? null : new SeparationColorSpace(alt, a.elemetAt(3, true));
    }
    Logger.log("Unsupported colorspace: " + name, 5);
    return null;
  }

  /** Luminance of the colour, 0 (black) to 1 (white). */
  public static float rgbToGray(Color c)
  {
    // Weighted sum of the channels: pure red (255, 0, 0) gives 0.299, and white gives 1.
    return (0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue()) / 255f;
  }

  public static double[] ftodArray(float[] f)
  {
    double[] d = new double[f.length];
    for (int i = 0; i < f.length; i++) d[i] = f[i];
    return d;
  }

  public static float[] dtofArray(double[] d)
  {
    float[] f = new float[d.length];
    for (int i = 0; i < d.length; i++) f[i] = (float)d[i];
    return f;
  }
}
