package oracle.xdo.template.fo.util;

import java.awt.Font;

/**
 * FO util.
 */
public final class FOStringValue {

    /**
     * Gets float value of fo:font-size.
     * @param val the string value of property
     * @return the float value of property
     */
    public static float getFontSize(String val) {
        // Keywords scale by 1.2 per step from a 12pt base, e.g. large = 14.4 and x-small =
        // 12/1.44, about 8.33.
        float res = 12.0f;
        float base = 12.0f;
        if (val.equalsIgnoreCase("medium")) {
            res = base;
        } else if (val.equalsIgnoreCase("large")) {
            res = base * 1.2f;
        } else if (val.equalsIgnoreCase("x-large")) {
            res = base * 1.2f * 1.2f;
        } else if (val.equalsIgnoreCase("xx-large")) {
            res = base * 1.2f * 1.2f * 1.2f;
        } else if (val.equalsIgnoreCase("small")) {
            res = base / 1.2f;
        } else if (val.equalsIgnoreCase("x-small")) {
            res = base / 1.2f / 1.2f;
        } else if (val.equalsIgnoreCase("xx-small")) {
            res = base / 1.2f / 1.2f / 1.2f;
        } else {
            // Any other value goes through Convert.convertLength, and dividing by 1000 assumes
            // that result is in thousandths of a point.
            res = Convert.convertLength(val) / 1000f;
        }
        return res;
    }

    /**
     * Gets the java.awt.Font style from fo:font-style and fo:font-weight.
     * @param style the string value of font-style
     * @param weight the string value of weight
     * @return the java.awt.Font style
     */
    public static int getFontStyle(String style, String weight) {
        // A null style, "backslant" or an unknown style all give PLAIN.
        int ret = Font.PLAIN;
        if (style == null) {
            ret = Font.PLAIN;
        } else if (style.equalsIgnoreCase("italic")) {
            ret = Font.ITALIC;
        } else if (style.equalsIgnoreCase("oblique")) {
            ret = Font.ITALIC;
        } else if (style.equalsIgnoreCase("backslant")) {
            ret = Font.PLAIN;
        }
        int bold = getFontWeight(weight);
        // Font.BOLD is 1, so adding 1 turns PLAIN into BOLD and ITALIC into BOLD|ITALIC. Only
        // weights above 400 count as bold, so "normal" (400) does not.
        if (bold > 400) {
            ret += 1;
        }
        return ret;
    }

    /**
     * Gets int value of fo:font-weight.
     * @param val the string value of font-weight
     * @return the int value of font-weight
     */
    public static int getFontWeight(String val) {
        if (val == null) {
            // A null weight gives 0, which is never bold.
            return 0;
        }
        if (val.equalsIgnoreCase("bold")) {
            return 700;
        } else if (val.equalsIgnoreCase("bolder")) {
            return 900;
        } else if (val.equalsIgnoreCase("lighter")) {
            return 100;
        } else if (val.equalsIgnoreCase("normal")) {
            return 400;
        } else {
            // Numeric weights such as "600" are parsed by Convert.convertInt.
            return Convert.convertInt(val);
        }
    }

}
