/*
 * Rounds a numeric expression to the nearest whole number and reports itself as numeric only.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.NumericFunction;

/**
 * to round the number. 
 */
public class RoundFunction implements NumericFunction {
    private NumericFunction expr;
    
    public RoundFunction(NumericFunction expression)
    {
        expr = expression;
    }
       
    public double evaluate(FormulaContext context) {
        double value = expr.evaluate(context);
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; NaN gives 0.
        return Math.round(value); 
    }

    public boolean canReturnType(int rType)
    {
        return (FunctionConstant.FRET_NUMERIC == rType);
    }
}
