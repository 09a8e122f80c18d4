package oracle.xdo.common.formula;

/**
 * Function that returns a boolean evaluation result
 */
public interface BooleanFunction extends Formula {

    /**
     * Evaluates the Function on the given context. 
     * @param context - current formula context
     * @return int the boolean evaluation result
     */
    public int evaluateBoolean(FormulaContext context);
}
