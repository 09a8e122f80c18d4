/*
 * Binds a family, style and size to a primary BaseFont and caches that font's metrics at this
 * size. It can also take a user-defined-character (UDC) font and a glyph-level fallback font;
 * adding either one can enlarge the combined line metrics through updateMatrix. getWidth and
 * getMetrics pass each character through the optional CharMap, then ask getBaseFontFor which font
 * draws it. getMetrics reports the combined metrics only when some character went to a font other
 * than the primary; otherwise it reports the primary font's own metrics.
 */
package oracle.xdo.common.font;

import java.io.Serializable;

import oracle.xdo.common.util.Utils;

/**
  Font
*/
public class Font implements Serializable
{
	  private static final long serialVersionUID = -6138665565883309380L;
public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/common/font/Font.java /main/9 2014/03/04 18:22:24 builduser Exp $";

  public static final int PLAIN = 0;
  public static final int BOLD = 1;
  public static final int ITALIC = 2;

  private String mFamilyName;
  private int mStyle;
  private float mFontSize;

  /**
   * Transient fields are skipped by Java serialization, which is why duplicate assigns them again
   * by hand.
   */
  private transient BaseFont mBaseFont;
  private transient BaseFont mUDCFont = null;// User defined character set
  private transient BaseFont mGlyphLevelFallbackFont = null; // Glyph level fallback font
  private int mBaseFontType;

  /**
   * These fields hold the primary font's metrics alone at mFontSize and are fixed after
   * construction. getMetrics uses them when only the primary font is used.
   */
  private float mBaseFontAscent;
  private float mBaseFontDescent;
  private float mBaseFontLineGap;
  private float mBaseFontLineHeight;
  private float mBaseFontUnderlineOffset;
  private float mBaseFontUnderlineThickness;

  /**
   * These are the combined metrics. They start equal to the primary font's values and can be
   * enlarged by updateMatrix; the underline values never change after construction.
   */
  private float mAscent;
  private float mDescent;
  private float mLineGap;
  private float mLineHeight;
  private float mMaxAdvance;
  private float mUnderlineOffset;
  private float mUnderlineThickness;

  private transient CharMap mCharMap = null;
  /**
   * The spacing is added between characters only by getMetrics; getWidth ignores it.
   */
  private float mCharacterSpacing = 0f;

  public Font(String familyName,
              int style,
              float size,
              BaseFont baseFont)
  {
    mFamilyName = familyName;
    mStyle = style;
    mFontSize = size;
    mBaseFont = baseFont;

    mBaseFontType = baseFont.getFontType();

    mBaseFontAscent = baseFont.getAscent(size);
    mBaseFontDescent = baseFont.getDescent(size);
    mBaseFontLineGap = baseFont.getLineGap(size);
    mBaseFontLineHeight = baseFont.getLineHeight(size);
    mBaseFontUnderlineOffset = baseFont.getUnderlineOffset(size);
    mBaseFontUnderlineThickness = baseFont.getUnderlineThickness(size);

    mAscent = mBaseFontAscent;
    mDescent = mBaseFontDescent;
    mLineGap = mBaseFontLineGap;
    mLineHeight = mBaseFontLineHeight;
    mUnderlineOffset = mBaseFontUnderlineOffset;
    mUnderlineThickness = mBaseFontUnderlineThickness;

    mMaxAdvance = baseFont.getMaxAdvance(size);
  }

  /**
  Set UDC font. Fonts must be added in correctly ordered.
  @param UDCFont user defined character font
  */
  protected void addUDCFont(BaseFont UDCFont)
  {
    // UDCFont must not be null, because its metrics are read right away.
    mUDCFont = UDCFont;

    float ascent = UDCFont.getAscent(mFontSize);
    float descent = UDCFont.getDescent(mFontSize);
    float lineGap = UDCFont.getLineGap(mFontSize);
    float lineHeight = UDCFont.getLineHeight(mFontSize);
    float maxAdvance = UDCFont.getMaxAdvance(mFontSize);

    updateMatrix(ascent,  descent,  lineGap,  maxAdvance, lineHeight);

  }

