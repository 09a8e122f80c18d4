package oracle.xdo.template.mobile.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.internal.ChartTemplate;
import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.GridTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IDataSetView;
import oracle.xdo.template.mobile.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.mobile.dms.api.internal.TableTemplate;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IExpressionFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;
import oracle.xdo.template.mobile.dms.util.DMSHelper;

/**
 * Abstract class serves as the common summary data model for all view based
 * component objects in DMS, including table and crosstab.
 * 
 * implements IDataSummaryView
 *
 */
public abstract class DataSummaryView extends DMSHelper.Summary implements IDataSummaryView
{
    /**
     * Comparator ordering views by their rank.
     *
     */
    public static class RankComparator implements Comparator<IDataSummaryView>
    {
        public int compare(IDataSummaryView a, IDataSummaryView b)
        {
            // Views never given a rank keep the maximum int and sort after all ranked views.
            return ((DataSummaryView)a).mRank < ((DataSummaryView)b).mRank ? -1 : ((DataSummaryView)a).mRank == ((DataSummaryView)b).mRank ? 0 : 1;
        }
    }
    
    /**
     * flag to indicate whether the current summary view is simple or composite.
     * 
     * composite view can have a subview. a simple view can have multiple field sources.
     * 
     * in crosstab, the vertical view is composite view, and the horizontal view is simple view.
     * 
     * in grid, all views are composite views. 
     */
    boolean bIsComposite = true;
    
	/**
	 * associated component template
	 */
    ComponentTemplate mComponentTemplate   = null;

    DataSummaryView mParentView      = null;

    /**
     * list of indices of a view. 
     */
    List<Integer>       mIndices           = null;

    /**
     * list of children views.
     */
    List<IDataSummaryView> mChildren          = null;
    
    /**
     * structure to hold data set field query information.
     */
    BindingInfo         mBindingInfo         = null;

    /**
     * containing aggregated values at the associated composite field level.
     */
    private List<Object>          mAggregateValues     = null;

    /**
     * associated aggregator to generate aggregates.
     */
    private DataAggregator mAggregator          = null;

    int mLevel             = 0;
    
    int mSelfPosition = 0;

    DataTuple                mViewID            = null;

    /**
     * the original data set view object containing source data. 
     */
    IDataSetView             mDataSetView        = null;

    /**
     * number of rows summarized by this summary view.
     */
    int                      mViewSize           = 0;
    
    /**
     * number of rows with NaN measure values.
     */
    int                      mViewSpan           = 0;
    
    /**
     * the field ID associated with this view. it assigned either from the field if the field view is hierarchy view,
     * or the associated field view. 
     */
    String                   mFieldID         = null;
    
    /**
     * the field type associated with this summary view.
     * it is either from its field view or collapsed by the hierarchy view.
     */
    IData.TYPE                      mType             = null;

    /**
     * number of measure fields associated on the base level. measure offset.
     */
    int                      mSummaryMeasureCount = 0;
    
    /**
     * number of cells occupied by the measure header. =1 for horizontal header and mSummaryMeasureCount for vertically
     * measure headers.
     */
    int                      mMeasureViewSpan = 1;
    
    /**
     * Maximum int value, so unranked views come last under RankComparator.
     */
    private int mRank = 0x7FFFFFFF;
    
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.data");

    /**
     * this is the constructor only called from subclasses constructor to initialize the data model.
     * 
     * @param dataSetView
     *            source data set view object.
     * @param idObject
     * @param fieldID
     * @param indices
     * @param level
     */    
    public DataSummaryView(IDataSetView dataSetView, Object idObject, String fieldID,
            List<Integer> indices, int level)
    {
        init(dataSetView, idObject, fieldID, indices, level, true);
    }
    
    /**
     * @return the position of this view relative to parent.
     */
    public int getSelfPosition()
    {
        return mSelfPosition;
    }

    /**
     * this is the constructor only called from subclasses constructor to initialize the data model.
     * 
     * @param dataSetView
     *            source data set view object.
     * @param idObject
     * @param fieldID
     * @param indices
     * @param level
     * @param isComposite composite or simple view.
     */    
    public DataSummaryView(IDataSetView dataSetView, Object idObject, String fieldID,
            List<Integer> indices, int level, boolean isComposite)
    {
        init(dataSetView, idObject, fieldID, indices, level, isComposite);
    }

