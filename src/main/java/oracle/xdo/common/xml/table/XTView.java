package oracle.xdo.common.xml.table;

import oracle.xdo.XDOException;

/**
 * A view over a table or another view; it may add formula and running total columns.
 */
public interface XTView extends XTTable
{
  /**
   * Adds a column whose value is the formula computed on each row; the formula may name any
   * column of the view, including earlier formula columns.
   */
  public XTColumn createFormulaColumn(String name, String formula, XTConstants.DTYPE type)
    throws XDOException;

  /**
   * Adds a column holding, on each row, the sum of the column or formula from the first row of
   * the view to that row.
   */
  public XTColumn createRunningTotalColumn(String name, String formulaOrColumn,
                                           XTConstants.DTYPE type) throws XDOException;

  /**
   * SUM or COUNT of the column or formula over all rows of the view; empty values are skipped.
   * COUNT of a null column counts all rows.
   */
  public Number calculateAggregation(String formulaOrColumn, XTConstants.Aggregation aggr,
                                     XTConstants.DTYPE type) throws XDOException;
}