  /**
  Set Glyph Level Fallback Font. Fonts must be added in correctly ordered.
  @param glyphLevelFallbackFont glyph level fallback character font
  */
  protected void addGlyphLevelFallbackFont(BaseFont glyphLevelFallbackFont)
  {
    // A null argument clears the fallback font and leaves the metrics unchanged.
    mGlyphLevelFallbackFont = glyphLevelFallbackFont;
    if( mGlyphLevelFallbackFont == null )
      return;

    float ascent = glyphLevelFallbackFont.getAscent(mFontSize);
    float descent = glyphLevelFallbackFont.getDescent(mFontSize);
    float lineGap = glyphLevelFallbackFont.getLineGap(mFontSize);
    float lineHeight = glyphLevelFallbackFont.getLineHeight(mFontSize);
    float maxAdvance = glyphLevelFallbackFont.getMaxAdvance(mFontSize);

    updateMatrix(ascent,  descent,  lineGap,  maxAdvance, lineHeight);
  }

  /**
  Widen the font metrics when an added font needs a taller line.
  */
  private void updateMatrix(
    float ascent, 
    float descent, 
    float lineGap, 
    float maxAdvance,
    float lineHeight)
  {
    // The combined metrics change only when the added font needs a taller line. Otherwise they
    // stay as they are, even if the added font has a wider max advance.
    if(lineHeight > mLineHeight) 
    {
      // With a small current descent the two fonts are merged: largest ascent, gap and advance,
      // smallest descent, and a height rebuilt from them. Example with Courier at size 2 (ascent
      // 1.248, descent 0.414, gap 0.442) and an added font of height 2.4 (ascent 1.6, descent 0.5,
      // gap 0.3): the descent stays 0.414, the gap stays 0.442, the ascent becomes 1.6, and the
      // height becomes 2.456.
      if(mDescent < 0.5f) 
      {
        mDescent = Math.min(descent, mDescent);
        mLineGap = Math.max(lineGap, mLineGap);
        mAscent = Math.max(ascent, mAscent);
        mMaxAdvance = Math.max(maxAdvance, mMaxAdvance);
        mLineHeight = mAscent + mDescent + mLineGap;
      } 
      else 
      {
        // Otherwise all five values are taken whole from the added font.
        mDescent = descent;
        mLineGap = lineGap;
        mAscent = ascent;
        mLineHeight = lineHeight;
        mMaxAdvance = maxAdvance;
      }
    }
  }

  public float getAscent()
  {
    return mAscent;
  }

  public float getDescent()
  {
    return mDescent;
  }

  public float getLineGap()
  {
    return mLineGap;
  }

  public float getLineHeight()
  {
    return mLineHeight;
  }

  public float getUnderlineOffset()
  {
    return mUnderlineOffset;
  }

  public float getUnderlineThickness()
  {
    return mUnderlineThickness;
  }

  public float getMaxAdvance()
  {
    return mMaxAdvance;
  }

  /**
   * The string is walked one UTF-16 unit at a time, so a surrogate pair is mapped and measured as
   * two separate characters. Each character is measured with whichever font getBaseFontFor chooses
   * for it.
   */
  public float getWidth(String s)
  {
    float width = 0f;
    int len = s.length();
    char c;

    for ( int i=0; i<len; i++)
    {
      c = s.charAt(i);
      if (mCharMap != null)
        c = (char)mCharMap.map((int)c);

      BaseFont baseFont = getBaseFontFor(c);
      width += baseFont.getWidth(c, mFontSize);
    }

    return width;
  }

