/*
 * Declares one node of an aggregate view. Nodes form a tree through getParent, getChildren and
 * getLevel, carry the record indices and aggregate values they cover, link back to their
 * IDataSetView, and are comparable so they can be ordered.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.Comparator;
import java.util.List;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;

/**
 * Consumer interface for DataSummaryView class which is a representation of the aggregate view.
 */
public interface IDataSummaryView extends IData, Comparable<IDataSummaryView>
{
    
    /**
     * Sorting with this comparator gives descending natural order, since it swaps the operands and
     * returns o2.compareTo(o1).
     */
    static class ReverseComparator implements Comparator<IDataSummaryView>
    {
        public ReverseComparator()
        {
            super();
        }

        @Override
        public int compare(IDataSummaryView o1, IDataSummaryView o2)
        {
            return o2.compareTo(o1);
        }
    }    
    
    public BindingInfo getBindingInfo();
    
    public DataTuple getViewID();
    
    public int getLevel();
    public IDataSummaryView getParent();
    
    public DataTuple getViewTupleID();
    public List<IDataSummaryView> getChildren();
    public List<Integer> getViewIndices();
    public DataTuple[] getViewIDPath();
    public List<Object> getAggregateValues();
    public int getViewSize();
    public int getViewSpan();
    public IDataSetView getDataSetView();
    public IDataSummaryView getSubview();
    public List<Object> findIntersectionValues(DataTuple[] idpath, int rowIndex, int columnIndex);
    public int getSpanOffset();
    public String getFieldID();
    public TYPE getFieldType();
    public int getSelfPosition();
    /**
     * This is the only setter declared here, so a node's self position can change after the node
     * is built.
     */
    public void setSelfPosition(int value);
}
