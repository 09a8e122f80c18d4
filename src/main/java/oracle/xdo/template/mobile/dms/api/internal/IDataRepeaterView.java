package oracle.xdo.template.mobile.dms.api.internal;

import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;

/**
 * Interface for data repeater view. A data repeater view is used by repeating section template.
 * The view is intended for simplifying output creation.
 */
public interface IDataRepeaterView extends IDataView
{
    /**
     * Component data whose records this repeater iterates.
     */
    public IComponentData getComponentData();
    public Template getTemplate();
    /**
     * True when the repeat section groups rows rather than only listing them.
     */
    public boolean isGrouping();
    public BindingInfo getBindingInfo();
    public String getBindingSelect();
    public DMSFilter getFilter();    
}