    public List<ExpressionHandler> getExpressionHandlers()
    {
        // Assumes this view has an aggregator; hasAggregator() tells whether one is set.
        List<Expression> exprs = mAggregator.getExpressions();
        List<ExpressionHandler> ehs = new ArrayList<ExpressionHandler>();
        for (Expression expr : exprs)
        {
            // A new handler is made for each expression on every call; each is built with a null
            // second argument.
            ehs.add(new ExpressionHandlerImpl(expr, null));
        }
        return ehs;
    }
    
    private void init(IDataSetView dataSetView, Object idObject, String fieldID,
                      List<Integer> indices, int level, boolean isComposite)
    {
    	bIsComposite = isComposite;
        mDataSetView = dataSetView;
        mComponentTemplate = (ComponentTemplate) dataSetView.getTemplate();
        mFieldID = fieldID;
        mType    = dataSetView.getBusinessContext().getFieldType(mFieldID);
        // When the business context has no type for the field, the type is taken from the
        // component data's field type.
        if (mType == null)
        {
            ExpressionContext.DATA_TYPE dataType = ((ComponentData)dataSetView.getComponentData()).getDataFieldType(fieldID);
            mType = DMSDataUtil.convertType(dataType);
        }
        mViewID = new DataTuple(idObject);
        mLevel = level;
        // Starts at 1 for every view.
        mViewSpan = 1;
        mIndices = indices;
        ComponentTemplate template = (ComponentTemplate)mDataSetView.getTemplate();
        mAggregator = template.getDataAggregatorAt(level);
        if (mAggregator != null)
        {        
            int numMeaFields = 0;
            if (template instanceof CrosstabTemplate)
            {
                numMeaFields = ((CrosstabTemplate)template).getMeasureFieldIDs().size();
            }
            else if (template instanceof TableTemplate)
            {
                numMeaFields = ((TableTemplate)template).getColumnCount();
            }else{
                // Any template that is neither crosstab nor table is treated as a chart here.
                numMeaFields = ((ChartTemplate)template).getMeasureFieldCount();
            }
            // numMeaFields only sets the initial capacity; the list size comes from the
            // expressions added below.
            mAggregateValues     = new ArrayList<Object>(numMeaFields);
            if (mComponentTemplate.getBusinessContext().useNewFormula())
            {
                List lv = template.getExpressionsAt(level);
                final int sz = lv!=null?lv.size():0;
                // One slot per expression, null kept for missing expressions, so slot positions
                // match expression positions used in runAggregation.
                for (int j = 0; j < sz; j++)
                {
                    Expression ive = (Expression)lv.get(j);
                    if (ive != null)
                    {
                        Object val = ive.getValue();
                        mAggregateValues.add(val);                    
                    }else{
                        mAggregateValues.add(null);
                    }
                }            
            }else{
                List lv = template.getValueExpressionAt(level);
                final int sz = lv!=null?lv.size():0;
                for (int j = 0; j < sz; j++)
                {
                    IValueExpression ive = (IValueExpression)lv.get(j);
                    if (ive != null)
                    {
                        Object val = ive.getValue();
                        mAggregateValues.add(val);                    
                    }else{
                        mAggregateValues.add(null);
                    }
                }   
            }
        }
        // mSummaryMeasureCount is only set for grid templates; otherwise it stays 0.
        if (mComponentTemplate instanceof GridTemplate)
        {
            mSummaryMeasureCount = ((GridTemplate)mComponentTemplate).getMeasureFieldCount();
        }
        if (mComponentTemplate instanceof CrosstabTemplate)
        {
            CrosstabTemplate ct = (CrosstabTemplate)mComponentTemplate;
            String display = ct.measureHeaderDisplay();
            // The measure header spans the measure count along the axis it is laid out on, e.g. 3
            // measures shown vertically give a composite view span 3 and a simple view span 1;
            // horizontal swaps these.
            if (isComposite == true)
            {
                // Any display value other than "vertical" or "horizontal" leaves the span at 1.
                if ("vertical".equals(display))
                {
                    mMeasureViewSpan = mSummaryMeasureCount;
                }
                else if ("horizontal".equals(display))
                {
                    mMeasureViewSpan = 1;
                }
            }
            else
            {
                // simple 
                if ("vertical".equals(display))
                {
                    mMeasureViewSpan = 1;
                }
                else if ("horizontal".equals(display))
                {
                    mMeasureViewSpan = mSummaryMeasureCount;
                }
            }
        }
    }
        
