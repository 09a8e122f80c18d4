/*
 * Builds a sorted index table for grouping a table's records. A column groupBy uses a
 * ScalableArray passed as sortBy as its pre-sorted index and otherwise sorts the column; a
 * ScalableArray groupBy is sorted with sortByBTree.
 */
package oracle.xdo.common.scalable.dom;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.ScalableArray;

public class SDGroup
{
  private int mTableUniqueID = -1;

  private SDDocument mDoc;
  private SDTable mOriginalTable;
  private ScalableArray mDistinctValues;
  private ScalableArray mDistinctValueIndex;
  private ScalableArray mIndexTable;

  protected SDGroup(SDDocument doc, SDTable originalTable, int tableUniqueID)
  {
    mDoc = doc;
    mOriginalTable = originalTable;
    mTableUniqueID = tableUniqueID;
  }

  public void porpulate(Object groupBy, Object sortBy)
  {
    SDColumn groupByCol;

    if (groupBy instanceof SDColumn)
    {
      groupByCol = (SDColumn)groupBy;
      groupByCol.size();

      if (sortBy instanceof ScalableArray)
      {
        // sortBy is the sorted index with SDColumn groupBy by.
        mIndexTable = (ScalableArray)sortBy;
      }
      else
      {
        // sort if no pre-sorted index table provided.
        mIndexTable = groupByCol.sort(null);
      }
    }
    else if (groupBy instanceof ScalableArray)
    {
      mIndexTable = ((ScalableArray)groupBy).sortByBTree(null, 32768);
    }

    // Any other groupBy type, or a sort that returns null, leaves the index null and logs the
    // failure.
    if (mIndexTable == null)
    {
      Logger.log(this, "Failed to porpulate SDGroup.", 5);
      return;
    }

  }
}
