/*
 * Wraps a BaseFunction as a text expression node that takes its token type from the function. On
 * evaluate, the node stores the function's result, cast to String, as its value.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

public class TextConditionalExpression extends TextExpression {
    
    BaseFunction mBaseFunction = null;
    
    public TextConditionalExpression(EvaluationContext ctx, BaseFunction function) {
        super(ctx, function.getTokenType());        
        mBaseFunction = function;
    }
  
    @Override
    public void evaluate() throws FormulaException {
        // The cast makes a function result that is not a String fail here with ClassCastException
        // instead of being stored.
        mValue = (String)mBaseFunction.evaluate();
    }

    @Override
    public boolean isFunctionExpression() {
        return true;
    }
}
