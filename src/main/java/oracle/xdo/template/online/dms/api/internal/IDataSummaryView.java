package oracle.xdo.template.online.dms.api.internal;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataTuple;

/**
 * The summary view is a wrapper used by
 * the framework to provide all data-view-based data manager
 * implementations to use the {@IDataView} as an interface to the
 * data set so that each leaf node maps to a single row in the
 * view table.  This class is mainly used for the data view transforms
 * of the report components.  This class to provide the tree model for the
 * tree renderer.
 */
public interface IDataSummaryView extends IData, Comparable<IDataSummaryView>
{

    /**
     * Gets the Binding info object for the templates used to
     * create the data view.
     *
     */
    public BindingInfo getBindingInfo();
    /**
     * Returns the mapped id of the view.  Note that using the id
     * in order to compare view objects is not viable.
     */
    public DataTuple getViewID();
    /**
     * Gets the absolute depth of this node.
     * Root node is of level 0.  All immediate descendants at a lower level
     * than the root node and the scheme continues onwards towards all the
     * child views of the root.
     */
    public int getLevel();
    /**
     * Gets the parent view of this node.
     */
    public IDataSummaryView getParent();
    /**
     * Gets the mapped value of the data summary view.
     * This is a naive implementation and thus does not depend where
     * this view is located (column, row or detail section).
     */
    public DataTuple getViewTupleID();
    /**
     * Returns the DataView children which are dependants of this DataView instance.
     * There can be zero dependants in which case this is a leaf view.
     */
    public List<IDataSummaryView> getChildren();
    /**
     * Returns the record indices held within this view.
     */
    public List<Integer> getViewIndices();
    /**
     * Gets the immediate hierarchical path of the current node.
     */
    public DataTuple[] getViewIDPath();
    /**
     * Aggregated values computed over the records held by this view.
     */
    public List<Object> getAggregateValues();
    /**
     * Returns the number of record indices held within this view.
     */
    public int getViewSize();
    /**
     * Returns the number of sibling nodes that are treated as one.
     */
    public int getViewSpan();
    /**
     * Gets the DataSetView to which this summary view is attached.
     */
    public IDataSetView getDataSetView();
    /**
     * Returns the next available view after the current node.
     */
    public IDataSummaryView getSubview();

    /**
     * Looks up the values where the given row path meets this view, for crosstab cells.
     */
    public List<Object> findIntersectionValues(DataTuple[] rowIDPath, int relativeRowPosition, int immediateChildIndex);
    /*
     * Return the offset of the cell span from the zeroth cell.
     */
    public int getSpanOffset();
    /**
     * Returns the field ID of the view.
     */
    public String getFieldID();
    /**
     * Data type of the field this view summarizes.
     */
    public IData.TYPE getFieldType();
    /**
     * Gets and sets the top level index number associated with the view.
     */
    public int getSelfPosition();
    /**
     * Stores the top level index that getSelfPosition returns.
     */
    public void setSelfPosition(int selfIndex);
    /**
     * Orders summary views by month, using the first element of each view id as the key into the
     * given map.
     */
    static class MonthChronologyComparator implements Comparator<IDataSummaryView>
    {
        private Map<String, Integer> monthOrder;
        public MonthChronologyComparator(Map<String, Integer> monthOrder)
        {
            this.monthOrder = monthOrder;
        }

        @Override
        public int compare(IDataSummaryView o1, IDataSummaryView o2)
        {
            // Unboxes the map value, so a month name missing from the map throws a
            // NullPointerException.
            int order1 = monthOrder.get(o1.getViewID().get(0));
            int order2 = monthOrder.get(o2.getViewID().get(0));
            if(order1 > order2)
            {
                return 1;
            }
            else if(order1 < order2)
            {
                return -1;
            }
            else return 0;
        }
    }

    /**
     * Reverses the natural order of summary views, giving descending sorts.
     */
    static class ReverseComparator implements Comparator<IDataSummaryView>
    {
        @Override
        public int compare (IDataSummaryView pr1, IDataSummaryView pr2)
        {
            return pr2.compareTo(pr1);
        }
    }
}
