package oracle.xdo.common.cci;

/**
 * Coordinate interface.
 *
 */
public interface Coordinate {
  
  /**
   * Cell point.  Row and column.  Row counts starting from 0 (first row).
   * @return Cell point.  Row and column.  Row counts starting from 0 (first row).
   */
  static final int COOR_CELL_POINT = 1;

  /**
   * Percent.  Values should be in the range of 0 to 100.
   * @return Percent.  Values should be in the range of 0 to 100.
   */
  static final int COOR_PERCENT = 2;

  /**
   * Points
   * @return Points
   */
  static final int COOR_POINT = 3;

  /**
   * Returns the column.
   * @return the column
   */
  int getCol();

  /**
   * Returns the row.
   * @return The row
   */
  int getRow();

  /**
   * Returns the x-coordinate.
   * @return The x-coordinate.
   */
  float getX();
    
  /**
   * Returns the y-coordinate.
   * @return The y-coordinate.
   */
  float getY();

  /**
   * Returns the type of coordinate.
   * Possible values: COOR_CELL_POINT, COOR_PERCENT, COOR_POINT.
   * @return The type of coordinate.
   */
  int getType();
}
