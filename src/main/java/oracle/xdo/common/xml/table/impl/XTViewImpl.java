/*
 * Gives a filtered and sorted view of a parent table or view without copying its rows. mRowMap
 * maps each view row to a parent row, and filterBy and sortBy rewrite it, building on any earlier
 * map. Reads of inherited columns reach the table that owns them through mapTableIndex, which
 * walks up the chain of parents. Formula and running total columns are computed once, when
 * created, for the rows the view has then. The static aggregate takes an optional row list, so it
 * can sum or count any subset of a table's rows.
 */
package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTSortField;
import oracle.xdo.common.xml.table.XTView;

/**
 * A view over a table or another view. Its rows are a selection of the parent's rows, in the
 * view's order (mRowMap, null while it is all of them in parent order). Formula and running total
 * columns of the view keep their values in the view's own 2D table, by view row.
 */
public class XTViewImpl extends XTObjectImpl implements XTView
{
  /**
   * Parent row index for each view row; for example {4, 7} makes view row 1 parent row 7, and null
   * means every parent row in parent order.
   */
  private int[] mRowMap;
  private boolean mFiltered;

  protected XTViewImpl(XTObjectImpl parent, Locale locale, TimeZone timeZone)
  {
    mParent = parent;
    mLocale = locale;
    mTimeZone = timeZone;
    // These three fields point at the parent's own objects, not copies, so the whole chain of
    // views shares them.
    mProps = parent.mProps;
    mUniqueStr = parent.mUniqueStr;
    mFPContext = parent.mFPContext;
    mTable = new XT2DTable<Object>(parent.getLength());
    mColumnMan = new XTColumnManager(mTable, parent.getColumnManager());
    mSortIndexes = new HashMap<String, XTSortIndex>(4);
    setReportParamProperties(parent.getReportParamProperties());
    setReportSummaryProperties(parent.getReportSummaryProperties());
  }

  public int getLength()
  {
    return mRowMap != null ? mRowMap.length : mParent.getLength();
  }

  protected boolean hasFilter()
  {
    return mFiltered || mParent.hasFilter();
  }

  /**
   * Rows of this view's own table are addressed by view row. For any other table the row is
   * translated through mRowMap and passed to the parent, until the table that owns the column is
   * reached.
   */
  protected int mapTableIndex(int idx, XT2DTable<?> tbl)
  {
    if (tbl == mTable)
      return idx;
    return mParent.mapTableIndex(mRowMap != null ? mRowMap[idx] : idx, tbl);
  }

  /** Keeps the rows for which the formula is true. */
  protected void filterBy(String filter) throws XDOException
  {
    FPParser fparser = newParser();
    FPParsedFormula f = parse(this, fparser, filter);
    // kept stores parent rows, so filtering an already sorted view keeps its order. For example,
    // four rows with the formula true on rows 1 and 3 and no map give mRowMap {1, 3}.
    int len = getLength();
    int[] kept = new int[len];
    int count = 0;
    for (int row = 0; row < len; row++)
    {
      updateFormulaVariables(fparser, row);
      // Only a Boolean TRUE keeps the row; false, null or any other result drops it.
      if (Boolean.TRUE.equals(computeFormula(f, XTConstants.DTYPE.BOOLEAN)))
        kept[count++] = mRowMap != null ? mRowMap[row] : row;
    }
    mRowMap = new int[count];
    System.arraycopy(kept, 0, mRowMap, 0, count);
    mFiltered = true;
  }

  /**
   * Orders the rows by the sort fields. Strings are compared by the locale's collator, or by
   * code point when xdoxt-str-sort-opts is "codepoint".
   */
  protected void sortBy(XTSortField[] sortFields) throws XDOException
  {
    XTSortItemImpl[] items = new XTSortItemImpl[sortFields.length];
    for (int i = 0; i < items.length; i++)
      items[i] = (XTSortItemImpl)sortFields[i];
    // A null locale makes doSort compare strings by code point.
    boolean codepoint = mProps != null &&
      "codepoint".equalsIgnoreCase(mProps.getProperty("xdoxt-str-sort-opts"));
    int[] order = getOrBuildSortIndex(items).doSort(codepoint ? null : mLocale);
    int[] rows = new int[order.length];
    // order lists view rows in sorted order and is mapped back to parent rows; for example,
    // mRowMap {4, 7, 9} with order {2, 0, 1} gives {9, 4, 7}.
    for (int i = 0; i < order.length; i++)
      rows[i] = mRowMap != null ? mRowMap[order[i]] : order[i];
    mRowMap = rows;
  }

  public XTColumn createFormulaColumn(String name, String formula, XTConstants.DTYPE type)
    throws XDOException
  {
    FPParser fparser = newParser();
    FPParsedFormula f = parse(this, fparser, formula);
    XTColumnInfo cinfo = newColumn(name, f, type);
    int len = getLength();
    for (int row = 0; row < len; row++)
    {
      updateFormulaVariables(fparser, row);
      mTable.setValue(row, cinfo.getIndex(), computeFormula(f, type));
    }
    return cinfo;
  }