  /**
    Get FontMetrics of the string.
    Height is the recommended line height.
  */
  public FontMetrics getMetrics(String s)
  {
    // Consecutive code points that resolve to the same font are gathered into a run. Each run is
    // then measured with a single string-width call on that font.
    FontMetrics m = new FontMetrics();
    float width = 0f;
    int len = s.length();
    int ch;
    int actlen = 0;
    boolean isFallbackOrUDCUsed = false;

    // for optimization
    StringBuffer run = new StringBuffer();
    BaseFont curFont = null;

    for (int i=0; i<len; i++)
    {
      ch = s.codePointAt(i);
      // For a supplementary code point the extra increment moves past its low surrogate.
      if (Character.isSupplementaryCodePoint(ch))
        i++;

      if (mCharMap != null)
        ch = mCharMap.map(ch);

      BaseFont baseFont = getBaseFontFor(ch);
      if (baseFont != mBaseFont)
      {
        // fallback or UDC is used
        isFallbackOrUDCUsed = true;
      }
      // curFont is null only at the first iteration
      if (curFont == null)
      {
        curFont = baseFont;
      }
      else if (curFont != baseFont)
      {
        //start a new run
        width += curFont.getWidth(run.toString(), mFontSize);
        run = new StringBuffer();
        curFont = baseFont;
      }
      run.append((char)ch);

      // actlen counts code points, not chars, and sets how many spacing gaps are added later.
      actlen++;
    }
    // For an empty string no run exists, so this step is skipped while curFont is still null.
    if (run.length() > 0)
      width += curFont.getWidth(run.toString(), mFontSize);

    // There is one gap between each pair of code points. For example, "abc" with a spacing of 1.5
    // adds 2 * 1.5 = 3.0.
    width += this.mCharacterSpacing * (actlen-1);
    m.mWidth = width;
    // Fallback or UDC font used: take the combined metrics
    if( isFallbackOrUDCUsed )
    {
      m.mAscent = mAscent;
      m.mDescent = mDescent;
      m.mHeight = mLineHeight;
      m.mLineGap = mLineGap;
      m.mUnderlineOffset = mUnderlineOffset;
      m.mUnderlineThickness = mUnderlineThickness;
    }
    else
    {
      m.mAscent = mBaseFontAscent;
      m.mDescent = mBaseFontDescent;
      m.mHeight = mBaseFontLineHeight;
      m.mLineGap = mBaseFontLineGap;
      m.mUnderlineOffset = mBaseFontUnderlineOffset;
      m.mUnderlineThickness = mBaseFontUnderlineThickness;
    }

    return m;
  }

  public String getFamilyName()
  {
    return mFamilyName;
  }

  public int getStyle()
  {
    return mStyle;
  }

  public float getSize()
  {
    return mFontSize;
  }

  public BaseFont getBaseFont()
  {
    return mBaseFont;
  }

  /**
    Search font that has the glyph.
  */
  public BaseFont getBaseFontFor(int charcode)
  {
    // Fonts are tried in this order: primary, then UDC if it has the glyph. The fallback font is
    // returned without checking its glyphs, and the primary font is used again when no fallback
    // font is set.
    if( mBaseFont.glyphExists(charcode) )
      return mBaseFont;
    if( mUDCFont != null &&
        mUDCFont.glyphExists(charcode))
    {
      return mUDCFont;
    }
    if( mGlyphLevelFallbackFont != null )
      return mGlyphLevelFallbackFont;
    else
      return mBaseFont; // no fallback font defined
  }

  public void setCharMap(CharMap map)
  {
    mCharMap = map;
  }

  public Font duplicate()
  {
    // The transient font and char-map fields are set again so the copy shares the same BaseFont
    // and CharMap objects as this one.
    Font newFont = (Font)Utils.deepCopyObject(this);
    newFont.mCharMap = mCharMap;
    newFont.mBaseFont = mBaseFont;
    newFont.mUDCFont = mUDCFont;
    newFont.mGlyphLevelFallbackFont = mGlyphLevelFallbackFont;
    return newFont;
  }

  public void setCharacterSpacing(float characterSpacing)
  {
    this.mCharacterSpacing = characterSpacing;
  }

  public float getCharacterSpacing()
  {
    return mCharacterSpacing;
  }
}
