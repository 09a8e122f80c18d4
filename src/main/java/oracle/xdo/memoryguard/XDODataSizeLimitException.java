package oracle.xdo.memoryguard;

/**
 * This exception indicates that report data size has exceeded the set limit
 * while processing a report. If processing is halted due to this exception
 * then only thing that should be done is to log a message to the user and exit
 * processing.
 */

public class XDODataSizeLimitException extends XDOMemoryGuardException
{
  public XDODataSizeLimitException()
  {
    super();
  }
  
  public XDODataSizeLimitException(String str)
  {
    super(str);
  }
  
  /**
   * Both values are reported in bytes; the limit comes first in the argument list but is printed
   * second in the message.
   */
  public XDODataSizeLimitException(long dataSizeLimit, long dataSize)
  {
    super("Report data size (" + dataSize + " bytes) exceeds the maximum" +
      " limit (" + dataSizeLimit + " bytes). Stopped processing.");
  }
  
  /**
   * Use when the actual size is not known at the time of failure; only the limit is reported.
   */
  public XDODataSizeLimitException(long dataSizeLimit)
  {
    super("Report data size exceeds the maximum" +
            " limit (" + dataSizeLimit + " bytes). Stopped processing.");
  }
  
  public XDODataSizeLimitException(String message, Throwable cause)
  {
    super(message, cause); 
  }
  
  public XDODataSizeLimitException(Throwable cause)
  {
    super(cause); 
  }
}
