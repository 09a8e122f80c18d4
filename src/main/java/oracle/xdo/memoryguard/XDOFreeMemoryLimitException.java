/*
 * Signals that report data has outgrown its allowed size while free memory is under a threshold.
 * The three-long constructor builds the message from the limit, threshold and current size in
 * bytes, and the others pass their arguments through.
 */
package oracle.xdo.memoryguard;

public class XDOFreeMemoryLimitException extends XDOMemoryGuardException
{
  public XDOFreeMemoryLimitException()
  {
    super();
  }
  
  public XDOFreeMemoryLimitException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public XDOFreeMemoryLimitException(String message)
  {
    super(message);
  }
  
  public XDOFreeMemoryLimitException(Throwable cause)
  {
    super(cause);
  }

  public XDOFreeMemoryLimitException(long aMaxDataSize, long aMemoryThreshold, long aCurrentSize)
  {
    super("Report data size (" + aCurrentSize + " bytes) exceeds the maximum" +
      " limit (" + aMaxDataSize + " bytes) under the free memory threshold (" + aMemoryThreshold + " bytes). Stopped processing.");
  }
}
