/*
 * Builds, from one data query request, the model a report component is evaluated against: the
 * parsed filter, the group and datum expressions arranged by level, the fields they read, and a
 * context path. The constructor picks a business context and an expression context, then init
 * walks every level from the top total, through each row group and then each column group, down to
 * the detail level. At each level it fills a datum expression list and, when there are datums, a
 * data aggregator. After construction the object is only read; the collection getters hand out the
 * internal lists, sets and maps themselves.
 */
package oracle.xdo.template.online.dms.dataquery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.DataQueryRequest.Selector.FieldSelect;
import oracle.xdo.template.online.dms.api.DataQueryRequest.Selector.GroupSelect;
import oracle.xdo.template.online.dms.api.DataQueryRequest.Selector.SortOrder;
import oracle.xdo.template.online.dms.api.internal.DataQueryTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionBuilder;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xdo.template.online.dms.util.DMSHelper.DataRequest;
import oracle.xdo.template.online.dms.util.DMSHelper.DataRequest.ComponentSelector;
import oracle.xdo.template.online.dms.util.DMSHelper.DataRequest.ComponentSelector.FieldSelectImpl;
import oracle.xdo.template.online.dms.util.DMSHelper.DataRequest.ComponentSelector.GroupSelectImpl;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * Class containing a model of report components.
 */
public class ComponentModel implements DataQueryTemplate {
    public static SortOrder SORT_ASCENDING  = SortOrder.ASCENDING;
    public static SortOrder SORT_DESCENDING = SortOrder.DESCENDING;
    /**
     * Static, so it is shared by every instance; it is pre-incremented, so the first generated
     * formula ID is EXPR_1, the next EXPR_2, and so on across all models built in the same class
     * loader.
     */
    static int sExpressionCount = 0;
    static final String sEXPR = "EXPR_";
    
