package oracle.xdo.template.online.dms.api.internal;

import java.util.List;
import java.util.Set;

/**
 * Interface for a specific gridcell component in the report.
 *
 */
public interface LayoutGridCellTemplate extends CompositeComponentTemplate
{

    @Override
    public Set<String> getUsedDataFields();

    @Override
    public List<Template> getChildTemplates();

    /**
     * Number of grid columns this cell covers.
     */
    public int getColumnSpan();
    /**
     * Number of grid rows this cell covers.
     */
    public int getRowSpan();
}
