/*
 * Wraps a BaseFunction as a text expression node that takes its token type from the function and
 * reports itself as a function expression. evaluate stores the function's result as the node's
 * value.
 */
package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;

public class TextFunctionExpression extends TextExpression {
    
    BaseFunction mBaseFunction = null;
    
    public TextFunctionExpression(EvaluationContext ctx, BaseFunction function) {
        super(ctx, function.getTokenType());        
        mBaseFunction = function;
    }
  
    @Override
    public void evaluate() throws FormulaException {
        // The result is assigned as returned, with no String cast, so a non-text result reaches
        // mValue unchanged.
        mValue = mBaseFunction.evaluate();        
    }

    @Override
    public boolean isFunctionExpression() {
        return true;
    }
}
