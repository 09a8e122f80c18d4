package oracle.xdo.template;

import oracle.xdo.XDORuntimeException;

/**
 * Thrown when a processor is cancelled; keeps the time taken in seconds.
 * 
 */

public class ProcessCancelledException extends XDORuntimeException
{
  private static final long serialVersionUID = -608620419560137743L;
  /**
   * Elapsed time in whole seconds, as given by the thrower.
   */
  private int mTimeTaken;

  /**
   * The message takes the processor's simple class name, so processor must not be null.
   */
  public ProcessCancelledException(Object processor, int timeTaken)
  {
    super(processor.getClass().getSimpleName() 
          + " was cancelled after " 
          + timeTaken
          + " seconds");
    mTimeTaken = timeTaken;
  }

  public int getTimeTaken()
  {
    return mTimeTaken;
  }
}
