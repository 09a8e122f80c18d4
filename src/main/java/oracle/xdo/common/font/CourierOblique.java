/*
 * Supplies fixed metrics for the Courier-Oblique font. Every value is held in thousandths of an em
 * and scaled linearly by the requested font size. Every character has the same 600-unit advance,
 * and a glyph is reported only for codes up to 255.
 */
package oracle.xdo.common.font;

import java.io.IOException;

public class CourierOblique implements BaseFont
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/CourierOblique.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

 // Constructor
  public CourierOblique()
  {
  }

  private static String mLogicalName = "Courier-Oblique";
  private static String mFullName = "Courier Oblique";
  private static String mFamilyName = "Courier";
  /**
   * These metrics are in thousandths of an em. The descender and underline position are negative
   * values, as stored.
   */
  private static int mAscender = 624;
  private static int mDescender = -207;
  private static int mUnderlinePosition = -82;
  private static int mUnderlineThickness = 40;
  private static int mMaxAdvance = 600;
  private static int mRecommendedLineHeight = 1052;

  private static boolean mIsFixedPitch = true;
  private static int mFixedWidth = 600;

  public float getAscent(float fontSize)
  {
    return mAscender / 1000F * fontSize;
  }

  public float getDescent(float fontSize)
  {
    // Dividing by -1000 flips the sign, so the descent comes back positive: at size 10, -207 gives
    // 2.07.
    return (mDescender / -1000F) * fontSize;
  }

  public String getFamilyName()
  {
    return mFamilyName;
  }

  public String getFullName()
  {
    return mFullName;
  }

  public float getLeading(float fontSize)
  {
    return getLineGap(fontSize);
  }

  public float getLineGap(float fontSize)
  {
    // The gap is whatever the recommended height leaves over. At size 10 that is 10.52 - 6.24 -
    // 2.07 = 2.21.
    return getLineHeight(fontSize) - getAscent(fontSize) - getDescent(fontSize);
  }

  public float getLineHeight(float fontSize)
  {
    return (mRecommendedLineHeight / 1000F) * fontSize;
  }

  public float getUnderlineOffset(float fontSize)
  {
    // The negation turns the stored -82 into a positive offset, which is 0.82 at size 10.
    return - mUnderlinePosition / 1000F * fontSize;
  }

  public float getUnderlineThickness(float fontSize)
  {
    return mUnderlineThickness / 1000F * fontSize;
  }

  public float getMaxAdvance(float fontSize)
  {
    return (mMaxAdvance / 1000F) * fontSize;
  }

  public float getWidth(String s, float fontSize)
  {
     // Each UTF-16 unit counts as one 600-unit advance, so "abc" at size 12 measures 0.6 * 12 * 3
     // = 21.6.
     return (mFixedWidth / 1000F) * fontSize * s.length();
  }

  public float getWidth(int charcode, float fontSize)
  {
    return (mFixedWidth / 1000F) * fontSize;
  }

  public int getFontType()
  {
    return 0;
  }

  public String getLogicalName()
  {
    return mLogicalName;
  }

  public boolean glyphExists(int charcode)
  {
    // Any code of 255 or less, negative ones included, counts as present. Larger codes return
    // false, which lets Font pick another font for them.
    if( charcode <= 255 )
      return true;
    else 
      return false;
  }
  public void close() throws IOException{}
}
