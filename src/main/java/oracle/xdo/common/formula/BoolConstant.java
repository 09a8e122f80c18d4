package oracle.xdo.common.formula;

/**
 * Constant class for on time use  
 */
public class BoolConstant implements BooleanFunction {
	
	/**
	 * Holds 1 for true, 0 for false and 2 for any other text, the same three values used for
	 * boolean results in this package.
	 */
	private int mValue;

	/**
	 * Creates the constant 
	 * @param constant "true", "false" or anything else for null
	 */
	public BoolConstant(String constant) {
        // Matching ignores case, so "TRUE" and "False" are accepted as well.
        if("true".equalsIgnoreCase(constant))
          this.mValue = 1;
        else if("false".equalsIgnoreCase(constant))
          this.mValue = 0;
        else
          this.mValue = 2;
	}

    /**
     * Evaluates the constant on the given context. Always return int
     * @param context  - the context to be used during the function evaluation
     */
    public int evaluateBoolean(FormulaContext context) {
        return mValue;
    }


    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_BOOLEAN == rType;
    }
}
