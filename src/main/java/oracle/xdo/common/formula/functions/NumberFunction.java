/*
 * Converts the value of any formula to a double, trying the string, boolean and numeric views in
 * that order and yielding NaN when no number can be made.
 */
package oracle.xdo.common.formula.functions;

import oracle.xdo.common.formula.BooleanFunction;
import oracle.xdo.common.formula.Formula;
import oracle.xdo.common.formula.FormulaContext;
import oracle.xdo.common.formula.FunctionConstant;
import oracle.xdo.common.formula.NumericFunction;
import oracle.xdo.common.formula.StringFunction;
import oracle.xdo.common.log.Logger;

/**
 * to transfer string to numeric, or other types to numeric.
 * Return Double.NaN if invalid format.
 */
public class NumberFunction implements NumericFunction {
    private Formula expr;
    
    public NumberFunction(Formula expression)
    {
        expr = expression;
    }
       
    public double evaluate(FormulaContext context) {
        double value = Double.NaN;
        if (expr.canReturnType(FunctionConstant.FRET_STRING)) {
            String s = ((StringFunction)(expr)).evaluateString(context);
            try {
                if ( s != null ) {
                    // Trimming first makes blank strings count as empty, so "  " gives 0 while a
                    // null string gives NaN.
                    s = s.trim();
                    if ( s.length()==0 )
                        value = 0; //empty string
                    else
                        value = Double.parseDouble(s);
                }
            }
            catch (NumberFormatException ex) {
                // Unparsable text such as "12abc" is logged and leaves the result NaN; text like
                // "1e3" parses to 1000.0.
                Logger.log("Invalid string '" + s + "' to number conversion.", ex);
            }
        }
        else if (expr.canReturnType(FunctionConstant.FRET_BOOLEAN)) {
            int v = ((BooleanFunction)(expr)).evaluateBoolean(context);
            // Only the raw values 1 and 0 are kept; any other boolean result leaves NaN.
            if (v==1 || v==0) value = v;
        }
        else {
            value = ((NumericFunction)expr).evaluate(context);
        }
        return value; 
    }

    public boolean canReturnType(int rType)
    {
        return (FunctionConstant.FRET_NUMERIC == rType);
    }
}
