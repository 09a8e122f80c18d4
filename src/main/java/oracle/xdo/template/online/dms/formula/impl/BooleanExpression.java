/*
 * Base for expressions with a boolean value. It fixes the data type to BOOLEAN and reports neither
 * aggregation nor integrality, leaving evaluate to subclasses such as the boolean operator and the
 * boolean function call.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * An expression whose value is a boolean.
 */
public abstract class BooleanExpression
    extends Expression
{
    public BooleanExpression(EvaluationContext ctx, Token.TYPE type)
    {
        super(ctx, type);
    }

    public BooleanExpression(EvaluationContext ctx, Token.TYPE type, String terminalValue, boolean isConstant)
    {
        super(ctx, type, terminalValue, isConstant);
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        return ExpressionContext.DATA_TYPE.BOOLEAN;
    }

    public boolean isAggregation()
    {
        // A subclass whose arguments may aggregate overrides this, as the boolean function call
        // does.
        return false;
    }

    public boolean isIntegral()
    {
        return false;
    }

    public void printExpression()
    {
        System.out.println(mValue);
    }
}
