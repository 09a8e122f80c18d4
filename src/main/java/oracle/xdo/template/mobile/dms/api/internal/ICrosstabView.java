package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

/**
 * Consumer interface for Crosstab view. A crosstab view is created from a data model for a
 * crosstab template.
 */
public interface ICrosstabView extends IDataSetView
{
    /**
     * Returns a map of indices for the intersection of the wide and long views at the column
     * level (leaf level). The key is the row ID at the long view (0..RowSpan - 1), the value is
     * a list of recordIndex
     */
    public Map<Integer, List<Integer>> getIntersectionIndices();
    
    /**
     * Returns the map for repeatable cells. 
     * A repeatable cell is a cell whose content is filled due to 
     * "rowspan" or "colspan" setting.
     */
    public Map<Integer, List<String>> getRepeatableFieldMap();

    /**
     * Returns the number of <TD>s, one for each cell, for a column header at the leaf level.
     */
    public int getColumnViewHeaderSpan();
    
    /**
     * Returns the summary view of column section for table data generation
     */
    public IDataSummaryView getColumnSectionSummaryView();
}
