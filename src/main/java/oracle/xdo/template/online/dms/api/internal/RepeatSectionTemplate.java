/*
 * Declares the contract for a repeat-section template: grouping and sort flags, binding select
 * path and info, sort order, a settable view field index, and its enclosing repeat-section parent
 * and nesting depth.
 */
package oracle.xdo.template.online.dms.api.internal;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;

/**
 * Interface for a specific repeat-section in the report.
 *
 */

public interface RepeatSectionTemplate extends ComponentTemplate
{
    public boolean isGrouping();
    public boolean hasSort();

    @Override
    public String getContextPath();

    public String getBindingSelect();

    public IData.SORT_ORDER getSortOrder();

    public int getViewFieldIndex();

    public void setViewFieldIndex(int index);

    public BindingInfo getBindingInfo();

    public RepeatSectionTemplate getRepeatSectionParent();

    public int getDepth();
}
