/*
 * Extends ComponentTemplate with a grid's three field groups, rows, columns and measures, each
 * given as a list of field IDs and as a count, with binding info for row and column fields and
 * flags for total and subtotal columns.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;

public interface GridTemplate extends ComponentTemplate
{
    public List<String> getRowFieldIDs();

    public List<String> getColumnFieldIDs();

    public List<String> getMeasureFieldIDs();

    public int getMeasureFieldCount();

    public int getRowFieldCount();

    public int getColumnFieldCount();

    public List<BindingInfo> getRowFieldBindingInfoList();

    public List<BindingInfo> getColumnFieldBindingInfoList();

    public boolean hasTotalColumn();

    public boolean hasSubtotalColumn();
}
