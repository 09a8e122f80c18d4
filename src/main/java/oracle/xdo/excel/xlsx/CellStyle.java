/*
 * Holds every formatting attribute of one cell in plain fields, reached through two overlapping
 * sets of accessors: one named as in the .xlsx parts, one for the workbook API. Both sets read and
 * write the same fields. Colour setters copy their argument, and the CT getters return the held
 * Color. Equality and hashing use one string key built from all fields. fontKey, borderKey and
 * fillKey build the sub-keys for the font, border and fill parts alone.
 */
package oracle.xdo.excel.xlsx;

import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.NumberFormat;

/**
 * The format of an .xlsx cell: number format, font, alignment, borders and fill. Equal styles
 * share one xf entry when written. Colours given as int are 0xRRGGBB, -1 meaning automatic.
 */
public class CellStyle implements oracle.xdo.excel.user.CellStyle, Cloneable
{
  /** Font style bits: bold, italic, underline, strike, double, single and double accounting. */
  public static final int FONT_BOLD = 1;
  public static final int FONT_ITALIC = 2;
  public static final int FONT_UNDERLINE = 4;
  public static final int FONT_STRIKE = 8;
  public static final int FONT_DOUBLE_UNDERLINE = 0x10;
  public static final int FONT_SINGLE_ACCOUNTING = 0x20;
  public static final int FONT_DOUBLE_ACCOUNTING = 0x40;

  /**
   * Indexes into mBorderStyle and mBorderColor, both of length 5.
   */
  private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3, DIAGONAL = 4;

  /**
   * Defaults: locked, not hidden, number format id 0 with no code, 11-point Calibri,
   * bottom-aligned, all border styles 0.
   */
  private boolean mLocked = true;
  private boolean mHidden = false;
  private int mNumberFormatId = 0;
  private String mNumberFormat = null;
  private float mFontSize = 11.0f;
  private String mFontFamily = "Calibri";
  private int mFontStyle = 0;
  private Color mFontColor = new Color();
  private int mHAlign = H_ALIGN_GENERAL;
  private int mVAlign = V_ALIGN_BOTTOM;
  private boolean mWrapText = false;
  private int mRotation = 0;
  private int mIndent = 0;
  private boolean mShrinkToFit = false;
  private int mTextDirection = DIR_CONTEXT;
  /**
   * One entry per edge, indexed LEFT to DIAGONAL. Each edge has its own Color object, so edges
   * never share one.
   */
  private int[] mBorderStyle = new int[5];
  private Color[] mBorderColor = { new Color(), new Color(), new Color(), new Color(), new Color() };
  private boolean mDiagonalDown = false;
  private boolean mDiagonalUp = false;
  private int mFillPattern = FILL_NO_PATTERN;
  private Color mFgColor = new Color();
  private Color mBgColor = new Color();

  public CellStyle()
  {
  }

  public CellStyle(CellStyle s)
  {
    // Every field is copied. The Color objects and the border style array are duplicated, so later
    // changes to either style do not reach the other.
    mLocked = s.mLocked; mHidden = s.mHidden;
    mNumberFormatId = s.mNumberFormatId; mNumberFormat = s.mNumberFormat;
    mFontSize = s.mFontSize; mFontFamily = s.mFontFamily; mFontStyle = s.mFontStyle;
    mFontColor = new Color(s.mFontColor);
    mHAlign = s.mHAlign; mVAlign = s.mVAlign; mWrapText = s.mWrapText; mRotation = s.mRotation;
    mIndent = s.mIndent; mShrinkToFit = s.mShrinkToFit; mTextDirection = s.mTextDirection;
    mBorderStyle = s.mBorderStyle.clone();
    for (int i = 0; i < 5; i++) mBorderColor[i] = new Color(s.mBorderColor[i]);
    mDiagonalDown = s.mDiagonalDown; mDiagonalUp = s.mDiagonalUp;
    mFillPattern = s.mFillPattern;
    mFgColor = new Color(s.mFgColor); mBgColor = new Color(s.mBgColor);
  }

