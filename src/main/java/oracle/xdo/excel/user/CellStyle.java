/*
 * Declares the formatting attached to a cell: protection flags, number format, font, alignment,
 * wrapping, rotation, indent, text direction, borders on four sides and a diagonal, and fill.
 * Enumerated settings are plain ints drawn from the constant groups below. Every border, diagonal
 * and fill color can be read or set either as an int or as a Color object from the xlsx package.
 */
package oracle.xdo.excel.user;

import oracle.xdo.excel.xlsx.Color;

/**
 * CellStyleを表す。
 */ 
public interface CellStyle
{
 /**
  * Horizontal alignment codes for get/setHorizontalAlignment, running 0 to 6 with GENERAL as 0.
  */
 public static final int H_ALIGN_GENERAL = 0;
 public static final int H_ALIGN_LEFT = 1;
 public static final int H_ALIGN_CENTER = 2;
 public static final int H_ALIGN_RIGHT = 3;
 public static final int H_ALIGN_FILL = 4;
 public static final int H_ALIGN_JUSTIFY = 5;
 public static final int H_ALIGN_CENTER_ACCROSS_SELECTION = 6;

 /**
  * Vertical alignment codes for get/setVerticalAlignment; their numbers overlap the horizontal
  * codes, so a value from one group is silently accepted by the other's setter.
  */
 public static final int V_ALIGN_TOP = 0;
 public static final int V_ALIGN_CENTER = 1;
 public static final int V_ALIGN_BOTTOM = 2;
 public static final int V_ALIGN_JUSTIFY = 3;

 /**
  * Text direction codes for get/setTextDirection, with DIR_CONTEXT as 0.
  */
 public static final int DIR_CONTEXT = 0;
 public static final int DIR_LEFT_TO_RIGHT = 1;
 public static final int DIR_RIGHT_TO_LEFT = 2;

 /**
  * Line styles shared by all four border sides and by the diagonal line; BORDER_NONE, 0, means no
  * line.
  */
 public static final int BORDER_NONE = 0;
 public static final int BORDER_THIN = 1;
 public static final int BORDER_MEDIUM = 2;
 public static final int BORDER_DASHED = 3;
 public static final int BORDER_DOTTED = 4;
 public static final int BORDER_THICK = 5;
 public static final int BORDER_DOUBLE = 6;
 public static final int BORDER_HAIR = 7;
 public static final int BORDER_MEDIUM_DASHED = 8;
 public static final int BORDER_DASH_DOT = 9;
 public static final int BORDER_MEDIUM_DASH_DOT = 10;
 public static final int BORDER_DASH_DOT_DOT = 11;
 public static final int BORDER_MEDIUM_DASH_DOT_DOT = 12;
 public static final int BORDER_SLANTED_DASH_DOT = 13;

 /**
  * Only two fill patterns are named, none and solid, for get/setFillPattern.
  */
 public static final int FILL_NO_PATTERN = 0;
 public static final int FILL_SOLID = 1;

 /**
  * getLocked
  */
 public boolean getLocked();

 /**
  * setLocked
  */
 public void setLocked(boolean locked);

 /**
  * getHidden
  */
 public boolean getHidden();

 /**
  * setHidden
  */
 public void setHidden(boolean hidden);

 /**
  * NumberFormatオブジェクトを取得する。
  */
 public NumberFormat getNumberFormat();

 /**
  * NumberFormatオブジェクトを設定する。
  */
 public void setNumberFormat(NumberFormat format);


 /**
  * Fontオブジェクトを取得する。
  */
 public Font getFont();

 /**
  * Fontオブジェクトを設定する。
  */
 public void setFont(Font font);


 /**
  * getHorizontalAlignment
  */
 public int getHorizontalAlignment();

 /**
  * setHorizontalAlignment
  */
 public void setHorizontalAlignment(int alignment);

 /**
  * getWrapText
  */
 public boolean getWrapText();

 /**
  * setWrapText
  */
 public void setWrapText(boolean wrapText);

 /**
  * getVerticalAlignment
  */
 public int getVerticalAlignment();

 /**
  * setVerticalAlignment
  */
 public void setVerticalAlignment(int alignment);

 /**
  * getRotation
  */
 public int getRotation();

 /**
  * setRotation
  */
 public void setRotation(int rotation);

