package oracle.xdo.common.formula;

/**
 * Compares the numeric values
 */
public class CompareNumericFunction implements BooleanFunction {

    private NumericFunction left;
    private NumericFunction right;

    public CompareNumericFunction(NumericFunction left, NumericFunction right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Evaluates the Function on the given context. 
     * @param context - the context to be used during the function evaluation
     * @return int the boolean evaluation result
     */
    public int evaluateBoolean(FormulaContext context) {
        try {
            // It's a very special case to use == for comparation of floats.
            // This is because of rounding error. But in formulas they will
            // usually use decimal
            if ( left.evaluate(context) != right.evaluate(context) ) {
                return FunctionConstant.BOOL_FALSE;
            }else {
                return FunctionConstant.BOOL_TRUE;
            }
        }
        catch ( NumberFormatException nfe ) {
            return FunctionConstant.BOOL_UNKNOWN;
        }
    }

    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_BOOLEAN == rType;
    }
}
