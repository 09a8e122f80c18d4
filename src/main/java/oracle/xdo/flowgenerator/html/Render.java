package oracle.xdo.flowgenerator.html;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.flowgenerator.FlowGenBorder;
import oracle.xdo.flowgenerator.VerticalAlign;
import oracle.xdo.common.io.TmpWriter;

/**
 * Base class for the HTML renderers.
 *
 */
public class Render
{
  protected TmpWriter mOut;
  protected HTMLGenProps mProps = null;
  protected CSS mCSS = null;
  protected String mLocale = "en-US";


  /**
   * Print a string to the output tmp writer
   *
   * @param s string to print
   */
  protected void print(String s)
  {
    mOut.print(s);
  }


  /**
   * Print a string to the output tmp writer (eol)
   *
   * @param s string to print
   */
  protected void println(String s)
  {
    mOut.println(s);
  }


  /**
   * Convert a border type to a CSS border string
   *
   * @param style the fo border type
   *
   * @return a CSS border string
   */
  protected String getBorderString(int style)
  {
    String border = null;

    switch (style)
    {
      // Codes 0 to 13 map to CSS border-style keywords, and several codes share one keyword. Any
      // code outside 0..13 falls through to "solid", so the result is never null.
      case 0 :   border = "none"; break;
      case 1 :   border = "hidden"; break;
      case 2 :   border = "dotted"; break;
      case 3 :   border = "dashed"; break;
      case 4 :   border = "dashed"; break;
      case 5 :   border = "dashed"; break;
      case 6 :   border = "dashed"; break;
      case 7 :   border = "solid"; break;
      case 8 :   border = "double"; break;
      case 9 :   border = "groove"; break;
      case 10 :  border = "ridge"; break;
      case 11 :  border = "inset"; break;
      case 12 :  border = "outset"; break;
      case 13 :  border = "double"; break;
      default : border = "solid"; break;
    }
    return border;
  }


  /**
   * Escape special characters in an html string.
   *
   * @param s The string
   * @param preserveWhiteSpace true/false
   * @return the escaped string
   */
  protected String escape(String s, boolean preserveWhiteSpace)
  {
    StringBuffer buf = new StringBuffer();
    int len = s.length();

    for (int i=0; i<len; i++)
    {
      // The loop index counts UTF-16 chars, not code points. For a surrogate pair, codePointAt
      // returns the whole supplementary code point, and the default branch below skips the low
      // surrogate.
      int c = s.codePointAt(i) ;

      switch (c)
      {
        case 160: buf.append("&nbsp;"); break;
        case 32:
          // With whitespace preserved, only a space followed by another space turns into &nbsp;.
          // The last space of a run stays a plain space, so "a   b" becomes "a&nbsp;&nbsp; b".
          if (preserveWhiteSpace && i+1<len && s.charAt(i+1) == ' ')
            buf.append("&nbsp;");
          else
            buf.append(" ");
          break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        default :
          // A supplementary character becomes a hex character reference, and i++ skips its low
          // surrogate. For example, U+1F600 becomes "&#x1f600;".
          if (Character.isSupplementaryCodePoint(c))
          {
            buf.append("&#x" + Integer.toHexString(c) + ";");
            i++ ;
          }
          else
          {
            // Only the five characters above are escaped. A single quote and control characters
            // are copied unchanged.
            buf.append((char)c);
          }
          break;
      }
    }

    return buf.toString();
  }


  /**
   * Convert an int or hex rgb value to an html color string
   *
   * @param color The RGB color
   *
   * @return the html representation
   */
  public String colorString(int color)
  {
    String pad = "000000";
    // toHexString gives no leading zeros, so the value is left-padded to six digits. For example,
    // 0xFF becomes "0000ff", giving "#0000ff". A value above 0xFFFFFF, or a negative one, yields
    // more than six digits, and pad.substring then throws StringIndexOutOfBoundsException.
    String colStr = Integer.toHexString(color);
    String val = pad.substring(colStr.length()) + colStr;

    return "#" + val;
  }


  /**
   * Float to String conversion truncated to three decimal places
   */
  public static String f2s(float f)
  {
    // The cast to int truncates toward zero rather than rounding. For example, 1.23456f gives
    // 1234/1000f and prints "1.234". Values whose product exceeds the int range saturate.
    return Float.toString((int)(f*1000) / 1000f);
  }


  /**
   * Generate a Style or Class attribute for HTML tags
   *
   * @param  style contains the Style Attribute
   *
   * @return " style=\"...\"" or " class=ID"
   */
  public String styleString(StringBuffer style)
  {
    // An empty style produces no attribute at all. When a CSS object is set, the same style text
    // is mapped to a shared class id instead of being inlined.
    String s = style.toString();

    if (s.equals(""))
      return "";
    else
      if (mCSS != null)
        return " class=\"" + mCSS.getClassId(s) + "\"";
      else
        return " style=\"" + s + "\"";
  }


