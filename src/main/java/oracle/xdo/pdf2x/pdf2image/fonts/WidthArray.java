package oracle.xdo.pdf2x.pdf2image.fonts;

import java.io.IOException;
import java.util.HashMap;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

/**
 * Glyph widths of a PDF font in text space units (the font's widths / 1000): /FirstChar and
 * /Widths for simple fonts, /W and /DW of the descendant font for Type 0 fonts. A font without
 * widths gives empty arrays, and the caller then measures the glyphs itself.
 */
public class WidthArray
{
  private HashMap<Integer, Float> mWidths;
  /**
   * 1 is /DW 1000 in text space units, the default when /DW is absent.
   */
  private float mDefault = 1;

  public WidthArray(PDFObject font, String fontType) throws IOException
  {
    if (fontType.equals("/Type0"))
    {
      // Type 0 widths come from the first descendant font only.
      font = ((PDFArray)font.get("/DescendantFonts", true)).elemetAt(0, true);
      PDFObject dw = font.get("/DW", true);
      if (dw != null) mDefault = (float)((PDFNumber)dw).getValue() / 1000f;
      PDFObject w = font.get("/W", true);
      mWidths = new HashMap<Integer, Float>();
      if (w == null) return;
      PDFArray a = (PDFArray)w;
      // /W mixes two forms. "c [w1 w2 ...]" gives consecutive codes, and "cfirst clast w" gives
      // one width to a range. Example: [1 [500 600] 10 20 250] gives 1: 0.5, 2: 0.6 and 10 to 20:
      // 0.25.
      for (int i = 0; i + 1 < a.size(); )
      {
        int first = ((PDFNumber)a.elemetAt(i, true)).getIntValue();
        PDFObject o = a.elemetAt(i + 1, true);
        if (o.isArray())
        {
          PDFArray ws = (PDFArray)o;
          for (int j = 0; j < ws.size(); j++)
            mWidths.put(first + j, (float)((PDFNumber)ws.elemetAt(j, true)).getValue() / 1000f);
          i += 2;
        }
        else
        {
          // A range is capped at 65536 codes, so a huge clast cannot make the loop run on.
          int last = Math.min(((PDFNumber)o).getIntValue(), first + 0xFFFF);
          float width = (float)((PDFNumber)a.elemetAt(i + 2, true)).getValue() / 1000f;
          for (int c = first; c <= last; c++) mWidths.put(c, width);
          i += 3;
        }
      }
      return;
    }
    PDFObject widths = font.get("/Widths", true);
    PDFObject firstChar = font.get("/FirstChar", true);
    // mWidths stays null, so every lookup gives an empty array.
    if (widths == null || firstChar == null) return;
    mWidths = new HashMap<Integer, Float>();
    // Simple fonts give 0 for codes outside /FirstChar to /FirstChar + size - 1.
    mDefault = 0;
    int first = ((PDFNumber)firstChar).getIntValue();
    PDFArray a = (PDFArray)widths;
    for (int i = 0; i < a.size(); i++)
      mWidths.put(first + i, (float)((PDFNumber)a.elemetAt(i, true)).getValue() / 1000f);
  }

  /** Widths of the characters of text, one per char code. */
  public float[] getWidthArrayFor(String text)
  {
    int[] codes = new int[text.length()];
    // Only the low byte of each char is used as its code.
    for (int i = 0; i < codes.length; i++) codes[i] = text.charAt(i) & 0xff;
    return getWidthArrayFor(codes);
  }

  public float[] getWidthArrayFor(int[] codes)
  {
    if (mWidths == null) return new float[0];
    float[] w = new float[codes.length];
    for (int i = 0; i < codes.length; i++)
    {
      Float f = mWidths.get(codes[i]);
      w[i] = f == null ? mDefault : f;
    }
    return w;
  }
}
