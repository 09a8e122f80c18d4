package oracle.xdo.common.xml.table;

import oracle.xdo.XDOException;

/**
 * Rows of a table grouped by one or more group by fields. A group is named by its path: the
 * group values from the outer level down; a null path is the whole table.
 */
public interface XTGroups
{
  /** The table or view that was grouped; row indexes refer to it. */
  public XTTable getTable();

  /**
   * The number of group by levels the rows were grouped by.
   */
  public int getNoOfGroupings();

  /** The sorted values of the groups one level below the given path. */
  public String[] getGroups(String[] parentGroups);

  /** The rows of the group, in table order. */
  public int[] getRowIndexes(String[] groups);

  /**
   * The number of rows in the group.
   */
  public int getCount(String[] groups);

  /**
   * The aggregation of the column or formula over the rows of the group, converted to type.
   */
  public Number calculateAggregation(String[] groups, String formulaOrColumn,
                                     XTConstants.Aggregation aggr, XTConstants.DTYPE type)
    throws XDOException;
}
