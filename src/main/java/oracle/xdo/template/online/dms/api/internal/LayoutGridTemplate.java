package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Map;

/**
 * Interface for a specific layoutgrid component in the report.
 *
 */
public interface LayoutGridTemplate extends Template
{

    /**
     * One width string per grid column, in column order.
     */
    public List<String> getGridColumnWidths();

    public Map<String, String> getGridStyleProperties();

    /**
     * Rows of cells, outer list top to bottom, inner list left to right.
     */
    public List<List<LayoutGridCellTemplate>> getGridCellRows();
}
