package oracle.xdo.template.online.dms.common;

/**
 * Raised when a data query cannot be read, run or answered.
 */
public class DataQueryException extends Exception
{
    /**
     * A fixed serial version keeps serialized instances readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public DataQueryException(String msg)
    {
        super(msg);
    }

    public DataQueryException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public DataQueryException(Throwable cause)
    {
        super(cause);
    }
}
