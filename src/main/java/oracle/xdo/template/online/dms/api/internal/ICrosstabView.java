package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

/**
 * The crosstab component creates unique interaction among the values of corresponding fields with matching
 * values within its view. Examining the map of the crosstab data, one can see the clusters of indices
 * encapsulated by the data buckets.
 *
 */
public interface ICrosstabView extends IDataSetView
{
    /**
     * Gets the map of indices where the key are the indices of the main
     * data map functioning as the intersection.
     */
    public Map<Integer, List<Integer>> getIntersectionIndices();
    /**
     * Returns the map of repeat keys.
     */
    public Map<Integer, List<String>> getRepeatableFieldMap();
    /**
     * Gets the view span of the column section of the crosstab.
     */
    public int getColumnViewHeaderSpan();
    /**
     * Gets the summary view of the column section of the crosstab.
     */
    public IDataSummaryView getColumnSectionSummaryView();
}
