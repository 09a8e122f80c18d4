/*
 * Recognises one fixed keyword and builds a BooleanTemplateFunction around the boolean expression
 * to its right. The keyword takes no left operand, which the parser passes as a VoidValue.
 */
package oracle.xdo.common.formula;

/**
 * Boolean template type
 */
public class BooleanTemplateType implements TokenType {

    private String token;

    public BooleanTemplateType(String token) {
        this.token = token;
    }

    /**
     * Exact, case-sensitive match, and a null keyword throws.
     */
    public boolean checkToken(String keyword) {
        return keyword.equals(token);
    }

    public Formula parse(FormulaParser parser, String token,
                         Formula left, Formula right) throws FunctionException {
        
        if (left instanceof VoidValue && right.canReturnType(FunctionConstant.FRET_BOOLEAN)) {
            return new BooleanTemplateFunction((BooleanFunction) right);
        }
        else {
            throw new FunctionException("Invalid operator arguments " + token);
        }
    }
}
