package oracle.xdo.template.mobile.dms.common;

/**
 * This exception is thrown by a data query invocation when an exception condition is encountered pertaining
 * to the data query request (message) that have been sent to a DMS.
 */
public class DataQueryRequestException extends DataQueryException
{
    /**
     * Constructors only pass their arguments on to DataQueryException; this subclass marks
     * failures caused by the request sent, not by the data returned.
     */
    public DataQueryRequestException()
    {
        super();
    }
    public DataQueryRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
    public DataQueryRequestException(String message)
    {
        super(message);
    }
    public DataQueryRequestException(Throwable cause)
    {
        super(cause);
    }
}
