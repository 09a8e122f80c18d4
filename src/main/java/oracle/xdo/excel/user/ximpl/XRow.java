/*
 * Holds one row of a sheet. Cells sit in a sparse vector indexed by zero-based column, next to the
 * row's height and hidden flag. The row number is not stored; it comes from the row's position in
 * the owning XSheet.
 */
package oracle.xdo.excel.user.ximpl;

import oracle.xdo.common.util.AutoExpandVector;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Row;

public class XRow implements Row
{
  XSheet mSheet;
  AutoExpandVector mCells = new AutoExpandVector();
  float mHeight;
  boolean mHidden = false;

  XRow(XSheet sheet, float height)
  {
    mSheet = sheet;
    mHeight = height;
  }

  /**
   * Any cell already at colNo is replaced by a new cell with no style. readSheet sets the style on
   * the returned cell afterwards.
   */
  public Cell createCell(int colNo)
  {
    XCell c = new XCell((oracle.xdo.excel.xlsx.CellStyle)null);
    mCells.setAt(colNo, c);
    return c;
  }

  public Cell getCell(int colNo)
  {
    return colNo < mCells.size() ? (Cell)mCells.elementAt(colNo) : null;
  }

  public void deleteCell(int colNo)
  {
    if (colNo < mCells.size()) mCells.setElementAt(null, colNo);
  }

  /**
   * Scans up from column 0 for the first non-null slot. Returns -1 when the row holds no cells.
   */
  public int getFirstColumnNo()
  {
    for (int i = 0; i < mCells.size(); i++)
      if (mCells.elementAt(i) != null) return i;
    return -1;
  }

  public int getRowNo()
  {
    // Found by a linear search of the sheet's row vector. This gives -1 once deleteRow has cleared
    // this row's slot.
    return mSheet.mRows.indexOf(this);
  }

  public int getLastColumnNo()
  {
    // Returns size()-1 after shrink(), so an empty vector gives -1.
    mCells.shrink();
    return mCells.size() - 1;
  }

  public void setHeight(float height) { mHeight = height; }
  public float getHeight() { return mHeight; }
  public boolean isHidden() { return mHidden; }
  public void setHide(boolean hide) { mHidden = hide; }
}
