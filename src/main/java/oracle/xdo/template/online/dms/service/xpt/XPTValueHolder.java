/*
 * Holds one value for a formula: either a literal parsed from its text to the declared argument
 * type, or a result that other expressions write through setValue or setNullOperand. Both evaluate
 * methods return it unchanged.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * A value: a literal of a formula, or the result of an expression node.
 */
public class XPTValueHolder
    extends XPTExpression
{
    private Object mValue;

    public XPTValueHolder(IData.TYPE argType, IData.TYPE resType, String constant)
    {
        super(IData.FUNC_TYPE.CONSTANT, argType, resType);
        // A null constant leaves the value null.
        mValue = parse(argType, constant);
    }

    private static Object parse(IData.TYPE type, String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            // A null type is read as text, so the string is kept as it is.
            switch (type == null ? IData.TYPE.STRING : type)
            {
            case DOUBLE:
                return Double.valueOf(s.trim());
            case INTEGER:
                return Integer.valueOf(s.trim());
            case LONG:
                return Long.valueOf(s.trim());
            default:
                return s;
            }
        }
        catch (NumberFormatException e)
        {
            // Text that does not parse as the declared number is kept as the original, untrimmed
            // string: "4.5" as INTEGER stays "4.5", while " 42 " parses to 42.
            return s;
        }
    }

    public IValueExpression evaluate(Map<String, Object> values)
    {
        return this;
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        return this;
    }

    public Object getValue()
    {
        return mValue;
    }

    public void setValue(Object value)
    {
        // A NaN Double sets the NaN flag, and a later non-NaN value does not clear it here.
        if (value instanceof Double && ((Double)value).isNaN())
        {
            bIsNaN = true;
        }
        mValue = value;
    }

    public void setNullOperand()
    {
        bNullOperand = true;
        // The null operand is stored as NaN with bNullOperand set, so it can be told apart from a
        // NaN result; bIsNaN is not set.
        mValue = Double.NaN;
    }

    public String toString()
    {
        // A null value prints as "null".
        return String.valueOf(mValue);
    }
}
