/*
 * Integer-valued function expression. evaluate stores the wrapped function's result, cast to
 * Integer, in mValue, except for ROWID, which never calls the function and counts its own
 * evaluations instead. It always reports the INTEGER type, integral and not an aggregation. This
 * lets the factory mark PLUS, MINUS, MULT and EXPONENT over two such operands as integral.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

/**
 * Subclass implementing NumberFunctionExpression for integer result type.
 */
public class IntegerFunctionExpression extends NumberFunctionExpression {

    /**
     * Evaluation counter for ROWID. It belongs to this instance and is never reset here.
     */
    private int mEvalCount = 0;
    public IntegerFunctionExpression(EvaluationContext ctx, BaseFunction function) {
        super(ctx, function);
    }

    public boolean isFunctionExpression() {
        return true;
    }

    public void evaluate() throws FormulaException {
        // Example: for ROWID the first evaluate gives 1 and the third gives 3.
        if (mTokenType == Token.TYPE.ROWID)
            mValue = ++mEvalCount; 
        else
            mValue = (Integer)mBaseFunction.evaluate();
    }
    
    public void printExpression() {
 
    }

    public boolean isAggregation() {
        return false;
    }


    public ExpressionContext.DATA_TYPE getDataType() {
        return ExpressionContext.DATA_TYPE.INTEGER;
    }
    
    public boolean isIntegral() {
        return true;
    }
}
