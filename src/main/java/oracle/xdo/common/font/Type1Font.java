/*
 * Gives metrics for a non-embedded standard Type 1 font from one of two sources: a BaseFont
 * delegate found by reflection in the constructor, or PDFBox AFM data loaded lazily by afm().
 * Every metric method asks the delegate first and otherwise scales AFM units by fontSize/1000.
 * Glyph names for the AFM lookups come from the Zapf Dingbats or the Adobe glyph list, chosen by
 * the font name.
 */
package oracle.xdo.common.font;

import java.io.IOException;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;


/**
 * One of the 14 standard Type 1 fonts, by its logical name ("Helvetica", "Times-Bold"...), which
 * is not embedded. Its metrics come from the font's own class where there is one (Courier,
 * CourierBold...), else from the standard font metrics (AFM) that PDFBox ships. A name that is
 * not a standard font gives Helvetica's metrics.
 */
public class Type1Font implements BaseFont
{
  private String mLogicalName;
  private BaseFont mMetrics;
  /**
   * Filled on first use by afm(). It is transient, so it is not serialized and afm() reloads it
   * while it is null.
   */
  private transient FontMetrics mAFM;

  public Type1Font(String logicalName)
  {
    mLogicalName = logicalName;
    if (Standard14Fonts.containsName(logicalName))
    {
      try
      {
        // The class name is the logical name with its hyphens removed, e.g. "Times-Bold" looks up
        // oracle.xdo.common.font.TimesBold. Any failure, whether the class is missing or is not a
        // BaseFont, leaves mMetrics null.
        mMetrics = (BaseFont)Class.forName("oracle.xdo.common.font."
                                           + logicalName.replace("-", "")).newInstance();
      }
      catch (Exception e)
      {
        // no class of its own: the AFM metrics are used
      }
    }
  }

  private FontMetrics afm()
  {
    if (mAFM == null)
    {
      // Names outside the standard 14 use Helvetica's metrics.
      mAFM = Standard14Fonts.getAFM(Standard14Fonts.containsName(mLogicalName)
                                    ? mLogicalName : "Helvetica");
    }
    return mAFM;
  }

  public String getLogicalName() { return mLogicalName; }

  /** The encoding to name in the font dictionary; null for the symbolic fonts. */
  public String getPDFEncoding()
  {
    String n = afm().getFontName();
    return n.startsWith("Symbol") || n.startsWith("ZapfDingbats") ? null : "WinAnsiEncoding";
  }

  private float size(float units, float fontSize) { return units / 1000f * fontSize; }

  public float getAscent(float fontSize)
  {
    return mMetrics != null ? mMetrics.getAscent(fontSize) : size(afm().getAscender(), fontSize);
  }

  public float getDescent(float fontSize)
  {
    // AFM gives the descender as a negative value below the baseline, and negating it gives a
    // positive depth: -207 at 10 points gives 2.07.
    return mMetrics != null ? mMetrics.getDescent(fontSize) : size(-afm().getDescender(), fontSize);
  }

  public float getLineHeight(float fontSize)
  {
    if (mMetrics != null)
      return mMetrics.getLineHeight(fontSize);
    // Without a delegate, the line height is the full bounding-box height, so getLineGap takes the
    // gap as what is left after ascent and descent.
    return size(afm().getFontBBox().getHeight(), fontSize);
  }

  public float getLineGap(float fontSize)
  {
    return mMetrics != null ? mMetrics.getLineGap(fontSize)
      : getLineHeight(fontSize) - getAscent(fontSize) - getDescent(fontSize);
  }

  public float getUnderlineOffset(float fontSize)
  {
    // The AFM underline position is negative below the baseline, so it is negated to a positive
    // offset, like the descent.
    return mMetrics != null ? mMetrics.getUnderlineOffset(fontSize)
      : size(-afm().getUnderlinePosition(), fontSize);
  }

  public float getUnderlineThickness(float fontSize)
  {
    return mMetrics != null ? mMetrics.getUnderlineThickness(fontSize)
      : size(afm().getUnderlineThickness(), fontSize);
  }

  public float getMaxAdvance(float fontSize)
  {
    if (mMetrics != null)
      return mMetrics.getMaxAdvance(fontSize);
    float max = 0;
    // The widest entry in the AFM width table, where a null table gives 0.
    float[] w = afm().getCharWidth();
    for (int i = 0; w != null && i < w.length; i++)
      max = Math.max(max, w[i]);
    return size(max, fontSize);
  }

  public float getWidth(String s, float fontSize)
  {
    if (mMetrics != null)
      return mMetrics.getWidth(s, fontSize);
    float w = 0;
    for (int i = 0; i < s.length(); i++)
      w += getWidth(s.charAt(i), fontSize);
    return w;
  }

  private String glyphName(int c)
  {
    // ZapfDingbats has its own glyph names, so its code points map through a separate list.
    GlyphList list = afm().getFontName().startsWith("ZapfDingbats")
      ? GlyphList.getZapfDingbats() : GlyphList.getAdobeGlyphList();
    return list.codePointToName(c);
  }

  public float getWidth(int c, float fontSize)
  {
    if (mMetrics != null)
      return mMetrics.getWidth(c, fontSize);
    return size(afm().getCharacterWidth(glyphName(c)), fontSize);
  }

  public String getFullName()
  {
    return mMetrics != null ? mMetrics.getFullName() : afm().getFullName();
  }

  public String getFamilyName()
  {
    return mMetrics != null ? mMetrics.getFamilyName() : afm().getFamilyName();
  }

  public int getFontType() { return TYPE_TYPE1; }

  public boolean glyphExists(int c)
  {
    if (mMetrics != null)
      return mMetrics.glyphExists(c);
    // A glyph counts as present only when its AFM width is positive.
    return afm().getCharacterWidth(glyphName(c)) > 0;
  }

  public void close() throws IOException
  {
  }
}
