package oracle.xdo.memoryguard;

/**
 * This exception indicates that formatting time has exceeded the set limit
 * while processing a report. If processing is halted due to this exception
 * then only thing that should be done is to log a message to the user and exit
 * processing.
 */
public class XDOFormattingTimeoutException extends XDOMemoryGuardException
{
  /**
   * Fixed so serialized instances stay compatible as long as the fields below keep their types.
   */
  private static final long serialVersionUID = 4659989454271792750L;
  private int     mFOTime;
  private int     mFOTimeLimit;
  
  /**
   * Both times are in seconds and are kept for callers to read back after the message is built.
   */
  public XDOFormattingTimeoutException(int foTime, int foTimeLimit,
                                    Throwable t)
  {
      super("Formatting time(" + foTime + " seconds) exceeds the time" +
        " limit(" + foTimeLimit + " seconds). Stopped processing.", t);
      mFOTime      = foTime;
      mFOTimeLimit = foTimeLimit;
  } 
  
  public int getFOTime() 
  {
    return mFOTime;
  }
  public int getFOTimeLimit() 
  {
    return mFOTimeLimit;
  }
}