    DataQueryRequest mDataQueryRequest = null;
    Map<String, BindingInfo> mBndInfoMap = new TreeMap<String, BindingInfo>();
    ExpressionHandler mFilterExpression = null;
    BusinessContext mBusinessContext = null;
    String mContextPath = null;
    /**
     * Keys are cache IDs of simple aggregate functions found among the detail-level datum
     * expressions; values are the datum index j of that expression.
     */
    Map<String,Integer> mSimpleAggregateFunctionMap = new HashMap<>();
    /**
     * Keyed by level 0 to rows+columns; each value is the same list object stored at that index in
     * mDatumExpressions.
     */
    Map<Integer, List<ExpressionHandler>> mSummaryExpressionsMap = new TreeMap<>();
    List<ExpressionHandler> mGroupSelectExpressions = new ArrayList<ExpressionHandler>();
    List<String> mFieldIDs = new ArrayList<String>();
    /**
     * Indexed by level, with one handler per datum in each list; level 0 is the top and the last
     * index is the detail level.
     */
    List<List<ExpressionHandler>> mDatumExpressions = new ArrayList<List<ExpressionHandler>>();
    List<String> mRowFieldIDs = new ArrayList<String>();
    /**
     * Parallel to mRowSelects: one entry per row level, with a missing sort order replaced by
     * ascending.
     */
    List<SortOrder> mRowSort = new ArrayList<>();
    /**
     * Gets an entry only for row levels that have a non-empty text filter, so its index need not
     * match the row level.
     */
    List<ExpressionHandler> mRowGroupFilter = new ArrayList<>();
    List<String> mColumnFieldIDs = new ArrayList<String>();
    List<SortOrder> mColumnSort = new ArrayList<>();
    List<ExpressionHandler> mColumnGroupFilter = new ArrayList<>();
    /**
     * Collects every handler built in init: the top filter, group filters, group selects, and each
     * level's copy of every datum expression.
     */
    Set<ExpressionHandler> mAllExpressions = new HashSet<ExpressionHandler>();
    int mRowLevels = 0;
    int mColLevels = 0;
    int mDatumCount = 0;
    /**
     * Set when any level-0 datum expression is an aggregation.
     */
    boolean bDatumForAggregation = false;
    Set<String> mUsedFields = new TreeSet<String>();
    /**
     * Holds an entry only for levels with at least one datum expression; with zero datums it stays
     * empty.
     */
    Map<Integer, DataAggregator> mAggregatorMap = new TreeMap<Integer, DataAggregator>();
    DataQueryRequest.Selector mSelector = null;
    ComponentSelector mComponentSelector = null;
    List<GroupSelect> mRowSelects = null;
    List<GroupSelect> mColSelects = null;
    List<FieldSelect> mFieldSelects = null;
    Locale mLocale = null;
    TimeZone mTimeZone = null;
    Document mBusinessViewXml = null;
    List<String> mRowHeaders  = new ArrayList<String>();
    List<String> mColumnHeaders = new ArrayList<String>();
    List<String> mDatumHeaders = new ArrayList<String>();
    /**
     * Pre-filled with one null per datum in init, so the later set(j, ...) calls have a slot to
     * write into.
     */
    List<SortOrder> mDatumSortOrder = new ArrayList<>();
    List<Integer> mDatumSortPriority = new ArrayList<>();
    Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();     
    private ExpressionContext mExpressionContext = null;
    private Map<String,String> mFieldXSDTypes = null;
    
    
    /**
     * Requires either a business view document on the request or a request that is a DataRequest;
     * otherwise the cast below fails with ClassCastException.
     */
    public ComponentModel(DataQueryRequest dataQueryequest) throws DataQueryException {
        mDataQueryRequest = dataQueryequest;
        mBusinessViewXml = mDataQueryRequest.getBusinessView();
        mLocale = dataQueryequest.getLocale();
        mTimeZone = dataQueryequest.getTimeZone();
        if (mBusinessViewXml != null) {
            mBusinessContext = new BusinessContext(mBusinessViewXml, mLocale, mTimeZone);
            // Formulas then resolve field types from the business view document; without it, they
            // come from the business context's field XSD type map.
            mExpressionContext = new ExpressionBuilder(mBusinessViewXml, mLocale, mTimeZone);
        } else {
            mBusinessContext = ((DataRequest)dataQueryequest).getBusinessContext();
            mExpressionContext = new ExpressionBuilder(mBusinessContext.getFieldXSDTypes(), mLocale,  mTimeZone);
            
        }
        // init reads mBusinessContext and mExpressionContext, so both must be assigned before this
        // call.
        init();        
    }
    
    public ExpressionContext getExpressionContext() {
        return mExpressionContext;
    }
    
    /**
     * Returns null for any ID not registered as a simple aggregate at the detail level.
     */
    public Integer getSimpleAggregationReference(String simpleAggregateID) {
        return mSimpleAggregateFunctionMap.get(simpleAggregateID);
    }

    public List<GroupSelect> getRowSelects() {
        return mRowSelects;
    }
    
    public List<String> getRowHeaders() {
        return mRowHeaders;
    }

    public List<String> getColumnHeaders() {
        return mColumnHeaders;
    }
    
    public List<GroupSelect> getColumnSelects() {
        return mColSelects;
    }
    
    public List<FieldSelect> getDatumSelects() {
        return mFieldSelects;
    }
    
    public List<String> getDatumHeaders() {
        return mDatumHeaders;
    }

