/*
 * Turns a data query request into the model for a grouped, pivot-style query. The constructor
 * records bind values with their XSD types and picks a business context and expression context.
 * init then parses the global filter, each row and column group select, and each datum select into
 * expression handlers. Levels are numbered 0 for the grand total, then one per row group, then one
 * per column group; at every level the datum handlers become that level's summary expressions and
 * feed a DataAggregator. Headers, sort settings, used field paths and a context path (the parent
 * of the deepest field path) come out of the same pass, and the getters expose them after
 * construction.
 */
package oracle.xdo.template.mobile.dms.dataquery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.internal.DataQueryTemplate;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionBuilder;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.mobile.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xdo.template.mobile.dms.util.DMSHelper;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * All state is filled during construction, and the getters hand back the internal collections
 * themselves, so a caller that changes a returned list changes the model.
 */
public class ComponentModel implements DataQueryTemplate
{
  public static DataQueryRequest.Selector.SortOrder SORT_ASCENDING = DataQueryRequest.Selector.SortOrder.ASCENDING;
  public static DataQueryRequest.Selector.SortOrder SORT_DESCENDING = DataQueryRequest.Selector.SortOrder.DESCENDING;

  /**
   * Shared by every instance. Each formula-based group select takes the next value, so generated
   * IDs such as EXPR_1 and EXPR_2 keep growing across models.
   */
  static int sExpressionCount = 0;
  final static String sEXPR = "EXPR_";

  DataQueryRequest mDataQueryRequest = null;
  Map<String, BindingInfo> mBndInfoMap = new TreeMap<String, BindingInfo>();
  /**
   * Built from the selector's filter string, or failing that from its XML filter element; stays
   * null when neither is given.
   */
  ExpressionHandler mFilterExpression = null;
  BusinessContext mBusinessContext = null;
  String mContextPath = null;

  /**
   * Maps an aggregate's cache ID to the index of the datum select that holds it. It is filled only
   * for simple aggregates found at the deepest level.
   */
  Map<String, Integer> mSimpleAggregateFunctionMap = new HashMap<String, Integer>();
  /**
   * Keyed by level, 0 through rows plus columns; each value is the same list object stored at that
   * index in mDatumExpressions.
   */
  Map<Integer, List<ExpressionHandler>> mSummaryExpressionsMap = new TreeMap<Integer, List<ExpressionHandler>>();
  /**
   * Row and column select handlers in level order, skipping any level whose select built no
   * handler.
   */
  List<ExpressionHandler> mGroupSelectExpressions = new ArrayList<ExpressionHandler>();

  
  // row/colum field IDs with the field used in datum columns
  List<String> mFieldIDs = new ArrayList<String>();
  /**
   * One list per level. Each holds a fresh handler for every datum select, and the deepest level's
   * list may end with the global filter handler when that filter has an analytic part.
   */
  List<List<ExpressionHandler>> mDatumExpressions = new ArrayList<List<ExpressionHandler>>(); // store all expressions indexed in terms of rows
  /**
   * For each row level, either the select's field path (starting with '/') or the generated EXPR_
   * ID of a formula select.
   */
  List<String> mRowFieldIDs = new ArrayList<String>();
  List<DataQueryRequest.Selector.SortOrder> mRowSort = new ArrayList<DataQueryRequest.Selector.SortOrder>();
  /**
   * A group filter is appended only for a level that has one, so indexes here need not match row
   * levels.
   */
  List<ExpressionHandler> mRowGroupFilter = new ArrayList<ExpressionHandler>();
  List<String> mColumnFieldIDs = new ArrayList<String>();
  List<DataQueryRequest.Selector.SortOrder> mColumnSort = new ArrayList<DataQueryRequest.Selector.SortOrder>();
  List<ExpressionHandler> mColumnGroupFilter = new ArrayList<ExpressionHandler>();

  // different with mFieldIDs
  Set<ExpressionHandler> mAllExpressions = new HashSet<ExpressionHandler>();

  int mRowLevels = 0;
  int mColLevels = 0;
  int mDatumCount = 0;
  /**
   * Set once any datum select turns out to be an aggregation.
   */
  boolean bDatumForAggregation = false;

  // Used datafields
  Set<String> mUsedFields = new TreeSet<String>();

