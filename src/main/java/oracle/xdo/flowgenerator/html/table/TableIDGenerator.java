package oracle.xdo.flowgenerator.html.table;

import java.util.Vector;

import oracle.xdo.flowgenerator.CellAttribute;

/**
 * Ids of header cells for accessible tables: header cells (types 0 and 1) get unique ids, and
 * the other cells name the ids of the column header above them and the row header before them
 * (the headers attribute).
 */
public class TableIDGenerator
{
  /**
   * Shared by all tables and guarded by the class lock, so ids are unique within the JVM.
   */
  private static int sCount = 0;
  private Vector mColumnHeaders = new Vector();
  private String mRowHeader;
  private int mColumn;
  private String mLastID;

  /** Records the next cell of the table (in row order). */
  public void addCell(CellAttribute ca)
  {
    mColumn = ca.getColumnIndex();
    // A cell at column index 0 or 1 starts a row and forgets the last row header.
    if (mColumn <= 1)
      mRowHeader = null;
    if (ca.getType() == 0 || ca.getType() == 1)
    {
      synchronized (TableIDGenerator.class)
      {
        mLastID = "th" + (++sCount);
      }
      if (ca.getType() == 0)
      {
        // A column header at index 3 with colspan 2 grows the vector to 5 and names columns 3 and
        // 4. A later header replaces these names.
        mColumnHeaders.setSize(Math.max(mColumnHeaders.size(), mColumn + ca.getColSpan()));
        for (int i = 0; i < ca.getColSpan(); i++)
          mColumnHeaders.setElementAt(mLastID, mColumn + i);
      }
      else
        mRowHeader = mLastID;
    }
  }

  /** The id of the header cell added last. */
  public String getID()
  {
    return mLastID;
  }

  /** The ids of the headers of the cell added last, separated by spaces, or null. */
  public String getHeaderIDs()
  {
    StringBuffer sb = new StringBuffer();
    // Columns without a header hold null here.
    if (mColumn < mColumnHeaders.size() && mColumnHeaders.elementAt(mColumn) != null)
      sb.append(mColumnHeaders.elementAt(mColumn));
    if (mRowHeader != null)
      sb.append(sb.length() > 0 ? " " : "").append(mRowHeader);
    return sb.length() == 0 ? null : sb.toString();
  }
}
