/*
 * Wraps one boolean sub-expression and returns its three-state result unchanged.
 * BooleanTemplateType builds it when its keyword has a boolean operand on the right.
 */
package oracle.xdo.common.formula;

/**
 * The template function
 */
public class BooleanTemplateFunction implements BooleanFunction {

    private BooleanFunction expression;

    /**
     * Returns boolean template function based on given expression
     */
    public BooleanTemplateFunction(BooleanFunction expression) {
        this.expression = expression;
    }

    public int evaluateBoolean(FormulaContext context) {
        int leftValue = expression.evaluateBoolean(context);
        return leftValue;
    }


    public boolean canReturnType(int rType) {
        return FunctionConstant.FRET_BOOLEAN == rType;
    }

}