  // aggregators
  Map<Integer, DataAggregator> mAggregatorMap = new TreeMap<Integer, DataAggregator>();

  DataQueryRequest.Selector mSelector = null;
  /**
   * Non-null only when the selector is the helper's component selector, which enables the
   * XML-element forms of filters and selects.
   */
  DMSHelper.DataRequest.ComponentSelector mComponentSelector = null;
  List<DataQueryRequest.Selector.GroupSelect> mRowSelects = null;
  List<DataQueryRequest.Selector.GroupSelect> mColSelects = null;
  List<DataQueryRequest.Selector.FieldSelect> mFieldSelects = null;

  Map<String, Object> mBindVarValues = new HashMap<String, Object>();
  /**
   * XSD type per bind name as chosen by dataType; null when the value's class has no mapped type.
   */
  Map<String, String> mBindVarTypes = new HashMap<String, String>();
  Locale mLocale = null;
  TimeZone mTimeZone = null;
  Document mBusinessViewXml = null; // when used for business view XML
  List<String> mRowHeaders = new ArrayList<String>();
  List<String> mColumnHeaders = new ArrayList<String>();
  List<String> mDatumHeaders = new ArrayList<String>();
  /**
   * One slot per datum select, pre-filled with null in init so the later set(j) calls have an
   * index to write to.
   */
  List<DataQueryRequest.Selector.SortOrder> mDatumSortOrder = new ArrayList<DataQueryRequest.Selector.SortOrder>();
  List<Integer> mDatumSortPriority = new ArrayList<Integer>();
  Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();

  private ExpressionContext mExpressionContext = null;
  /**
   * Field path to XSD type, taken from the business context; used by the XML expression forms and
   * by the row and column field type getters.
   */
  private Map<String, String> mFieldXSDTypes = null;