    /**
     * @return true if the summary view is composite view; false almost means simple view.
     */
    public abstract boolean isComposite(); 
    
    /**
     * get total number of rows with all NAN measure values.
     * 
     * @return
     */
    public abstract int getSpanOffset();
    
    /**
     * get total number of rows with all NAN measure values.
     * 
     * @return
     */
    abstract int getLeafNodeViewSpan();
    
    IDataSummaryView getRootView()
    {
        IDataSummaryView rootView = this;
        // Stops at the first view with no parent.
        while (rootView.getParent() != null)
        {
            rootView = rootView.getParent();
        }
        return rootView;
    }
    /**
     * @return BindingInfo object containing the field query information.
     */
    public BindingInfo getBindingInfo()
    {
        return mBindingInfo;
    }

    /**
     * @param bindingInfo
     */
    public void setBindingInfo(BindingInfo bindingInfo)
    {
    	mBindingInfo = bindingInfo;
    }

    /**
     * 
     * @return true if the view has associated aggregator; otherwise false.
     */
    boolean hasAggregator()
    {
        return mAggregator != null;
    }

    /**
     * @return number of rows with non NaN measures.
     */
    public int getViewSpan()
    {
        return mViewSpan;
    }

    /**
     * @param viewSpan
     */
    protected void setViewSpan(int viewSpan)
    {
        mViewSpan = viewSpan;
    }

    /**
     * @return returns aggregate values in an ArrayList.
     */
    public List<Object> getAggregateValues()
    {
        return mAggregateValues;
    }

    /**
     * @return number of rows (facts) after true filtering.
     */
    public int getViewSize()
    {
        return mViewSize;
    }

    /**
     * @return indices.
     */
    public List<Integer> getViewIndices()
    {
        return mIndices;
    }

    /**
     * 
     * get indices of all leaf elements. 
     */
    public List<Integer> getAllLeafIndices()
    {
        // Collection always starts from the root, so any view of the tree returns the same leaf
        // indices.
        DataSummaryView summary = this;
        while (summary.getParent() != null)
        {
            summary = summary.getParent();
        }
        List<Integer> indices = new ArrayList<Integer>();
        explore(summary, indices);
        return indices;
    }
    
    private void explore(DataSummaryView summary, List<Integer> indices)
    {
        // Only the first child is checked for grandchildren, so the tree is assumed to have leaves
        // at one uniform depth.
        if (summary.mChildren != null && summary.mChildren.isEmpty() == false)
        {
            IDataSummaryView child = summary.mChildren.get(0);
            if (child.getChildren() != null && child.getChildren().isEmpty() == false)
            {
                explore((DataSummaryView)child, indices);
            }
            else
            {
                for (IDataSummaryView n : summary.mChildren)
                {
                    indices.addAll(n.getViewIndices());
                }
            }
        }        
    }

    /**
     * @return number of children of this summary view.
     */
    int getChildrenCount()
    {
        return mChildren == null ? 0 : mChildren.size();
    }

    /**
     * @param childrenCount
     */
    void setChildrenCount(int childrenCount)
    {
        // Replaces any existing children with an empty list; the count is only the initial
        // capacity.
        mChildren = new ArrayList<IDataSummaryView>(childrenCount);
    }

    /**
     * 
     * @param view parent of this current view.
     */
    void setParent(DataSummaryView view)
    {
        mParentView = view;
    }

    /**
     * 
     * @param level level of this current view.
     */
    void setLevel(int level)
    {
        mLevel = level;
    }

