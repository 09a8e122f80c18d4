package oracle.xdo.template.online.dms.formula;

/**
 * Raised when a formula cannot be parsed, bound or evaluated.
 */
public class FormulaException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FormulaException(String msg)
    {
        super(msg);
    }

    public FormulaException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * The message becomes the cause's toString(), or null when the cause is null.
     */
    public FormulaException(Throwable cause)
    {
        super(cause);
    }
}
