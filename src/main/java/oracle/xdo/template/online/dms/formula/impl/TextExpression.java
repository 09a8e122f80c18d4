package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * Base for text-valued nodes; never integral and never an aggregation.
 */
public abstract class TextExpression extends Expression {
    public TextExpression(EvaluationContext ctx, Token.TYPE type) {
        super(ctx, type);
    }
    
    public TextExpression(EvaluationContext ctx, Token.TYPE type, String terminalValue, boolean isConstant) {
        super(ctx, type, terminalValue, isConstant);

        
        // Non-constant terminals and inner nodes keep mValue unset here until evaluate() runs on
        // the built tree.
        if (isConstant == true) {
            // For constant, we evaluate the value upon construction
            // For function and expression, we need to first build the tree then invoke the evaluation
            mValue = terminalValue;
        }       
    }     
        
    @Override
    public void printExpression() {
        System.out.println(mValue);
    }
    
    @Override
    /*
     * Returns NUMBER for number tokens, TEXT otherwise.
     */
    public ExpressionContext.DATA_TYPE getDataType() {
        if( getTokenType() == Token.TYPE.N ) {
            return ExpressionContext.DATA_TYPE.NUMBER;
        } else {
            return ExpressionContext.DATA_TYPE.TEXT;
        }
    }
    
    @Override
    /**
     * Text expressions are never integral
     */
    public boolean isIntegral() {
        return false;
    }

    
    @Override
    public boolean isAggregation() {        
        return false;
    }
}