  //------------------------------------------------------------ as the .xlsx parts hold it
  public int getNumberFormatId() { return mNumberFormatId; }
  /**
   * Choosing a built-in id drops any custom code, so getNumberFormatString returns null
   * afterwards.
   */
  public void setNumberFormatId(int id) { mNumberFormatId = id; mNumberFormat = null; }
  /** The format code of a custom number format, or null for a built-in one. */
  public String getNumberFormatString() { return mNumberFormat; }
  /**
   * The id is left as it was; both the id and the code take part in key().
   */
  public void setNumberFormat(String code) { mNumberFormat = code; }
  public float getFontSize() { return mFontSize; }
  public void setFontSize(float size) { mFontSize = size; }
  public String getFontFamily() { return mFontFamily; }
  public void setFontFamily(String family) { mFontFamily = family; }
  public int getFontStyle() { return mFontStyle; }
  public void setFontStyle(int style) { mFontStyle = style; }
  /**
   * Returns the held Color, not a copy, while the setters copy their argument.
   */
  public Color getFontColorCT() { return mFontColor; }
  public void setFontColorCT(Color c) { mFontColor = new Color(c); }
  public int getFontColor() { return mFontColor.getRGB(); }
  public void setFontColor(int rgb) { mFontColor = new Color(rgb); }
  public int getIndent() { return mIndent; }
  public void setIndent(int indent) { mIndent = indent; }
  /**
   * getTextRotation and getRotation read the same field. So do getIndent and getIndentLevel, and
   * the diagonal accessors of both sets.
   */
  public int getTextRotation() { return mRotation; }
  public void setTextRotation(int rotation) { mRotation = rotation; }
  public int getDiagonalBorderStyle() { return mBorderStyle[DIAGONAL]; }
  public void setDiagonalBorderStyle(int style) { mBorderStyle[DIAGONAL] = style; }
  public Color getDiagonalBorderColorCT() { return mBorderColor[DIAGONAL]; }
  public void setDiagonalBorderColorCT(Color c) { mBorderColor[DIAGONAL] = new Color(c); }
  public boolean getDiagonalDown() { return mDiagonalDown; }
  public void setDiagonalDown(boolean b) { mDiagonalDown = b; }
  public boolean getDiagonalUp() { return mDiagonalUp; }
  public void setDiagonalUp(boolean b) { mDiagonalUp = b; }

  //------------------------------------------------------------ CellStyle of the workbook API
  public boolean getLocked() { return mLocked; }
  public void setLocked(boolean locked) { mLocked = locked; }
  public boolean getHidden() { return mHidden; }
  public void setHidden(boolean hidden) { mHidden = hidden; }

  public NumberFormat getNumberFormat()
  {
    // The returned wrapper is detached. It holds the custom code, or the id as a decimal string,
    // and changing it alters this style only once it is passed back to setNumberFormat. Id 14 with
    // no code gives "14".
    final String code = mNumberFormat;
    final int id = mNumberFormatId;
    return new NumberFormat() {
      private String mCode = code != null ? code : String.valueOf(id);
      public String getFormatString() { return mCode; }
      public void setFormatString(String s) { mCode = s; }
    };
  }

  public void setNumberFormat(NumberFormat format)
  {
    String s = format.getFormatString();
    try {
      // A string that parses as an integer becomes a built-in id and clears the code. Anything
      // else becomes the custom code and leaves the id as it was. So "14" sets id 14, while "0.00"
      // sets the code.
      setNumberFormatId(Integer.parseInt(s));
    } catch (NumberFormatException e) {
      mNumberFormat = s;
    }
  }

  /**
   * Returns a new copy; changes to it reach this style only through setFont.
   */
  public Font getFont() { return new XFont(this); }

  public void setFont(Font font)
  {
    // Only size, name, colour and the bold, italic, strike and underline bits are taken. Outline,
    // shadow, family and charset are not stored. The double size is narrowed to float.
    mFontSize = (float)font.getSize();
    mFontFamily = font.getFontName();
    mFontColor = new Color(font.getColorCT());
    // The style is rebuilt from 0, so bits from the previous font do not survive; at most one
    // underline bit is set.
    int st = 0;
    if (font.isBold()) st |= FONT_BOLD;
    if (font.isItalic()) st |= FONT_ITALIC;
    if (font.isStrikeThrough()) st |= FONT_STRIKE;
    switch (font.getUnderlineStyle()) {
      case Font.UNDERLINE_SINGLE: st |= FONT_UNDERLINE; break;
      case Font.UNDERLINE_DOUBLE: st |= FONT_DOUBLE_UNDERLINE; break;
      case Font.UNDERLINE_SINGLE_ACCOUNTING: st |= FONT_SINGLE_ACCOUNTING; break;
      case Font.UNDERLINE_DOUBLE_ACCOUNTING: st |= FONT_DOUBLE_ACCOUNTING; break;
      default: break;
    }
    mFontStyle = st;
  }

  public int getHorizontalAlignment() { return mHAlign; }
  public void setHorizontalAlignment(int a) { mHAlign = a; }
  public boolean getWrapText() { return mWrapText; }
  public void setWrapText(boolean b) { mWrapText = b; }
  public int getVerticalAlignment() { return mVAlign; }
  public void setVerticalAlignment(int a) { mVAlign = a; }
  public int getRotation() { return mRotation; }
  public void setRotation(int r) { mRotation = r; }
  public int getIndentLevel() { return mIndent; }
  public void setIndentLevel(int i) { mIndent = i; }
  public boolean getShrinkToFit() { return mShrinkToFit; }
  public void setShrinkToFit(boolean b) { mShrinkToFit = b; }
  public int getTextDirection() { return mTextDirection; }
  public void setTextDirection(int d) { mTextDirection = d; }

