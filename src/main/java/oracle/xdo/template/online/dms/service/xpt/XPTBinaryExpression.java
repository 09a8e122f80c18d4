/*
 * Evaluates one arithmetic node of a template formula. Each evaluate overload first evaluates both
 * operand expressions against the same values or field views, and compute then reads their values
 * and stores the double result in this node. The constructor merges the operands' sub-aggregations
 * and positional flags, so the node reports them as its own. A missing or non-numeric operand, or
 * one flagged as having a null operand, marks this node's result as null instead of computing it.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * An arithmetic operator (DIV, MULT, PLUS, MINUS) over two template formula nodes. A missing
 * operand gives a null (NaN) result.
 */
public class XPTBinaryExpression
    extends XPTExpression
{
    private final IValueExpression mLhs;
    private final IValueExpression mRhs;

    public XPTBinaryExpression(IData.FUNC_TYPE funcType, IData.TYPE argType, IData.TYPE resType,
                               IValueExpression lhs, IValueExpression rhs, String formulaName)
    {
        super(funcType, argType, resType, formulaName);
        mLhs = lhs;
        mRhs = rhs;
        mResultExpression = new XPTValueHolder(resType, resType, null);
        for (IValueExpression e : new IValueExpression[] { lhs, rhs })
        {
            if (e != null)
            {
                mSubAggregations.addAll(e.getSubAggregations());
                bIsPositional |= e.isPositional();
            }
        }
    }

    private IValueExpression compute()
    {
        Object v1 = mLhs == null ? null : mLhs.getValue();
        Object v2 = mRhs == null ? null : mRhs.getValue();
        // The instanceof checks come before the hasNullOperand calls. A null operand expression
        // gives a null value, which fails instanceof and short-circuits before mLhs or mRhs is
        // dereferenced.
        if (!(v1 instanceof Number) || !(v2 instanceof Number) || mLhs.hasNullOperand() || mRhs.hasNullOperand())
        {
            setNullOperand();
            return this;
        }
        double d1 = ((Number)v1).doubleValue();
        double d2 = ((Number)v2).doubleValue();
        double r;
        switch (mFuncType)
        {
        // Division follows double rules: 1/0 gives Infinity and 0/0 gives NaN, and no exception is
        // thrown.
        case DIV:
            r = d1 / d2;
            break;
        case MULT:
            r = d1 * d2;
            break;
        case PLUS:
            r = d1 + d2;
            break;
        case MINUS:
            r = d1 - d2;
            break;
        // An operator other than the four gives NaN instead of failing.
        default:
            r = Double.NaN;
        }
        // Clears the null flag set by an earlier evaluate call, so a past null result does not
        // stick to a later valid computation.
        bNullOperand = false;
        setValue(r);
        return this;
    }

    public IValueExpression evaluate(Map<String, Object> values)
    {
        if (mLhs != null) mLhs.evaluate(values);
        if (mRhs != null) mRhs.evaluate(values);
        return compute();
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        return evaluate(fieldViews, index, false);
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index, boolean considerNull)
    {
        if (mLhs != null) mLhs.evaluate(fieldViews, index, considerNull);
        if (mRhs != null) mRhs.evaluate(fieldViews, index, considerNull);
        return compute();
    }

    public String toString()
    {
        return mFuncType + "(" + mLhs + "," + mRhs + ")";
    }
}
