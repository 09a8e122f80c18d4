/*
 * Maps PDF colour spaces to AWT ones through PDF2XUtils, and unpacks packed image samples into
 * opaque ARGB ints, looking up /Indexed images in their palette.
 */
package oracle.xdo.pdf2x.pdf2image.operators;

import java.awt.color.ColorSpace;
import java.io.IOException;

import oracle.xdo.pdf2x.common.PDF2XUtils;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

/**
 * Colour spaces for drawing: the AWT colour space of a PDF colour space, and image samples as RGB.
 */
public class ColorSpaceHandler
{
  public static ColorSpace convertColorSpace(PDFObject cs) throws IOException
  {
    return PDF2XUtils.convertColorSpace(cs);
  }

  /**
   * Converts image samples to packed RGB pixels.
   * @param samples the decoded sample bytes, rows padded to whole bytes
   * @param cs the image /ColorSpace; /Indexed is looked up in its palette
   */
  public static int[] toRGB(byte[] samples, int w, int h, int bpc, PDFObject cs)
    throws IOException
  {
    ColorSpace base;
    byte[] palette = null;
    int ncomp;
    // The family name is the first array element, or the object's own name.
    String name = cs.isArray() ? ((PDFArray)cs).elemetAt(0, true).toString() : cs.toString();
    if (name.equals("/Indexed") || name.equals("/I"))
    {
      PDFArray a = (PDFArray)cs;
      base = convertColorSpace(a.elemetAt(1, true));
      // The lookup table is element 3, either a stream or a string; element 2, the highest index,
      // is not read, and indexes past the table's end give 0.
      PDFObject lookup = a.elemetAt(3, true);
      palette = lookup.isStream() ? ((PDFStream)lookup).getDecodedData()
                                  : ((PDFString)lookup).getBinaryString();
      ncomp = 1;
    }
    else
    {
      base = convertColorSpace(cs);
      ncomp = base.getNumComponents();
    }
    int baseComps = base.getNumComponents();
    // Each row starts on a byte boundary: w 10 with one component at 1 bit gives 10 bits, so 2
    // bytes a row.
    int rowBits = w * ncomp * bpc;
    int rowBytes = (rowBits + 7) / 8;
    int max = (1 << bpc) - 1;
    int[] rgb = new int[w * h];
    float[] c = new float[baseComps];
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
      {
        for (int k = 0; k < ncomp; k++)
        {
          // Bit offset of this component from the start of the data. With bpc 4 and bit % 8 = 4,
          // the shift is 0 and the low nibble is taken. Samples past the end of the data read as
          // 0.
          int bit = y * rowBytes * 8 + (x * ncomp + k) * bpc;
          int v = 0;
          if (bit / 8 < samples.length)
          {
            // For 16 bits only the high byte is kept, so v is 0..255 and is later divided by 255
            // rather than by max.
            if (bpc == 16)
              v = ((samples[bit / 8] & 0xff) << 8 | (samples[bit / 8 + 1] & 0xff)) >> 8;
            else
              v = ((samples[bit / 8] & 0xff) >> (8 - bpc - bit % 8)) & max;
          }
          if (palette != null)
            for (int j = 0; j < baseComps; j++)
            {
              // Each palette entry holds baseComps bytes, so index v starts at byte v * baseComps.
              int idx = v * baseComps + j;
              c[j] = idx < palette.length ? (palette[idx] & 0xff) / 255f : 0;
            }
          else
            c[k] = bpc == 16 ? v / 255f : (float)v / max;
        }
        // toRGB gives components in 0..1, which are scaled to 0..255 and packed with full alpha.
        float[] o = base.toRGB(c);
        rgb[y * w + x] = 0xff000000 | Math.round(o[0] * 255) << 16
                         | Math.round(o[1] * 255) << 8 | Math.round(o[2] * 255);
      }
    }
    return rgb;
  }
}