  public ComponentModel(DataQueryRequest dataQueryRequest) throws DataQueryException
  {
    mDataQueryRequest = dataQueryRequest;
    // A business view document given as a property takes precedence. Otherwise the request must be
    // a DMSHelper.DataRequest, because the else branch casts it to reach its business context.
    mBusinessViewXml = (Document)dataQueryRequest.getProperty("businessview");
    
    // Bindings are collected first because both ExpressionBuilder variants below take the value
    // and type maps.
    for (String bindingName : dataQueryRequest.getBindingNames()) {
      Object bindingValue =  dataQueryRequest.getBinding(bindingName);
      mBindVarValues.put(bindingName, bindingValue);
      mBindVarTypes.put(bindingName, dataType(bindingValue));
    }

    mLocale = dataQueryRequest.getLocale();
    mTimeZone = dataQueryRequest.getTimeZone();
    
    if (mBusinessViewXml != null) {
      mBusinessContext = new BusinessContext(mBusinessViewXml, mLocale, mTimeZone);
      mExpressionContext = new ExpressionBuilder(mBusinessViewXml, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
    } else {
      mBusinessContext = ((DMSHelper.DataRequest)dataQueryRequest).getBusinessContext();
      mExpressionContext = new ExpressionBuilder(mBusinessContext.getFieldXSDTypes(), mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
    }
    
    // init reads mBusinessContext and the bind maps set above, so it must run last.
    init();
  }

  /**
   * Boolean maps to xsd:boolean, CharSequence to xsd:string and Date to xsd:date. Number maps to
   * xsd:number, refined for Integer, Long, Float and Double, so a Short or BigDecimal stays
   * xsd:number. Null or any other class gives null.
   */
  private static String dataType(Object obj)
  {
    String xsdDataType = null;
    if (obj != null) {
      if (obj instanceof Boolean) {
        xsdDataType = "xsd:boolean";
      } else if (obj instanceof Number) {
        xsdDataType = "xsd:number";
        if (obj instanceof Integer) {
          xsdDataType = "xsd:integer";
        } else if (obj instanceof Long) {
          xsdDataType = "xsd:long";
        } else if (obj instanceof Float) {
          xsdDataType = "xsd:float";
        } else if (obj instanceof Double) {
          xsdDataType = "xsd:double";
        }
      } else  if (obj instanceof CharSequence) {
        xsdDataType = "xsd:string";
      } else if (obj instanceof Date) {
        xsdDataType = "xsd:date";
      }
    }
    return xsdDataType;
  }
  
  public ExpressionContext getExpressionContext()
  {
    return mExpressionContext;
  }
  
  /**
   * Returns the datum index for a simple aggregate's cache ID, or null if that ID was not recorded
   * at the deepest level.
   */
  public Integer getSimpleAggregationReference(String simpleAggregateID)
  {
    return mSimpleAggregateFunctionMap.get(simpleAggregateID);
  }

  public List<DataQueryRequest.Selector.GroupSelect> getRowSelects()
  {
    return mRowSelects;
  }

  public List<String> getRowHeaders()
  {
    return mRowHeaders;
  }

  public List<String> getColumnHeaders()
  {
    return mColumnHeaders;
  }

  public List<DataQueryRequest.Selector.GroupSelect> getColumnSelects()
  {
    return mColSelects;
  }

  public List<DataQueryRequest.Selector.FieldSelect> getDatumSelects()
  {
    return mFieldSelects;
  }

  public List<String> getDatumHeaders()
  {
    return mDatumHeaders;
  }
  
  private void init() throws DataQueryException
  {
    mSelector = mDataQueryRequest.getSelector();
    mRowSelects = mSelector.getRows();
    mColSelects = mSelector.getColumns();
    mFieldSelects = mSelector.getData();

    // Cached because the XML-element expressions and the field type getters both need it.
    mFieldXSDTypes = mBusinessContext.getFieldXSDTypes();
    
    if (mSelector instanceof DMSHelper.DataRequest.ComponentSelector) {
      mComponentSelector = (DMSHelper.DataRequest.ComponentSelector)mSelector;
    }

    String filter = mSelector.getFilter();

    // A non-empty filter string wins. The XML filter element is consulted only when the string is
    // null or empty and the selector is a component selector.
    if (filter != null && !filter.isEmpty()) {
      try {
        mFilterExpression = createExpressionHandler(filter, mBusinessViewXml, 
                                                    mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
        mAllExpressions.add(mFilterExpression);
        mUsedFields.addAll(mFilterExpression.getUsedVariables());
      } catch (FormulaException e) {
        throw new DataQueryException("Failed in createExpressionHandler() for filters. ", e);
      }
    } else if (mComponentSelector != null) {
      XMLElement filterElement = mComponentSelector.getFilterElement();
      if (filterElement != null) {
        try {
          mFilterExpression = createExpressionHandler(filterElement, mFieldXSDTypes,
                                                      mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
          if (mFilterExpression != null) {
            mAllExpressions.add(mFilterExpression);
            mUsedFields.addAll(mFilterExpression.getUsedVariables());
          }
        } catch (FormulaException e) {
          // A bad XML filter aborts with an exception, as a bad string filter does.
          throw new DataQueryException("Failed in createExpressionHandler() for filter element. ", e);
        }
      }
    }

    mRowLevels = mRowSelects.size();
    mColLevels = mColSelects.size();
    mDatumCount = mFieldSelects.size();

    // One null slot per datum, so the set(j) calls after the level loop can overwrite them by
    // index.
    for (int j = 0; j < mDatumCount; j++) {
      mDatumSortPriority.add(null);
      mDatumSortOrder.add(null);
    }

    // Levels run from 0 to totalLevels inclusive: 0 has no group select, 1..mRowLevels read row
    // selects, and the rest read column selects. With 2 rows and 1 column, totalLevels is 3; i=1
    // and i=2 read rows 0 and 1, and i=3 reads column 3-2-1=0.
    int totalLevels = mRowLevels + mColLevels;

    // Traversal Expressions for summary, sort and row header
    for (int i = 0; i <= totalLevels; i++) {
      // Header and sort
      // Traversal Rows or Columns
      if (i > 0) {
        DataQueryRequest.Selector.GroupSelect gsel = null;
        if (i <= mRowLevels) {
          gsel = mRowSelects.get(i - 1);
        } else {
          gsel = mColSelects.get(i - mRowLevels - 1);
        }
        
        DataQueryRequest.Selector.SortOrder sort = gsel.getSortOrder();
        // Defaulting to ascending means mRowSort and mColumnSort get exactly one entry per level.
        if (sort == null) {
          sort = DataQueryRequest.Selector.SortOrder.ASCENDING;
        }

        if (i <= mRowLevels) {
          mRowSort.add(sort);
        } else {
          mColumnSort.add(sort);
        }

        ExpressionHandler fexpr = null;
        try {
          // filter
          String subFilter = gsel.getFilter();
          // A group filter handler is built only from a non-empty filter string.
          if (subFilter != null && !subFilter.isEmpty()) {
            fexpr = createExpressionHandler(subFilter, mBusinessViewXml, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
          } else if (mComponentSelector != null) {
          }

          if (fexpr != null) {
            Set<String> usedVars = fexpr.getUsedVariables();
            if (usedVars != null && !usedVars.isEmpty()) {
              mUsedFields.addAll(usedVars);
            }

            mAllExpressions.add(fexpr);
            // save group filter
            if (i <= mRowLevels) {
              mRowGroupFilter.add(fexpr);
            } else {
              mColumnGroupFilter.add(fexpr);
            }
          }
        } catch (FormulaException e) {
          throw new DataQueryException("Failed to create component filter. ", e);
        }

        // row/col
        String sel = gsel.getSelect();

        // The string select is used when present; the XML select element is read only for
        // component selectors, and a level may end with no handler at all.
        ExpressionHandler eh = null;
        try {
          if (sel != null) {
            eh = createExpressionHandler(sel, mBusinessViewXml, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
          } else if (mComponentSelector != null) {
            XMLElement selectElement = ((DMSHelper.DataRequest.ComponentSelector.GroupSelectImpl)gsel).getSelectElement();
            if (selectElement != null) {
              eh = createExpressionHandler(selectElement, mFieldXSDTypes, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
            }
          }
        } catch (FormulaException e) {
          throw new DataQueryException("Failed to create row or column. ", e);
        }
        if (eh != null) {
          // A terminal value starting with '/' is a plain field path and serves as its own ID.
          // Anything else counts as a formula: it gets a generated EXPR_ ID, and its used
          // variables join the field lists.
          String fldID = eh.getExpression().getTerminalValue();
          
          // Group select handlers are flagged multivalued; datum handlers are not.
          eh.setMultivalued(true);
          
          if (fldID != null && fldID.startsWith("/")) {
            mUsedFields.add(fldID);
            mFieldIDs.add(fldID);
            if (i <= mRowLevels) {
              mRowFieldIDs.add(fldID);
            } else {
              mColumnFieldIDs.add(fldID);
            }
          } else {
            // Because of the pre-increment, the first generated ID is EXPR_1.
            eh.setExpressionID(sEXPR + (++sExpressionCount));
            String formulaID = eh.getExpressionID();

            mUsedFields.addAll(eh.getUsedVariables());
            mFieldIDs.addAll(eh.getUsedVariables());
            if (i <= mRowLevels) {
              mRowFieldIDs.add(formulaID);
            } else {
              mColumnFieldIDs.add(formulaID);
            }
          }
          
          mAllExpressions.add(eh);
          mGroupSelectExpressions.add(eh);
        }
      }

      // datum column for each row
      // fetch all summary fields
      List<ExpressionHandler> exprs = new ArrayList<ExpressionHandler>();
      // li collects the bare expressions for this level's aggregator, exprs the matching handlers;
      // both grow in datum order.
      List<Expression> li = new ArrayList<Expression>();

      // Single-value Expressions (Summary Strategy)
      for (int j = 0; j < mDatumCount; j++) {
        // A new handler is built for each datum at every level, so with totalLevels T each datum
        // gets T+1 separate handlers.
        DataQueryRequest.Selector.FieldSelect sel = mFieldSelects.get(j);
        String formula = sel.getSelect();
        ExpressionHandler eh = null;
        try {
          if (formula != null) {
            eh = createExpressionHandler(formula, mBusinessViewXml, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
          } else if (mComponentSelector != null) {
            XMLElement filterElement = ((DMSHelper.DataRequest.ComponentSelector.FieldSelectImpl)sel).getSelectElement();
            eh = createExpressionHandler(filterElement, mFieldXSDTypes, mBindVarTypes, mBindVarValues, mLocale, mTimeZone);
          }
        } catch (FormulaException e) {
          throw new DataQueryException("Failed to create datum expressions. ", e);
        }
        mUsedFields.addAll(eh.getUsedVariables());
        mAllExpressions.add(eh);

        // Fetch all Expressions
        li.add(eh.getExpression());
        exprs.add(eh);

        // Only the deepest level records simple aggregates, mapping cache ID to datum index j. A
        // later datum with the same cache ID overwrites the earlier index.
        if (i == totalLevels) {
          Expression expr = eh.getExpression();
          
          if (expr.isAggregation()) {
            AggregateFunctionExpression agfunc = (AggregateFunctionExpression)expr;
            if (agfunc.isSimple()) {
              String cacheID = agfunc.getCacheID();
              mSimpleAggregateFunctionMap.put(cacheID, j);
            }
          }
        }
      }

      // When there are no datum selects, no aggregator is stored for the level, and
      // getDataAggregatorAt then returns null for it.
      if (li != null && li.size() > 0) {
        // add the filter expression into the target summary expression
        if (i == totalLevels && mFilterExpression != null) {
          // Only at the deepest level is the analytic part of the global filter appended after the
          // datums, giving that level's aggregator and handler list one extra trailing entry.
          if (((ExpressionHandlerImpl)mFilterExpression).hasAnalyticFilter()) {
            Expression expr = ((ExpressionHandlerImpl)mFilterExpression).getAnalyticFilter();
            li.add(expr);
            exprs.add(mFilterExpression);
          }
        }

        DataAggregator aggr = new DataAggregator();
        aggr.setExpressions(li);
        mAggregatorMap.put(i, aggr);
      }
      
      // The same list object goes into mSummaryExpressionsMap below, so both structures share the
      // handlers.
      mDatumExpressions.add(exprs);

      // summaryExpressions包含了汇总表达式以及非汇总表达式（包括行/列），用于取数之后的Summary Strategy汇总
      // 不管行/列都进行表达式的求值
      mSummaryExpressionsMap.put(i, exprs);
    }

    // 求单元格表达式涉及的字段
    Set<String> dataPaths = new TreeSet<String>();
    // Level 0's handlers stand for every datum select. The list always exists because the level
    // loop runs at least once.
    if (mDatumExpressions.size() > 0) {
      List<ExpressionHandler> ehs = mDatumExpressions.get(0);
      for (int j = 0; j < mDatumCount; j++) {
        ExpressionHandler eh = ehs.get(j);
        dataPaths.addAll(eh.getUsedVariables());

        // Datum are Expression
        Expression expr = eh.getExpression();
        // A terminal, non-constant datum is a direct field reference, so its value joins
        // mFieldIDs. An aggregation instead adds all its used variables and flags the model.
        if (expr.isTerminal() && !expr.isConstant()) {
          String fld = expr.getTerminalValue();
          mFieldIDs.add(fld);
        } 
        
        // Datum are Formula
        if (expr.isAggregation()) {
          bDatumForAggregation = true;
          
          Set<String> flds = ehs.get(j).getUsedVariables();
          mFieldIDs.addAll(flds);          
        } 

        // Sort settings are copied per datum and may be null; setDatumSortOrderAt can replace the
        // order later.
        DataQueryRequest.Selector.FieldSelect select = mFieldSelects.get(j);
        Integer sortPriority = select.getSortPriority();
        DataQueryRequest.Selector.SortOrder sortOrder = select.getSortOrder();
        mDatumSortPriority.set(j, sortPriority);
        mDatumSortOrder.set(j, sortOrder);
        
        // Datum headers are the expression labels, one per datum in select order.
        String label = eh.getExpressionLabel();
        mDatumHeaders.add(label);
      }
    }

    // Headers are derived from the raw select strings, independently of the handlers built above.
    makeRowOrColumnHeaders(true); // row
    makeRowOrColumnHeaders(false); // column

    // Set Context Path
    if (mFieldIDs.isEmpty()) {
      // With no field IDs at all, the context path falls back to the '/'-prefixed paths used by
      // the datums. If there are none either, it stays null.
      if (!dataPaths.isEmpty()) {
        mContextPath = findLongestContextPath(dataPaths);
      }
    } else if (!bDatumForAggregation) {
      // Otherwise the parent of the deepest field ID is used; for example, IDs /a/b and /a/b/c
      // give /a/b.
      mContextPath = findLongestContextPath(mFieldIDs);
    } else {
      mContextPath = findLongestContextPath(mFieldIDs); // 包含/不包含变参
    }
  } // init()

  /**
   * Replace the sort message of field-select in component model
   * @param datumIndex
   * @param order
   */
  void setDatumSortOrderAt(int datumIndex, DataQueryRequest.Selector.SortOrder order)
  {
    // The index is the datum's position in the field selects. An index outside 0..mDatumCount-1
    // throws, since the list was sized to the datum count in init.
    mDatumSortOrder.set(datumIndex, order);
  }

  List<DataQueryRequest.Selector.SortOrder> getDatumSortOrder()
  {
    return mDatumSortOrder;
  }

  List<Integer> getDatumSortPriority()
  {
    return mDatumSortPriority;
  }

  // row or column
  private void makeRowOrColumnHeaders(boolean isRow)
  {
    // For a string select, the trimmed text loses its first and last characters and is trimmed
    // again, so '( /a/b )' becomes '/a/b'. A trimmed select shorter than two characters makes
    // substring throw. A select with no string gets the fixed text 'Group Header'.
    List<DataQueryRequest.Selector.GroupSelect> sels = isRow ? mRowSelects : mColSelects;
    List<String> headers = isRow ? mRowHeaders : mColumnHeaders;
    for (DataQueryRequest.Selector.GroupSelect sel : sels) {
      String select = sel.getSelect();
      if (select != null) {
        String gsel = sel.getSelect().trim();
        String h = gsel.substring(1, gsel.length() - 1).trim();
        headers.add(h);
      } else {
        headers.add("Group Header");
      }
    }
  }

  DataQueryRequest.Selector.SortOrder getRowSortOrderAt(int rowLevel)
  {
    // rowLevel is 0-based, with one entry per row level; returns null when there are no row
    // levels.
    return mRowSort.isEmpty() ? null : mRowSort.get(rowLevel);
  }

  DataQueryRequest.Selector.SortOrder getColumnSortOrderAt(int colLevel)
  {
    return mColumnSort.isEmpty() ? null : mColumnSort.get(colLevel);
  }
  
  public List<String> getRepeatableFieldIDs()
  {
    // Uses the deepest row level as the key, the same lookup as
    // getRepeatableFieldIDsAtLevel(getRowLevelCount()).
    return mRepeatableFieldMap.get(mRowLevels);
  }

  public List<String> getRepeatableFieldIDsAtLevel(int rowLevel)
  {
    return mRepeatableFieldMap.get(rowLevel);
  }

  public int getRowLevelCount()
  {
    return mRowLevels;
  }

  public int getColumnLevelCount()
  {
    return mColLevels;
  }

  public int getDatumCount()
  {
    return mDatumCount;
  }

  public List<String> getFieldIDs()
  {
    return mFieldIDs;
  }

  public List<String> getRowFieldIDs()
  {
      return mRowFieldIDs;
  }

  public List<String> getColumnFieldIDs()
  {
    return mColumnFieldIDs;
  }

  public String getColumnFieldType(int columnLevel) {
    // columnLevel is 1-based, so level 1 reads the first column field ID; a level of 0 or less
    // would index before the start of the list. The type is looked up by field path or generated
    // EXPR_ ID in the business context's type map.
    if (mColumnFieldIDs != null && columnLevel <= mColumnFieldIDs.size()) {
      return mFieldXSDTypes.get(mColumnFieldIDs.get(columnLevel - 1));
    } else {
      return null;
    }
  }

  public String getRowFieldType(int rowLevel) {
    // Same 1-based lookup as getColumnFieldType, applied to the row field IDs.
    if (mRowFieldIDs != null && rowLevel <= mRowFieldIDs.size()) {
      return mFieldXSDTypes.get(mRowFieldIDs.get(rowLevel - 1));
    } else {
      return null;
    }
  }
  
  public DataQueryRequest getDataQueryRequest()
  {
    return mDataQueryRequest;
  }

  public DataAggregator getDataAggregatorAt(int level)
  {
    // A level with no datum selects has no aggregator and gives null.
    return mAggregatorMap == null ? null : mAggregatorMap.get(level);
  }

  public Map<Integer, DataAggregator> getDataAggregatorMap()
  {
    return mAggregatorMap;
  }

  public List<ExpressionHandler> getExpressionsAt(int groupLevel)
  {
    // Returns the handler list for a level from 0 to the row plus column count, or null outside
    // that range.
    return mSummaryExpressionsMap.get(groupLevel);
  }

  public ExpressionHandler getFilterExpression()
  {
    return mFilterExpression;
  }

  public BusinessContext getBusinessContext()
  {
    return mBusinessContext;
  }

  public Locale getLocale()
  {
    // Read from the request on each call, not from the copy taken at construction.
    return mDataQueryRequest.getLocale();
  }

  public TimeZone getTimeZone()
  {
    return mDataQueryRequest.getTimeZone();
  }

  public Set<String> getUsedDataFields()
  {
    return mUsedFields;
  }

  public boolean datumForAggregation()
  {
    return this.bDatumForAggregation;
  }

  public String getContextPath()
  {
    return mContextPath;
  }

  public Set<ExpressionHandler> getAllExpressions()
  {
    return mAllExpressions;
  }

  public List<ExpressionHandler> getGroupSelectExpressions()
  {
    return mGroupSelectExpressions;
  }

  /**
   * Builds a new ExpressionBuilder per call from the business view document, parses the formula
   * string, and wraps the result together with that builder. Any FormulaException from parsing
   * propagates to the caller.
   */
  static ExpressionHandler createExpressionHandler(String formula, Document businessView, 
                                                   Map<String, String> bindVarTypes,
                                                   Map<String, Object> bindVarValues, Locale loc, TimeZone tz)
            throws FormulaException
  {
    ExpressionBuilder exprBuilder = new ExpressionBuilder(businessView, bindVarTypes, bindVarValues, loc, tz);
    Expression expr = exprBuilder.build(formula);
    return new ExpressionHandlerImpl(expr, exprBuilder);
  }

  /**
   * In this XML form, the builder is made from field XSD types, and the handler receives the
   * element itself rather than a pre-built Expression.
   */
  public static ExpressionHandler createExpressionHandler(XMLElement xptFormula, Map<String, String> fieldTypes,
                                                          Map<String, String> bindVarTypes,
                                                          Map<String, Object> bindVarValues, Locale loc, TimeZone tz)
          throws FormulaException
  {
    ExpressionBuilder exprBuilder = new ExpressionBuilder(fieldTypes, bindVarTypes, bindVarValues, loc, tz);
    return new ExpressionHandlerImpl(xptFormula, exprBuilder);
  }

  /**
   * With one path, returns its parent. With several, picks the path with the most '/'-separated
   * pieces, keeping the first on ties, and returns its parent. For /a/b and /a/b/c the split
   * lengths are 3 and 4, so the result is /a/b.
   */
  static String findLongestContextPath(List<String> fieldPaths)
  {
    String ctxPath = null;
    int stepCnt = 0;
    if (fieldPaths.size() == 1) {
      ctxPath = parent(fieldPaths.get(0));
    } else {
      int cnt = fieldPaths.size();
      for (int j = 0; j < cnt; j++) {
        String fld = fieldPaths.get(j);
        String[] pieces = fld.split("/");
        if (pieces.length > stepCnt) {
          stepCnt = pieces.length;
          ctxPath = fld;
        }
      }

      ctxPath = parent(ctxPath);
    }

    return ctxPath;
  }

  /**
   * Keeps only entries starting with '/', in the set's sorted iteration order, then applies the
   * list version.
   */
  static String findLongestContextPath(Set<String> fieldPaths)
  {
    List<String> fldList = new ArrayList<String>();
    for (String fld : fieldPaths) {
      if (fld.startsWith("/")) {
        fldList.add(fld);
      }
    }
    return findLongestContextPath(fldList);
  }

  /**
   * Cuts at the last '/': /a/b gives /a, /a gives the empty string, and a string with no '/' also
   * gives the empty string.
   */
  static String parent(String xpath)
  {
    if (xpath.contains("/")) {
      return xpath.substring(0, xpath.lastIndexOf("/"));
    } else {
      return "";
    }
  }
}
