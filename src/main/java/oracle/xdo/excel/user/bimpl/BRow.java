package oracle.xdo.excel.user.bimpl;

import oracle.xdo.common.util.AutoExpandVector;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Row;

public class BRow implements Row
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/bimpl/BRow.java,v 1.5 2008/01/12 00:05:19 cwatts Exp $";
  
  private BSheet mSheet;

  private AutoExpandVector mCells;

  private float mRowHeight;

  private boolean mIsHidden = false;

  //-------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------

  public BRow(BSheet sheet)
  {
    mCells = new AutoExpandVector();
    mSheet = sheet;
    // 12.75 points is used as the default height until setHeight is called.
    mRowHeight = 12.75f;
  }

  public BSheet getSheet()
  {
    return mSheet;
  }

  //-------------------------------------------------------------------
  // API methods
  //-------------------------------------------------------------------

  /**
   * Get the cell object. If not exist yet, this method returns null.
   *
   *
   */
  public Cell getCell(int colNo)
  {
    // Columns past the stored cells return null instead of throwing; slots inside the range can
    // also be null after deleteCell.
    if (colNo >= mCells.size())
    {
      return null;
    }

    return (Cell) mCells.elementAt(colNo);
  }

  /**
   * Create a cell object.
   *
   *
   */
  public Cell createCell(int colNo)
  {
    BCell c = new BCell(this);
    // XF 15 is used as the default cell format index.
    c.setXFNo(15); // default cell XF
    mCells.setAt(colNo, c);

    return c;
  }

  /**
   * Delete the specified cell.
   *
   *
   */
  public void deleteCell(int colNo)
  {
    if (colNo >= mCells.size())
    {
      return;
    }

    // The slot is nulled rather than removed, so the columns of later cells do not shift.
    mCells.setElementAt(null, colNo);
  }

  /**
   * Get first column number of this row.
   *
   *
   */
  public int getFirstColumnNo()
  {
    // Shrinking first drops trailing empty slots, so size reflects the last real cell; an empty
    // row returns -1.
    mCells.shrink();

    int size = mCells.size();

    if (size == 0)
    {
      return -1;
    }

    for (int i = 0; i < size; i++)
    {
      BCell c = (BCell) mCells.elementAt(i);

      if (c != null)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Get last column number of this row.
   *
   *
   */
  public int getLastColumnNo()
  {
    mCells.shrink();
    // After shrinking, the last slot is taken as holding a cell, so an empty row gives -1.
    return mCells.size() - 1;
  }

  /**
   * Specify row height.
   *
   *
   */
  public void setHeight(float height)
  {
    mRowHeight = height;
  }

  /**
   * Get height of this row.
   *
   *
   */
  public float getHeight()
  {
    return mRowHeight;
  }

  /**
   * Get this row's number if it belongs to table.
   *
   *
   */
  public int getRowNo()
  {
    return mSheet.getRowNo(this);
  }

  /**
   * Get if isHidden
   */
  public boolean isHidden()
  {
    return mIsHidden;
  }

  /**
   * Set if isHidden
   */
  public void setHide(boolean hide)
  {
    mIsHidden = hide;
  }
}
