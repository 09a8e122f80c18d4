/*
 * Raises one number expression to the power of another. Each operand expression is evaluated
 * before its value is read as a Number, and the double result is stored. Any failure, such as a
 * missing operand or a non-numeric value, is rethrown as a RuntimeException that keeps the cause.
 */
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
            // Operand 0 is the base and operand 1 the exponent, and each must be evaluated before
            // getValue is read.
            NumberExpression nexpr = (NumberExpression)mExprs.get(0);
            nexpr.evaluate();
            Number n1 = (Number)nexpr.getValue();
            NumberExpression pexpr = (NumberExpression)mExprs.get(1);
            pexpr.evaluate();
            Number n2 = (Number)pexpr.getValue();
            // This computes the first operand raised to the power of the second operand. For example, 2
            // and 3 give 8.
            mValue = Math.pow(n1.doubleValue(), n2.doubleValue());
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Exponent evaluation error...", ex);
        }
    }
}
