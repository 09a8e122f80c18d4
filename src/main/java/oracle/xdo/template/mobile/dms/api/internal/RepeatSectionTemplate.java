package oracle.xdo.template.mobile.dms.api.internal;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;

/**
 * The consumer interface for repeat section template.
 * RepeatSectionTemplate includes grouping/sorting information where there is <b>group-by</b> or 
 * <b>order-by</b> property and also a grouping field where there is a <b>group-field</b> property. 
 */
public interface RepeatSectionTemplate extends ComponentTemplate
{
    /**
     * Grouping and sorting come from the group-by and order-by properties.
     */
    public boolean isGrouping();
    public boolean hasSort();
    public String getContextPath();
    /**
     * The select expression used for the repeat binding.
     */
    String getBindingSelect();
    
    public IData.SORT_ORDER getSortOrder();

    
    /**
     * Returns the field index for grouping.
     */
    public int getViewFieldIndex();
    
    
    /**
     * Lets callers set the grouping field index after the template is parsed.
     */
    public void setViewFieldIndex(int v);
    
    public BindingInfo getBindingInfo();
    /**
     * The enclosing repeat section; getDepth measures nesting along this chain.
     */
    public RepeatSectionTemplate getRepeatSectionParent();
    public int getDepth();
}
