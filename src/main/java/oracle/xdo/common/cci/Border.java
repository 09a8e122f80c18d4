package oracle.xdo.common.cci;

/**
 * Border interface.  
 *
 */
public interface Border {
  /**
   * Border top
   * @return Border top
   */
  public static final int BORDER_TOP = 0;
  /**
   * Border left
   * @return Border left
   */
  public static final int BORDER_LEFT = 1;
  /**
   * Border right
   * @return Border right
   */
  public static final int BORDER_RIGHT = 2;
  /**
   * Border bottom
   * @return Border bottom
   */
  public static final int BORDER_BOTTOM = 3;
  /**
   * All borders
   * @return All borders
   */
  public static final int BORDER_ALL = 4; //DEFAULT
  /**
   * Sides only (left and right)
   * @return Sides only
   */
  public static final int BORDER_SIDES = 5;


  /**
   * Sets to specified side a line object. If no line defined for the side.
   * a line object with line style LINESTYLE_NONE should be used.
   * @param line the line object
   * @param side, aspect of the border. The possible values are : BORDER_TOP, 
   * BORDER_LEFT, BORDER_RIGHT, BORDER_BOTTOM, BORDER_ALL(default) or 
   * BORDER_SIDES
   */

  public void setLine(Line line, int side);

  /** 
   * Returns the side line object
   * @param side the side 
   * @return the line object
   */
  public Line getLine(int side);
}
