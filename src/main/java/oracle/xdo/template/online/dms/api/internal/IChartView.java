/*
 * A chart data view that adds row and column counts, string forms of both counts, intersection
 * index lists and repeatable field name lists, each list keyed by an integer.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

public interface IChartView extends IDataSetView {
    Map<Integer, List<Integer>> getIntersectionIndices();

    Map<Integer, List<String>>  getRepeatableFieldMap();

    int getColCount();

    int getRowCount();

    String getRowCountAttribute();

    String getColCountAttribute();
}