    /**
     * ArrayList of children of this current summary view.
     * 
     * @return
     */
    public List<IDataSummaryView> getChildren()
    {
        return mChildren;
    }

    /**
     * Add a child view into ArrayList.
     * 
     * @param view
     */
    public void addChild(IDataSummaryView view)
    {
        ((DataSummaryView) view).setParent(this);
        ((DataSummaryView) view).setSelfPosition(mChildren.size());
        // setChildrenCount must have been called first; it creates the list that this adds to. The
        // position is the index the child takes in the list.
        mChildren.add(view);
    }
    
    public void setSelfPosition(int position)
    {
        mSelfPosition = position;
    }

    /**
     * @return underlying data set view object containing source data.
     */
    public IDataSetView getDataSetView()
    {
        return mDataSetView;
    }

    /**
     * @return the data tuple (Object element (array list)) representing the summary view.
     */
    public DataTuple getViewID()
    {
        return mViewID;
    }

    /**
     * @return its parent summary view.
     */
    public DataSummaryView getParent()
    {
        return mParentView;
    }

    /**
     * 
     * @return the field id associated with this view.
     */
    public String getFieldID()
    {
        return mFieldID;
    }

    /**
     * @return the level of the closest view that is not a simple view.
     */
    int getCompositeLevel()
    {
        int level = mLevel;
        IDataSummaryView dsv = this;
        // Walks up past simple views; if the chain ends without a non-simple view the level is 0.
        while (dsv instanceof SimpleSummaryView)
        {
            dsv = dsv.getParent();
            level = dsv == null ? 0 : dsv.getLevel();
        }
        return level;
    }

    /**
     * This is to run data aggregation based on the given list of indices.
     * indices indicate the data filtered based on the measures aggregation. 
     * 
     * @param indices fact indices after measure aggregation.
     * @param fieldSequence the sequence of field id, which mapps to the aggregator. 
     */
    public void runAggregation(List<Integer> indices, List<String> fieldSequence) throws XDODmsException
    {
        if (mAggregator != null)
        {
            if (mComponentTemplate.getBusinessContext().useNewFormula())
            {
                // The cached aggregates must be populated for these indices before any expression
                // is evaluated, since evaluation reads them.
                mAggregator.populateCachedAggregates(indices);
                List<Expression> exprs = mAggregator.getExpressions();
                for (int i = 0; i < exprs.size(); i++)
                {
                    final Expression expr = exprs.get(i);
                    try
                    {
                        expr.evaluate();
                    }
                    catch (FormulaException e)
                    {
                        // A failing expression does not stop the loop; whatever value it holds
                        // afterwards is still stored.
                        e.printStackTrace();
                    }
                    Object value = expr.getValue();
                    // Relies on init having added one slot per expression in the same order as
                    // getExpressions().
                    mAggregateValues.set(i, value);
                }                
            }
            else
            {            
                mAggregator.initialize();
                Map<Integer, DataAggregator.Operator> opMap       = mAggregator.getAggregatorMap();
                Map<String, DataAggregator.Operator> aggregators = mAggregator.getUnaryAggregatorCache();
                // The unary cache is filled before the loop because unary-aggregation expressions
                // below read their value straight from it.
                aggregators = makeUnaryAggregateCache(aggregators, indices);
                List<IValueExpression> valueExpressions = mAggregator.getValueExpressions();
                Map<Integer, DataAggregator.Operator> allAggregators = mAggregator.getAggregatorMap();
                for (Map.Entry<Integer, DataAggregator.Operator> ent : opMap.entrySet())
                {
                    int index = ent.getKey();
                    IValueExpression vexpr = valueExpressions.get(index);
                    Object value = null;
                    final String fieldID = fieldSequence.get(index);
                    IFieldView iFieldView = ((DataSetView) mDataSetView).getTemplateFieldView(fieldID);
                    boolean isExpr = iFieldView != null ? iFieldView.isExpression() : false;
                    final IData.FUNC_TYPE funcType = vexpr.getFunctorType();
                    // Identity expressions are literals and ignore the indices.
                    if (funcType == IData.FUNC_TYPE.IDENTITY)
                    {
                        value = vexpr.getValue(); // literal
                    }
                    else if (isExpr && mDataSetView instanceof TableView)
                    {
                        if (!vexpr.isPositional())
                        {
                            DataAggregator.Operator oper = allAggregators.get(ent.getKey());
                            value = DataAggregator.evaluateExpression(oper,
                                                                      (IExpressionFieldView)iFieldView,
                                                                      indices);
                        }
                    }
                    else
                    {
                        if (vexpr.isUnaryAggregation())
                        {
                            // The operator is looked up by unary-aggregation ID and must already
                            // exist in the cache filled above.
                            final DataAggregator.Operator op = aggregators.get(vexpr.getUnaryAggregationID());
                            value = op.getValue();
                        }
                        else
                        {
                            // Only the four arithmetic functors are evaluated here; any other
                            // non-unary functor leaves null in that slot.
                            if (funcType == IData.FUNC_TYPE.PLUS ||
                                funcType == IData.FUNC_TYPE.MINUS ||
                                funcType == IData.FUNC_TYPE.MULT ||
                                funcType == IData.FUNC_TYPE.DIV)
                            {
                                value = mAggregator.evaluateBinaryOperator(index);
                            }
                        }
                    }
                    // set() needs the slot to exist already; init adds one entry per expression
                    // for this level, so index must be below that count.
                    mAggregateValues.set(index, value);
                }
            }
        }
    }