  public XTColumn createRunningTotalColumn(String name, String formulaOrColumn,
                                           XTConstants.DTYPE type) throws XDOException
  {
    FPParser fparser = newParser();
    // A name that is an existing column is read directly; anything else must parse as a formula.
    XTColumnInfo src = mColumnMan.getColumnInfo(formulaOrColumn);
    FPParsedFormula f = src == null ? parse(this, fparser, formulaOrColumn) : null;
    XTColumnInfo cinfo = newColumn(name, null, type);
    BigDecimal total = BigDecimal.ZERO;
    int len = getLength();
    for (int row = 0; row < len; row++)
    {
      Object v = rowValue(this, src, f, fparser, row, XTConstants.DTYPE.BIGDECIMAL);
      // An empty row adds nothing but still stores the total so far; for example, 2, empty, 3 give
      // 2, 2, 5.
      if (!isEmpty(v))
        total = total.add(toBigDecimal(v));
      mTable.setValue(row, cinfo.getIndex(), toType(total, type));
    }
    return cinfo;
  }

  public Number calculateAggregation(String formulaOrColumn, XTConstants.Aggregation aggr,
                                     XTConstants.DTYPE type) throws XDOException
  {
    return aggregate(this, null, formulaOrColumn, aggr, type);
  }

  /**
   * SUM or COUNT over the given rows of tbl (all rows when rows is null). Empty values are
   * skipped; COUNT with a null column counts the rows.
   */
  static Number aggregate(XTObjectImpl tbl, int[] rows, String formulaOrColumn,
                          XTConstants.Aggregation aggr, XTConstants.DTYPE type)
    throws XDOException
  {
    int len = rows != null ? rows.length : tbl.getLength();
    // With no column only COUNT is allowed, and it is the number of rows, empty or not.
    if (formulaOrColumn == null)
    {
      if (aggr != XTConstants.Aggregation.COUNT)
        throw new XDOException("A column or formula is needed for " + aggr + ".");
      return toType(BigDecimal.valueOf(len), type);
    }
    FPParser fparser = newParser();
    XTColumnInfo src = tbl.getColumnManager().getColumnInfo(formulaOrColumn);
    FPParsedFormula f = src == null ? parse(tbl, fparser, formulaOrColumn) : null;
    BigDecimal result = BigDecimal.ZERO;
    for (int i = 0; i < len; i++)
    {
      // COUNT reads values as stored, with no conversion, because only their emptiness matters.
      Object v = rowValue(tbl, src, f, fparser, rows != null ? rows[i] : i,
                          aggr == XTConstants.Aggregation.COUNT ? null : XTConstants.DTYPE.BIGDECIMAL);
      if (isEmpty(v))
        continue;
      result = result.add(aggr == XTConstants.Aggregation.COUNT ? BigDecimal.ONE : toBigDecimal(v));
    }
    return toType(result, type);
  }

  private XTColumnInfo newColumn(String name, FPParsedFormula f, XTConstants.DTYPE type)
    throws XDOException
  {
    XTColumnInfo cinfo = mColumnMan.createColumnInfo(name, f, type);
    // A null result means the name is already taken.
    if (cinfo == null)
      throw new XDOException("Column '" + name + "' already exists.");
    return cinfo;
  }

  /** A parser whose variables are the table's columns that its formulas name. */
  private static FPParser newParser()
  {
    FPParser fparser = FPParserFactory.createFormulaParser();
    fparser.setShareVariablesAmongFormula(true);
    return fparser;
  }

  private static FPParsedFormula parse(XTObjectImpl tbl, FPParser fparser, String s)
    throws XDOException
  {
    FPParsedFormula f = tbl.getParsedFormula(fparser, s);
    if (f == null)
      throw new XDOException("Invalid column name or formula '" + s + "'.");
    return f;
  }

  private static Object rowValue(XTObjectImpl tbl, XTColumnInfo col, FPParsedFormula f,
                                 FPParser fparser, int row, XTConstants.DTYPE type)
  {
    if (col != null)
      return tbl.getValue(col, row, type);
    // A formula value comes back in the formula's own type, and the caller converts it.
    tbl.updateFormulaVariables(fparser, row);
    return tbl.computeFormula(f, null);
  }

  private static boolean isEmpty(Object v)
  {
    // NaN and infinite doubles count as empty, like null and the empty string, so sums and counts
    // skip them.
    if (v instanceof Double)
      return ((Double)v).isNaN() || ((Double)v).isInfinite();
    return v == null || "".equals(v);
  }

  private static BigDecimal toBigDecimal(Object v)
  {
    return v instanceof BigDecimal ? (BigDecimal)v : FPData.createFromObject(v).getValueAsBigDecimal();
  }

  private static Number toType(BigDecimal v, XTConstants.DTYPE type)
  {
    // With no type the BigDecimal is returned unchanged; any type other than LONG, INT and
    // BIGDECIMAL becomes a Double.
    if (type == null)
      return v;
    switch (type)
    {
    // longValue and intValue drop the fraction; for example, 2.7 becomes 2.
    case LONG: return Long.valueOf(v.longValue());
    case INT: return Integer.valueOf(v.intValue());
    case BIGDECIMAL: return v;
    default: return Double.valueOf(v.doubleValue());
    }
  }
}
