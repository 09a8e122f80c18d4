package oracle.xdo.flowgenerator.spreadsheet;

/**
 * Interface to manage column positions for use with a row.
 */
public interface ColumnPosIntf
{
  /**
   * ColumnPos ignores this value. calcColInfo in ColumnPos indexes into the array returned by
   * getNumbers, so getNumbers must be called after the last addColumn and before calcColInfo.
   */
  public void setDefaultColumnWidth(float defaultColumnWidth);
  /**
   * Sets the minimum column width.
   * @param minColWidth   minimum column width
   */
  public void setMinColWidth(float minColWidth);
  
  /**
   * Add a column
   * @param x     x position
   * @param w     column width
   */
  public int addColumn(float x, float w);
  
  /**
   * Add a column
   * @param x     x position
   * @param w     column width
   * @param spanCol Column span
   * @param dtype     data type to be stored in this column.
   * @param cpIndex   parameter index used to specify column parameters.
   */
  public int addColumn(float x, float w, int spanCol, int dtype, int cpIndex);

  /**
   * Get a sorted float array
   */
  public Number[] getNumbers();

  /**
   * Calculate column information (start column index, column count).
   * @param x      start of resulting column
   * @param width  width of resulting column
   * @return column information.
   */  
  public ColumnPos.ColInfo calcColInfo(float x, float width);

  /**
   * Calculate column information (start column index, column count).
   * @param x      start of resulting column
   * @param width  width of resulting column
   * @return column information.
   */  
  public ColumnPos.ColInfo calcColInfo(float x, float width, int spanCell, int dtype, int cpIndex);

  /**
   * Resets a column holder
   */ 
  public void reset();
  
  /**
   * Gets number of parameters a get to go with this column information.
   */
  public int getParamCount();
  
  /**
   * Duplicate this column position
   */
  public ColumnPosIntf duplicate();
  
  /**
   * Sets the actual content width that this column info contains.
   * Note that this might require the column to be split into multiple columns.
   * @param idx index of column to aplly this content width
   * @param width content width
   */  
  public void setContentWidth(int idx, float width);
}