    private static String getFieldArgument(String aggregatorID)
    {
        final int idx = aggregatorID.indexOf("/");
        // Returns the text from the first "/" onward, slash included, e.g. "SUM/F1" gives "/F1".
        return aggregatorID.substring(idx);
    }

    public static Object getAggregateValue(DataAggregator.Operator op,
                                      IDataFieldView idfv, List<Integer> indices)
    {
        op.clear();
        double v = 0.0;
        int nanCnt = 0;
        if (indices == null)
        {
            int rcnt = idfv.size();
            for (int i = 0; i < rcnt; i++)
            {
                v = idfv.getDoubleValue(i);
                if (!Double.valueOf(v).equals(Double.NaN)) 
                {
                    op.increment(v);
                }
                else
                    nanCnt++;
            }
        }
        else
        {
            int rcnt = indices.size();
            for (int i = 0; i < rcnt; i++)
            {
                v = idfv.getDoubleValue(indices.get(i));
                op.increment(v);
            }
        }
        // TODO implement
        return null;
    }

    private Map<String, DataAggregator.Operator> makeUnaryAggregateCache(Map<String, DataAggregator.Operator> cache, List<Integer> indices) throws XDODmsException
    {
        for (Map.Entry<String, DataAggregator.Operator> ent : cache.entrySet())
        {
            final String key = ent.getKey();
            final DataAggregator.Operator op = ent.getValue();
            if (key.equals("SUM_position"))
            {
                // Null indices means no filtering, so the count falls back to mViewSize.
                int cnt = indices != null ? indices.size() : this.mViewSize;
                // The sum of positions 1..cnt, e.g. cnt 4 gives 4*5/2 = 10. With null indices the
                // whole view size is used.
                op.setValue(cnt*(cnt+1)/2);
            }
            else
            {
                // Every key other than "SUM_position" must contain "/". The field ID taken from it
                // keeps the leading slash.
                String fieldID = getFieldArgument(key);
                IDataFieldView idfv = mDataSetView.getDataFieldView(fieldID);
                if (idfv == null)
                {
                    String errMsg = "Field element " + fieldID + " is not vailable!";
                    sLog.severe(errMsg);
                    // A cached aggregate naming a field that the data set view does not have stops
                    // aggregation for the whole view.
                    throw new XDODmsException(errMsg);
                }
                DataAggregator.evaluate(op, idfv, indices);
            }
        }
        return cache;
    }
    /**
     * print DataSummaryView recursively.
     * 
     * This method is for debugging purpose.
     * 
     * @param summary    Data summary view.
     * @param level      level in hierarchical structure.
     */
    public static void printSummaryView(DataSummaryView summary, int level)
    {
        // The prefix has level + 1 underscores, e.g. level 2 prints "___".
        String uu = "_";
        for (int j = 0; j < level; j++)
        {
            uu = uu + "_";
        }
        List<IDataSummaryView> summaries = summary.getChildren();
        if (summaries == null || summaries.size() == 0)
        {
            System.out.println(uu + summary.getViewID() + ": " + summary.getAggregateValues());
        }
        else
        {
            System.out.println(uu + summary.getViewID() + ": " + summary.getAggregateValues());
            for (int j = 0; j < summaries.size(); j++)
            {
                DataSummaryView child = (DataSummaryView) summaries.get(j);
                printSummaryView(child, level + 1);
            }
        }
        // The root's ID and field are printed again after the whole tree.
        if (level == 0)
        {
            System.out.println(summary.getViewID());
            System.out.println(summary.getFieldID());
        }
    }

