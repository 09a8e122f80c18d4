/*
 * Tests two string sub-expressions for equality and returns one of three boolean states.
 */
package oracle.xdo.common.formula;

/**
 * Returns the comparation result between two strings
 */
public class CompareStringFunction implements BooleanFunction {

    private StringFunction left;
    private StringFunction right;
    
    public CompareStringFunction(StringFunction left, StringFunction right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Compares string values for case sensetive equal
     */
    public int evaluateBoolean(FormulaContext context) {
        String leftStr = left.evaluateString(context);
        String rightStr = right.evaluateString(context);
        // A null from either side gives BOOL_UNKNOWN rather than false, so two nulls do not
        // compare equal.
        if ( leftStr != null && rightStr != null) {
            // Uses equals, so case and whitespace both count: "A" and "a" give BOOL_FALSE.
            if (leftStr.equals(rightStr)) {
                return FunctionConstant.BOOL_TRUE;
            }else {
                return FunctionConstant.BOOL_FALSE;
            }
        }
        else return FunctionConstant.BOOL_UNKNOWN;
        
    }

    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_BOOLEAN == rType;
    }
}
