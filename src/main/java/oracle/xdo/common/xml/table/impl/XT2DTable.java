package oracle.xdo.common.xml.table.impl;

import java.util.ArrayList;

/**
 * The cells of a table: rows of values that grow as cells are set. Columns are addressed by the
 * index of their XTColumnInfo.
 */
public class XT2DTable<T>
{
  /**
   * The row used for rows not yet set. setValue replaces it before writing, so its zero length
   * never changes and it can be shared.
   */
  private static final Object[] NO_CELLS = new Object[0];

  private final ArrayList<Object[]> mRows;

  public XT2DTable(int initialRows)
  {
    // Room for at least 16 rows, so that small tables do not grow the list at once.
    mRows = new ArrayList<Object[]>(Math.max(initialRows, 16));
  }

  /** Number of rows: one more than the highest row set so far. */
  public int size()
  {
    return mRows.size();
  }

  public void setValue(int row, int col, Object value)
  {
    // Rows between the last one set and this row are filled with the shared empty row.
    while (mRows.size() <= row)
      mRows.add(NO_CELLS);
    Object[] cells = mRows.get(row);
    if (cells.length <= col)
    {
      // Grows by at least 4 cells, so adding columns one at a time does not copy the row each
      // time; for example, length 2 and col 3 give 6 cells.
      Object[] grown = new Object[Math.max(col + 1, cells.length + 4)];
      System.arraycopy(cells, 0, grown, 0, cells.length);
      mRows.set(row, cells = grown);
    }
    cells[col] = value;
  }

  /** The value of the cell, or null when it was never set. */
  @SuppressWarnings("unchecked")
  public T getValue(int row, int col)
  {
    if (row < 0 || row >= mRows.size())
      return null;
    Object[] cells = mRows.get(row);
    return col < cells.length ? (T)cells[col] : null;
  }
}
