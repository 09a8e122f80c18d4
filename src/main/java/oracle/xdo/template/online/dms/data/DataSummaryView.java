/*
 * Builds and queries a tree of summary nodes over the fact rows of a data set view. Each node
 * holds the row indices it covers, a tuple that identifies it, its level and one aggregate slot
 * per measure position. The constructor sizes and seeds those slots from the template's
 * expressions for the node's level, and runAggregation later overwrites them from a given index
 * list. It does so through either the Expression path or the older operator-map path, chosen by
 * the business context flag. Children are attached through setChildrenCount then addChild, and
 * parent links yield tuple paths, while findIntersectionValues sorts child lists and
 * binary-searches a tuple path down the tree.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.GridTemplate;
import oracle.xdo.template.online.dms.api.internal.IDataSetView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IExpressionFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSHelper;

public abstract class DataSummaryView extends DMSHelper.Summary
    implements IDataSummaryView
{
    /**
     * Shared logger for the package; makeUnaryAggregateCache writes a severe entry here before
     * throwing on a missing field.
     */
    transient static protected Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");

    /**
     * Passed in through init and decides how mMeasureViewSpan is set for crosstabs; the
     * five-argument constructor leaves it true.
     */
    boolean         bIsComposite       = true;
    ComponentTemplate      mComponentTemplate = null;

    DataSummaryView mParentView        = null;
    List<Integer> mIndices           = null;  // the indices of the fact rows contained in this view
    List<IDataSummaryView> mChildren = null;
    BindingInfo    mBindingInfo       = null;
    
    /**
     * One slot per expression of this node's level, or null when the template has no aggregator
     * for the level. runAggregation writes with set(index), so every slot must already exist from
     * init or set throws IndexOutOfBoundsException.
     */
    private List<Object>   mAggregateValues   = null;

    /**
     * Taken from the template for this node's level; null means no aggregation is run and
     * mAggregateValues stays null.
     */
    private DataAggregator mAggregator = null;

    int            mLevel             = 0;
    /**
     * Index of this node in its parent's child list, assigned by addChild from the list size
     * before the add, so the first child gets 0.
     */
    int            mSelfPosition      = 0;
    DataTuple       mViewID            = null;
    IDataSetView   mDataSetView       = null;
    /**
     * Not assigned in this class; makeUnaryAggregateCache falls back to it as the row count when
     * no index list is given.
     */
    int            mViewSize          = 0;
    int            mViewSpan          = 0;

    String         mFieldID           = null; // the field ID used to generate this DataSummaryView
    IData.TYPE    mType              = null; // the data type of the mFieldID

    // summary measure count
    int            mSummaryMeasureCount   = 0;
    // How many columns summary measure occupies in the data area
    int            mMeasureViewSpan       = 1;
    
    /**
     * Builds a composite node; identical to the six-argument form with isComposite set to true.
     */
    public DataSummaryView(IDataSetView dataSetView,
                           Object                         idObject,
                           String                         fieldID,
                           List<Integer>                indices,
                           int                            level) 
    {
        this.init(dataSetView, idObject, fieldID, indices, level, true);
    }

    @Override
    public int getSelfPosition() {
        return this.mSelfPosition;
    }
    
    public DataSummaryView(IDataSetView dataSetView, Object idObject,
                           String fieldID, List<Integer> indices, int level, boolean isComposite)
    {
        this.init(dataSetView, idObject, fieldID, indices, level, isComposite);
    }

    /**
     * Shared setup for both constructors; reads the template, field type, aggregator and
     * expressions, so the data set view must already have its template and business context
     * available.
     */
    private void init(IDataSetView dataSetView, Object idObject,
                      String fieldID, List<Integer> indices, int level, boolean isComposite) 
    {
        this.bIsComposite = isComposite;
        this.mDataSetView = dataSetView;
        this.mComponentTemplate = (ComponentTemplate)dataSetView.getTemplate();
        
        this.mFieldID = fieldID;
        // The business context type wins; only when it has none is the component data's expression
        // type looked up and converted.
        this.mType    = this.mDataSetView.getBusinessContext().getFieldType(this.mFieldID);
        if (this.mType == null) {
            ExpressionContext.DATA_TYPE dataType = 
                ((ComponentData)this.mDataSetView.getComponentData()).getDataFieldType(fieldID);
            this.mType = DMSDataUtil.convertType(dataType);
        }
        this.mViewID      = new DataTuple(idObject);
        this.mLevel       = level;
        this.mViewSpan    = 1; // coordinates
        this.mIndices     = indices;

        ComponentTemplate template = (ComponentTemplate)this.mDataSetView.getTemplate();
        this.mAggregator = template.getDataAggregatorAt(level);
        if (this.mAggregator != null) {
            int numMeaFields = 0;
            // The measure count only sets the initial list capacity; the list's size comes from
            // the expressions added below. Any template that is neither crosstab nor table is cast
            // to ChartTemplate.
            if (template instanceof CrosstabTemplate) {
                numMeaFields = ((CrosstabTemplate)template).getMeasureFieldIDs().size();
            }
            else if (template instanceof TableTemplate) {
                numMeaFields = ((TableTemplate)template).getColumnCount();
            }
            else {
                numMeaFields = ((ChartTemplate)template).getMeasureFieldCount();
            }
            this.mAggregateValues = new ArrayList<Object>(numMeaFields);
            
            // A null expression still adds a null slot so that slot j keeps lining up with
            // expression j and with the indices runAggregation uses.
            if (this.mComponentTemplate.getBusinessContext().useNewFormula()) {
                List<Expression> lv = template.getExpressionsAt(level);
                int sz = lv != null? lv.size(): 0;
                for (int j = 0; j < sz; j++) {
                    Expression ive = lv.get(j);
                    if (ive != null) {
                        Object val = ive.getValue();
                        this.mAggregateValues.add(val);
                    }
                    else {
                        this.mAggregateValues.add(null);
                    }
                }
            }
            else {
                List<IValueExpression> lv = template.getValueExpressionAt(level);
                int sz = lv != null? lv.size(): 0;
                for (int j = 0; j < sz; j++) {
                    IValueExpression ive = lv.get(j);
                    if (ive != null) {
                        Object val = ive.getValue();
                        this.mAggregateValues.add(val);
                    }
                    else {
                        this.mAggregateValues.add(null);
                    }
                }
            }
         }
        if (this.mComponentTemplate instanceof GridTemplate) {
            this.mSummaryMeasureCount = ((GridTemplate)this.mComponentTemplate).getMeasureFieldCount();
        }
        // Measure span for crosstabs: with 3 summary measures, a composite node under "vertical"
        // or a simple node under "horizontal" spans 3; the opposite pairing spans 1; any other
        // display value keeps the default 1.
        if (this.mComponentTemplate instanceof CrosstabTemplate) {
            CrosstabTemplate ct = (CrosstabTemplate)this.mComponentTemplate;
            String display = ct.measureHeaderDisplay();
            
            if (isComposite) {
                if ("vertical".equals(display)) {
                    this.mMeasureViewSpan = this.mSummaryMeasureCount;
                } else if ("horizontal".equals(display)) {
                    this.mMeasureViewSpan = 1;
                }
            }
            else {
                if ("vertical".equals(display)) {
                    this.mMeasureViewSpan = 1;
                } else if ("horizontal".equals(display)) {
                    this.mMeasureViewSpan = this.mSummaryMeasureCount;
                }
            }
        }
    }

    public abstract boolean isComposite();
    
    public abstract int getSpanOffset();

    abstract int getLeafNodeViewSpan();

    /**
     * Follows parent links until one is null and returns the last node reached, which is this node
     * when it has no parent.
     */
    IDataSummaryView getRootView() {
        IDataSummaryView root = this;
        while (root.getParent() != null)
            root = root.getParent();
        return root;
    }
    
    public BindingInfo getBindingInfo(){
        return this.mBindingInfo;
    }
    
    public void setBindingInfo(BindingInfo bindingInfo) {
        this.mBindingInfo = bindingInfo;
    }
    
    boolean hasAggregator(){
        return this.mAggregator != null;
    }

    public int getViewSpan() {
        return this.mViewSpan;
    }

    protected void setViewSpan(int viewSpan) {
        this.mViewSpan = viewSpan;
    }

    public List<Object> getAggregateValues(){
        return mAggregateValues;
    }

    public int getViewSize(){
        return this.mViewSize;
    }

    public List<Integer> getViewIndices(){
        return this.mIndices;
    }

    int getChildrenCount(){
        return mChildren == null? 0: mChildren.size();
    }
    /**
     * Replaces any existing children with a new empty list; the count is only the capacity. It
     * must run before addChild, which reads mChildren.size().
     */
    void setChildrenCount(int childrenCount){
        mChildren = new ArrayList(childrenCount);
    }
    
    void setParent(DataSummaryView view){
        this.mParentView = view;
    }

    void setLevel(int level){
        this.mLevel = level;
    }

    public  List<IDataSummaryView> getChildren(){
        return mChildren;
    }
    
    /**
     * Links the child back to this node and gives it the next free position, so children are
     * numbered in the order they are added.
     */
    void addChild(IDataSummaryView view){
        ((DataSummaryView)view).setParent(this);
        ((DataSummaryView)view).setSelfPosition(this.mChildren.size());
        this.mChildren.add(view);
    }

    public void setSelfPosition(int position) {
        this.mSelfPosition = position;
    }

    public IDataSetView getDataSetView() {
        return this.mDataSetView;
    }

    public DataTuple getViewID() {
        return this.mViewID;
    }

    public DataSummaryView getParent() {
        return mParentView;
    }

    public String getFieldID() {
        return mFieldID;
    }

    /**
     * Climbs past every SimpleSummaryView, this node included, and returns the level of the first
     * ancestor that is not simple; if the chain runs out, the result is 0. A non-simple node
     * returns its own level.
     */
    int getCompositeLevel() {
        int level = this.mLevel;
        
        IDataSummaryView dsv = this;

        while ((dsv instanceof SimpleSummaryView)) {
            dsv = dsv.getParent();
            level = dsv == null? 0: dsv.getLevel();
        }
        return level;
    }

    /**
     * Recomputes every aggregate slot for the rows in indices. In the new-formula path the
     * aggregator caches aggregates for those rows, then each expression is evaluated and its value
     * stored at the same position; a FormulaException is printed and whatever value the expression
     * then holds is still stored. In the old path, each operator-map entry picks its value by
     * function type, and any case not matched stores null.
     */
    public void runAggregation(List<Integer> indices, List<String> fieldSequence) throws XDODmsException {

        if (this.mAggregator != null) {
            if (this.mComponentTemplate.getBusinessContext().useNewFormula()) {
                this.mAggregator.populateCachedAggregates(indices);
                List<Expression> exprs = mAggregator.getExpressions();
                for (int i = 0; i < exprs.size(); i++) {
                    Expression expr = exprs.get(i);
                    try {
                        expr.evaluate();
                    } catch (FormulaException e) {
                        e.printStackTrace();
                    }
                    Object value = expr.getValue();
                    this.mAggregateValues.set(i, value);
                }
            }
            else {
                this.mAggregator.initialize();
                Map<Integer, DataAggregator.Operator> opMap = this.mAggregator.getAggregatorMap();
                // The unary operators are filled over indices first, so the unary-aggregation
                // branch below only reads cached results.
                Map<String, DataAggregator.Operator>  aggregators = this.mAggregator.getUnaryAggregatorCache();
                aggregators = this.makeUnaryAggregateCache(aggregators, indices);
                List<IValueExpression>       valueExpressions = this.mAggregator.getValueExpressions();
                Map<Integer, DataAggregator.Operator>  allAggregators   = this.mAggregator.getAggregatorMap();
                for (Map.Entry<Integer, DataAggregator.Operator> ent : opMap.entrySet()) {
                    int index = ent.getKey();
                    IValueExpression vexpr = valueExpressions.get(index);
                    Object value = null;
                    // fieldSequence must be indexed by the same positions as the value
                    // expressions, since both are read with the operator-map key.
                    String fieldID = fieldSequence.get(index);
                    IFieldView iFieldView = ((DataSetView)this.mDataSetView).getTemplateFieldView(fieldID);
                    boolean isExpr = iFieldView != null? iFieldView.isExpression(): false;

                    IData.FUNC_TYPE funcType = vexpr.getFunctorType();
                    // Identity values come straight from the expression; table expression columns
                    // that are positional match no inner branch and get null.
                    if (funcType == IData.FUNC_TYPE.IDENTITY) {
                        value = vexpr.getValue();
                    }
                    else if (isExpr &&
                             this.mDataSetView instanceof TableView) {

                        if (!vexpr.isPositional()) {
                            // Table expression column
                            DataAggregator.Operator oper = allAggregators.get(ent.getKey());
                            value = DataAggregator.evaluateExpression(oper, (IExpressionFieldView)iFieldView, indices);
                        }
                    }
                    else if (vexpr.isUnaryAggregation()) {
                        DataAggregator.Operator op = aggregators.get(vexpr.getUnaryAggregationID());
                        value = op.getValue();
                    }
                    else if (funcType == IData.FUNC_TYPE.PLUS  ||
                             funcType == IData.FUNC_TYPE.MINUS ||
                             funcType == IData.FUNC_TYPE.MULT  ||
                             funcType == IData.FUNC_TYPE.DIV) {
                        value = this.mAggregator.evaluateBinaryOperator(index);
                    }

                    this.mAggregateValues.set(index, value);
                }
            }
        }
    }

    /**
     * Returns the part of the aggregator ID from the first "/" onward, slash included:
     * "SUM/amount" gives "/amount".
     */
    private static String getFieldArgument(String aggregatorID) {
        int idx = aggregatorID.indexOf("/");
        return aggregatorID.substring(idx);
    }

    /**
     * Feeds field values into op after clearing it and always returns null, so the result must be
     * read from op. With no index list, every row of the field is visited and NaN values are
     * skipped and counted; with an index list, each listed row is fed with no NaN check.
     */
    public static Object getAggregateValue(DataAggregator.Operator op, IDataFieldView idfv, List<Integer> indices) {
        op.clear();        
        double v = 0.0;
        int nanCnt = 0;
        if (indices == null) {
            for (int i = 0, rcnt = idfv.size(); i < rcnt; i++) {
                v = idfv.getDoubleValue(i);
                if (!Double.valueOf(v).equals(Double.NaN)) {
                    op.increment(v);
                }
                else {
                    nanCnt++;
                }
            }
        }
        else {
            for (int i = 0, rcnt = indices.size(); i < rcnt; i++) {
                v = idfv.getDoubleValue(indices.get(i));
                op.increment(v);
           }
        }
        return null;
    }

    /**
     * Fills each cached unary operator for the given rows and returns the same map, now updated.
     * "SUM_position" needs no field: it becomes cnt(cnt+1)/2, so 4 rows give 10, with cnt taken
     * from indices or from mViewSize when indices is null. Other keys name a field after their
     * slash; a field with no view is logged and raises XDODmsException.
     */
    private Map<String, DataAggregator.Operator> makeUnaryAggregateCache(Map<String, DataAggregator.Operator> cache, List<Integer> indices)
    throws XDODmsException {

        for (Map.Entry<String, DataAggregator.Operator> ent : cache.entrySet()) {
           String key = ent.getKey();
           DataAggregator.Operator op = ent.getValue();
           if (key.equals("SUM_position")) {
               int cnt = indices != null? indices.size(): this.mViewSize;
               op.setValue((cnt * (cnt + 1))/2);
               continue;
           }
           String fieldID = this.getFieldArgument(key);
           IDataFieldView idfv = this.mDataSetView.getDataFieldView(fieldID);
           if (idfv == null) {
               String errMsg = "Field element " + fieldID + " is not vailable!";
               sLog.severe(errMsg);
               throw new XDODmsException(errMsg);
           }
           DataAggregator.evaluate(op, idfv, indices);
        }
        return cache;
    }

    //---------------------------------------------------------------------
    // Debug print
    //---------------------------------------------------------------------

    public static void printSummaryView(DataSummaryView summary, int level) {
        // Indent prefix of level+1 underscores, so level 2 prints "___" before the ID and
        // aggregates.
        String uu = "_";
        for (int j = 0; j < level; j++)
            uu += "_";

        List<IDataSummaryView> summaries = summary.getChildren();
        if (summaries == null || summaries.size() == 0) {
            System.out.println(uu + summary.getViewID() + ": " + summary.getAggregateValues());
        }
        else {
            System.out.println(uu + summary.getViewID() + ": " + summary.getAggregateValues());

            for (int j = 0; j < summaries.size(); j++) {
                DataSummaryView child = (DataSummaryView)summaries.get(j);
                printSummaryView(child, level+1);
            }
        }

        // Only the top call prints the root's ID and field ID a second time, after the whole
        // subtree.
        if (level == 0) {
            System.out.println(summary.getViewID());
            System.out.println(summary.getFieldID());
        }
    }


    /**
     * Unions this node's ID with those of its ancestors, stopping below the level-0 root: a
     * level-2 node under a level-1 parent yields the parent's ID united with its own.
     */
    public DataTuple getViewTupleID() {
        DataSummaryView parent = getParent();
        DataTuple viewID = getViewID();
        DataTuple tp = viewID;
        if (parent != null && parent.getLevel() > 0) {
            tp = parent.getViewTupleID().union(viewID);
        }
        return tp;
    }

    public DataTuple[] getViewIDPath() {
        List<DataTuple> dtps = getParentTuplePath();
        return dtps.toArray(new DataTuple[0]);        
    }

    /**
     * Recurses to the level-0 ancestor, which returns an empty list, then each level appends its
     * own ID on the way back, so the path runs from the first level below the root down to this
     * node. Any node above level 0 needs a non-null parent.
     */
    private List<DataTuple> getParentTuplePath() {
        int level = getLevel();
        if (level == 0)
            return new ArrayList<DataTuple>(4); // root level
        DataSummaryView parent = getParent();
        DataTuple viewID = this.getViewID();
        List<DataTuple> parentPath = parent.getParentTuplePath();
        parentPath.add(viewID);
        return parentPath;
    }

    
    /**
     * Walks the tree one tuple per level, starting at dps[startIndex]. A composite node searches
     * its subview's children instead of its own. Each child list is sorted in place before the
     * binary search, so calling this reorders the tree. When a tuple has no match, the result is
     * numMeasures NaN values. Once every tuple is consumed, the node's own aggregate list is
     * returned, not a copy.
     */
    public List<Object> findIntersectionValues(DataTuple[] dps, int startIndex, int numMeasures) {
        List<Object> vals = null;
        if (startIndex < dps.length) {
            DataTuple dp = dps[startIndex];
            DataSetView.SearchKey sk = new DataSetView.SearchKey(dp); 
            List children = null;
            if (this instanceof CompositeSummaryView) {
                IDataSummaryView subView = ((CompositeSummaryView)this).getSubview();
                children = subView.getChildren();
            }
            else {
                children = this.getChildren();
            }
            Collections.sort(children);
            int index = Collections.binarySearch(children, sk);
            if (index >= 0) {
                DataSummaryView dsv = (DataSummaryView)children.get(index);
                vals = dsv.findIntersectionValues(dps, startIndex+1, numMeasures);
            }
            else {
                vals = new ArrayList<Object>(numMeasures);
                for (int j = 0; j < numMeasures; j++) {
                    vals.add(Double.valueOf(Double.NaN));
                }
            }
        }
        else {
            vals =  this.mAggregateValues;
        }
        return vals;
    }
    
    /**
     * Sorts children recursively. A composite first sorts its simple subview with the sort order
     * ignored. Without binding info, nothing below this node is sorted or visited. With sort info,
     * descending order uses the reverse comparator unless ignoreSortOrder is set, and anything
     * else sorts ascending. Without sort info, only simple views under a composite and composites
     * themselves are sorted, ascending. The flag is passed unchanged to every child.
     */
    static void sortSummaryView(DataSummaryView summary, boolean ignoreSortOrder) {

        List<IDataSummaryView> summaries = summary.getChildren();
        if (summary instanceof CompositeSummaryView) {
            IDataSummaryView dsv = ((CompositeSummaryView)summary).getSubview();
            if (dsv != null && dsv instanceof SimpleSummaryView) {
                sortSummaryView((DataSummaryView)dsv, true);
            }
        }
        if (summaries == null)
            return;
        
        BindingInfo bindingInfo = summary.getBindingInfo();
        if (bindingInfo != null) {
            IData.SortInfo sortInfo = summary.getBindingInfo().getSortInfo();
    
            if (sortInfo != null) {
                if (sortInfo.getSortOrder() == IData.SORT_ORDER.DESCENDING &&
                        !ignoreSortOrder) {
                    Collections.sort(summaries, new IDataSummaryView.ReverseComparator());
                }
                else {
                    Collections.sort(summaries);
                }
            }
            else if (isSimpleViewInComposite(summary) ||
                    (summary instanceof CompositeSummaryView)) {
                Collections.sort(summaries);
            }
            
    
            for (int j = 0; j < summaries.size(); j++) {
                DataSummaryView child = (DataSummaryView)summaries.get(j);
                if (child != null)
                    sortSummaryView(child,ignoreSortOrder);
            }
        }
    }
    
    /**
     * True only for a SimpleSummaryView that has a CompositeSummaryView somewhere among its
     * ancestors, not just as its direct parent.
     */
    private static boolean isSimpleViewInComposite(DataSummaryView sv) {
        boolean bOK = false;
        if (sv instanceof SimpleSummaryView) {
            IDataSummaryView isv = sv.getParent();
            while (isv != null) {
                if (isv instanceof CompositeSummaryView) {
                    bOK = true;
                    break;
                }
                isv = isv.getParent();
            }
        }
        
        return bOK;
    }
    
    /**
     * Sorts this node's children only, with no recursion; lists of zero or one child, and nodes
     * without binding or sort info, are left unchanged. Any order other than ascending uses the
     * reverse comparator.
     */
    static void sortCurrentSummaryView(DataSummaryView summary) {

        List<IDataSummaryView> summaries = summary.getChildren();
        if (summaries == null || summaries.size() <= 1)
            return;

        BindingInfo bindingInfo = summary.getBindingInfo();
        if (bindingInfo != null) {
            IData.SortInfo sortInfo = summary.getBindingInfo().getSortInfo();
    
            if (sortInfo != null) {
                if (sortInfo.getSortOrder() == IData.SORT_ORDER.ASCENDING)
                    Collections.sort(summaries);
                else
                    Collections.sort(summaries, new IDataSummaryView.ReverseComparator());
            }
        }
    }

    public int getLevel() {
        return this.mLevel;
    }

    /**
     * Orders nodes by view ID; the plain Collections.sort calls in this class rely on it.
     */
    public int compareTo(IDataSummaryView other) {
        return this.mViewID.compareTo(other.getViewID());
    }

    public IData.TYPE getFieldType() {
        return this.mType;
    }

    /**
     * Shows only the first element of the view ID after the level, for example "level_1_" followed
     * by that element.
     */
    public String toString() {
        String retStr = "level_" + this.mLevel + "_";
        retStr += this.mViewID.get(0);
        return retStr;
    }
}
