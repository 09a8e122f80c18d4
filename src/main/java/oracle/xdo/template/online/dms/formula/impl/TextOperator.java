package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * Text Operator: 
 * - concatenation of two text expressions
 */
public class TextOperator extends TextExpression {

    TextExpression mExpr1 = null;
    TextExpression mExpr2 = null;
    /**
     * Matches a vertical bar not preceded by a backslash, so an escaped bar stays inside its part.
     */
    static final String sVertBarSeparator = "(?<!\\\\)\\|";        // non-escape vertical bar instance

    public TextOperator(EvaluationContext ctx, String terminalValue, boolean isConstant) {
        super(ctx, Token.TYPE._T, terminalValue, isConstant);

        if (bIsConstant) {
            /*
             * For the binding terminal string, split the string into values and place holders.
             * It's a multi-valued terminal if there are multiple parts
             * 
             */
            if (terminalValue.contains("|")) {      
                // Example: "a|b\\|c|d" gives mValue "a" and mValues ["b\\|c", "d"]; the escaping
                // backslash is kept. Trailing empty parts are dropped by split.
                String [] splits = terminalValue.split(sVertBarSeparator);
                mValue = splits[0];
                // A single part leaves mValues null, so isMultivalued() reports false.
                if (splits.length > 1) {
                    mValues = new ArrayList<Object>();
                    for (int i = 1; i < splits.length; i++) {
                        mValues.add(splits[i]);
                    }
                }                
            } else {
                mValue = mTerminalValue;
            }            
        }        
    }
    
    /**
     * Binding string may contain multiple values.
     * @return true if there are additional values after the first one
     */
    @Override
    public boolean isMultivalued() {
        return (mValues != null && !mValues.isEmpty());
    }
    
    public TextOperator(EvaluationContext ctx, Token.TYPE type) {
        super(ctx, type);
        
        if (mTokenType == Token.TYPE._CONCAT_) {
        
        }
    }

    @Override
    public void evaluate() throws FormulaException {
        // Children are fetched once, on the first evaluation of a concatenation; mExprs must hold
        // at least two TextExpression children.
        if (!isTerminal() && mExpr1 == null && mTokenType == Token.TYPE._CONCAT_) {            
            mExpr1 = (TextExpression)mExprs.get(0);
            mExpr2 = (TextExpression)mExprs.get(1);
        }

        if (!isTerminal()) {
            if (mTokenType == Token.TYPE._CONCAT_) {
                mExpr1.evaluate();
                mExpr2.evaluate();
            }

            // For a non-terminal that is not a concatenation, mExpr1 and mExpr2 stay null here. A
            // null child value concatenates as the text "null".
            mValue = (String)mExpr1.getValue() + (String)mExpr2.getValue();
        }
        
        // Evaluate the text string for binding
        if (isTerminal() && !isConstant() && (getTokenType() == Token.TYPE._T)) {
            String bindVarName = getTerminalValue();
            // Only a name wrapped in square brackets is a binding; "[dept]" looks up the parameter
            // "dept". Other non-constant terminals keep their current value.
            if (bindVarName.startsWith("[") && bindVarName.endsWith("]")) {
                bindVarName = bindVarName.substring(1, bindVarName.length() - 1);
                mValue = mEvalContext.getParameterValue(bindVarName);
            }
        }        
    }


    @Override
    public boolean isFunctionExpression() {
        return false;
    }

    @Override
    public boolean isOperator() {
        return true;
    }

}
