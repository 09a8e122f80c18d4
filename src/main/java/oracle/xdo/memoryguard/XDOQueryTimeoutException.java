package oracle.xdo.memoryguard;

/**
 * This exception indicates that SQL query time has exceeded the set limit 
 * while processing a report. If processing is halted due to this exception
 * then only thing that should be done is to log a message to the user and exit
 * processing.
 */

public class XDOQueryTimeoutException extends XDOMemoryGuardException
{
  /**
   * Stays 0 unless built with the int constructor, so 0 means the limit value is not known.
   */
  private int queryTimeoutValue = 0;
 
  public XDOQueryTimeoutException()
  {
    super();
  }
  
  public XDOQueryTimeoutException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public XDOQueryTimeoutException(String message)
  {
    super(message);
  }
  
  public XDOQueryTimeoutException(Throwable cause)
  {
    super(cause);
  }

  /**
   * The value is in seconds, as the message shows.
   */
  public XDOQueryTimeoutException(int aQueryTimeoutValue)
  {
    super("SQL query time exceeds the limit (" + aQueryTimeoutValue + 
          " sec). Stopped processing.");
    this.queryTimeoutValue = aQueryTimeoutValue;            
  }
  
  public int getQueryTimeoutValue()
  {
    return queryTimeoutValue;
  }
}
