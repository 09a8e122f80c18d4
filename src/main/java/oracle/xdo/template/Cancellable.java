package oracle.xdo.template;

/**
 * A long-running process that another thread (for example the CancelManager) may stop.
 */
public interface Cancellable
{
  /**
   * Asks the process to stop at its next check; it returns without waiting.
   */
  public void cancelProcess();
}
