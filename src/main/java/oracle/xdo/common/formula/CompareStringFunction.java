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
        String str = left.evaluateString(context);
        String str1 = right.evaluateString(context);
        // A null string on either side gives 2 rather than a comparison result.
        if ( str != null && str1 != null) {
            if (str.equals(str1)) {
                return 1;
            }else {
                return 0;
            }
        }
        else return 2;
        
    }

    public boolean canReturnType(int rType) {
        return 5 == rType;
    }
}
