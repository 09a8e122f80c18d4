/*
 * Tracks a current position inside a table, one column of a table, or a joined value set, using an
 * SDRanges cursor over record positions. Constructors set the range to cover every record, and
 * navigation calls delegate to it. getValue reads the column or join set at the current position.
 * gotoParent and syncPosition translate positions between parent and child tables, and
 * getAllValues copies positions into an SDJoinTables.
 */
package oracle.xdo.common.scalable.dom;

import java.util.ArrayList;

import oracle.xdo.common.scalable.xpath.XPathEngine;

/**
 * Scalable DOM location.
 * It can be a SDTable, or a SDColumn, or a virtual column with join of multiple SDColumns.
 *
 */
public final class SDLocation
{
  /**
   * Has no table; its ranges come from the SDRanges(true) constructor.
   */
  public final static SDLocation DUMMY = new SDLocation((SDTable)null);
  private SDTable mTable;                 // Contains pointer only
  private SDColumn mColumn;               // Contains pointer only
  private SDJoinTables mValueSet = null;  // Contains pointer only
  private SDRanges mRanges;               // Contains array
  private boolean mWildcards = false;

  public SDLocation(SDElement elem)
  {
    if (elem instanceof SDColumn)
    {
      mColumn = (SDColumn)elem;
      mTable = mColumn.getTable();

      // The range spans positions 0 through size - 1 of the column's table; an empty table gives 0
      // to -1.
      mRanges = new SDRanges(0, SDRanges.IncBy.INC_BY1, mTable.size() - 1);
      mWildcards = false;
    }
    else if (elem instanceof SDTable)
    {
      mTable = (SDTable)elem;
      mColumn = null;
      mRanges = new SDRanges(0, SDRanges.IncBy.INC_BY1, mTable.size() - 1);
      mWildcards = false;
    }
  }

  public SDLocation(SDTable tbl)
  {
    mTable = tbl;
    mColumn = null;
    if (mTable != null)
    {
      mRanges = new SDRanges(0, SDRanges.IncBy.INC_BY1, mTable.size() - 1);
    }
    else
    {
      mRanges = new SDRanges(true);
    }

    mWildcards = false;
  }

  public SDLocation(SDJoinTables aSet)
  {
    mValueSet = aSet;
    mRanges = new SDRanges(0, SDRanges.IncBy.INC_BY1, aSet.size() - 1);
    mWildcards = false;
  }

  public SDLocation(SDLocation src)
  {
    mColumn = src.mColumn;
    mTable = src.mTable;
    mRanges = new SDRanges(src.mRanges, true);
    mWildcards = src.mWildcards;
  }

  public void resetToBegin()
  {
    mRanges.resetToStart();
  }

  public boolean hasNext()
  {
    return mRanges.hasNext();
  }

  /**
   * Reports the table's record count even when a column is selected; the join set's size is used
   * only when there is no table.
   */
  public int size()
  {
    if (mTable != null)
    {
      return mTable.size();
    }
    else if (mValueSet != null)
    {
      return mValueSet.size();
    }

    return 0;
  }

  public SDJoinTables getValueSet()
  {
    return mValueSet;
  }

  public boolean gotoNext()
  {
    return mRanges.goNext();
  }

  public boolean gotoPrevious()
  {
    return mRanges.goPrevious();
  }

  public boolean reverse()
  {
    return mRanges.toggleReverse();
  }

  public void setWildcards(boolean v)
  {
    mWildcards = v;
  }

  public boolean hasValue()
  {
    return mRanges.hasValue();
  }

  /**
   * Collects either the selected column or, with wildcards on, every column of the table. Each
   * column walks its own copy of the ranges from the same start; when all is false only the
   * current position is inserted, e.g. current position 3 gives one entry (3, column).
   */
  public void getAllValues(SDJoinTables result, boolean all, boolean reverse)
  {
    ArrayList<SDColumn> cols = null;
    if (mColumn != null)
    {
      cols = new ArrayList<SDColumn>();
      cols.add(mColumn);
    }
    else if (mWildcards && mTable != null)
    {
      cols = mTable.getColumns();
    }

    if (cols == null)
    {
      return;
    }

    for (int i = 0; i < cols.size(); i++)
    {
      SDRanges ranges = new SDRanges(mRanges, !reverse);
      if (all)
      {
        ranges.gotoFirst();
      }

      SDColumn col = cols.get(i);
      if (ranges.hasValue())
      {
        do
        {
          result.insertData(ranges.getCurrent(), col);
        }
        while (ranges.goNext() && all);
      }
    }
  }

  public Object getValue()
  {
    if (mRanges.hasValue())
    {
      if (mColumn != null)
      {
        return mColumn.getValueAsObject(mRanges.getCurrent());
      }
      else if (mValueSet != null)
      {
        return mValueSet.getValue(mRanges.getCurrent());
      }
    }

    // Also returned for a table location with no column selected.
    return "";
  }

  public SDTable getTable()
  {
    return mTable;
  }

  public SDColumn getColumn()
  {
    return mColumn;
  }

  public void setColumn(SDColumn col)
  {
    mColumn = col;
  }

  public int getPosition()
  {
    return mRanges.getCurrent();
  }

  /**
   * From a column, only the column is dropped and the record stays. From a table, the position
   * moves to the owning record in the parent table; at the root nothing changes.
   */
  public void gotoParent()
  {
    if (mColumn != null)
    {
      mColumn = null;
    }
    else
    {
      SDTable parentTable = (SDTable)mTable.getParent();
      if (parentTable instanceof SDTable)
      {
        int parentPos = mTable.getParentPosition(mRanges.getCurrent());
        mTable = parentTable;
        mRanges.setCurrent(parentPos);
      }
    }
  }

  /**
   * Acts only when src's table is this table or one of its ancestors. It walks the chain of tables
   * back down, mapping the position at each step through getChildStartPosition. E.g. with src at
   * record 2 of the root and this location two levels down, it computes
   * child.getChildStartPosition(2), then passes that result to grandchild.getChildStartPosition.
   */
  public void syncPosition(XPathEngine engine, SDLocation src)
  {
    SDTable srcTable = src.getTable();
    if (srcTable == null || mTable == null) return;

    ArrayList<SDTable> arr = new ArrayList<SDTable>();

    SDTable table = mTable;
    while (table != null && table != srcTable)
    {
      arr.add(table);
      table = (SDTable)table.getParent();
    }

    if (table == srcTable)
    {
      int position = src.getPosition();
      SDTable parent = srcTable;
      for (int i = arr.size() - 1; i >= 0; i--)
      {
        parent = arr.get(i);
        position = parent.getChildStartPosition(position);
      }

      mRanges.setCurrent(position);
    }
  }

  public void close()
  {
    if (mValueSet != null)
    {
      mValueSet.close();
      mValueSet = null;
    }
  }
}