    /**
     * Get summary data tuple of itself and its ancestors.
     * 
     * @return data tuple of itself and its ancestors .
     */
    public DataTuple getViewTupleID()
    {
        DataSummaryView parent = getParent();
        DataTuple viewID = getViewID();
        DataTuple tp = viewID;
        // Ancestors at level 0 are not joined in, so the tuple covers only levels above 0.
        if (parent != null && parent.getLevel() > 0)
        {
            tp = parent.getViewTupleID().union(viewID);
        }
        return tp;
    }

    /**
     * Get an array of data tuples with size exactly equal to the view level.
     * The first element of the array is the data tuple of its highest ancestor
     * at level 0. The last element is the data tuple of itself.
     * 
     * @return an array of data tuples.
     */
    public DataTuple[] getViewIDPath()
    {
        List<DataTuple> dtps = getParentTuplePath();
        return dtps.toArray(new DataTuple[0]);
    }

    private List<DataTuple> getParentTuplePath()
    {
        int level = getLevel();
        // A level-0 view contributes no tuple, so the path holds one tuple per level from 1 up to
        // this view.
        if (level == 0)
            return new ArrayList<DataTuple>(4);
        DataSummaryView parent = getParent();
        DataTuple viewID = getViewID();
        // Every view above level 0 must have a parent, or this recursion fails.
        List<DataTuple> parentPath = parent.getParentTuplePath();
        parentPath.add(viewID);
        return parentPath;
    }

    /**
     * Find the optimum fact of data warehouse containing all intersection
     * measure values, given the search key and a summary node.
     * 
     * @param dps       an array of data tuples.
     * @param numMeasures  number of measures.
     * @return          an array of intersection measure values.
     */
    public List<Object> findIntersectionValues(DataTuple[] dps, int startIndex, int numMeasures)
    {
        List<Object> vals = null;
        // Each recursion step consumes one tuple from dps starting at startIndex; once all are
        // consumed, this view is the matched node.
        if (startIndex < dps.length)
        {
            DataTuple dp = dps[startIndex];
            DataSetView.SearchKey sk = new DataSetView.SearchKey(dp);
            List<IDataSummaryView> children = null;
            // A composite view keeps its searchable members under its subview, not in its own
            // children.
            if (this instanceof CompositeSummaryView)
            {
                IDataSummaryView subView = ((CompositeSummaryView) this).getSubview();
                children = subView.getChildren();
            }
            else
            {
                children = getChildren();
            }
            Collections.sort(children);
            // Binary search is only valid on the sorted list, so the preceding sort must stay; it
            // reorders the live children list in place, so later readers see the sorted order too.
            int index = Collections.binarySearch(children, sk);
            if (index >= 0)
            {
                DataSummaryView dsv = ((DataSummaryView) children.get(index));
                vals = dsv.findIntersectionValues(dps, startIndex+1, numMeasures);
            }
            else
            {
                // no matching child: fill with NaN for every measure
                vals = new ArrayList<Object>(numMeasures);
                // A missing child at any depth ends the search with numMeasures NaN values, e.g.
                // numMeasures 3 gives [NaN, NaN, NaN].
                for (int j = 0; j < numMeasures; j++)
                {
                    vals.add(Double.valueOf(Double.NaN));
                }
            }
        }
        else
        {
            // This is the view's own list, not a copy, so a caller that changes it changes this
            // view's aggregates.
            vals = mAggregateValues;
        }
        return vals;
    }