    /**
     * Internally initialize this instance.
     * 
     * @throws DataQueryException
     */
    private void init() throws DataQueryException {
        
        // The selector supplies the row, column and datum select lists; their sizes set the level
        // counts used everywhere below.
        mSelector = mDataQueryRequest.getSelector();
        mRowSelects = mSelector.getRows();
        mColSelects = mSelector.getColumns();
        mFieldSelects = mSelector.getData();
        mFieldXSDTypes = mBusinessContext.getFieldXSDTypes();
        
        // Only a ComponentSelector carries XML select and filter elements; with any other selector
        // only text formulas are used.
        if (mSelector instanceof ComponentSelector) {
            mComponentSelector = (ComponentSelector) mSelector;
        }
        /*
         * Create an expression handler for any filter needed at the top level.
         */
        String filter = mSelector.getFilter();
        // A non-empty text filter takes precedence; the XML filter element is consulted only when
        // the text is null or empty.
        if (filter != null && !filter.isEmpty()) {
            try {
                mFilterExpression = createExpressionHandler(filter, mBusinessViewXml, mLocale, mTimeZone);
                mAllExpressions.add(mFilterExpression);
                // Fields read by the filter count as used even if no datum or group references
                // them.
                mUsedFields.addAll(mFilterExpression.getUsedVariables());
            } catch (FormulaException e) {
                 throw new DataQueryException("Failed in createExpressionHandler() for filters. ", e);
            } 
        } else if (mComponentSelector  != null) {
            XMLElement filterElement = mComponentSelector.getFilterElement();
            if (filterElement != null) {
                try {
                    // A filter element that fails to parse aborts with an exception, as a bad
                    // text filter does.
                    mFilterExpression = createExpressionHandler(filterElement, mFieldXSDTypes, mLocale, mTimeZone);     
                    mAllExpressions.add(mFilterExpression);
                    mUsedFields.addAll(mFilterExpression.getUsedVariables());
                } catch (FormulaException e) {
                    throw new DataQueryException("Failed in createExpressionHandler() for filter element. ", e);
                }
            }
        }
        /*
         * Get the row and column counts and the datum count.
         */
        mRowLevels = mRowSelects.size();
        mColLevels = mColSelects.size();
        mDatumCount = mFieldSelects.size();
        // Pads the datum sort lists to mDatumCount so the later set(j, ...) calls never go out of
        // bounds.
        for (int j=0; j < mDatumCount; j++) {
            mDatumSortPriority.add(null);
            mDatumSortOrder.add(null);
        }
        /*
         * In the following loop, for each component level, we get the row or
         * column sort order and create expression handlers for its filter and
         * its select. The fields used by them are added to the used field set.
         * 
         * If the row or column select is a formula rather than a field, it gets
         * a generated expression ID, which is recorded as the field ID for that level.
         * 
         * Then the datum expressions and the data aggregator of the level are created.
         */
        
        int totalLevels = mRowLevels + mColLevels;
        // Runs totalLevels+1 times. With 2 row selects and 1 column select, totalLevels is 3: i=0
        // is the top, i=1 and 2 are rows 0 and 1, and i=3 is column 0 and also the detail level.
        for (int i=0; i <= totalLevels; i++) {
            if (i > 0) {
                /*
                 * Note: if i == 0, we are at the top of the component pyramid
                 * which does not have a selectedRow, selectedColumn, or row group
                 * or column group filter expressions.
                 */
                GroupSelect gsel = null;
                // fetch row or column selector expressions
                if (i <= mRowLevels) {
                    gsel = mRowSelects.get(i-1);
                } else {
                    // For column levels the index subtracts the row count: with 2 rows, i=3 maps
                    // to column index 3-2-1 = 0.
                    gsel = mColSelects.get(i-mRowLevels-1);
                }
                SortOrder sort = gsel.getSortOrder();
                // A group with no sort order is sorted ascending.
                if (sort == null) {
                    sort = SortOrder.ASCENDING;
                }
                if (i <= mRowLevels) {
                    mRowSort.add(sort);
                } else {
                    mColumnSort.add(sort);
                }
                
                // create expression handlers for any group filters.
                ExpressionHandler fexpr = null;
                try {
                    String subFilter = gsel.getFilter();
                    // Only text group filters produce a handler; a group with an empty or null
                    // filter adds nothing to the filter lists.
                    if (subFilter != null && !subFilter.isEmpty()) {
                        fexpr = createExpressionHandler(subFilter, mBusinessViewXml, mLocale, mTimeZone);
                    } else if (mComponentSelector != null) {
                    }
                    
                    if (fexpr != null) {
                        Set<String> usedVars = fexpr.getUsedVariables();
                        if (usedVars != null && !usedVars.isEmpty()) {
                            mUsedFields.addAll(usedVars);
                        }
                        
                        mAllExpressions.add(fexpr);
                        if  (i <= mRowLevels) {
                            mRowGroupFilter.add(fexpr);
                        } else {
                            mColumnGroupFilter.add(fexpr);
                        }
                    }
                } catch(FormulaException e) {
                    throw new DataQueryException("Failed to create component filter. ", e);
                } 
                
                /*
                 * Get the expressions used for selecting values used in rows or columns.
                 */
                String sel = gsel.getSelect();
                ExpressionHandler eh = null;
                try {
                    // A text select takes precedence over the group's XML select element; when
                    // neither exists, the level gets no select expression and no field ID.
                    if (sel != null) {
                        eh = createExpressionHandler(sel, mBusinessViewXml, mLocale, mTimeZone);
                    } else if (mComponentSelector != null) {
                        XMLElement selectElement = ((GroupSelectImpl)gsel).getSelectElement();
                        if (selectElement != null) {
                            eh = createExpressionHandler(selectElement, mFieldXSDTypes, mLocale, mTimeZone);
                        }
                    } 
                } catch (FormulaException e) {
                    throw new DataQueryException("Failed to create row or column. ", e);
                }
                
                if (eh != null) {
                    // A terminal value starting with "/" is treated as a plain field path and used
                    // directly as the level's field ID.
                    String fldID = eh.getExpression().getTerminalValue();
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
                        // Any other select is a formula; it gets a generated ID that stands in for
                        // the level in the row or column field IDs.
                        eh.setExpressionID(sEXPR + ++sExpressionCount);
                        String formulaID = eh.getExpressionID();
                        mUsedFields.addAll(eh.getUsedVariables());
                        // For a formula, the fields it reads go into mFieldIDs, while its
                        // generated ID goes only into the row or column ID list.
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
            
            // The datum expressions are rebuilt at every level, so each level has its own handler
            // instances for the same formulas.
            List<ExpressionHandler> exprs  = new ArrayList<ExpressionHandler>();
            List<Expression> li = new ArrayList<Expression>();

            for (int j=0; j < mDatumCount; j++) {
                /*
                 * Use the select formula of the datum if present;
                 * otherwise use the select element of the component selector.
                 */
                FieldSelect sel = mFieldSelects.get(j);
                String formula = sel.getSelect();
                ExpressionHandler eh = null;
                try {
                    if (formula != null) {
                      
                        // Same precedence as group selects: the text formula first, then the XML
                        // select element of the component selector.
                        eh = createExpressionHandler(formula, mBusinessViewXml, mLocale, mTimeZone) ;
                    } else  if (mComponentSelector != null) {
                        XMLElement filterElement = ((FieldSelectImpl) sel).getSelectElement();
                        eh = createExpressionHandler(filterElement, mFieldXSDTypes, mLocale, mTimeZone);
                    }
                } catch (FormulaException e) {
                    throw new DataQueryException("Failed to create datum expressions. ", e);
                }
                
                // Every datum's variables are added at each level; the set keeps one copy of each.
                mUsedFields.addAll(eh.getUsedVariables());
                mAllExpressions.add(eh);
                li.add(eh.getExpression());
                exprs.add(eh);
                
                /*
                 * If we're at the detail level (bottom of the pyramid) and a datum
                 * expression is a simple aggregate function, then we add that datum index to
                 * the simple aggregate map along with the function's cacheID.
                 */
                if (i == totalLevels) {
                    // Only at the detail level is a simple aggregate registered, mapping its cache
                    // ID to datum index j.
                    Expression expr = eh.getExpression();
                    if (expr.isAggregation()) {
                        AggregateFunctionExpression agfunc = (AggregateFunctionExpression) expr;
                        if (agfunc.isSimple()) {
                            String cacheID = agfunc.getCacheID();
                            mSimpleAggregateFunctionMap.put(cacheID, j);
                        }
                    }
                }
            }
            
            // Skipped when there are no datums, so such a level gets no aggregator and
            // getDataAggregatorAt returns null for it.
            if (li != null && li.size() > 0) {
                /*
                 * When top N or bottom N filters exist, their select is added
                 * as another expression at the detail level.
                 */
                if (i == totalLevels && mFilterExpression != null && 
                      (mFilterExpression.isTOPN() || mFilterExpression.isBOTTOMN()) ) {
                    // The filter's first child expression is appended after the datum expressions,
                    // so in the detail aggregator it sits at index mDatumCount.
                    Expression expr = mFilterExpression.getExpression().getChildExpressionAt(0);
                    li.add(expr);
                }
                
                DataAggregator aggr = new DataAggregator();
                aggr.setExpressions(li);
                mAggregatorMap.put(i, aggr);
            }
            
            // mDatumExpressions and mSummaryExpressionsMap receive the same list, so both views
            // stay in step by level.
            mDatumExpressions.add(exprs);
            mSummaryExpressionsMap.put(i, exprs);
        }
       

        /*
         * Collect all data paths from the expression handlers
         * used in the datum columns.
         */
        Set<String> dataPaths = new TreeSet<String>();
        // Level 0 always exists after the loop, and its handlers stand for the datum columns.
        if (mDatumExpressions.size() > 0) {
            List<ExpressionHandler> ehs = mDatumExpressions.get(0);
            for (int j=0; j < mDatumCount; j++) {
                ExpressionHandler eh = ehs.get(j);
                dataPaths.addAll(eh.getUsedVariables());
                Expression expr = eh.getExpression();
                // A datum that is a bare non-constant field reference adds that field to
                // mFieldIDs; mFieldIDs is a list, so a field may appear more than once.
                if (expr.isTerminal() && !expr.isConstant()) {    
                    String fld = expr.getTerminalValue();
                    mFieldIDs.add(fld);
                }
                // For an aggregation, all of its input fields count as field IDs, and the model is
                // flagged as aggregating.
                if (expr.isAggregation()) {
                    bDatumForAggregation = true;
                    Set<String> flds = ehs.get(j).getUsedVariables();
                    mFieldIDs.addAll(flds);
                }
                
                /* 
                 * Capture the sort priority and sort order specific to the
                 * datum column, and its header.
                 */
                FieldSelect select = mFieldSelects.get(j);
                Integer sortPriority = select.getSortPriority();
                SortOrder sortOrder = select.getSortOrder();
                // Copies the per-datum sort settings into the slots padded earlier; either value
                // may be null.
                mDatumSortPriority.set(j, sortPriority);
                mDatumSortOrder.set(j, sortOrder);
                
                String formula = select.getSelect();
                if (formula != null) {
                    // A datum header is its trimmed formula text, or a fixed placeholder when the
                    // datum is defined only by an XML element.
                    mDatumHeaders.add(formula.trim());
                } else {
                    mDatumHeaders.add("Measure Header");
                }
            }
        }
               
        // Row headers are built before column headers; each call appends one header per select in
        // that list.
        makeRowOrColumnHeaders(true);
        makeRowOrColumnHeaders(false);
        
        // Deduce context path. If we have field IDs, we use those 
        // to find the context. Otherwise we use the data paths
        // of the datum expressions.
        if (mFieldIDs.isEmpty()) {
            // With no field IDs, the context comes from the level-0 datum data paths, keeping only
            // those starting with "/"; with none at all, mContextPath stays null.
            if (!dataPaths.isEmpty()) {
                mContextPath = findLongestContextPath(dataPaths);
            }
        } else if (!bDatumForAggregation) {
            // Otherwise the context path is the parent of the field ID with the most "/" separated
            // steps.
            mContextPath = findLongestContextPath(mFieldIDs);
        } else {
            mContextPath = findLongestContextPath(mFieldIDs);
        }
    }
    
  
    /**
     * datumIndex must be below mDatumCount, because the list was padded to that size in init.
     */
    void setDatumSortOrderAt(int datumIndex, SortOrder order) {
        mDatumSortOrder.set(datumIndex, order);
    }
    
    List<SortOrder> getDatumSortOrder() {
        return mDatumSortOrder;
    }
    
    List<Integer> getDatumSortPriority() {
        return mDatumSortPriority;
    }
    
    /**
     * Internal method for making row or column headers.
     * 
     * @param isRow
     */
    private void makeRowOrColumnHeaders(boolean isRow) {
        List<GroupSelect> sels = isRow ? mRowSelects : mColSelects;
        List<String> headers = isRow ? mRowHeaders : mColumnHeaders;

        for (GroupSelect sel : sels) {
            String select = sel.getSelect();
            if (select != null) {
                String gsel =  sel.getSelect().trim();
                // Drops the first and last characters of the trimmed select and trims again: "
                // {Amount}  " trims to "{Amount}", and substring(1, 7) yields "Amount".
                String h =   gsel.substring(1, gsel.length()-1).trim();
                headers.add(h);
            } else {
                // Groups defined only by an XML select element get a fixed placeholder header.
                headers.add("Group Header");
            }
        }
    }
    
    SortOrder getRowSortOrderAt(int rowLevel) {
        // Returns null when there are no row levels; otherwise rowLevel must be a valid index
        // below the row count.
        return mRowSort.isEmpty() ? null : mRowSort.get(rowLevel);
    }
    
    SortOrder getColumnSortOrderAt(int colLevel) {
        return mColumnSort.isEmpty() ? null : mColumnSort.get(colLevel);
    }
    
    public List<String> getRepeatableFieldIDs() {
        // Looks up the entry for the deepest row level, whose key equals the row count; returns
        // null when that level has no entry.
        return mRepeatableFieldMap.get(mRowLevels);
    }
    
    public List<String> getRepeatableFieldIDsAtLevel(int rowLevel) {
        return mRepeatableFieldMap.get(rowLevel);
    }

    public int getRowLevelCount() {
        return mRowLevels;
    }

    public int getColumnLevelCount() {
        return mColLevels;
    }

    public int getDatumCount() {
        return mDatumCount;
    }

    @Override
    public List<String> getFieldIDs() {
        return mFieldIDs;
    }
    
    public List<String> getRowFieldIDs() {
        return mRowFieldIDs;
    }
    
    public List<String> getColumnFieldIDs() {
        return mColumnFieldIDs;
    }

    @Override
    public DataAggregator getDataAggregatorAt(int level) {
        // The map is created at construction, so a null result means that level has no aggregator.
        return mAggregatorMap == null ? null : mAggregatorMap.get(level);
    }
    
    @Override
    public Map<Integer, DataAggregator> getDataAggregatorMap() {
        return mAggregatorMap;
    }

    @Override
    public List<ExpressionHandler> getExpressionsAt(int groupLevel) {
        // Returns the datum handlers built for that level; with zero datums the list is empty, and
        // a level outside 0 to rows+columns gives null.
        return mSummaryExpressionsMap.get(groupLevel);
    }
    
    @Override
    public ExpressionHandler getFilterExpression() {
        return mFilterExpression;
    }
 
    @Override
    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    @Override
    public Locale getLocale() {
        // Read from the request on each call rather than from the stored mLocale, although both
        // come from the same request.
        return mDataQueryRequest.getLocale();
    }

    @Override
    public TimeZone getTimeZone() {
        return mDataQueryRequest.getTimeZone();
    }

    @Override
    public Set<String> getUsedDataFields() {
        return mUsedFields;
    }

    @Override
    public boolean datumForAggregation() {
        return bDatumForAggregation;
    }

    @Override
    public String getContextPath() {
        return mContextPath;
    }

    @Override
    public Set<ExpressionHandler> getAllExpressions() {
        return mAllExpressions;
    }
    
    public List<ExpressionHandler> getGroupSelectExpressions() {
        return mGroupSelectExpressions;
    }
    
    /**
     * Create an expression handle that expresses the input String.
     * @param formula Text of the formula to use in creating the expression handler
     * @param businessView Business view document used by the expression builder
     * @return Created ExpressionHandler instance for the input String.
     * @throws FormulaException
     */
    static ExpressionHandler createExpressionHandler(String formula, Document businessView, Locale loc, TimeZone tz) throws FormulaException {
        // A new builder is created for each formula, and the handler keeps that builder alongside
        // the parsed expression.
        ExpressionBuilder exprBuilder = new ExpressionBuilder(businessView, loc, tz);
        Expression expr = exprBuilder.build(formula);
        return new ExpressionHandlerImpl(expr, exprBuilder);
    }
    
    /**
     * Create an expression handle that expresses the input Translation Parser Tree.
     * 
     * @param xptFormula The XMLElement for creating the expression handler
     * @param loc Locale to be used when numeric strings are involved.
     * @return Created ExpressionHandler instance for the input xptFormula
     * @throws FormulaException
     */
    public static ExpressionHandler createExpressionHandler(XMLElement xptFormula, Map<String,String> fieldTypes, Locale loc, TimeZone tz) throws FormulaException {
        // Here the builder resolves types from the field-to-XSD-type map instead of a business
        // view document, and the handler parses the XML tree itself.
        ExpressionBuilder exprBuilder = new ExpressionBuilder(fieldTypes, loc, tz);
        return new ExpressionHandlerImpl(xptFormula, exprBuilder);
    }

    /**
     * Find the context path based on input field ID list.
     */
    static String findLongestContextPath(List<String> fieldPaths) {
        String ctxPath = null;
        int stepCnt = 0;
        // A single path yields its parent directly: "/A/B" gives "/A".
        if (fieldPaths.size() == 1) {
            ctxPath = parent(fieldPaths.get(0));
        } else {
            int cnt = fieldPaths.size();
            for (int j = 0; j < cnt; j++) {
                String fld = fieldPaths.get(j);
                String[] pieces = fld.split("/");
                // Splitting "/A/B/C" on "/" gives four pieces, the first empty, while "/A/D" gives
                // three, so "/A/B/C" wins. Because the comparison is strict, the first of several
                // equally deep paths is kept.
                if (pieces.length > stepCnt) {
                    stepCnt = pieces.length;
                    ctxPath = fld;
                }
            }
            // The parent of the deepest path is the context: "/A/B/C" yields "/A/B".
            ctxPath = parent(ctxPath);
        }
        return ctxPath;
    }
    
    /**
     * Find the context path based on input field ID list.
     */
    static String findLongestContextPath(Set<String> fieldPaths) {
        List<String> fldList = new ArrayList<>();
        for (String fld : fieldPaths) {
            // Only absolute paths are kept, so generated formula IDs and other non-path names
            // never influence the context.
            if (fld.startsWith("/")) {
                fldList.add(fld);
            }
        }
        return findLongestContextPath(fldList);
    }

    /**
     * Return the parent expression of input field name.
     * @param xpath Absolute xpath
     * @return Parent of xpath
     */
    static String parent(String xpath) {
        // Cuts at the last "/": "/A" gives the empty string, and a name with no "/" also gives the
        // empty string.
        if (xpath.contains("/")) {
            return xpath.substring(0, xpath.lastIndexOf("/"));
        } else {
            return "";
        }
    }
}
