/*
 * Supplies fixed metrics for the built-in Type 1 Courier-Bold font in thousandths of the font
 * size, scaled linearly by each getter. Its ascent, descent, underline thickness and line height
 * are larger than regular Courier's, while every character keeps the same 600-unit width. The line
 * gap is derived from the other values rather than stored, so changing any of them also changes
 * the gap.
 */
package oracle.xdo.common.font;

import java.io.IOException;

/**
 * This class holds internal information of font Courier-Bold of
 * Builtin Type1 fonts
 * 
 */
public class CourierBold implements BaseFont
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/CourierBold.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
    
    private static String mLogicalName = "Courier-Bold";
    private static String mFullName = "Courier Bold";
    private static String mFamilyName = "Courier";

    /**
     * Thousandths of the font size; negative values lie below the baseline.
     */
    private static int mAscender = 674;
    private static int mDescender = -257;
    private static int mUnderlinePosition = -85;
    private static int mUnderlineThickness = 100;
    private static int mMaxAdvance = 600;
    private static int mRecommendedLineHeight = 1060;

    private static boolean mIsFixedPitch = true;
    private static int mFixedWidth = 600;

    @Override
    public float getAscent(float fontSize)
    {
        // At size 10 the ascent is 6.74.
        return mAscender / 1000.0f * fontSize;
    }

    @Override
    public float getDescent(float fontSize)
    {
        // The -257 descender becomes a positive 2.57 at size 10.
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
        // At size 10: 10.6 - 6.74 - 2.57 = 1.29, a smaller gap than regular Courier's because the
        // taller ascent and descent fill more of a similar line height.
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
        // Negating -85 gives 0.85 at size 10; the thickness at that size is 1.0.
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

        // Uses the same 600-unit width for every UTF-16 unit: "ab" at size 10 is 12.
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
