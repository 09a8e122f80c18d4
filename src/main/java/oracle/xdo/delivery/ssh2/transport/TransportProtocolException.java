package oracle.xdo.delivery.ssh2.transport;

/**
 * Exceptions related to transport protocol
 */
public class TransportProtocolException extends Exception
{
    /* 
     * Parameterless constructor
     */
    public TransportProtocolException()
    {
    }

    /* 
     * Constructor that takes a description of the error
     */
    public TransportProtocolException(String pMessage)
    {
        super(pMessage) ;
    }
    
    /**
     * Wraps another exception as the cause, without a message of its own.
     */
    public TransportProtocolException(Throwable pCause)
    {
        super(pCause) ;
    }
    
    /**
     * Keeps both a description and the underlying cause.
     */
    public TransportProtocolException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause) ;
    }
}
