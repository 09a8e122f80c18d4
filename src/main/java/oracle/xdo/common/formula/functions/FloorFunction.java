package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.NumericFunction;

/**
 * to compute the greatest whole number that less than  or equal to the number.
 */

public class FloorFunction implements NumericFunction {
    private NumericFunction expr;
    
    public FloorFunction(NumericFunction expression)
    {
        expr = expression;
    }
       
    public double evaluate(FormulaContext context) {
        double value = expr.evaluate(context);
        // Math.floor rounds toward negative infinity, so -2.5 gives -3.0 and 2.9 gives 2.0. NaN
        // and infinities pass through unchanged.
        return Math.floor(value); 
    }

    public boolean canReturnType(int rType)
    {
        return (FunctionConstant.FRET_NUMERIC == rType);
    }
}
