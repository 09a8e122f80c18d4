package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.DMSPredicate;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.util.DMSHelper;

/**
 * Common part of the renderers of row-by-column components (charts and cross-tabs): the
 * measure presenters, the row, column and measure counts, the summary tree or the data query
 * presenter, and the row and column order after sorting.
 */
public abstract class GridRenderer
    extends Renderer
{
    List<MeasurePresenter> mMeasurePresenters = new ArrayList<MeasurePresenter>();
    int mNumMeasures = 0;
    int mNumRows = 0;
    int mNumColumns = 0;
    Map<Integer, List<Integer>> mIntersectionIndices = null;
    Map<Integer, List<String>> mRepeatableFieldMap = null;
    List<DataTuple> mColumnTuples = new ArrayList<DataTuple>();
    IDataSummaryView mGlobalSummaryView = null;
    ComponentPresenter mPresenter = null;
    List<ExpressionHandler> mDatumEpxressions = null;
    DMSPredicate mTopOrBottomPredicate = null;
    List<Integer> mUpdatedRowIndices = null;
    List<Integer> mUpdatedColumnIndices = null;
    boolean bIndicesUpdated = false;

    GridRenderer(BusinessContext businessContext)
    {
        super(businessContext);
    }

    public List<MeasurePresenter> getMeasurePresenters()
    {
        return mMeasurePresenters;
    }

    abstract void renderSubview(IDataSummaryView summaryView, IViewContext viewContext, int level)
        throws XMLStreamException;

    abstract void renderMeasureRow(IDataSummaryView sv, IViewContext viewContext) throws XMLStreamException;

    /**
     * Gives the presenter the aggregate values of the summary's intersection with the
     * presenter's column tuples. indices[i] is where the i-th column field stands in the
     * summary's sub view sequence.
     */
    void updateValues(DMSHelper.Summary sv, MeasurePresenter mp, Integer[] indices)
    {
        // Only measures 0 through mNumMeasures are read from the intersection.
        mp.setValues(sv.findIntersectionValues(intersectionPath(mp, indices), 0, mNumMeasures));
    }

    void updateValues(IDataSummaryView sv, MeasurePresenter mp, Integer[] indices)
    {
        // The summary view must be a DMSHelper.Summary; any other implementation throws
        // ClassCastException here.
        updateValues((DMSHelper.Summary)sv, mp, indices);
    }

    /**
     * Reorders the presenter's tuple path so that tuple i lands at slot indices[i]. A null path
     * gives an empty path, and the result has the length of the shorter array. For example, path
     * [A,B] with indices [1,0] gives [B,A].
     */
    private static DataTuple[] intersectionPath(MeasurePresenter mp, Integer[] indices)
    {
        DataTuple[] path = mp.getTuplePath();
        if (path == null)
        {
            return new DataTuple[0];
        }
        DataTuple[] picked = new DataTuple[Math.min(path.length, indices.length)];
        for (int i = 0; i < picked.length; i++)
        {
            // A null index keeps the tuple at its own position.
            int k = indices[i] != null ? indices[i] : i;
            // An index past the end of the result also falls back to position i.
            picked[k < picked.length ? k : i] = path[i];
        }
        return picked;
    }

    /**
     * Applies the data query's sort to the presenter's rows and takes the row and column order
     * that results.
     */
    void applyFilterAndAnalyticFunctions()
    {
        // Without a data query presenter, the row and column order and the flag keep their
        // previous values.
        if (mPresenter == null)
        {
            return;
        }
        if (mPresenter.hasDataSort())
        {
            // Sorting comes before reading the index lists, so the lists reflect the sorted order.
            mPresenter.sortAccessorRows(mPresenter.getSortSequence(), mPresenter.getSortDirection());
        }
        mUpdatedRowIndices = mPresenter.getUpdatedRowIndices();
        mUpdatedColumnIndices = mPresenter.getUpdatedColumnIndices();
        // The flag is false without a data sort, even when the presenter returns both index lists.
        bIndicesUpdated = mPresenter.hasDataSort() && mUpdatedRowIndices != null && mUpdatedColumnIndices != null;
    }
}
