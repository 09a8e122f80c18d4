package oracle.xdo.common.font;

import java.util.Vector;

import oracle.xdo.svg.PDFType3SVGFont;

/**
 * An SVG font with more glyphs than one Type 3 font holds: its glyphs, in character order, are
 * split into sub-fonts of 255 glyphs. Metrics are those of the whole font.
 */
public class Type3MultiFont extends Type3Font
{
  /**
   * One code per glyph, since code 0 is the missing glyph.
   */
  private static final int GLYPHS_PER_FONT = 255;

  private Type3Font[] mSubFonts;

  public Type3MultiFont(PDFType3SVGFont font)
  {
    // The whole font is kept as well, so the metrics cover every glyph.
    super(font);
    int[] order = sortedGlyphs(font);
    // Rounds up: 600 glyphs make 3 sub-fonts of 255, 255 and 90 glyphs.
    int n = (order.length + GLYPHS_PER_FONT - 1) / GLYPHS_PER_FONT;
    mSubFonts = new Type3Font[n];
    for (int i = 0; i < n; i++)
      mSubFonts[i] = new Type3Font(font, order, i * GLYPHS_PER_FONT,
                                   Math.min(order.length, (i + 1) * GLYPHS_PER_FONT));
  }

  public Type3Font[] getSubFonts() { return mSubFonts; }

  /**
   * Splits a string into runs drawn with one sub-font: pairs of the sub-font's index (Integer)
   * and the run's codes as hexadecimal. A character of no sub-font is drawn with the first one's
   * missing glyph.
   */
  public Vector addMultiString(String s)
  {
    Vector runs = new Vector();
    int cur = -1;
    StringBuffer run = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      String c = s.substring(i, i + 1);
      int f = 0;
      // The first sub-font that has the glyph wins.
      while (f < mSubFonts.length && !mSubFonts[f].glyphExists(c.charAt(0)))
        f++;
      if (f == mSubFonts.length)
        f = 0;
      // A run is written out when the sub-font changes; the empty run at the start is never
      // written.
      if (f != cur && run.length() > 0)
      {
        runs.addElement(new Integer(cur));
        runs.addElement(run.toString());
        run.setLength(0);
      }
      cur = f;
      run.append(mSubFonts[f].addString(c));
    }
    if (run.length() > 0)
    {
      runs.addElement(new Integer(cur));
      runs.addElement(run.toString());
    }
    return runs;
  }
}
