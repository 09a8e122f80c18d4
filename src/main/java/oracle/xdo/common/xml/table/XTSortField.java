package oracle.xdo.common.xml.table;

/**
 * One key of a sort: a column name or a formula, the type its values are compared as, and the
 * order.
 */
public interface XTSortField
{
  /**
   * A column name or a formula.
   */
  public String getSortString();

  /**
   * The type the values are compared as; string and number order differ.
   */
  public XTConstants.DTYPE getSortType();

  public XTConstants.SortOrder getSortOrder();
}
