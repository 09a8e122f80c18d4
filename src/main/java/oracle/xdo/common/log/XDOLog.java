package oracle.xdo.common.log;

/**
 * A log destination. A caller may hand one in under the property "LOG_INSTANCE:XDOLog".
 */
public interface XDOLog
{
  public boolean isEnabled(int level);

  /**
   * msg may span several lines when it holds a stack trace; src may be null.
   */
  public void write(Object src, String msg, int level);
}
