/*
 * Answers font metrics for a custom Type 1 font from the PFM that the constructor parses once. The
 * .pfb path is only kept for the code that embeds the font. Each size-based method scales PFM
 * units by fontSize/1000 through size().
 */
package oracle.xdo.common.font;

import java.io.IOException;

/**
 * A Type 1 font of a font file (.pfb) to embed, with its metrics from the matching .pfm file.
 * The metrics are in thousandths of the font size.
 */
public class Type1CustomFont implements BaseFont
{
  private String mPFBPath;
  private PFM mPFM;

  public Type1CustomFont(String pfbPath, String pfmPath) throws IOException
  {
    mPFBPath = pfbPath;
    mPFM = new PFM(pfmPath);
  }

  public String getPFBPath() { return mPFBPath; }

  public int getAscent() { return mPFM.getAscent(); }
  public int getDescent() { return mPFM.getDescent(); }
  public int getCapHeight() { return mPFM.getCapHeight(); }
  public int getFlags() { return mPFM.getFlags(); }
  public int[] getBBox() { return mPFM.getBBox(); }

  /**
   * Example: 700 units at 12 points gives 700 / 1000 * 12 = 8.4.
   */
  private static float size(int units, float fontSize) { return units / 1000f * fontSize; }

  public float getAscent(float fontSize) { return size(mPFM.getAscent(), fontSize); }

  /**
   * The PFM descent may be negative, and abs turns it into a positive depth, because getLineHeight
   * adds it to the ascent.
   */
  public float getDescent(float fontSize) { return size(Math.abs(mPFM.getDescent()), fontSize); }

  public float getLineGap(float fontSize) { return size(mPFM.getExternalLeading(), fontSize); }

  public float getLineHeight(float fontSize)
  {
    return getAscent(fontSize) + getDescent(fontSize) + getLineGap(fontSize);
  }

  public float getUnderlineOffset(float fontSize)
  {
    return size(Math.abs(mPFM.getUnderlineOffset()), fontSize);
  }

  public float getUnderlineThickness(float fontSize)
  {
    return size(mPFM.getUnderlineWidth(), fontSize);
  }

  public float getMaxAdvance(float fontSize) { return size(mPFM.getMaxWidth(), fontSize); }

  public float getWidth(String s, float fontSize)
  {
    float w = 0;
    for (int i = 0; i < s.length(); i++)
      w += getWidth(s.charAt(i), fontSize);
    return w;
  }

  public float getWidth(int c, float fontSize)
  {
    int[] w = mPFM.getWidths();
    // Widths are stored from the PFM's first character, so c is offset by it: with first char 32,
    // c = 65 reads w[33]. Codes outside the table, or no table, give width 0.
    int i = c - mPFM.getFirstChar();
    return w != null && i >= 0 && i < w.length ? size(w[i], fontSize) : 0;
  }

  public String getFullName() { return mPFM.getPostscriptName(); }

  public String getFamilyName() { return mPFM.getPostscriptName(); }

  public int getFontType() { return TYPE_TYPE1_CUSTOM; }

  public boolean glyphExists(int c)
  {
    // Only the code range is checked, not whether the width at that code is nonzero.
    return c >= mPFM.getFirstChar() && c <= mPFM.getLastChar();
  }

  public void close() throws IOException
  {
  }
}
