package oracle.xdo.template.mobile.dms.api.internal;

import java.util.Map;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;

/**
 * The consumer interface of list template. This template represents simple markup for list fields.
 */
public interface ListTemplate extends ComponentTemplate
{
    /**
     * Lays the list items out in a row or in a column.
     */
    public enum ORIENTATION {HORIZONTAL, VERTICAL}
    
    /**
     * Returns the orientation of a List, vertical or horizontal.
     */
    public ORIENTATION getOrientation();
    
    /**
     * Data type of the list items.
     */
    public IData.TYPE getItemType();
    
    /**
     * Returns ID of the data field that this List binds to.
     */
    public String getFieldID();

    /**
     * Returns the name of the data field that this List binds to.
     */    
    public String getFieldName();
    
    
    /**
     * Sort order is kept as raw template text, not as an enum.
     */
    public String getSortOrder();

    /**
     * Template attributes split by whether they are CSS properties, so each set can be emitted
     * separately.
     */
    public Map<String, String> getNonCSSAttributes();    
    public Map<String, String> getCSSAttributes();    
    public String getContainerHeight();
    public String getContainerWidth();        
    
    /**
     * Returns the margin of the list container.
     */
    public String getContainerMargin();

    
    /**
     * Binding of the list to its data field.
     */
    public BindingInfo getBindingInfo();
    
    /**
     * Formatter applied to the item values.
     */
    public DataFormatter getDataFormatter();
}