 /**
  * getIndentLevel
  */
 public int getIndentLevel();

 /**
  * setIndentLevel
  */
 public void setIndentLevel(int indentLevel);

 /**
  * getShrinkToFit
  */
 public boolean getShrinkToFit();

 /**
  * setShrinkToFit
  */
 public void setShrinkToFit(boolean shrinkToFit);

 /**
  * getTextDirection
  */
 public int getTextDirection();

 /**
  * setTextDirection
  */
 public void setTextDirection(int direction);

 /**
  * getLeftBorderStyle
  */
 public int getLeftBorderStyle();

 /**
  * setLeftBorderStyle
  */
 public void setLeftBorderStyle(int style);


 /**
  * getLeftBorderColor
  */
 public int getLeftBorderColor();


 /**
  * Color-object form of the left border color, beside the int returned by getLeftBorderColor.
  */
 public Color getLeftBorderColorCT(); 

 /**
  * setLeftBorderColor
  */
 public void setLeftBorderColor(int color);

 /**
  * Sets the left border color as a Color object instead of an int.
  */
 public void setLeftBorderColorCT(Color color);

 /**
  * getRightBorderStyle
  */
 public int getRightBorderStyle();

 /**
  * setRightBorderStyle
  */
 public void setRightBorderStyle(int style);

 /**
  * getRightBorderColor
  */
 public int getRightBorderColor();


 /**
  * Color-object form of the right border color, beside the int getter above.
  */
 public Color getRightBorderColorCT(); 

 /**
  * Sets the right border color as an int, in the same way as setLeftBorderColor.
  */
 public void setRightBorderColor(int color);

 public void setRightBorderColorCT(Color color);

 /**
  * getTopBorderStyle
  */
 public int getTopBorderStyle();

 /**
  * setTopBorderStyle
  */
 public void setTopBorderStyle(int style);

 /**
  * getTopBorderColor
  */
 public int getTopBorderColor();


 /**
  * Color-object form of the top border color.
  */
 public Color getTopBorderColorCT(); 

 public void setTopBorderColor(int color);

 public void setTopBorderColorCT(Color color);


 /**
  * getBottomBorderStyle
  */
 public int getBottomBorderStyle();

 /**
  * setBottomBorderStyle
  */
 public void setBottomBorderStyle(int style);

 /**
  * getBottomBorderColor
  */
 public int getBottomBorderColor();


 /**
  * Color-object form of the bottom border color.
  */
 public Color getBottomBorderColorCT(); 

 public void setBottomBorderColor(int color);

 public void setBottomBorderColorCT(Color color);


 /**
  * getDiagonalDownLine
  */
 public boolean getDiagonalDownLine();

 /**
  * setDiagonalDownLine
  */
 public void setDiagonalDownLine(boolean down);

 /**
  * getDiagonalUpLine
  */
 public boolean getDiagonalUpLine();

 /**
  * setDiagonalUpLine
  */
 public void setDiagonalUpLine(boolean up);

 /**
  * getDiagonalLineStyle
  */
 public int getDiagonalLineStyle();

 /**
  * setDiagonalLineStyle
  */
 public void setDiagonalLineStyle(int style);

 /**
  * getDiagonalLineColor
  */
 public int getDiagonalLineColor();


 /**
  * Color-object form of the diagonal line color, which is drawn in the style from
  * getDiagonalLineStyle.
  */
 public Color getDiagonalLineColorCT(); 

 public void setDiagonalLineColor(int color);

 public void setDiagonalLineColorCT(Color color);


 /**
  * getFillPattern
  */
 public int getFillPattern();

 /**
  * setFillPattern
  */
 public void setFillPattern(int pattern);

 /**
  * getForegroundFillColor
  */
 public int getForegroundFillColor();


 /**
  * Color-object form of the fill's foreground color.
  */
 public Color getForegroundFillColorCT(); 

 public void setForegroundFillColor(int color);

 public void setForegroundFillColorCT(Color color);


 /**
  * getBackgroundFillColor
  */
 public int getBackgroundFillColor();


 /**
  * Color-object form of the fill's background color.
  */
 public Color getBackgroundFillColorCT(); 
 public void setBackgroundFillColor(int color);

 public void setBackgroundFillColorCT(Color color);

}
