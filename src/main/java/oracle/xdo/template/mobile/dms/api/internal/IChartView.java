/*
 * Extends IDataSetView with chart grid data: row and column counts as ints and as attribute
 * strings, a map of repeatable fields keyed by Integer, and crosstab intersection indices keyed by
 * Integer.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

public interface IChartView extends IDataSetView
{
    /* Returns crosstab intersection indices
     */
    public Map<Integer, List<Integer>> getIntersectionIndices();

    public Map<Integer, List<String>> getRepeatableFieldMap();

    public int getColCount();

    public int getRowCount();

    public String getRowCountAttribute();

    public String getColCountAttribute();
}
