/*
 * Holds one worksheet in memory: rows in a sparse vector indexed by zero-based row number,
 * per-column widths in a second vector, and the defaults used where nothing is stored. createRow
 * makes rows on demand. XWorkbookImpl fills and writes these package-private fields directly while
 * reading and saving.
 */
package oracle.xdo.excel.user.ximpl;

import oracle.xdo.common.util.AutoExpandVector;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;

/**
 * A sheet of an .xlsx workbook, held in memory. Column widths are in 1/256 of a character, as
 * the BIFF sheets give them.
 */
public class XSheet implements Sheet
{
  XWorkbookImpl mBook;
  String mName;
  int mState = STATE_VISIBLE;
  AutoExpandVector mRows = new AutoExpandVector();
  AutoExpandVector mWidths = new AutoExpandVector();
  float mDefaultRowHeight = 15f;
  int mDefaultColWidth = 8 * 256 + 183; // 8.43 characters
  boolean mProtected = false;

  XSheet(XWorkbookImpl book, String name)
  {
    mBook = book;
    mName = name;
  }

  public void deleteRow(int rowNo)
  {
    // Clearing the slot, rather than removing it, lets the rows below keep their numbers.
    if (rowNo < mRows.size()) mRows.setElementAt(null, rowNo);
  }

  public void deleteRows(int first, int last)
  {
    for (int i = first; i <= last; i++) deleteRow(i);
  }

  public Row createRow(int rowNo)
  {
    // An existing row is returned as it is, so calling this twice for one number never replaces a
    // row or its cells.
    Row r = getRow(rowNo);
    if (r == null) {
      r = new XRow(this, mDefaultRowHeight);
      mRows.setAt(rowNo, r);
    }
    return r;
  }

  public int getFirstRowNo()
  {
    for (int i = 0; i < mRows.size(); i++)
      if (mRows.elementAt(i) != null) return i;
    return -1;
  }

  public int getLastRowNo()
  {
    mRows.shrink();
    return mRows.size() - 1;
  }

  public Row getRow(int rowNo)
  {
    // Negative and out-of-range numbers give null rather than an exception.
    return rowNo >= 0 && rowNo < mRows.size() ? (Row)mRows.elementAt(rowNo) : null;
  }

  public String getSheetName() { return mName; }
  /**
   * This is the sheet's position in the workbook's sheet vector, so inserting a sheet before it
   * changes the result.
   */
  public int getSheetNo() { return mBook.mSheets.indexOf(this); }
  public void setSheetName(String name) { mName = name; }
  public void setHiddenState(int state) { mState = state; }
  public int getHiddenState() { return mState; }
  public boolean isProtected() { return mProtected; }

  public int getColumnWidth(int colNo)
  {
    // A column with no stored width, including one past the vector's end, falls back to
    // mDefaultColWidth.
    Integer w = colNo < mWidths.size() ? (Integer)mWidths.elementAt(colNo) : null;
    return w == null ? mDefaultColWidth : w.intValue();
  }

  public void setColumnWidth(int colNo, int width)
  {
    mWidths.setAt(colNo, new Integer(width));
  }
}
