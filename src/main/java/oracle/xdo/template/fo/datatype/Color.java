package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

/**
 * Color defines a simple color object with red, green & blue values defined
 * as shorts
 */
public final class Color implements Serializable
{

    //red
    public short mR;

    //green
    public short mG;

    //blue
    public short mB;

    /**
     * Constructor
     * initializes the Color to black
     */
    public Color()
    {
        mB = 0;
        mG = 0;
        mR = 0;
    }

    /**
     * Constructor
     * @param colorStr a String containiong the properly formatted
     * color value.  should be one of:
     *    <ul>
     *    <li>#FF0000 (or any value from #000000 to #FFFFFF)
     *    <li>rgb(100,100,100)  [any value of 0->255 for any color)<br>
     *          This can also be used with %s.  e.g. rgb(50%,35%,156%)
     *    <li>Color Names:
     *          <ul>
     *          <li>black
     *          <li>maroon
     *          <li>green
     *          <li>olive
     *          <li>navy
     *          <li>purple
     *          <li>teal
     *          <li>gray
     *          <li>silver
     *          <li>red
     *          <li>lime
     *          <li>yellow
     *          <li>blue
     *          <li>fuchsia
     *          <li>aqua
     *          <li>white
     *          </ul>
     *          (lower case, upper case or capitalized)
     *    </ul><br>
     * if the color string (colorStr) is not one of the above values,
     * "black" is assumed.
     */
    public Color (String colorStr)
    {
        parseColorStr(colorStr);
    }

    /**
     * returns a new color object with random r, g and b values
     */
    public static Color getRandomColor()
    {
        Color cl = new Color();
        cl.mR = (short)(255.0 * Math.random());
        cl.mG = (short)(255.0 * Math.random());
        cl.mB = (short)(255.0 * Math.random());
        return cl;
    }

