/*
 * Numeric wrapper that the factory uses for IF, CASE, IFBLANK and EXEC when the last argument is a
 * number type, and for EXECN. Evaluation passes entirely to the logical function and casts its
 * result to Number. It always reports non-integral, so arithmetic that combines it is never marked
 * integral.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

/**
 * Class to evaluate conditional expressions with numeric results, e.g. IF with numeric branches.
 */
public class NumberConditionalExpression extends NumberExpression {

    BooleanExpression mCondition = null;
    NumberExpression mExpr1 = null;
    NumberExpression mExpr2 = null;

    BaseFunction mBaseFunction = null;

    public NumberConditionalExpression(EvaluationContext ctx, BaseFunction function) {
        super(ctx, function.getTokenType());
        mBaseFunction = function;
    }

    public boolean isIntegral() {
        return false;
    }

    public void evaluate() throws FormulaException {
        mValue = (Number)mBaseFunction.evaluate();
    }

    public boolean isFunctionExpression() {
        return true;
    }
}
