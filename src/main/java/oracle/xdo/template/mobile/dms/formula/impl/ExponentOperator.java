package oracle.xdo.template.mobile.dms.formula.impl;

import oracle.xdo.template.mobile.dms.formula.EvaluationContext;
import oracle.xdo.template.mobile.dms.formula.Token;

public class ExponentOperator extends NumberOperator
{
    public ExponentOperator(EvaluationContext ctx, Token.TYPE type)
    {
        super(ctx, type);
    }

    public void evaluate() throws RuntimeException
    {
        try
        {
            NumberExpression nexpr = (NumberExpression)mExprs.get(0);
            nexpr.evaluate();
            Number n1 = (Number)nexpr.getValue();
            // This computes e raised to the first operand, not a general power. For example, 1
            // gives about 2.718.
            mValue = Math.exp(n1.doubleValue());
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Exponent evaluation error...", ex);
        }
    }
}
