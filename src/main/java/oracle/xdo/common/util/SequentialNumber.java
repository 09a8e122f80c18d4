package oracle.xdo.common.util;

/**
 * Numbers 1, 2, 3, ... shared by its users.
 */
public class SequentialNumber
{
  private int mLast;

  public synchronized int next()
  {
    return ++mLast;
  }
}
