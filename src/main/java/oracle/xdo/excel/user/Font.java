/*
 * Declares a cell font: a size as a double, a color in int and Color-object forms, a name with
 * family and charset, and bold, italic, strike-through, outline, shadow and underline settings.
 * Name, family and charset are set together in one call but read back separately. Enumerated
 * values are ints taken from the constant groups below.
 */
package oracle.xdo.excel.user;

import oracle.xdo.excel.xlsx.Color;

/**
 * フォントを表す。 DBCSはMultiByteで持つこと。
 */ 
public interface Font
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/Font.java /main/5 2013/01/11 14:43:59 asmith Exp $";

 /**
  * Underline codes for get/setUnderlineStyle; the accounting styles jump to 33 and 34, so the
  * group is not a contiguous range.
  */
 public static final int UNDERLINE_NONE = 0;
 public static final int UNDERLINE_SINGLE = 1;
 public static final int UNDERLINE_DOUBLE = 2;
 public static final int UNDERLINE_SINGLE_ACCOUNTING = 33;
 public static final int UNDERLINE_DOUBLE_ACCOUNTING = 34;

 /**
  * Family codes for setFontNameAndFamily's family argument and for getFamily.
  */
 public static final int FAMILY_NONE = 0;
 public static final int FAMILY_ROMAN = 1;
 public static final int FAMILY_SWISS = 2;
 public static final int FAMILY_MODERN = 3;
 public static final int FAMILY_SCRIPT = 4;
 public static final int FAMILY_DECORATIVE = 5;

 /**
  * Charset codes for setFontNameAndFamily and getCharset; they are spread out, so check membership
  * rather than a range.
  */
 public static final int CHARSET_ANSI = 0;
 public static final int CHARSET_DEFAULT = 1;
 public static final int CHARSET_SYMBOL = 2;
 public static final int CHARSET_JAPANESE_SJIS = 128;
 public static final int CHARSET_KOREAN_HANGUL = 129;
 public static final int CHARSET_KOREAN_JOHAB = 130;
 public static final int CHARSET_CHINESE_GB2313 = 134;
 public static final int CHARSET_CHINESE_BIG5 = 136;
 public static final int CHARSET_GREEK = 161;
 public static final int CHARSET_TURKISH = 162;
 public static final int CHARSET_VIETNAMESE = 163;
 public static final int CHARSET_HEBREW = 177;
 public static final int CHARSET_ARABIC = 178;
 public static final int CHARSET_BALTIC = 186;
 public static final int CHARSET_CYRILLIC = 204;
 public static final int CHARSET_THAI = 222;
 public static final int CHARSET_LATIN2 = 238;
 public static final int CHARSET_OEM_LATIN1 = 255;

 /**
  * getSize
  */
 public double getSize();

 /**
  * setSize
  */
 public void setSize(double size);

 /**
  * Color as an int; getColorCT returns the Color-object form from the xlsx package.
  */
 public int getColor();

 public Color getColorCT();

 public void setColor(int color);


 /**
  * Sets the color as a Color object instead of an int.
  */
 public void setColorCT(Color color);


 /**
  * getFontName
  */
 public String getFontName();

 /**
  * getCharset
  */
 public int getCharset();

 /**
  * getFamily
  */
 public int getFamily();

 /**
  * @param fontName フォント名
  * @param family ファミリ。{FAMILY_NONE, FAMILY_ROMAN, FAMILY_SWISS, FAMILY_MODERN, FAMILY_SCRIPT, FAMILY_DECORATIVE}のいずれかを指定する
  * @param charset キャラクタセット。静的変数の{CHARSET_*}のいずれかを指定する
  */
 public void setFontNameAndFamily(String fontName, int family, int charset);

 /**
  * isBold
  */
 public boolean isBold();

 /**
  * setBold
  */
 public void setBold(boolean bold);

 /**
  * isItalic
  */
 public boolean isItalic();

 /**
  * setItalic
  */
 public void setItalic(boolean italic);

    

 /**
  * isStrikeThrough
  */
 public boolean isStrikeThrough();

 /**
  * setStrikeThrough
  */
 public void setStrikeThrough(boolean strikeThrough);

 /**
  * isOutline
  */
 public boolean isOutline();

 /**
  * setOutline
  */
 public void setOutline(boolean outline);

 /**
  * isShadow
  */
 public boolean isShadow();

 /**
  * setShadow
  */
 public void setShadow(boolean shadow);

 /**
  * getUnderlineStyle
  */
 public int getUnderlineStyle();

 /**
  * setUnderlineStyle
  */
 public void setUnderlineStyle(int style);

}
