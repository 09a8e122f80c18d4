/*
 * Wraps a date function so the expression tree can evaluate it. The result is stored exactly as
 * the function returns it, and the data type is whatever the function reports, so one class serves
 * functions giving dates, numbers or text.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.DateFunction;

/**
 * A date function call; its value is a date, a number (YEAR, DAYS, ...) or a text (DAYNAME, ...).
 */
public class DateFunctionExpression
    extends Expression
{
    DateFunction mDateFunction = null;

    public DateFunctionExpression(EvaluationContext ctx, DateFunction function)
    {
        super(ctx, function.getTokenType());
        mDateFunction = function;
    }

    public void evaluate() throws FormulaException
    {
        mValue = mDateFunction.evaluate();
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
        return mDateFunction.getResultType();
    }

    public void printExpression()
    {
        System.out.println(mValue);
    }

    public boolean isIntegral()
    {
        // Integral only when the function reports INTEGER; a LONG result type is not counted here.
        return getDataType() == ExpressionContext.DATA_TYPE.INTEGER;
    }
}
