package oracle.xdo.template.online.dms.data;

import java.util.List;

import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;

/**
 * A summary view of one group of rows (one value of its field) in a table, or of a column
 * group of a chart or cross-tab, with the sub views of the next field's values.
 */
public class SimpleSummaryView
    extends DataSummaryView
{
    /**
     * isComposite() returns false whatever flag is passed here.
     */
    public SimpleSummaryView(DataSetView dataSetView, Object viewID, String fieldID, List<Integer> indices,
                             int level, boolean isComposite)
    {
        super(dataSetView, viewID, fieldID, indices, level, isComposite);
    }

    public boolean isComposite()
    {
        return false;
    }

    public IDataSummaryView getSubview()
    {
        return null;
    }

    public int getSpanOffset()
    {
        return 0;
    }

    int getLeafNodeViewSpan()
    {
        return mMeasureViewSpan;
    }

    /** The first row of the group, 0 for an empty group. */
    public int getStartIndex()
    {
        return (mIndices == null || mIndices.isEmpty()) ? 0 : mIndices.get(0);
    }

    /**
     * The number of table rows this group takes: its detail rows, or one row when every column
     * is a grouping column, summed up over the sub groups.
     */
    public int computeTableRowSummaryViewSpan(boolean allColumnsGrouped)
    {
        // mViewSize is refreshed on each call and is 0 when there are no indices.
        mViewSize = (mIndices == null) ? 0 : mIndices.size();
        int span = 0;
        List<IDataSummaryView> children = getChildren();
        if (children == null || children.isEmpty())
        {
            // Example: a leaf holding 4 rows spans 4, or 1 when every column is grouped. An empty
            // leaf also spans 1 in that case.
            span = allColumnsGrouped ? 1 : mViewSize;
        }
        else
        {
            for (IDataSummaryView c : children)
            {
                // Every child must be a SimpleSummaryView, or the cast throws ClassCastException.
                span += ((SimpleSummaryView)c).computeTableRowSummaryViewSpan(allColumnsGrouped);
            }
        }
        setViewSpan(span);
        return span;
    }

    /** The number of columns this column group takes, summed up over its sub groups. */
    public int computeColumnViewSpan()
    {
        int span = 0;
        List<IDataSummaryView> children = getChildren();
        if (children == null || children.isEmpty())
        {
            // A leaf takes as many columns as its measure view span. Example: two leaves with a
            // measure span of 3 give a parent span of 6.
            span = getLeafNodeViewSpan();
        }
        else
        {
            for (IDataSummaryView c : children)
            {
                span += ((SimpleSummaryView)c).computeColumnViewSpan();
            }
        }
        setViewSpan(span);
        return span;
    }
}
