/*
 * Holds a BigInteger confined to 0..2^64-1 and rejects other values with NumberFormatException.
 */
package oracle.xdo.delivery.ssh2.util;

import java.math.BigInteger;

/**
 * An SSH uint64: an unsigned 64-bit value.
 */
public class UnsignedInteger64
{
  private static final BigInteger MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

  private final BigInteger mValue;

  /**
   * Decimal text. Non-numeric text fails inside BigInteger with NumberFormatException.
   */
  public UnsignedInteger64(String pValue)
  {
    this(new BigInteger(pValue));
  }

  public UnsignedInteger64(BigInteger pValue)
  {
    if (pValue.signum() < 0 || pValue.compareTo(MAX) > 0)
      throw new NumberFormatException("Not an unsigned 64-bit value: " + pValue);
    mValue = pValue;
  }

  /**
   * Builds a new value, leaving the argument unchanged. A negative pAdd is allowed while the sum
   * stays at or above 0. Going past MAX, for example MAX + 1, throws.
   */
  public static UnsignedInteger64 add(UnsignedInteger64 pValue, long pAdd)
  {
    return new UnsignedInteger64(pValue.mValue.add(BigInteger.valueOf(pAdd)));
  }

  public long longValue()
  {
    // Keeps the low 64 bits, so values of 2^63 or more come out negative; for example, MAX gives
    // -1.
    return mValue.longValue();
  }

  public double doubleValue()
  {
    return mValue.doubleValue();
  }

  public String toString()
  {
    return mValue.toString();
  }
}
