/*
 * Wraps an analytic function so the expression tree can evaluate it: grid binding and evaluation
 * are handed straight to the function object, and its result is kept as this expression's value.
 * TOPN and BOTTOMN report a boolean data type, while RANK and PERCENT_RANK report a number. Only
 * RANK counts as integral.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.AnalyticFunction;

/**
 * An analytic call: TOPN and BOTTOMN (filters over a data grid) or RANK and PERCENT_RANK.
 */
public class AnalyticFunctionExpression
    extends Expression
{
    AnalyticFunction mFunction = null;

    public AnalyticFunctionExpression(EvaluationContext ctx, AnalyticFunction function)
    {
        super(ctx, function.getTokenType());
        mFunction = function;
    }

    public AnalyticFunction getFunction()
    {
        return mFunction;
    }

    public void bindDataGrid(DataGrid grid, int datumIndex)
    {
        mFunction.bindDataGrid(grid, datumIndex);
    }

    public void evaluate() throws FormulaException
    {
        mValue = mFunction.evaluate();
    }

    public boolean isFunctionExpression()
    {
        return true;
    }

    public boolean isAnalytic()
    {
        return true;
    }

    public boolean isAggregation()
    {
        return false;
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        // TOPN and BOTTOMN give a boolean for each grid entry. Every other analytic type, RANK and
        // PERCENT_RANK, is typed as a number.
        return (mTokenType == Token.TYPE.TOPN || mTokenType == Token.TYPE.BOTTOMN) ?
               ExpressionContext.DATA_TYPE.BOOLEAN : ExpressionContext.DATA_TYPE.NUMBER;
    }

    public void printExpression()
    {
        System.out.println(mValue);
    }

    public boolean isIntegral()
    {
        // Only RANK is integral; PERCENT_RANK, TOPN and BOTTOMN all report false.
        return mTokenType == Token.TYPE.RANK;
    }
}
