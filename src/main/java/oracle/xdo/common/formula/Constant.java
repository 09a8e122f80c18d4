package oracle.xdo.common.formula;

/**
 * Constant class for on time use  
 */
public class Constant implements NumericFunction {
	
	private double value;
	/**
	 * Creates the constant 
	 * @param constant the constant value
	 */
	public Constant(double constant) {
		this.value = constant;
	}
    /**
     * Evaluates the constant on the given context. Always return the input constant
     * @param context  - the context to be used during the function evaluation
     */
    public double evaluate(FormulaContext context) {
        // Returns the stored value whatever the context holds.
        return value;
    }


    /**
     * Type 3 is the numeric result type.
     */
    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_NUMERIC == rType;
    }
}
