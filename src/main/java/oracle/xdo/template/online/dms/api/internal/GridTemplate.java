/*
 * Splits a component's fields into row, column and measure field ID lists with their counts, gives
 * binding info for the row and column fields, and adds total and subtotal column flags.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

import oracle.xdo.template.online.dms.common.internal.BindingInfo;

public interface GridTemplate extends ComponentTemplate {

    List<String> getRowFieldIDs();

    List<String> getColumnFieldIDs();

    List<String> getMeasureFieldIDs();

    /**
     * The three counts are declared on their own, separate from the ID lists.
     */
    int getMeasureFieldCount();

    int getRowFieldCount();

    int getColumnFieldCount();

    List<BindingInfo> getRowFieldBindingInfoList();

    List<BindingInfo> getColumnFieldBindingInfoList();

    boolean hasTotalColumn();

    boolean hasSubtotalColumn();
}
