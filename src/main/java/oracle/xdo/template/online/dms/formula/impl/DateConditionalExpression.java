/*
 * Wraps a conditional function whose branches give dates. It runs the function and converts the
 * result with DateOperator.toDate, so an xsd date string, quoted or not, becomes a Date, and an
 * empty string or any non-date, non-string result becomes null. Its data type is always DATE.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

/**
 * A conditional (IF, CASE, ...) whose value is a date.
 */
public class DateConditionalExpression
    extends Expression
{
    BaseFunction mBaseFunction = null;

    public DateConditionalExpression(EvaluationContext ctx, BaseFunction function)
    {
        super(ctx, function.getTokenType());
        mBaseFunction = function;
    }

    public void evaluate() throws FormulaException
    {
        // A branch result that is already a Date passes through unchanged.
        mValue = DateOperator.toDate(mEvalContext, mBaseFunction.evaluate());
    }

    public boolean isFunctionExpression()
    {
        return true;
    }

    public boolean isAggregation()
    {
        return false;
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        return ExpressionContext.DATA_TYPE.DATE;
    }

    public void printExpression()
    {
        System.out.println(mValue);
    }

    public boolean isIntegral()
    {
        return false;
    }
}
