/*
 * Wraps one numeric expression and returns its absolute value, reporting itself as numeric only.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.NumericFunction;

/**
 * to compute absolute value.
 */
public class AbsoluteFunction implements NumericFunction {
    private NumericFunction expr;
    
    public AbsoluteFunction(NumericFunction expression)
    {
        expr = expression;
    }
       
    public double evaluate(FormulaContext context) {
        double value = expr.evaluate(context);
        // NaN fails the comparison, so it takes the negate branch and still comes back as NaN;
        // e.g. -3.5 yields 3.5.
        return (value >= 0)? value : (-value); 
    }

    public boolean canReturnType(int rType)
    {
        return (FunctionConstant.FRET_NUMERIC == rType);
    }
}
