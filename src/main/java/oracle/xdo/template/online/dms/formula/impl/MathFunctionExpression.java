/*
 * Numeric expression around a MathFunction. Evaluation stores the function's Number result in
 * mValue. The integral and aggregation flags come from the function, so the factory's aggregate
 * registration and its integral arithmetic follow what the function reports.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.MathFunction;

/**
 * Subclass implementing NumberFunctionExpression for math functions.
 */
public class MathFunctionExpression extends NumberFunctionExpression {
    
    /**
     * Typed reference to the same function that is passed to the superclass, kept for the flag
     * methods that exist only on MathFunction.
     */
    MathFunction mMathFunction = null;

    public MathFunctionExpression(EvaluationContext ctx, MathFunction function) {
        super(ctx, function);
        mMathFunction = function;
    }

    public void evaluate() throws FormulaException {
        mValue = (Number)mMathFunction.evaluate();
    }

    public boolean isIntegral() {
        return mMathFunction.isIntergral();
    }

    public boolean isAggregation() {
        return mMathFunction.isAggregation();
    }
}
