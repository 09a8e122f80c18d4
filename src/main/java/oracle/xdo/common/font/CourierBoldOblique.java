/*
 * Supplies fixed metrics for the built-in Type 1 Courier-BoldOblique font. Each value is stored in
 * thousandths of the font size and scaled linearly. The numbers match Courier-Bold's exactly, and
 * only the names differ. The line gap comes from line height minus ascent minus descent, and each
 * character advances by the same fixed width.
 */
package oracle.xdo.common.font;

import java.io.IOException;

/**
 * This class holds internal information of font Courier-BoldOblique of
 * Builtin Type1 fonts
 * 
 */
public class CourierBoldOblique implements BaseFont
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/CourierBoldOblique.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
    
    private static String mLogicalName = "Courier-BoldOblique";
    private static String mFullName = "Courier Bold Oblique";
    private static String mFamilyName = "Courier";

    /**
     * Same thousandth-unit values as Courier-Bold; negative values lie below the baseline.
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
        // At size 12 the ascent is 674 / 1000 * 12 = 8.088.
        return mAscender / 1000.0f * fontSize;
    }

    @Override
    public float getDescent(float fontSize)
    {
        // The -257 descender becomes a positive 3.084 at size 12.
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
        // At size 12: 12.72 - 8.088 - 3.084 = 1.548.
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
        // Negating -85 gives an offset of 1.02 at size 12, with a thickness of 1.2.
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

        // Each UTF-16 unit adds 7.2 at size 12, so "abcd" is 28.8.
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
