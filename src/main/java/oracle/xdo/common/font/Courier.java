/*
 * Supplies fixed metrics for the built-in Type 1 Courier font. The values are stored in
 * thousandths of the font size, and each getter scales them linearly. The line gap is not stored;
 * it is derived as line height minus ascent minus descent. Every character has the same width, so
 * a string's width is the per-character width times its length.
 */
package oracle.xdo.common.font;

import java.io.IOException;

/**
 * This class holds internal information
 * of font Courier of Builtin Type1 fonts
 * 
 */
public class Courier implements BaseFont
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/Courier.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

    private static String mLogicalName = "Courier";
    private static String mFullName = "Courier";
    private static String mFamilyName = "Courier";

    /**
     * Metrics in thousandths of the font size; descender and underline position are negative
     * because they lie below the baseline.
     */
    private static int mAscender = 624;
    private static int mDescender = -207;
    private static int mUnderlinePosition = -82;
    private static int mUnderlineThickness = 40;
    private static int mMaxAdvance = 600;
    private static int mRecommendedLineHeight = 1052;

    private static boolean mIsFixedPitch = true;
    private static int mFixedWidth = 600;

    @Override
    public float getAscent(float fontSize)
    {
        // At size 10 the ascent is 624 / 1000 * 10 = 6.24.
        return mAscender / 1000.0f * fontSize;
    }

    @Override
    public float getDescent(float fontSize)
    {
        // Dividing by -1000 turns the negative descender into a positive distance: -207 at size 10
        // gives 2.07.
        return mDescender / -1000.0f * fontSize;
    }

    @Override
    public String getFamilyName()
    {
        return mFamilyName;
    }

    @Override
    public String getFullName()
    {
        return mFullName;
    }

   public float getLeading(float fontSize) {
      return getLineGap(fontSize);
   }

    @Override
    public float getLineGap(float fontSize)
    {
        // At size 10: 10.52 - 6.24 - 2.07 = 2.21.
        return getLineHeight(fontSize) - getAscent(fontSize) - getDescent(fontSize);
    }

    @Override
    public float getLineHeight(float fontSize)
    {
        return mRecommendedLineHeight / 1000.0f * fontSize;
    }

    @Override
    public float getUnderlineOffset(float fontSize)
    {
        // Negating the below-baseline position gives a positive offset, 0.82 at size 10.
        return -mUnderlinePosition / 1000.0f * fontSize;
    }

    @Override
    public float getUnderlineThickness(float fontSize)
    {
        return mUnderlineThickness / 1000.0f * fontSize;
    }

    @Override
    public float getMaxAdvance(float fontSize)
    {
        return mMaxAdvance / 1000.0f * fontSize;
    }

    @Override
    public float getWidth(String s, float fontSize)
    {

        // s.length() counts UTF-16 units, so "abc" at size 10 is 3 * 6 = 18, and a surrogate pair
        // counts twice.
        return mFixedWidth / 1000.0f * fontSize * s.length();
    }

    @Override
    public float getWidth(int charcode, float fontSize)
    {
        return mFixedWidth / 1000.0f * fontSize;
    }

    @Override
    public int getFontType()
    {
        return TYPE_TYPE1;
    }

    public String getLogicalName()
    {
        return mLogicalName;
    }

    @Override
    public boolean glyphExists(int charcode)
    {
        if (charcode <= 0xff)
        { // Courier doesn't have the glyph beyond 0xff
            return true;
        }
        else
            return false;
    }

    @Override
    public void close() throws IOException
    {
    }
}
