package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.NumericFunction;

/**
 * to compute the smallest whole number that is greater than or equal to the number. 
 */
public class CeilingFunction implements NumericFunction {
    private NumericFunction expr;
    
    public CeilingFunction(NumericFunction expression)
    {
        expr = expression;
    }
       
    public double evaluate(FormulaContext context) {
        double value = expr.evaluate(context);
        // Math.ceil rounds toward positive infinity, so -2.5 gives -2.0 and 2.1 gives 3.0. NaN and
        // infinities pass through unchanged.
        return Math.ceil(value); 
    }

    public boolean canReturnType(int rType)
    {
        return (FunctionConstant.FRET_NUMERIC == rType);
    }
}
