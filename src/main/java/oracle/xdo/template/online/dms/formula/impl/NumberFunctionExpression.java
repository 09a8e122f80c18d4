/*
 * Number-valued wrapper around a BaseFunction, used by the factory for information functions with
 * a NUMBER result and as the base of the integer and math wrappers. evaluate calls the function
 * and stores the result, cast to Number, in mValue. The result is never reported integral here.
 * When a function is passed in, the token type is taken from that function.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

/**
 * Class for Number valued function expressions.
 */
public class NumberFunctionExpression extends NumberExpression {

    /**
     * Null when the object is built with the type-only constructor; the BaseFunction constructor
     * sets it.
     */
    BaseFunction mBaseFunction = null;

    
    public NumberFunctionExpression(EvaluationContext ctx, Token.TYPE type) { 
        super(ctx, type);
    }
    
    public NumberFunctionExpression(EvaluationContext ctx, BaseFunction function) {
        super(ctx, function.getTokenType());
        mBaseFunction = function;
    }

    public boolean isFunctionExpression() {
        return true;
    }
    
    public boolean isIntegral() {
        return false;
    }

    public void evaluate() throws FormulaException {
        mValue = (Number)mBaseFunction.evaluate();
    }
}
