package oracle.xdo.template.online.dms.common.internal;

import java.util.List;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.DataField;

/**
 * A column of a component's data, a field or an expression over fields.
 */
public interface IFieldView
    extends DataField
{
    /**
     * Returns value tuples for the given rows in the requested sort order.
     */
    public List<DataTuple> getListOfValues(List<Integer> indices, IData.SORT_ORDER sortOrder);

    public int getNumberOfNulls();
}