  /**
   *
   * @param  locale
   */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }


  /**
   *
   * @return Our locale is BiDi
   */
  public boolean isBidiLocale() {
     // Uses the locale string stored by setLocale or by a subclass constructor, which defaults to
     // "en-US".
     if (LocaleUtil.isBidi(mLocale)) {
        return true;
         }
         else {
             return false;
           }
     }


/**
 * Change the output tmp writer
 *
 * @param out The new output tmp writer
 */
public void setOutput(TmpWriter out)
{
  mOut = out;
}


/**
 * Render an XSL-FO border
 *
 * @param border The border
 * @param style Add the rendered border style to this StringBuffer
 */
protected void renderBorder(FlowGenBorder border, StringBuffer style)
{
  // Appends nothing for a missing border or one without a value, so callers may pass null.
  if ((border == null) || (!border.hasValue()))
    return;

  // A uniform border is written with the top side's width, style and colour as one shorthand. The
  // colour is always written here, even when it is 0.
  if (border.isUniform())
  {
    style.append("border: ");
    style.append(f2s(border.getTopBorderWidth())+"pt ");
    style.append(getBorderString(border.getTopBorderType())+" "); 
    style.append(colorString(border.getTopBorderColor())+";"); 
  }
  else
  {
    // Sides with a width of 0 or less are omitted. A colour of 0 or below is not written, so the
    // browser default applies and pure black (0) is never emitted per side.
    if (border.getTopBorderWidth() > 0)
    {
      style.append("border-top-width: "+f2s(border.getTopBorderWidth())+"pt;");
      if (border.getTopBorderColor() > 0)
        style.append("border-top-color: "+colorString(border.getTopBorderColor())+";");      
      style.append("border-top-style: "+getBorderString(border.getTopBorderType())+";");
    }

    if (border.getBottomBorderWidth() > 0)
    {
      style.append("border-bottom-width: "+f2s(border.getBottomBorderWidth())+"pt;");
      if (border.getBottomBorderColor() > 0)
        style.append("border-bottom-color: "+colorString(border.getBottomBorderColor())+";");      
      style.append("border-bottom-style: "+getBorderString(border.getBottomBorderType())+";");
    }

    if (border.getStartBorderWidth() > 0)
    {
      // check here for bidi locale
      if (isBidiLocale())
      {
        style.append("border-right-width: "+f2s(border.getStartBorderWidth())+"pt;");
        if (border.getStartBorderColor() > 0)
          style.append("border-right-color: "+colorString(border.getStartBorderColor())+";");      
        style.append("border-right-style: "+getBorderString(border.getStartBorderType())+";");
      }
      else
      {
        style.append("border-left-width: "+f2s(border.getStartBorderWidth())+"pt;");
        if (border.getStartBorderColor() > 0)
          style.append("border-left-color: "+colorString(border.getStartBorderColor())+";");      
        style.append("border-left-style: "+getBorderString(border.getStartBorderType())+";");
      }
    }

    if (border.getEndBorderWidth() > 0)
    {
      if (isBidiLocale()){
        style.append("border-left-width: "+f2s(border.getEndBorderWidth())+"pt;");
        if (border.getEndBorderColor() > 0)
          style.append("border-left-color: "+colorString(border.getEndBorderColor())+";");      
        style.append("border-left-style: "+getBorderString(border.getEndBorderType())+";");
      }
      else {
        style.append("border-right-width: "+f2s(border.getEndBorderWidth())+"pt;");
        if (border.getEndBorderColor() > 0)
          style.append("border-right-color: "+colorString(border.getEndBorderColor())+";");      
        style.append("border-right-style: "+getBorderString(border.getEndBorderType())+";");
      }
    }
  }
}


/**
 * Render a vertical alignment attribute
 *
 * @param valign The vertical alignment object
 * @param style Add the rendered vertical alignment to this StringBuffer
 */
protected void renderVerticalAlign(VerticalAlign valign, StringBuffer style)
{
  if (valign != null)
  {
    // Align code 7 uses the raw distance string as the CSS value and writes nothing when it is
    // null. Codes not listed here add nothing.
    switch (valign.getAlign())
    {
      case 1 :                          style.append("vertical-align: baseline;");
                                        break;
      case 9 :                          style.append("vertical-align: bottom;");
                                        break;
      case 7 :                          String distance = valign.getDistance();
                                        if (distance != null)
                                        {
                                          style.append("vertical-align:");
                                          style.append(distance);
                                          style.append(";");
                                        }
                                        break;
      case 2 :                          style.append("vertical-align: middle;");
                                        break;
      case 3 :                          style.append("vertical-align: sub;");
                                        break;
      case 4 :                          style.append("vertical-align: super;");
                                        break;
      case 5 :                          style.append("vertical-align: text-top;");
                                        break;
      case 6 :                          style.append("vertical-align: text-bottom;");
                                        break;
      case 8 :                          style.append("vertical-align: top;");
                                        break;
    }
  }
}

    
  public boolean isAccessible()
  {
    // Throws NullPointerException if no props have been set.
    return mProps.mAccessible;
  }
    
}
