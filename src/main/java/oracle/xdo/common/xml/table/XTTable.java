package oracle.xdo.common.xml.table;

import java.util.Properties;

import oracle.xdo.XDOException;

/**
 * A table of rows and named columns, loaded from XML or from the binary table file, from which
 * filtered, sorted and grouped views are made.
 */
public interface XTTable
{
  /** Number of rows. */
  public int getLength();

  /**
   * All columns of the table.
   */
  public XTColumn[] getAllColumns();

  /** The column with that name, or null. */
  public XTColumn getColumnByName(String colName);

  /**
   * The value of a cell, converted to type, or the value as stored when type is null.
   */
  public Object getValue(XTColumn col, int row, XTConstants.DTYPE type);

  /**
   * The cell as text.
   */
  public String getValueAsString(XTColumn col, int row);

  /** True when the cell is null, an empty string or a non-finite double. */
  public boolean isEmptyOrNull(XTColumn col, int row);

  /**
   * The view shares the properties, interned strings and formula context of this table.
   */
  public XTView createView() throws XDOException;

  /** A view of the rows for which the formula filter is true. */
  public XTView createViewWithFilter(String filter) throws XDOException;

  /**
   * A view of the rows ordered by the sort fields, the first field first.
   */
  public XTView createViewSortBy(XTSortField[] sortFields) throws XDOException;

  public XTView createViewWithFilterAndSortBy(String filter, XTSortField[] sortFields)
    throws XDOException;

  public XTGroups createGroups(XTGroupByField[] groupByFields, XTConstants.SubGrouping sg)
    throws XDOException;

  /**
   * A view is given its parent's properties when it is made.
   */
  public Properties getReportParamProperties();

  /**
   * A view is given its parent's properties when it is made.
   */
  public Properties getReportSummaryProperties();
}
