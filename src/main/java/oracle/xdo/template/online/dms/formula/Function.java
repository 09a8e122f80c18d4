package oracle.xdo.template.online.dms.formula;

/**
 * A formula function: evaluates its arguments into one value.
 */
public interface Function
{
    public enum CATEGORY
    {
        MATH, AGGREGATION, ANALYTIC, STATISTICAL, TEXT, DATE, LOGICAL, INFORMATION
    }

    /**
     * Takes no parameters, so the operands must be in place on the function before it is called.
     */
    public Object evaluate() throws FormulaException;

    public CATEGORY getCategory();
}
