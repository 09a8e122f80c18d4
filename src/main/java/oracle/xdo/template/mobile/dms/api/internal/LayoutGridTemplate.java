package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

/**
 * Contains information from the Grid layout template
 */
public interface LayoutGridTemplate extends Template
{
    /**
     * Returns the grid column widths. 
     * If null, there are no columns set, and cell content is flowable.
     * 
     * @return List of column widths for the layout grid. 
     */
    public List<String> getGridColumnWidths();
    
    
    /**
     * Style properties applied to the whole grid.
     */
    public Map<String,String> getGridStyleProperties(); 

    
    /**
     * Returns a list of the layout grid cell Template Rows.
     */
    public List<List<LayoutGridCellTemplate>> getGridCellRows();   
}
