/*
 * Base class for expressions with a numeric result. It defaults the data type to NUMBER and
 * aggregation to false, and subclasses override these where they differ. isIntegral is left to
 * each subclass, because createOperatorExpression reads it to decide whether PLUS, MINUS, MULT and
 * EXPONENT results are integral.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * Abstract superclass for expressions having numeric result
 */
public abstract class NumberExpression extends Expression {

    public NumberExpression(EvaluationContext ctx, Token.TYPE type, String terminalValue, boolean isConstant) {
        super(ctx, type, terminalValue, isConstant);
    }
    public NumberExpression(EvaluationContext ctx, Token.TYPE type) {
        super(ctx, type);
    }

    public abstract boolean isIntegral();

    public void printExpression() {

    }

    public ExpressionContext.DATA_TYPE getDataType() {
        return ExpressionContext.DATA_TYPE.NUMBER;
    }

    public boolean isAggregation() {
        return false;
    }

}
