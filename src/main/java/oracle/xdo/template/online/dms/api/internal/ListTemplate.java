/*
 * Declares the settings a List component template exposes: orientation, item type, bound field id
 * and name, sort order, CSS and non-CSS attribute maps, container height, width and margin,
 * binding info and data formatter.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;

/**
 * This interface represents the template object for the List component.
 *
 */
public interface ListTemplate extends ComponentTemplate
{
    /**
     * Only two layouts exist, so code that switches on getOrientation has just these two cases to
     * handle.
     */
    public enum ORIENTATION
    {
        HORIZONTAL, VERTICAL
    }

    public ORIENTATION getOrientation();

    public IData.TYPE getItemType();

    public String getFieldID();

    public String getFieldName();

    public String getSortOrder();

    public Map<String, String> getNonCSSAttributes();

    @Override
    public Map<String, String> getCSSAttributes();

    public String getContainerHeight();

    public String getContainerWidth();

    public String getContainerMargin();

    public BindingInfo getBindingInfo();

    public DataFormatter getDataFormatter();

}
