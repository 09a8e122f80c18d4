package oracle.xdo.common.xml.table;

/**
 * One level of a grouping: the column or formula whose value names the group, and how the groups
 * of that level are sorted.
 */
public interface XTGroupByField extends XTSortField
{
  /**
   * The column name or formula whose value names a group at this level.
   */
  public String getGroupByString();
}
