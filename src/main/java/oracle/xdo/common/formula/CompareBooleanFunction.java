package oracle.xdo.common.formula;

/**
 * Returns the boolean comparation result for the two boolean values
 */
public class CompareBooleanFunction implements BooleanFunction {
	
	private BooleanFunction left;
	private BooleanFunction right;

	public CompareBooleanFunction( BooleanFunction left, BooleanFunction right){
		this.left = left;
		this.right = right;
	}
	
    /**
     * Evaluates the Function on the given context. 
     * @param context  - the context to be used during the function evaluation
     * @return int  - boolean result of comparation
     */
	public int evaluateBoolean(FormulaContext context){
		// Two values of 2 count as equal and give 1, and only a mismatch gives 0.
		if ( left.evaluateBoolean(context) == right.evaluateBoolean(context) ){
			return FunctionConstant.BOOL_TRUE;
		}else {
			return FunctionConstant.BOOL_FALSE;
		}
	}

    /**
     * Type 5 is the boolean result type.
     */
    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_BOOLEAN == rType;
    }

}
