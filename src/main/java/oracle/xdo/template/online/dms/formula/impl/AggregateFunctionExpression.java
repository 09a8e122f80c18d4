package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.AggregateFunction;

/**
 * An aggregate call (SUM, COUNT, AVG, ...). A simple one, over one field, is computed once per
 * group by the evaluation context and read from its cache by the ID "FUNC(field)".
 */
public class AggregateFunctionExpression
    extends NumberExpression
{
    AggregateFunction mFunction = null;

    public AggregateFunctionExpression(EvaluationContext ctx, AggregateFunction function)
    {
        super(ctx, function.getTokenType());
        mFunction = function;
    }

    public AggregateFunction getFunction()
    {
        return mFunction;
    }

    /** True when the one argument is a field. */
    public boolean isSimple()
    {
        if (mExprs == null || mExprs.size() != 1)
        {
            return false;
        }
        Expression arg = mExprs.get(0);
        // Simple means one non-constant terminal; a literal or a nested expression is not simple.
        return arg.isTerminal() && !arg.isConstant();
    }

    /** The field (or the first argument's text) the aggregate runs over. */
    public String getArgumentID()
    {
        Expression arg = (mExprs == null || mExprs.isEmpty()) ? null : mExprs.get(0);
        if (arg == null)
        {
            return "";
        }
        // A terminal gives its value; any other expression gives its token symbol.
        return arg.isTerminal() ? arg.getTerminalValue() : arg.getTokenSymbol();
    }

    public String getCacheID()
    {
        // For example, SUM over AMOUNT gives "SUM(AMOUNT)", the ID looked up in the context's
        // cache.
        return mTokenType.name() + "(" + getArgumentID() + ")";
    }

    public void evaluate() throws FormulaException
    {
        // Only simple aggregates are looked up; a cache miss (null) falls back to computing the
        // value.
        Number cached = isSimple() ? mEvalContext.getCachedAggregateValue(getCacheID()) : null;
        mValue = (cached != null) ? cached : mFunction.evaluate();
    }

    public boolean isFunctionExpression()
    {
        return true;
    }

    public boolean isAggregation()
    {
        return true;
    }

    public boolean isIntegral()
    {
        return mFunction.isIntergral();
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        ExpressionContext.DATA_TYPE t = mFunction.getResultType();
        // NUMBER is used when the function sets no result type.
        return t != null ? t : ExpressionContext.DATA_TYPE.NUMBER;
    }
}
