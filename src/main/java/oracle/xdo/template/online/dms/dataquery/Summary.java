/*
 * Builds one node of a tree of aggregated views: each node holds a view ID tuple, its level, its
 * child nodes and one aggregate value per measure, computed by the DataAggregator the
 * ComponentModel assigns to that level. Nodes order by view ID. The sort methods use that order to
 * arrange children by the model's row or column sort order, and findIntersectionValues relies on
 * it to binary search a path of tuples down to a node's values. calculateViewSpan sums child spans
 * bottom-up to size each node. CompositeSummary nodes are handled as the row section, which owns a
 * subview, and other nodes as the column section.
 */
package oracle.xdo.template.online.dms.dataquery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.DataQueryResponse;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSHelper;

/*
    A node of the view hierarchy built while aggregating the data.
    Child views are kept in mChildren and are Summary objects, too.
*/

public class Summary extends DMSHelper.Summary implements IData,
                                                    DataQueryResponse.Selection.Field,
                                                    DataGrid.Group,
                                                    Comparable<Summary> 
{
    /**
     * Shared by all instances; printSummaryTree writes the tree dump to it.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger ("oracle.xdo.template.online.dms.dataquery");

    /**
     * Reverses the natural view ID order, so sorting with it gives descending children.
     */
    static class ReverseComparator implements Comparator<Summary>
    {
         public int compare(Summary o1, Summary o2)
         {
            return  o2.compareTo(o1);
         }
    }

    // key used to binary search children by view ID
    static class SearchKey extends Summary
    {
        private DataTuple mViewID = null;
        public SearchKey(DataTuple viewID)
        {
            super(viewID);
            mViewID =viewID;
        }
        /**
         * Compares only this key's tuple with the other node's view ID, so a key built from a bare
         * DataTuple matches any child with an equal ID during Collections.binarySearch.
         */
        public int compareTo(Summary other)
        {
            return mViewID.compareTo(other.getViewID());
        }
    }
    /**
     * Position among the parent's children, read by nextSibling and hasNext; addChild does not set
     * it, so callers keep it in step through setIndex.
     */
    int mIndex = 0;
    int mOffset = 0;
    boolean bIsComposite = true;
    Summary mParent = null;
    List<Integer> mIndices = null;
    ComponentModel mComponentModel = null;
    List<Summary> mChildren = new ArrayList<Summary>();
    /**
     * Holds one slot per datum; it stays null when the level has no aggregator.
     */
    private List<Object> mAggregateValues = null;
    private DataAggregator mAggregator = null;
    int mLevel = 0;
    /**
     * Defaults to 1 until calculateViewSpan recomputes it.
     */
    int mViewSpan = 1;
    DataTuple mViewID = null;
    ComponentPresenter mPresenter = null;
    String mFieldID = null;
    IData.TYPE mType = null;
    int mSummaryDatumCount =0;
    boolean bHasTotalEntry = false;
    /**
     * Stays -1 until setRank is called.
     */
    private int mRank = -1;

    /**
     * Leaves the presenter, model and aggregator null, so methods that depend on them cannot be
     * used on a node made this way.
     */
    public Summary(DataTuple viewID)
    {
        mViewID = viewID;
    }
    /*
        next sibling iterates through the view hierarchy at a certain level
    */
    public Summary nextSibling(){
       // Returns null for the last child; mParent must be set, so calling this on a root throws
       // NullPointerException.
       Summary next = null;
        List<Summary> summaries = mParent.getChildren();
        if (mIndex < summaries.size() -1)
            next = summaries.get(mIndex+1);
        return next;
    }
    public Summary(ComponentPresenter presenter, Object idObject, String fieldID, 
                                                        List<Integer> indices, int level, boolean isComposite){
       init(presenter, idObject, fieldID,indices, level, isComposite);
    }
    public Summary(ComponentPresenter presenter, Object idObject, String fieldID, 
                                                    List<Integer> indices, int level){
       init(presenter, idObject, fieldID, indices, level, true);
    }
    public void setRank(int rank)
    {
        mRank = rank;
    }
    public int getRank()
    {
        return mRank;
    }
    /**
     * The field type comes from the model's business context, and the aggregator is the one for
     * this level.
     */
    private void init(ComponentPresenter presenter, Object idObject, String fieldID, 
                                                    List<Integer> indices, int level,boolean isComposite){
       
        bIsComposite = isComposite;
        mPresenter = presenter;
        mComponentModel = mPresenter.getComponentModel();
        mFieldID = fieldID;
         mType = mComponentModel.getBusinessContext().getFieldType(mFieldID);
        if (idObject instanceof Number && ((Number)idObject).doubleValue() < 0 )
            mLevel = level;
        mViewID = new DataTuple(idObject );
        mLevel = level;
        mIndices = indices;
        
        mSummaryDatumCount =  mComponentModel.getDatumCount();
        // With 3 datums and an aggregator, the values list starts as [null, null, null], so
        // runAggregation can set each slot by position.
        mAggregator = mComponentModel.getDataAggregatorAt(level);
        if (mAggregator != null)
            mAggregateValues = new ArrayList<Object>(Collections.nCopies(mSummaryDatumCount, null));
    }
    boolean isLeaf(){
        return (mChildren==null || mChildren.isEmpty());
    }
    public int compareTo(Summary other)
    {
        return mViewID.compareTo(other.getViewID());
    }
    public DataTuple getViewID()
    {
        return mViewID;
    }
    public int getLevel()
    {
        return mLevel;
    }
    public Summary getParent()
    {
        return mParent;
    }
    /**
     * Prepends ancestors' IDs recursively but stops at a parent of level 0, so the root's ID is
     * never included. For a level 1 node A with a level 2 child B, the child gets A.union(B).
     */
    public DataTuple getViewTupleID(){
        Summary parent = getParent();
        DataTuple viewID = getViewID();
        DataTuple  tp = viewID;
        if (parent !=null && parent.getLevel() > 0)
            tp = parent.getViewTupleID().union(viewID);
        return tp;
    }
    public List<Integer> getViewIndices(){
        return mIndices;
    }
    /**
     * Recursion bottoms out at level 0 with a fresh list, and each level appends its own ID while
     * unwinding, so the path runs from the shallowest level down to this node.
     */
    private List<DataTuple> getParentTuplePath()
    {
        int level = getLevel();
        if (level == 0)
        {
            return new ArrayList<DataTuple>(4);
        }
        Summary parent = getParent();
        DataTuple viewID = getViewID();
        List<DataTuple> parentPath = parent.getParentTuplePath();
        parentPath.add(viewID);
        return parentPath;
    }
    public DataTuple[] getViewIDPath()
    {
        List<DataTuple> dtps = getParentTuplePath();
        return dtps.toArray(new DataTuple[0]);
    }
    public List<Object> getAggregateValues()
    {
        return mAggregateValues;
    }
    public void setAggregateValues(List<Object> values)
    {
        mAggregateValues = values;
    }
    /**
     * Consumes one tuple per level starting at startIndex, descending into the child whose ID
     * matches; a composite node searches its subview's children instead of its own. Once every
     * tuple is consumed, it returns the reached node's aggregate values list itself.
     */
    public List<Object> findIntersectionValues(DataTuple[]dps, int startIndex, int numMeasures)
    {
        List<Object> vals = null;
        if (startIndex < dps.length)
        {
            DataTuple dp = dps[startIndex];
            Summary.SearchKey sk = new Summary.SearchKey(dp);
            List<Summary> children = null;
            if (this instanceof CompositeSummary)
            {
                Summary subView = ((CompositeSummary)this).getSubview();
                children = subView.getChildren();
            }
            else
            {
                children = getChildren();
            }
            // Binary search needs ascending view ID order, and this sort reorders the live child
            // list in place.
            Collections.sort(children);
            int index = Collections.binarySearch(children, sk);
            if (index >= 0)
            {
                Summary dsv = children.get(index);
                vals =  dsv.findIntersectionValues(dps, startIndex +1, numMeasures);
            }
            else
            {
                // create empty values (zero for count measures)
                vals =  new ArrayList<Object>(numMeasures);
                // The measure types come from this node's aggregator. With measures [SUM, COUNT],
                // a missing child yields [null, 0].
                List<Expression> exprs = (mAggregator != null) ? mAggregator.getExpressions() : null;
                for(int j=0; j < numMeasures; j++)
                {
                    Token.TYPE tk = null;
                    if (exprs != null && j < exprs.size())
                        tk = exprs.get(j).getTokenType();
                    if (tk == Token.TYPE.COUNT || tk == Token.TYPE.COUNTD || tk == Token.TYPE.RCOUNT)
                        vals.add(0);
                    else
                        vals.add(null);
                }
            }
        }
        else
        {
            vals =   mAggregateValues;
        }
        return vals;
    }
    /**
     * A composite node takes its order from the row sort orders, any other node from the column
     * sort orders. The node's subview is sorted with ignoreSortOrder set to true, so it always
     * ends up ascending.
     */
    static void sortSummaryView(Summary summary,  ComponentModel request, boolean ignoreSortOrder){
        int level = summary.getLevel();
        DataQueryRequest.Selector.SortOrder order = null;
        if (summary instanceof CompositeSummary)
        {
            // With 2 row levels, a node at level 2 returns here, leaving its children and
            // everything below them unsorted.
            if (request.getRowLevelCount() <= level)
                return;
            order = request.getRowSortOrderAt(level);
        }
        else
        {
            if (request.getColumnLevelCount() <= level)
                return;
            order = request.getColumnSortOrderAt(level);
        }
        List<Summary> summaries = summary.getChildren();
        if (summary instanceof CompositeSummary)
        {
            Summary dsv =  ((CompositeSummary)summary).getSubview();
           if (dsv != null && dsv instanceof SimpleSummary)
                sortSummaryView(dsv, request, true);
        }
        if (summaries != null)
        {
            if (order != null)
            {
                if (order == DataQueryRequest.Selector.SortOrder.DESCENDING && ignoreSortOrder == false)
                    Collections.sort(summaries, new Summary.ReverseComparator());
                else
                    Collections.sort(summaries);
            }
            else if (isSimpleViewInComposite(summary) || summary instanceof CompositeSummary)
            {
                 Collections.sort(summaries);
            }
            // Recursion passes ignoreSortOrder down, so a subview's whole subtree ignores a
            // descending order.
            for (int j =0; j < summaries.size(); j++)
            {
                Summary child = summaries.get(j);
                if (child != null)
                    sortSummaryView(child, request, ignoreSortOrder);
            }
        }
    }
    /**
     * Walks every ancestor up to the root looking for a composite one.
     */
    private static boolean isSimpleViewInComposite(Summary sv)
    {
        boolean bOK = false;
        if (sv instanceof SimpleSummary)
        {
            for (Summary isv = sv.getParent(); isv != null; isv = isv.getParent())
            {
                if (isv instanceof CompositeSummary)
                {
                    bOK = true;
                    break;
                }
            }
        }
        return bOK;
    }
    /**
     * Sorts only this node's direct children, with no recursion and no subview; with fewer than
     * two children nothing is done, and a missing order sorts ascending.
     */
    static void sortCurrentSummaryView(Summary summary,  ComponentModel request)
    {
        int level = summary.getLevel();
        DataQueryRequest.Selector.SortOrder order = null;
        if (summary instanceof CompositeSummary)
        {
            if (request.getRowLevelCount() <= level)
                return;
            order = request.getRowSortOrderAt(level);
        }
        else
        {
            if (request.getColumnLevelCount() <= level)
                return;
            order = request.getColumnSortOrderAt(level);
        }
        List<Summary> summaries = summary.getChildren();
        if (summaries != null && summaries.size() > 1)
        {
            if (order != null)
            {
                if (order == DataQueryRequest.Selector.SortOrder.DESCENDING)
                    Collections.sort(summaries, new Summary.ReverseComparator());
                else
                    Collections.sort(summaries);
            }
            else
            {
                 Collections.sort(summaries);
            }
        }
    }
    /**
     * Does nothing when the level has no aggregator.
     */
    public void runAggregation(List<Integer> indices, List<String> fieldSequence) throws XDODmsException {
        if (mAggregator != null)
        {
            // Loads the aggregator's cached inputs for the given row indices before any expression
            // is evaluated.
            mAggregator.populateCachedAggregates(indices);
            List<Expression> exprs = mAggregator.getExpressions();
            for (int i=0; i<exprs.size(); i++)
            {
                Expression expr = exprs.get(i);
                try {
                    Token.TYPE ty = expr.getTokenType();
                    // For TOPN or BOTTOMN the first child expression is evaluated, and its value
                    // is the one stored.
                    if (ty == Token.TYPE.TOPN || ty == Token.TYPE.BOTTOMN)
                        expr = expr.getChildExpressionAt(0);
                    expr.evaluate();
                } catch (FormulaException e) {
                    e.printStackTrace();
                }
                // On a FormulaException the value is still read from the expression. Values are
                // stored by expression position, and the list grows when there are more
                // expressions than datums.
                Object value = expr.getValue();
                if (i < mAggregateValues.size())
                    mAggregateValues.set(i, value);
                else
                    mAggregateValues.add(value);
            }
        }
    }
     public String getFieldID()
    {
        return mFieldID;
    }
    public IData.TYPE getFieldType(){
        return mType;
    }
    void setParent(Summary view){
        mParent = view;
    }
    void setLevel(int l){
        mLevel = l;
    }
    /**
     * Appends in insertion order and sets the parent, but not the child's index.
     */
    void addChild(Summary view){
        view.setParent(this);
        mChildren.add(view);
   }
    /**
     * Uses the tuple's last member. Null gives an empty label and a Date gives an XSD date string,
     * so after setFormattedLabel the formatted text is the label.
     */
    public String getLabel(){
        int idx = mViewID.getMemberCount() - 1;
        Object val = mViewID.get(idx);
        if (val == null)
            return "";
        if (val instanceof Date)
            return DMSDataUtil.dateToXsdString((Date)val);
        else
            return val.toString();
    }
    public int getIndex(){
        return mIndex;
    }
    public void setIndex(int index){
        mIndex = index;
    }
    public int getViewSpan(){
        return mViewSpan;
    }
    public List<Summary> getChildren(){
        return mChildren;
    }
    /**
     * The depth is the number of level offsets. A node one level above the depth sums its
     * children's spans. A node two or more levels above adds levelOffsets.get(mLevel) once per
     * child. At depth 2, a level 0 node with children of span 3 and 4 and offset 1 gets 3+1+4+1=9.
     */
    public int calculateViewSpan(List<Integer> levelOffsets){
        int depth = levelOffsets.size();
        if (mLevel < depth)
        {
            int cumSpan = 0;
            int lvlDiff = depth - mLevel;
            if (lvlDiff < 2)
            {
                for (Summary child: mChildren)
                {
                    cumSpan += child.calculateViewSpan(levelOffsets);
                }
            }
            else
            {
                for (Summary child: mChildren)
                {
                    cumSpan += child.calculateViewSpan(levelOffsets)+ levelOffsets.get(mLevel);
                }
           }
            // A node above the depth with no children gets a span of 0.
            mViewSpan = cumSpan;
        }
        // A simple node exactly at the depth spans one cell per datum; a composite node at the
        // depth keeps its previous span.
        if (mLevel == depth && (this instanceof SimpleSummary))
            mViewSpan = mComponentModel.getDatumCount();
        return mViewSpan;
    }
    /**
     * Indents two spaces per level. A composite node prints itself, then its subview, then its
     * children; a simple node prints only when it has no children.
     */
    void collectMessage(StringBuffer msg){
        String indent = "";
        for (int i=0; i < mLevel; i++)
            indent  += "  ";
        if (this instanceof CompositeSummary)
        {
            Summary subview = ((CompositeSummary)this).getSubview();
            msg.append("\n"+ indent + "Level: "+ mLevel +"  Span: " + mViewSpan + ", View ID: "+ mViewID +", Values: " +mAggregateValues );
            if (subview != null)
                subview.collectMessage(msg);
            if (mChildren != null && mChildren.size() > 0)
            {
                 for (Summary child: mChildren)
                 {
                    child.collectMessage(msg);
                }
           }
        
        }
        else
        {
            if (mChildren != null && mChildren.size() > 0)
            {
                for (Summary child: mChildren)
                {
                    child.collectMessage(msg);
                }
            }
            else
            {
                msg.append("\n"+ indent + "subview: Level: "+ mLevel +"  Span: " + mViewSpan + ", View ID: "+ mViewID  + ", Values: " +mAggregateValues);
            }
        }
    }
    public void printSummaryTree(){
        StringBuffer msg = new StringBuffer();
        collectMessage(msg);
        // The label depends on the node's kind: composite means the row section, anything else the
        // column section.
        String rowOrColumn  = (this instanceof CompositeSummary) ?" Row Section" : " Column Section";
        sLog.info(rowOrColumn + msg.toString());
    }
    public List<Object> getData() {
        // Passes this node's sibling index and 0 to the presenter.
        return mPresenter.getData(mIndex,0);
    }

    public List<Object> getLabels() {
        return getLabels();
    }

    public List<Integer> getDetailedRowIndices() {
        return getDetailedRowIndices();
    }

    public DataGrid.Group next() {
        return nextSibling();
    }

    /**
     * Agrees with nextSibling returning non-null, and needs a parent in the same way.
     */
    public boolean hasNext() {
        return mParent.getChildren().size() > mIndex+1;
    }

    public DataGrid.Group parentGroup() {
        return mParent;
    }
    public void setFormattedLabel(SimpleDateFormat formatter){
        Date dt =null; 
        // Only the first tuple member is read. A Number is taken as epoch milliseconds, with
        // negatives clamped to 0, so -5 formats as the epoch start.
        Object v = mViewID.get(0);
        if (v instanceof Date )
            dt = (Date)mViewID.get(0);
        else if (v instanceof Number)
        {
            long d = ((Number)v).longValue();
            if (d < 0)
                d = 0;
            dt =  new Date (d);
        }
        if (dt != null)
            mViewID.addMember(formatter.format(dt));
    }
}