    /**
     * sort all the summary view at all levels (including root view).
     * 
     * @param summary
     *            Data summary view.
     */
    static void sortSummaryView(DataSummaryView summary, boolean ignoreSortOrder)
    {
        List<IDataSummaryView> summaries = summary.getChildren();
        if (summary instanceof CompositeSummaryView)
        {
            IDataSummaryView dsv = ((CompositeSummaryView)summary).getSubview();
            // A simple subview is always sorted ascending, whatever its own sort order.
            if (dsv != null && dsv instanceof SimpleSummaryView)
            {
                sortSummaryView((DataSummaryView)dsv, true);
            }
        }
        // Views without children stop here, after their subview has been sorted.
        if (summaries == null)
            return;
        BindingInfo bindingInfo = summary.getBindingInfo();
        if (bindingInfo != null)
        {
            IData.SortInfo sortInfo = summary.getBindingInfo().getSortInfo();
            if (sortInfo != null)
            {
                if (sortInfo.getSortOrder() == IData.SORT_ORDER.DESCENDING && ignoreSortOrder == false)
                {
                    Collections.sort(summaries, new IDataSummaryView.ReverseComparator());
                }
                else
                {
                    Collections.sort(summaries); // default ascending
                }
            }
            else if (isSimpleViewInComposite(summary) || summary instanceof CompositeSummaryView)
            {
                // composite views are always sorted, even without sort info.
                Collections.sort(summaries);
            }
            // Children are only visited when this view has binding info, so a view without it ends
            // the recursion.
            for (int j = 0; j < summaries.size(); j++)
            {
                DataSummaryView child = (DataSummaryView) summaries.get(j);
                if (child != null)
                {
                    sortSummaryView(child, ignoreSortOrder);
                }
            }
        }                     
    }

    private static boolean isSimpleViewInComposite(DataSummaryView sv)
    {
        boolean bOK = false;
        if (sv instanceof SimpleSummaryView)
        {
            IDataSummaryView isv = sv.getParent();
            while (isv != null)
            {
                if (isv instanceof CompositeSummaryView)
                {
                    bOK = true;
                    break;
                }
                isv = isv.getParent();
            }
        }
        return bOK;
    }
    /**
     * Only sort current level.
     * 
     * @param summary
     *            Data summary view.
     */
    static void sortCurrentSummaryView(DataSummaryView summary)
    {
        List<IDataSummaryView> summaries = summary.getChildren();
        // Zero or one child needs no sorting.
        if (summaries == null || summaries.size() <= 1)
            return;
        BindingInfo bindingInfo = summary.getBindingInfo();
        if (bindingInfo != null)
        {
            IData.SortInfo sortInfo = summary.getBindingInfo().getSortInfo();
            if (sortInfo != null)
            {
                // Any order other than ascending sorts in reverse; without binding or sort info
                // the order is left unchanged.
                if (sortInfo.getSortOrder() == IData.SORT_ORDER.ASCENDING)
                {
                    Collections.sort(summaries);
                }
                else
                {
                    Collections.sort(summaries, new IDataSummaryView.ReverseComparator());
                }
            }
        }
    }

    /**
     * @return hierarchical level of this current summary view.
     */
    public int getLevel()
    {
        return mLevel;
    }

    public int compareTo(IDataSummaryView other)
    {
        // Ordering is by view tuple alone, which is what the sorts and binary search above rely
        // on.
        return mViewID.compareTo(other.getViewID());
    }

    public IData.TYPE getFieldType()
    {
        return mType;
    }

    @Override
    public String toString()
    {
        String retStr = "level_" + mLevel + "_";
        // Only the first element of the view tuple is shown.
        retStr += mViewID.get(0);
        return retStr;
    }

    
    public void setRank(int r)
    {
        mRank = r;
    }
    
    public int getRank()
    {
        return mRank;
    }   
}