  public int getLeftBorderStyle() { return mBorderStyle[LEFT]; }
  public void setLeftBorderStyle(int s) { mBorderStyle[LEFT] = s; }
  public int getLeftBorderColor() { return mBorderColor[LEFT].getRGB(); }
  public Color getLeftBorderColorCT() { return mBorderColor[LEFT]; }
  public void setLeftBorderColor(int c) { mBorderColor[LEFT] = new Color(c); }
  public void setLeftBorderColorCT(Color c) { mBorderColor[LEFT] = new Color(c); }
  public int getRightBorderStyle() { return mBorderStyle[RIGHT]; }
  public void setRightBorderStyle(int s) { mBorderStyle[RIGHT] = s; }
  public int getRightBorderColor() { return mBorderColor[RIGHT].getRGB(); }
  public Color getRightBorderColorCT() { return mBorderColor[RIGHT]; }
  public void setRightBorderColor(int c) { mBorderColor[RIGHT] = new Color(c); }
  public void setRightBorderColorCT(Color c) { mBorderColor[RIGHT] = new Color(c); }
  public int getTopBorderStyle() { return mBorderStyle[TOP]; }
  public void setTopBorderStyle(int s) { mBorderStyle[TOP] = s; }
  public int getTopBorderColor() { return mBorderColor[TOP].getRGB(); }
  public Color getTopBorderColorCT() { return mBorderColor[TOP]; }
  public void setTopBorderColor(int c) { mBorderColor[TOP] = new Color(c); }
  public void setTopBorderColorCT(Color c) { mBorderColor[TOP] = new Color(c); }
  public int getBottomBorderStyle() { return mBorderStyle[BOTTOM]; }
  public void setBottomBorderStyle(int s) { mBorderStyle[BOTTOM] = s; }
  public int getBottomBorderColor() { return mBorderColor[BOTTOM].getRGB(); }
  public Color getBottomBorderColorCT() { return mBorderColor[BOTTOM]; }
  public void setBottomBorderColor(int c) { mBorderColor[BOTTOM] = new Color(c); }
  public void setBottomBorderColorCT(Color c) { mBorderColor[BOTTOM] = new Color(c); }
  public boolean getDiagonalDownLine() { return mDiagonalDown; }
  public void setDiagonalDownLine(boolean b) { mDiagonalDown = b; }
  public boolean getDiagonalUpLine() { return mDiagonalUp; }
  public void setDiagonalUpLine(boolean b) { mDiagonalUp = b; }
  public int getDiagonalLineStyle() { return mBorderStyle[DIAGONAL]; }
  public void setDiagonalLineStyle(int s) { mBorderStyle[DIAGONAL] = s; }
  public int getDiagonalLineColor() { return mBorderColor[DIAGONAL].getRGB(); }
  public Color getDiagonalLineColorCT() { return mBorderColor[DIAGONAL]; }
  public void setDiagonalLineColor(int c) { mBorderColor[DIAGONAL] = new Color(c); }
  public void setDiagonalLineColorCT(Color c) { mBorderColor[DIAGONAL] = new Color(c); }
  public int getFillPattern() { return mFillPattern; }
  public void setFillPattern(int p) { mFillPattern = p; }
  public int getForegroundFillColor() { return mFgColor.getRGB(); }
  public Color getForegroundFillColorCT() { return mFgColor; }
  public void setForegroundFillColor(int c) { mFgColor = new Color(c); }
  public void setForegroundFillColorCT(Color c) { mFgColor = new Color(c); }
  public int getBackgroundFillColor() { return mBgColor.getRGB(); }
  public Color getBackgroundFillColorCT() { return mBgColor; }
  public void setBackgroundFillColor(int c) { mBgColor = new Color(c); }
  public void setBackgroundFillColorCT(Color c) { mBgColor = new Color(c); }

  /** Key of the font part of the style (same key, same font entry). */
  public String fontKey()
  {
    // The colour type is part of the key along with RGB, so fonts whose colours differ only in
    // type get different keys.
    return mFontFamily + "|" + mFontSize + "|" + mFontStyle + "|" + mFontColor.getType() + ":"
           + mFontColor.getRGB();
  }

  public String fillKey()
  {
    // Pattern plus foreground and background RGB; colour types are not part of this key.
    return mFillPattern + "|" + mFgColor.getRGB() + "|" + mBgColor.getRGB();
  }

  public String borderKey()
  {
    StringBuffer sb = new StringBuffer();
    // Style and RGB of all five edges, then the two diagonal flags.
    for (int i = 0; i < 5; i++) sb.append(mBorderStyle[i]).append(':').append(mBorderColor[i].getRGB()).append('|');
    return sb.append(mDiagonalDown).append(mDiagonalUp).toString();
  }

