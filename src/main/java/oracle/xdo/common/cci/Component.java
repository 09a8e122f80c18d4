package oracle.xdo.common.cci;

import oracle.xdo.excel.user.Font;

/**
 * Component interface.
 *
 */
public interface Component {
    
  /**
   * Left position
   * @return Left position
   */
  static final int PLACE_LEFT = 1;
  /**
   * Right position
   * @return Right position
   */
  static final int PLACE_RIGHT = 2;
  /**
   * Top position
   * @return Top position
   */
  static final int PLACE_TOP = 3;
  /**
   * Bottom position
   * @return Bottom position
   */
  static final int PLACE_BOTTOM = 4;
  /**
   * Horizontal center position
   * @return Horizontal center position
   */
  static final int PLACE_H_CENTER = 5;
  /**
   * Vertical center position
   * @return Vertical center position
   */
  static final int PLACE_V_MIDDLE = 6;
  /**
   * Left top corner position
   * @return Left top corner position
   */
  static final int PLACE_LT_CORNER = 7;
  /**
   * Right top corner position
   * @return Right top corner position
   */
  static final int PLACE_RT_CORNER = 8;
  /**
   * Left bottom corner position
   * @return Left bottom corner position
   */
  static final int PLACE_LB_CORNER = 9;
  /**
   * Right bottom corner position
   * @return Right bottom corner position
   */
  static final int PLACE_RB_CORNER = 10;

  /**
   * No pattern.  This is the default.
   * @return No pattern.  This is the default.
   */
  static final int PATTERN_NONE = 0;
  /**
   * Plain pattern
   * @return Plain pattern.
   */
  static final int PATTERN_PLAIN = 1;
  
  /**
   * Sets the coordinate.
   * @param coordinate The coordinate
   */
  void  setCoordinate(Coordinate coordinate);
    
  /**
   * Returns the coordinate.
   * @return the coordinate
   */
  Coordinate getCoordinate();

  /**
   * Sets the width.
   * @param width the width
   */
          
  void setWidth(float width);
    
  /**
   * Returns the width
   * @return the width
   */
  float getWidth();
    
  /**
   * Sets the height.
   * @param height the height
   */
  void setHeight(float height);
    
  /**
   * Returns the height
   * @return the height
   */
  float getHeight();

  /**
   * Set the place
   * @param place the place
   */
  void setPlace(int place);

  /**
   * Returns the place
   * @return the place
   */
  int getPlace();

  /**
   * Sets the background color
   * @param backgroundColor  the background color
   */
          
  void setBackgroundColor(Color backgroundColor);
    
  /**
   * Returns the background color, or NULL for not available
   * @return the background color, or NULL for not available
   */
  Color getBackgroundColor();

  /**
   * Sets foreground color.
   * For most case, the foreground color is the font color.
   * @param foregroundColor the foreground color
   */
  void setForegroundColor(Color foregroundColor);
    
  /**
   * Returns the foreground color, or NULL for not available
   * @return the foreground color, or NULL for not available
   */
  Color getForegroundColor();

   /**
    * Sets the font of this component.
    * @param font The font
    */
          
  void setFont(Font font);
    
  /**
   * Returns the font of this component
   * @return the font of this component, or NULL for not available
   */
  Font getFont();

  /**
   * Sets the pattern. IF unspecified, default to PATTERN_NONE.
   * Possible values:
   * - PATTERN_NONE = no pattern.(default)
   * - PATTERN_PLAIN = pattern.
   */
          
  void setPattern(int pattern);
  
  /**
   * Returns pattern.
   * If unspecified, PATTERN_NONE.
   * - PATTERN_NONE = no pattern.(default)
   * - PATTERN_PLAIN = pattern.
   */
  int getPattern();

}
