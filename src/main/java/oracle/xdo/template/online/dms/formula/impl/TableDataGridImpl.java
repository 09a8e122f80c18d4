package oracle.xdo.template.online.dms.formula.impl;

import java.util.List;

import oracle.xdo.template.online.dms.formula.BaseDataGrid;
import oracle.xdo.template.online.dms.formula.TableDataGrid;

/**
 * A data grid whose rows are its table rows.
 */
public abstract class TableDataGridImpl
    extends BaseDataGrid
    implements TableDataGrid
{
    /**
     * This grid has no rows of its own, so getRows returns exactly what getTableRows returns.
     */
    public List<Row> getRows()
    {
        return getTableRows();
    }
}
