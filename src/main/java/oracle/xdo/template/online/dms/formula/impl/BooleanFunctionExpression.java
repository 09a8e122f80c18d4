/*
 * Wraps a boolean-valued function so the expression tree can evaluate it; whatever the function
 * returns is stored as the value without conversion.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

/**
 * A function call whose value is a boolean.
 */
public class BooleanFunctionExpression
    extends BooleanExpression
{
    BaseFunction mBaseFunction = null;

    public BooleanFunctionExpression(EvaluationContext ctx, BaseFunction function)
    {
        super(ctx, function.getTokenType());
        mBaseFunction = function;
    }

    public void evaluate() throws FormulaException
    {
        mValue = mBaseFunction.evaluate();
    }

    public boolean isFunctionExpression()
    {
        return true;
    }

    public boolean isAggregation()
    {
        // The call counts as an aggregation when any direct argument is one, e.g. a test on
        // SUM(x). Only the first level is walked here; deeper levels are left to each argument's
        // own isAggregation.
        for (oracle.xdo.template.online.dms.formula.Expression e : mExprs)
        {
            if (e.isAggregation())
            {
                return true;
            }
        }
        return false;
    }
}
