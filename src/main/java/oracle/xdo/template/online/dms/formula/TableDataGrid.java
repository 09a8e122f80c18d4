package oracle.xdo.template.online.dms.formula;

import java.util.List;

/**
 * A data grid seen as a list of table rows.
 */
public interface TableDataGrid
    extends DataGrid
{
    /**
     * Each Row in the list is one table row of this grid.
     */
    public List<Row> getRows();
}
