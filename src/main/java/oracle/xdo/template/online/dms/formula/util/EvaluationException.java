package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

/**
 * Raised when a function cannot compute its value from its arguments.
 */
public class EvaluationException extends FormulaException
{
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying failure as the cause so its stack trace is carried along with the
     * message.
     */
    public EvaluationException(String msg)
    {
        super(msg);
    }

    public EvaluationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
