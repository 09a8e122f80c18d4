package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Set;

/**
 * Contains information from the Layout grid cell template. Contains other Layout Cells.
 */
public interface LayoutGridCellTemplate extends CompositeComponentTemplate
{
    /**
     * Data field IDs referenced anywhere inside this cell.
     */
    public Set<String> getUsedDataFields();
    public List<Template> getChildTemplates();
    /**
     * Column and row span of the cell within the grid.
     */
    public int getColumnSpan();
    public int getRowSpan();
}
