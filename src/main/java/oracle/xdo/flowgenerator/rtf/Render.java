/*
 * Shared helpers for RTF rendering: holds the output stream and locale, writes text to that
 * stream, converts points to twips, builds border control words and escapes text into RTF control
 * sequences.
 */
package oracle.xdo.flowgenerator.rtf;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.lang.LocaleUtil;

public class Render
{
  //The output
  protected TmpOutputStream mOut;
  protected String mLocale = "en-US";

  /**
   * Maps a style number to an RTF border control word plus its width in twips; styles 0 and 1, or
   * a width of zero or less, give null. Double and triple borders divide the width among their
   * lines, so style 8 at 3 points gives "\brdrdb\brdrw20".
   */
  protected String getBorderString(int style, float width)
  {
    String border = null;

    switch(style)
    {
      case 0:  border = null; break;
      case 1:  border = null; break;
      case 2:  border = "brdrdot"; break;
      case 3:  border = "brdrdash"; break;
      case 4:  border = "brdrdashsm"; break;
      case 5:  border = "brdrdashd"; break;
      case 6:  border = "brdrdashdd"; break;
      case 7:  border = "brdrs"; break;
      case 8:  border = "brdrdb"; width /= 3; break;
      case 13: border = "brdrtriple"; width /= 5; break;
      default:
        border = "brdrs";
    }

    if(border != null && width > 0)
      return "\\" + border + "\\brdrw" + twips(width); 
    else
      return null;
  }

  protected void print(String s)
  {
    // setOutput must be called first, because mOut starts out null.
    mOut.print(s);
  }

  protected void println(String s)
  {
    mOut.println(s);
  }

  //Convert points to twips.
  protected int twips(float points)
  {
    // One point is 20 twips, rounded to the nearest whole twip, so 12.5 points gives 250.
    return Math.round(points * 20.0f);
  }


    /**
     * Convert an int to a hex string of exactly len characters
     */
    public static String hex(int c, int len)
    {
      String valStr = Integer.toHexString(c);
      int valLen = valStr.length();

      // Longer values keep only their last len digits, and shorter ones are left-padded with
      // zeros: hex(0x1234, 2) gives "34" and hex(9, 2) gives "09".
      if (valLen >= len) 
        return valStr.substring(valLen - len); // Get the least significant

      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < len - valLen; i++)
        buf.append('0');
      buf.append(valStr);

      return buf.toString();
  }

    /**
     * Escape the string to RTF special charaters and directives
     */
  public static String escape(String str)
  {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i < str.length(); i++)
    {
      // Reads whole code points; control characters, backslash and braces become \'hh hex escapes,
      // and a tab becomes \tab.
      int c = str.codePointAt(i);
      if (c == '\t')
        buf.append("\\tab ");
      else if ((c < ' ') || (c == '\\') || (c == '{') || (c == '}'))
      {
        buf.append("\\'" + hex(c, 2)); 
      }
      else if (c < 0x80)
      {
        buf.append((char)c);
      }
      else if (c <= 0x8000)
      {
        buf.append("\\u" + c + "?");
      }
      else if (c <= 0xffff)
      {
        c = c - 0x10000;
        buf.append("\\u" + c + "?");
      }
      else
      {
        char[] chars = Character.toChars(c);
        int hs = chars[0] - 0x10000;
        int ls = chars[1] - 0x10000;
        buf.append("\\u" + hs + "\\'3f\\u" + ls + "\\'3f");
        // Skip the next character since we already processed it.
        i++;
      }
    }
    return buf.toString();
  }

    public static String escapeInfo(String str)
    {
      StringBuffer buf = new StringBuffer();
      for (int i=0; i < str.length(); i++)
      {
        int c = str.charAt(i);
        if (c == '\t')
          buf.append("\\tab ");
        else if ((c < ' ') || (c == '\\') || (c == '{') || (c == '}'))
        {
          buf.append("\\'" + hex(c, 2)); 
        }
        else if (c < 0x80)
        {
          buf.append((char)c);
        }
        else if (c <= 0x8000)
        {
          buf.append("\\u" + c + "?");
        }
        else
        {
          c = c - 0x10000;
          buf.append("\\u" + c + "?");
        }
      }
      return buf.toString();
    }

    public static String escapeFontName(String str)
    {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c < 0x80)
            {
                buf.append(c);
            }
            else if (c <= 0x8000)
            {
                // solve the problem of font names like "MS ????" because the
                // \\u directive consumes the character after it, leaving the
                // rest of the string starting with '?'.
                buf.append("\\uc1\\u" + (int)c + "?");
            }
            else
            {
                int ch = c - 0x10000;
                buf.append("\\uc1\\u" + ch + "?");
            }
        }
        return buf.toString();
    }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }
  
  public boolean isBidiLocale()
  {
    if (LocaleUtil.isBidi(mLocale))
      return true;
    else
      return false;
  }
  
  public void setOutput(TmpOutputStream out)
  {
    mOut = out;
  }
}