  public boolean equals(Object o)
  {
    // Two styles are equal when their keys match, so every field in key() decides equality, and
    // hashCode agrees with it.
    if (!(o instanceof CellStyle)) return false;
    return key().equals(((CellStyle)o).key());
  }

  public int hashCode()
  {
    // The key string is rebuilt on each call.
    return key().hashCode();
  }

  private String key()
  {
    // A field left out of this string would not affect equals or hashCode, so styles that differ
    // only in that field would count as equal.
    return mLocked + "|" + mHidden + "|" + mNumberFormatId + "|" + mNumberFormat + "|" + fontKey() + "|"
           + mHAlign + "|" + mVAlign + "|" + mWrapText + "|" + mRotation + "|" + mIndent + "|" + mShrinkToFit
           + "|" + mTextDirection + "|" + borderKey() + "|" + fillKey();
  }

  /** A font read from, and copied back to, a CellStyle. */
  private static class XFont implements Font
  {
    private double mSize;
    private String mName;
    private int mStyle;
    private Color mColor;
    /**
     * Family and charset live only in this copy; setFont does not read them back.
     */
    private int mFamily = FAMILY_NONE, mCharset = CHARSET_DEFAULT;

    XFont(CellStyle s)
    {
      // The colour is copied, so changes to this font leave the style untouched.
      mSize = s.mFontSize; mName = s.mFontFamily; mStyle = s.mFontStyle; mColor = new Color(s.mFontColor);
    }

    /**
     * Tests one style bit. The two-argument form sets or clears it: bit(FONT_ITALIC, true) on a
     * style of 1 gives 3.
     */
    private boolean bit(int b) { return (mStyle & b) != 0; }
    private void bit(int b, boolean on) { mStyle = on ? mStyle | b : mStyle & ~b; }

    public double getSize() { return mSize; }
    public void setSize(double size) { mSize = size; }
    public int getColor() { return mColor.getRGB(); }
    public Color getColorCT() { return mColor; }
    public void setColor(int color) { mColor = new Color(color); }
    public void setColorCT(Color color) { mColor = new Color(color); }
    public String getFontName() { return mName; }
    public int getCharset() { return mCharset; }
    public int getFamily() { return mFamily; }
    public void setFontNameAndFamily(String name, int family, int charset)
    {
      mName = name; mFamily = family; mCharset = charset;
    }
    public boolean isBold() { return bit(FONT_BOLD); }
    public void setBold(boolean b) { bit(FONT_BOLD, b); }
    public boolean isItalic() { return bit(FONT_ITALIC); }
    public void setItalic(boolean b) { bit(FONT_ITALIC, b); }
    public boolean isStrikeThrough() { return bit(FONT_STRIKE); }
    public void setStrikeThrough(boolean b) { bit(FONT_STRIKE, b); }
    /**
     * Outline and shadow are not held: the getters return false and the setters do nothing.
     */
    public boolean isOutline() { return false; }
    public void setOutline(boolean b) { }
    public boolean isShadow() { return false; }
    public void setShadow(boolean b) { }

    public int getUnderlineStyle()
    {
      // When several underline bits are set, the first in this order wins: single, double, single
      // accounting, double accounting. A style of 0x14 therefore reports single.
      if (bit(FONT_UNDERLINE)) return UNDERLINE_SINGLE;
      if (bit(FONT_DOUBLE_UNDERLINE)) return UNDERLINE_DOUBLE;
      if (bit(FONT_SINGLE_ACCOUNTING)) return UNDERLINE_SINGLE_ACCOUNTING;
      if (bit(FONT_DOUBLE_ACCOUNTING)) return UNDERLINE_DOUBLE_ACCOUNTING;
      return UNDERLINE_NONE;
    }

    public void setUnderlineStyle(int style)
    {
      // All four underline bits are cleared first, so only the chosen one remains. A style
      // matching no case, such as UNDERLINE_NONE, leaves no underline.
      mStyle &= ~(FONT_UNDERLINE | FONT_DOUBLE_UNDERLINE | FONT_SINGLE_ACCOUNTING | FONT_DOUBLE_ACCOUNTING);
      switch (style) {
        case UNDERLINE_SINGLE: mStyle |= FONT_UNDERLINE; break;
        case UNDERLINE_DOUBLE: mStyle |= FONT_DOUBLE_UNDERLINE; break;
        case UNDERLINE_SINGLE_ACCOUNTING: mStyle |= FONT_SINGLE_ACCOUNTING; break;
        case UNDERLINE_DOUBLE_ACCOUNTING: mStyle |= FONT_DOUBLE_ACCOUNTING; break;
        default: break;
      }
    }
  }
}
