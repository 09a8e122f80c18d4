package oracle.xdo.template.online.dms.api.internal;

import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;

/**
 * A repeater view is a representation of the view of a group of ComponentData object.
 * Any view on a section of the report that must be repeated for every new instance of the
 * ComponentData object is modeled by this class.  The implementation of this class must
 * allow a one to many type of relationship between this view and the collection of corresponding
 * ComponentData objects.
 *
 */
public interface IDataRepeaterView extends IDataView
{
    /**
     * Gets the component data object backing this repeater view.
     */
    public IComponentData getComponentData();

    /**
     * Returns the template that this repeated section is built from.
     */
    public Template getTemplate();
    
    /**
     * True when the repeater groups records rather than emitting one section per record.
     */
    public boolean isGrouping();
    
    public BindingInfo getBindingInfo();
    
    public String getBindingSelect();
    
    /**
     * Filter applied to the records of each repeated instance; it may be null.
     */
    public DMSFilter getFilter();

}
