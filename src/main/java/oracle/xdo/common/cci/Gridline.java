package oracle.xdo.common.cci;

/**
 * Gridline.
 *
 */
public interface Gridline extends Line {
  
  /**
   * All directions.
   * @return All directions.
   */
  static final int GRID_DIR_ALL = 0;
  /**
   * Horizontal.
   * @return Horizontal.
   */
  static final int GRID_DIR_HORRIZONTAL = 1;
  /**
   * Vertical.
   * @return Vertical.
   */
  static final int GRID_DIR_VERTICAL = 2;

  /**
   * All grid types.
   * @return All grid types.
   */
  static final int GRID_TYPE_ALL = 0;
  /**
   * Minor
   * @return Minor
   */
  static final int GRID_TYPE_MINOR = 1;
  /**
   * Middle
   * @return Middle
   */
  static final int GRID_TYPE_MIDIUM = 2;
  /**
   * Major
   * @return Major
   */
  static final int GRID_TYPE_MAJOR = 3;

  /**
   * Set grid line direction.
   * @param direction Grid line direction
   */
  public void setDirection(int direction);

  /**
   * Returns grid line direction.
   * @return grid line direction
   */ 
  public int getDirection();

  /**
   * Set grid type.
   * @param gridType
   */
  public void setGridType(int gridType);

  /**
   * Returns grid type.
   * @return grid type.
   */
  public int getGridType();

}
