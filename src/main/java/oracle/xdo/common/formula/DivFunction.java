package oracle.xdo.common.formula;

import oracle.xdo.common.log.Logger;

/**
 * The function that returns the division of two subfunctions
 * If a runtime error occurs during evaluation then NaN is returned
 *  
 */
public class DivFunction implements NumericFunction {

	private NumericFunction left;
	private NumericFunction right;
	
	public DivFunction( NumericFunction left, NumericFunction right){
		this.left = left;
		this.right = right;
	}

	/**
	 * Evaluates the Function on the given context.
	 * If a runtime error occurs then return Double.NaN. 
	 * @param context
	 *            - the context to be used during the function evaluation
	 * @return double result of divide
	 */
	public double evaluate(FormulaContext context) {
        try {
            // Double division by zero does not throw; it gives Infinity, or NaN for 0/0, so the
            // catch is reached only when a sub-function throws a RuntimeException.
            return left.evaluate(context) / right.evaluate(context);
        }catch ( RuntimeException re ){
            Logger.log("DivFunction: Divide by zero", 1);
            return Double.NaN;
        }
	}
	
    public boolean canReturnType(int rType) {
		return FunctionConstant.FRET_NUMERIC == rType;
	}
}
