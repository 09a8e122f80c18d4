package oracle.xdo.common.io;

/**
 * Writes unsigned integers in big-endian order into byte arrays.
 */
public class BE
{
  /**
   * Only the low 16 bits of v are written; e.g. 0x1234 gives 12 34.
   */
  public static void writeUInt16(int v, byte[] b, int off)
  {
    b[off] = (byte)(v >> 8);
    b[off + 1] = (byte)v;
  }

  public static void writeUInt32(long v, byte[] b, int off)
  {
    b[off] = (byte)(v >> 24);
    b[off + 1] = (byte)(v >> 16);
    b[off + 2] = (byte)(v >> 8);
    b[off + 3] = (byte)v;
  }
}
