package oracle.xdo.common.font;

import java.io.IOException;
import java.io.Serializable;

/**
 * This is a base interface class for font classes, having common font info
 * 
 */
public interface BaseFont extends Serializable
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/BaseFont.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

    /**
     * These are the values returned by getFontType. The numbering is part of the contract.
     */
    public static final int TYPE_TYPE1 = 0;
    public static final int TYPE_TRUETYPE = 1;
    public static final int TYPE_AWT = 2;
    public static final int TYPE_TYPE1_CUSTOM = 3;
    public static final int TYPE_TYPE3 = 4;

    public float getAscent(float fontSize);
    public float getDescent(float fontSize);

    public float getLineGap(float fontSize);
    public float getLineHeight(float fontSize);

    public float getUnderlineOffset(float fontSize);
    public float getUnderlineThickness(float fontSize);

    public float getMaxAdvance(float fontSize);
    public float getWidth(String s, float fontSize);
    public float getWidth(int charcode, float fontSize);

    public String getFullName();
    public String getFamilyName();

    public int getFontType(); // returns one of the TYPE_* constants

    public boolean glyphExists(int charcode); // returns true if the font has the glyph of the charcode
    public void close() throws IOException;

}
