package oracle.xdo.common.font;

import java.io.IOException;
import java.util.Arrays;

import oracle.xdo.svg.PDFType3SVGFont;

/**
 * A Type 3 font drawn from the glyphs of an SVG font (at most 255 of them). Its glyphs, sorted by
 * character, have the one-byte codes getFirstChar(), getFirstChar() + 1, ...; code 0 is the
 * missing glyph. Metrics are in thousandths of the font size.
 */
public class Type3Font implements BaseFont
{
  /**
   * Code 0 is the missing glyph, so glyph codes start at 1.
   */
  private static final int FIRST_CHAR = 1;

  protected PDFType3SVGFont mSVGFont;
  private char[] mChars;
  private String[] mCommands;
  private double[] mWidths;

  public Type3Font(PDFType3SVGFont font)
  {
    // All glyphs of the SVG font, in character order.
    this(font, sortedGlyphs(font), 0, font.getUnicodes().length);
  }

  /** The glyphs from..to-1 (in character order) of the SVG font. */
  protected Type3Font(PDFType3SVGFont font, int[] order, int from, int to)
  {
    mSVGFont = font;
    int n = to - from;
    mChars = new char[n];
    mCommands = new String[n];
    mWidths = new double[n];
    char[] u = font.getUnicodes();
    String[] cmds = font.getGlyphCommands();
    double[] w = font.getWidths();
    for (int i = 0; i < n; i++)
    {
      // order lists glyph indexes by character, so mChars ends up sorted; code(), getWidth and
      // glyphExists rely on that for binarySearch.
      int g = order[from + i];
      mChars[i] = u[g];
      mCommands[i] = cmds[g];
      // With no widths, or none for this glyph, the glyph takes the font's horiz-adv-x.
      mWidths[i] = w != null && g < w.length ? w[g] : font.getHorizAdvX();
    }
  }

  /** Glyph indexes of the font in the order of their characters. */
  protected static int[] sortedGlyphs(PDFType3SVGFont font)
  {
    final char[] u = font.getUnicodes();
    Integer[] idx = new Integer[u.length];
    for (int i = 0; i < idx.length; i++)
      idx[i] = new Integer(i);
    Arrays.sort(idx, new java.util.Comparator()
    {
      public int compare(Object a, Object b)
      {
        // Both chars lie in 0..65535, so the difference cannot overflow. The object sort is
        // stable: glyphs of the same character keep their order.
        return u[((Integer)a).intValue()] - u[((Integer)b).intValue()];
      }
    });
    int[] order = new int[idx.length];
    for (int i = 0; i < order.length; i++)
      order[i] = idx[i].intValue();
    return order;
  }

  /** The code of a character, or 0 (the missing glyph). */
  protected int code(char c)
  {
    int i = Arrays.binarySearch(mChars, c);
    // The character at index 2 of mChars gets code 3.
    return i < 0 ? 0 : FIRST_CHAR + i;
  }

  /** The codes of the characters as hexadecimal (two digits each). */
  public String addString(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      String h = Integer.toHexString(code(s.charAt(i)));
      // A one-digit code is zero-padded: code 5 gives "05".
      sb.append(h.length() < 2 ? "0" + h : h);
    }
    return sb.toString();
  }

  public boolean isSVGFont() { return true; }

  public int getFirstChar() { return FIRST_CHAR; }

  /** The codes of the glyphs, in order. */
  public int[] getSortedChars()
  {
    int[] codes = new int[mChars.length];
    for (int i = 0; i < codes.length; i++)
      codes[i] = FIRST_CHAR + i;
    return codes;
  }

  /** The character of each glyph, in code order. */
  public char[] getChars() { return mChars; }

  public String[] getCommands() { return mCommands; }

  public double[] getWidths() { return mWidths; }

  public double[] getBBox()
  {
    double max = 0;
    for (int i = 0; i < mWidths.length; i++)
      max = Math.max(max, mWidths[i]);
    // In glyph units: x from 0 to the widest advance, y from the descent (made negative whatever
    // its sign) up to the ascent.
    return new double[] { 0, -Math.abs(mSVGFont.getDescent()), max, mSVGFont.getAscent() };
  }

  public boolean hasMissingGlyph()
  {
    String m = mSVGFont.getMissingGlyphCommand();
    return m != null && m.length() > 0;
  }

  public String getMissingGlyphCommand() { return mSVGFont.getMissingGlyphCommand(); }

  private static float size(double units, float fontSize) { return (float)(units / 1000 * fontSize); }

  public float getAscent(float fontSize) { return size(mSVGFont.getAscent(), fontSize); }

  /**
   * The SVG descent may be given with either sign; abs makes the result positive.
   */
  public float getDescent(float fontSize) { return size(Math.abs(mSVGFont.getDescent()), fontSize); }

  public float getLineGap(float fontSize) { return 0; }

  public float getLineHeight(float fontSize) { return getAscent(fontSize) + getDescent(fontSize); }

  /**
   * The underline sits halfway down the descent.
   */
  public float getUnderlineOffset(float fontSize) { return getDescent(fontSize) / 2; }

  /**
   * The thickness is a twentieth of the size: 0.6 at 12 points.
   */
  public float getUnderlineThickness(float fontSize) { return fontSize / 20; }

  public float getMaxAdvance(float fontSize) { return size(getBBox()[2], fontSize); }

  public float getWidth(String s, float fontSize)
  {
    float w = 0;
    for (int i = 0; i < s.length(); i++)
      w += getWidth(s.charAt(i), fontSize);
    return w;
  }

  public float getWidth(int c, float fontSize)
  {
    int i = Arrays.binarySearch(mChars, (char)c);
    // A character with no glyph takes the missing glyph's width.
    return size(i < 0 ? mSVGFont.getMissingGlyphWidth() : mWidths[i], fontSize);
  }

  public String getFullName() { return mSVGFont.getFontName(); }

  public String getFamilyName() { return mSVGFont.getFontName(); }

  public int getFontType() { return TYPE_TYPE3; }

  public boolean glyphExists(int c) { return Arrays.binarySearch(mChars, (char)c) >= 0; }

  public void close() throws IOException
  {
  }
}
