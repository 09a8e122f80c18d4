/*
 * Holds a rectangle of cells by its start and end column and row.
 */
package oracle.xdo.flowgenerator.xlsx;

/**
 * Specifies rectangle cell range of Excel file.
 */
public class CellRange 
{
  /**
   * Public and mutable; the constructor checks neither order nor range.
   */
  public int mStartCol;
  public int mStartRow;
  public int mEndCol;
  public int mEndRow;
  
  public CellRange(int startCol, int startRow, int endCol, int endRow) {
    mStartCol = startCol;
    mStartRow = startRow;
    mEndCol = endCol;
    mEndRow = endRow;
  }
}
