package oracle.xdo.template.excel.render;

/**
 * Position of a formula cell written for a group, kept so its names can be remapped later.
 */
public class FormulaCell
{
  /**
   * Set only by the constructor, so a FormulaCell never moves once made.
   */
  private int mRow;
  private int mCol;

  public FormulaCell(int row, int col)
  {
    mRow = row;
    mCol = col;
  }

  public int getRow() { return mRow; }
  public int getCol() { return mCol; }
}
