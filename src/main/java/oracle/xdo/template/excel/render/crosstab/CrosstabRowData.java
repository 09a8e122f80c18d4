/*
 * Holds one crosstab data row: its row index and the Vector of data cells, which is stored by
 * reference as given.
 */
package oracle.xdo.template.excel.render.crosstab;

import java.util.Vector;

public class CrosstabRowData
{

  private int     mRowIndex;
  private Vector  mDataCells;

  public void setRowIndex(int rowIndex)
  {
    mRowIndex = rowIndex;
  }

  public int getRowIndex()
  {
    return mRowIndex;
  }

  public void setDataCells(Vector dataCells)
  {
    mDataCells = dataCells;
  }

  public Vector getDataCells()
  {
    return mDataCells;
  }

}
