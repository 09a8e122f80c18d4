package oracle.xdo.common.util;

/**
 * Bit fields in int and long values; bit 0 is the lowest. A field runs from bit 'from' to bit
 * 'to', both included.
 */
public class Bit
{
  public static int setBit(int v, int bit, boolean on)
  {
    // Java uses the shift count mod 32, so bit 32 acts like bit 0. The long form uses mod 64.
    return on ? v | (1 << bit) : v & ~(1 << bit);
  }

  public static long setBit(long v, int bit, boolean on)
  {
    return on ? v | (1L << bit) : v & ~(1L << bit);
  }

  public static int getBit(int v, int bit)
  {
    return (v >>> bit) & 1;
  }

  public static int setBits(int v, int from, int to, int bits)
  {
    // v is widened without sign so the long form sees only the 32 bits, e.g. setBits(0, 4, 7, 0xF)
    // = 0xF0.
    return (int)setBits(v & 0xFFFFFFFFL, from, to, bits);
  }

  public static long setBits(long v, int from, int to, int bits)
  {
    // A 64-bit field needs -1L, because 1L << 64 is 1. For from 4, to 7 the mask is 0xF0, and bits
    // of 'bits' beyond the field are dropped.
    long mask = (to - from >= 63 ? -1L : (1L << (to - from + 1)) - 1) << from;
    return (v & ~mask) | (((long)bits << from) & mask);
  }
}
