package oracle.xdo.template.online.dms.common.internal;

import oracle.xdo.template.online.dms.common.IData;

/**
 * A column computed from an expression of the template.
 */
public interface IExpressionFieldView
    extends IFieldView
{
    /**
     * Value of the computed column at the given row, with an explicit choice on nulls.
     */
    public Object getValue(int index, boolean considerNull);

    public IData.FUNC_TYPE getFunctorType();

    public IData.TYPE getResultType();

    public IValueExpression getValueExpression(int index);

    public boolean isPositional();
}
