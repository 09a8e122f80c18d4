/*
 * Wraps a long that the constructor confines to 0..2^32-1, and throws NumberFormatException for
 * anything outside that range.
 */
package oracle.xdo.delivery.ssh2.util;

/**
 * An SSH uint32: an unsigned 32-bit value, 0 to 2^32 - 1.
 */
public class UnsignedInteger32
{
  private final long mValue;

  public UnsignedInteger32(long pValue)
  {
    if (pValue < 0 || pValue > 0xffffffffL)
      throw new NumberFormatException("Not an unsigned 32-bit value: " + pValue);
    mValue = pValue;
  }

  public int intValue()
  {
    // Values above 2^31-1 wrap negative; for example, 4294967295 gives -1.
    return (int) mValue;
  }

  public long longValue()
  {
    return mValue;
  }

  public String toString()
  {
    return String.valueOf(mValue);
  }
}
