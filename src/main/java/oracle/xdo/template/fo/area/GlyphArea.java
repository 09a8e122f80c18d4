package oracle.xdo.template.fo.area;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * A run of text in one font: the text, its font and color, and its size as measured with the
 * generator's font metrics. Sizes are in millipoints.
 */
public class GlyphArea extends InlineArea
{
  public String mData;
  public String mFontFamily;
  public int    mFontStyle;
  public float  mFontSize;
  public Color  mCol;

  protected transient AreaTree mATree;
  protected transient Font     mFont;
  /** Where the space offered to this run ends (x + width of the area info), and its height. */
  protected int mLineEnd;
  protected int mAvailHeight;
  protected int mLineHeight = -1;
  private boolean mHasEndOfLine;
  private int mNextTextWidth;

  public GlyphArea()
  {
  }

  public GlyphArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    mATree = aTree;
    // This is an absolute x (x plus width), not a width. For example, x 10000 and width 50000 give
    // 60000.
    mLineEnd = areaInfo.mRectangle.x + areaInfo.mRectangle.width;
    mAvailHeight = areaInfo.mRectangle.height;
    String family = prop.getProperty(AttrKey.FO_FONT_FAMILY, "Helvetica");
    int comma = family.indexOf(',');
    // Only the first family of a list is used: "'Arial', sans-serif" gives Arial. A leading comma
    // (index 0) keeps the whole string.
    if(comma > 0) family = family.substring(0, comma);
    mFontFamily = family.trim().replace("'", "").replace("\"", "");
    mFontStyle = getFontStyle(prop.getProperty(AttrKey.FO_FONT_STYLE, "normal"),
                              prop.getProperty(AttrKey.FO_FONT_WEIGHT, "normal"));
    mFontSize = getFontSize(prop.getProperty(AttrKey.FO_FONT_SIZE, "12pt"));
    mCol = aTree.mColorPool.getColor(prop.getProperty(AttrKey.FO_COLOR, "black"));
    String lh = prop.getProperty(AttrKey.FO_LINE_HEIGHT);
    if(lh != null && !"normal".equals(lh))
    {
      // A relative value resolves against the font size in millipoints. A plain number multiplies
      // it, so "1.5" at 12pt gives 18000.
      if(FOProperties.isRelativeNumber(lh))
        mLineHeight = Convert.convertLength(lh, (int)(mFontSize * 1000));
      else if(lh.trim().matches("[0-9.]+"))
        mLineHeight = (int)(Float.parseFloat(lh.trim()) * mFontSize * 1000);
      else
        mLineHeight = Convert.convertLength(lh);
    }
  }

  public Font getFont(Generator gen)
  {
    // The font is cached on first lookup. A later call with another generator still returns the
    // cached one.
    if(mFont == null && gen != null)
      mFont = gen.getFont(mFontFamily, mFontStyle, mFontSize);
    return mFont;
  }

  public Font getFont()
  {
    return getFont(mATree == null ? null : mATree.mGenerator);
  }

  public String getData()
  {
    return mData;
  }

  /** Sets the text, applying the bidi algorithm to right-to-left text, and measures it. */
  public void setData(String data)
  {
    // Bidi reordering needs the area tree, so an area without one keeps its text unchanged.
    if(data != null && mATree != null && Bidi.isBidiString(data))
    {
      // Once set, the flag stays on. LineArea reads it to turn on bidi handling for the whole
      // line.
      mHasBidi = true;
      data = mATree.mBidiEngine.process(data);
    }
    mData = data;
    measure();
  }

  /**
   * Sets the text if it fits, and tells whether it does: in the space left on the current line,
   * or, with freshLine, on a whole empty line. The text that may not be broken from it (see
   * setNextTextWidth) counts too. Text that does not fit leaves the area as it was.
   */
  public boolean setData(String data, boolean freshLine)
  {
    String old = mData;
    boolean oldBidi = mHasBidi;
    setData(data);
    // Including the width of text that may not be broken off keeps that text from being left alone
    // on the next line.
    int width = mCombinedRect.getAreaWidth() + mNextTextWidth;
    // With freshLine the current x is not subtracted. Example: line end 60000, area at x 30000
    // gives room 30000, or 60000 with freshLine.
    int room = freshLine ? mLineEnd : mLineEnd - mCombinedRect.getAreaX();
    if(width <= room)
      return true;
    // The old text was already reordered, so it is put back without a second bidi pass.
    mHasBidi = oldBidi;
    setDataWOBidi(old);
    return false;
  }

  /** Sets the text as it is (already reordered), and measures it. */
  public void setDataWOBidi(String data)
  {
    mData = data;
    measure();
  }

  public void appendData(String data)
  {
    // Appended text gets no bidi pass.
    setDataWOBidi(mData == null ? data : mData + data);
  }

  public void setNextTextWidth(int width)
  {
    mNextTextWidth = width;
  }

  public void setHasEndOfLine()
  {
    mHasEndOfLine = true;
  }

  public boolean getHasEndOfLine()
  {
    return mHasEndOfLine;
  }

  /** Sets the content size from the text and the font. */
  public void updateRectangle()
  {
    measure();
  }

  public void updateRectangle(byte stackDir)
  {
    measure();
  }

  private void measure()
  {
    Font f = getFont();
    // Without a font (no generator reachable) the size stays as it was.
    if(f == null) return;
    // Font metrics are in points, so multiplying by 1000 gives millipoints: a width of 36.5 gives
    // 36500.
    int width = mData == null ? 0 : (int)(f.getWidth(mData) * 1000f);
    int ascent = (int)(f.getAscent() * 1000f);
    int height = (int)((f.getAscent() + Math.abs(f.getDescent())) * 1000f);
    if(mLineHeight > 0)
    {
      // Extra line height is split evenly above and below. Ascent 9000, height 12000 and line
      // height 18000 put the baseline at 12000.
      ascent += (mLineHeight - height) / 2;
      height = mLineHeight;
    }
    mCombinedRect.setContentWidth(width);
    mCombinedRect.setContentHeight(height);
    mBaselinePos = ascent;
    setTextLineHeight(height);
  }

  public void doOutput(Generator gen)
  {
    calculateAbsolutePosition();
    beginArea(gen);
    outID(gen);
    outBackground(gen);
    Font f = getFont(gen);
    if(mData != null && mData.length() > 0 && f != null)
    {
      gen.setFont(f);
      gen.setColor(mCol.mR, mCol.mG, mCol.mB);
      // Millipoints are turned back into points. The baseline sits the ascent below the content
      // top.
      gen.setTextPosition(mCombinedRect.getContentX() / 1000f,
                          (mCombinedRect.getContentY() + mBaselinePos) / 1000f);
      gen.drawText(mData);
    }
    // Text decoration is drawn even when the text is empty.
    if(f != null)
      outTextDecor(gen, f.getUnderlineOffset(), f.getUnderlineThickness());
    endArea(gen);
  }

  /** The text goes into the flow generator's current paragraph, in this area's font and color. */
  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    if(mData != null && mData.length() > 0)
    {
      byte deco = mTextDecoration;
      // A run with no decoration of its own takes its parent's.
      if(deco == 0 && mParent != null)
        deco = mParent.mTextDecoration;
      gen.setColor(mCol.mR, mCol.mG, mCol.mB);
      gen.setFont(mFontFamily, mFontStyle, mFontSize, deco);
      gen.drawText(mData);
    }
    mOutputStatus = 0;
  }

  public Object duplicate()
  {
    // The copy shares the font, color and tree with the original.
    GlyphArea ar = new GlyphArea();
    copySlots(ar);
    return ar;
  }

  protected void copySlots(GlyphArea ar)
  {
    super.copySlots(ar);
    ar.mData = mData;
    ar.mFontFamily = mFontFamily;
    ar.mFontStyle = mFontStyle;
    ar.mFontSize = mFontSize;
    ar.mCol = mCol;
    ar.mATree = mATree;
    ar.mFont = mFont;
    ar.mLineEnd = mLineEnd;
    ar.mAvailHeight = mAvailHeight;
    ar.mLineHeight = mLineHeight;
    ar.mHasEndOfLine = mHasEndOfLine;
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.GLYPH;
  }
}