    /**
     * Converts a single hex character to a short
     * @param c the character
     * @return the short value between 0 and 15 that it represents
     */
    private final static short hexToShort(char c)
    {
        // Characters other than 0-9, a-f and A-F fall through and yield 0.
        int t=0;
        if ((c >= '0') && (c <= '9'))
            t = (c) & 0x0F; //"&" to remove unwanted bits
        else if (((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')))
            t = (c & 0xF)+9; //"&" to remove unwanted bits
        return (short)t;
    }

    /**
     * Converts two characters to short
     * @param c1 first character
     * @param c2 second character
     * @return a short between 0 and 255
     */
    private final static short hexToShort(char c1, char c2)
    {
        // The first digit is the high nibble; for example "7f" gives (7 << 4) | 15 = 127.
        return (short)((hexToShort(c1) << 4) | hexToShort(c2));
    }

    /**
     * Parses the Color String and set the current color instance
     */
    public void parseColorStr(String colorText)
    {
        // A null colorText throws NullPointerException here, before any field changes.
        colorText = colorText.trim();

        // Blank input returns early and leaves the current components unchanged, so it does not
        // reset to black.
        if(colorText.length()==0)
            return;

        if (colorText.charAt(0)=='#') //its a (#rrggbb) type string
        {
            // Seven or more characters are read as #rrggbb; any characters past index 6 are
            // ignored.
            if (colorText.length() > 6)
            {
                mR = hexToShort(colorText.charAt(1),
                                colorText.charAt(2));
                mG = hexToShort(colorText.charAt(3),
                                colorText.charAt(4));
                mB = hexToShort(colorText.charAt(5),
                                colorText.charAt(6));
            }
            else if (colorText.length() > 3)
            {
                // A string such as "#", "#1" or "#12" matches neither branch and leaves the
                // components unchanged.
                mR = hexToShort(colorText.charAt(1), colorText.charAt(1));
                mG = hexToShort(colorText.charAt(2), colorText.charAt(2));
                mB = hexToShort(colorText.charAt(3), colorText.charAt(3));
            }
        }
        else if (colorText.startsWith("rgb("))  //its an (rgb(123,123,123)) type string
        {
            //r values
            int startIdx = 4;
            int endIdx=startIdx;
            //first number
            endIdx = colorText.indexOf(",",startIdx);
            String colStr = colorText.substring(startIdx,endIdx).trim();
            if(colStr.endsWith("%"))  //its a percentage
            {
                colStr = colStr.substring(0,colStr.length()-1);
                // Percentages are scaled to 0..255; for example "50%" gives 0.5, and 255 * 0.5 =
                // 127.5 truncates to 127.
                float f = (float)(Float.valueOf(colStr).floatValue()*.01);
                this.mR = (short)(255 * f);
            }
            else
            {
                // A value outside the short range, or one that is not numeric, throws
                // NumberFormatException; a value within range but over 255 is clamped later by
                // clip().
                this.mR = Short.valueOf(colStr).shortValue();
            }

            //g value
            startIdx = endIdx+1;
            endIdx = colorText.indexOf(",",startIdx);
            colStr = colorText.substring(startIdx,endIdx).trim();
            if(colStr.endsWith("%"))  //its a percentage
            {
                colStr = colStr.substring(0,colStr.length()-1);
                float f = (float)(Float.valueOf(colStr).floatValue()*.01);
                this.mG = (short)(255 * f);
            }
            else
            {
                this.mG = Short.valueOf(colStr).shortValue();
            }

            //b value
            startIdx = endIdx+1;
            endIdx = colorText.indexOf(")",startIdx);
            colStr = colorText.substring(startIdx,endIdx).trim();
            if(colStr.endsWith("%"))  //its a percentage
            {
                colStr = colStr.substring(0,colStr.length()-1);
                float f = (float)(Float.valueOf(colStr).floatValue()*.01);
                this.mB = (short)(255 * f);
            }
            else
            {
                this.mB = Short.valueOf(colStr).shortValue();
            }
        }
        else  //look at other possible strings
        {
            
            boolean isMisspelled = false;
            //use the hashcode to compare values instead of String.equals.
            int strHashCode = 0;
            char firstChar = colorText.charAt(0);
            strHashCode = colorText.hashCode();
            
            // A "light" prefix is stripped and the rest is matched, so "lightblue" gives plain
            // blue; a bare "light" throws StringIndexOutOfBoundsException at charAt(5).
            if((firstChar == 'l' || firstChar == 'L') &&
                    (colorText.startsWith("light") || colorText.startsWith("Light") || colorText.startsWith("LIGHT")))
            {
                firstChar = colorText.charAt(5);
                colorText = colorText.substring(5);
                strHashCode = colorText.hashCode();
            }

            switch(firstChar)
            {
            case 'a':
            case 'A':
                // A match on hash code alone accepts any other string that has the same
                // String.hashCode as a listed name.
                if(("aqua".hashCode()==strHashCode) || ("AQUA".hashCode()==strHashCode) || ("Aqua".hashCode()==strHashCode))
                {
                    mR = 0;
                    mG = 255;
                    mB = 255;
                }
                else
                    isMisspelled = true;
                break;

            case 'b':
            case 'B':
                // The last character picks the candidate name; for example "black" ends in 'k' and
                // "blue" ends in 'e'.
                char lastChar = colorText.charAt(colorText.length() - 1);
                switch(lastChar)
                {
                    case 'k':
                    case 'K':
                        if(("black".hashCode()==strHashCode) || ("BLACK".hashCode()==strHashCode) || ("Black".hashCode()==strHashCode))
                        {
                            mR = 0;
                            mG = 0;
                            mB = 0;
                        }
                        else
                            isMisspelled = true;
                        break;

                    case 'e':
                    case 'E':
                        if(("blue".hashCode()==strHashCode) || ("BLUE".hashCode()==strHashCode) || ("Blue".hashCode()==strHashCode))
                        {
                            mR = 0;
                            mG = 0;
                            mB = 255;
                        }
                        else
                            isMisspelled = true;
                            break;

                    // Unknown endings go to black directly, without setting isMisspelled; the
                    // result is the same either way.
                    default:
                        mR = 0;
                        mG = 0;
                        mB = 0;
                        break;

                } //end of switch(lastChar)

                break;
               
            case 'f':
            case 'F':
                if(("fuchsia".hashCode()==strHashCode) || ("FUCHSIA".hashCode()==strHashCode) || ("Fuchsia".hashCode()==strHashCode))
                {
                    mR = (short)255;
                    mG = (short)0;
                    mB = (short)255;
                }
                else
                    isMisspelled = true;
                break;

            case 'g':
            case 'G':
                char finalChar = colorText.charAt(colorText.length() - 1);
                switch(finalChar)
                {
                    case 'n':
                    case 'N':
                        if(("green".hashCode()==strHashCode) || ("GREEN".hashCode()==strHashCode) || ("Green".hashCode()==strHashCode))
                        {
                            mR = 0;
                            mG = 128;
                            mB = 0;
                        }
                        else
                            isMisspelled = true;
                        break;

                    case 'y':
                    case 'Y':
                        // Both "gray" and "grey" spellings are accepted.
                        if(("gray".hashCode()==strHashCode) || ("GRAY".hashCode()==strHashCode) || ("Gray".hashCode()==strHashCode)
                                    || ("grey".hashCode()==strHashCode) || ("GREY".hashCode()==strHashCode) || ("Grey".hashCode()==strHashCode))
                        {
                            mR = 128;
                            mG = 128;
                            mB = 128;
                        }
                        else
                            isMisspelled = true;
                        break;

                    default:
                        mR = 0;
                        mG = 0;
                        mB = 0;
                        break;

                } //end of switch(finalChar)
                break;
                
            case 'l':
            case 'L':
                if(("lime".hashCode()==strHashCode) || ("LIME".hashCode()==strHashCode) || ("Lime".hashCode()==strHashCode))
                {
                    mR = 0;
                    mG = 255;
                    mB = 0;
                }
                else
                    isMisspelled = true;
                break;
               
            case 'm':
            case 'M':
                if(("maroon".hashCode()==strHashCode) || ("MAROON".hashCode()==strHashCode) || ("Maroon".hashCode()==strHashCode))
                {
                    mR = 128;
                    mG = 0;
                    mB = 0;
                }
                else
                    isMisspelled = true;
                break;
               
            case 'n':
            case 'N':
                if(("navy".hashCode()==strHashCode) || ("NAVY".hashCode()==strHashCode) || ("Navy".hashCode()==strHashCode))
                {
                    mR = 0;
                    mG = 0;
                    mB = 128;
                }
                else
                    isMisspelled = true;
                break;
               
            case 'o':
            case 'O':
                if(("olive".hashCode()==strHashCode) || ("OLIVE".hashCode()==strHashCode) || ("Olive".hashCode()==strHashCode))
                {
                    mR = 128;
                    mG = 128;
                    mB = 0;
                }
                else
                    isMisspelled = true;
                break;

            case 'p':
            case 'P':
                if(("purple".hashCode()==strHashCode) || ("PURPLE".hashCode()==strHashCode) || ("Purple".hashCode()==strHashCode))
                {
                        mR = 128;
                        mG = 0;
                        mB = 128;
                }
                else
                    isMisspelled = true;
                break;

            case 'r':
            case 'R':
                if(("red".hashCode()==strHashCode) || ("RED".hashCode()==strHashCode) || ("Red".hashCode()==strHashCode))
                {
                        mR = 255;
                        mG = 0;
                        mB = 0;
                }
                else
                    isMisspelled = true;
                break;


            case 's':
            case 'S':
                if(("silver".hashCode()==strHashCode) || ("SILVER".hashCode()==strHashCode) || ("Silver".hashCode()==strHashCode))
                {
                        mR = 192;
                        mG = 192;
                        mB = 192;
                }
                else
                    isMisspelled = true;
                break;

            case 't':
            case 'T':
                if(("teal".hashCode()==strHashCode) || ("TEAL".hashCode()==strHashCode) || ("Teal".hashCode()==strHashCode))
                {
                    mR = 0;
                    mG = 128;
                    mB = 128;
                }
                else
                    isMisspelled = true;
                break;

            case 'w':
            case 'W':
                if(("white".hashCode()==strHashCode) || ("WHITE".hashCode()==strHashCode) || ("White".hashCode()==strHashCode))
                {
                        // 256 is out of range and is clamped to 255 by clip() at the end.
                        mR = 256;
                        mG = 256;
                        mB = 256;
                }
                else
                    isMisspelled = true;
                break;

            case 'y':
            case 'Y':
                if(("yellow".hashCode()==strHashCode) || ("YELLOW".hashCode()==strHashCode) || ("Yellow".hashCode()==strHashCode))
                {
                        mR = 255;
                        mG = 255;
                        mB = 0;
                }
                else
                    isMisspelled = true;
                break;

            default:
                mR = 0;
                mG = 0;
                mB = 0;
                break;
                
            } //end of switch(firstChar)

            // Any name that was not recognized falls back to black.
            if(isMisspelled)
            {
                mR = 0;
                mG = 0;
                mB = 0;
            }
        }
        // Every format that sets components reaches this point, so each stored component lies in
        // 0..255 once the method returns.
        clip();
    }


    /**
     * determines if this color is the same as the
     * passed in color
     * @param c color to compare this one with
     * @return boolean - true if they have the same colors.  false otherwise
     */
    public boolean equals (Color c)
    {
        // This overloads equals(Color) rather than overriding equals(Object), so hash-based
        // collections still use identity equality.
        if (c.mR == mR && c.mG == mG && c.mB == mB)
            return true;
        return false;
    }

    /**
     * Clamps each component into 0..255; for example rgb(300,-5,10) becomes 255,0,10.
     */
    private void clip()
    {
        if(mR > 255)
            mR = 255;
        if(mG > 255)
            mG = 255;
        if(mB > 255)
            mB = 255;
        if(mR < 0)
            mR = 0;
        if(mG < 0)
            mG = 0;
        if(mB < 0)
            mB = 0;
    }

    //return a hash code

    /**
     * returns an integer "hash" code for the specified object
     *
     * @return int - the color "hash"
     */
    public int hashCode()
    {
        //should be unique, b/c rgb are rgb values
        return (mR*256*256)+(mG*256)+mB;
    }
}
