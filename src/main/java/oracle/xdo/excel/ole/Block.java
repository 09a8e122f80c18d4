package oracle.xdo.excel.ole;

/**
 * A 512-byte sector of an OLE2 compound file; sector 0 starts after the 512-byte header.
 */
public class Block
{
  public static final int SIZE = 512;

  public static long indexToOffset(int index)
  {
    // Long arithmetic keeps large indexes from overflowing; sector 3 starts at byte 2048.
    return (index + 1L) * SIZE;
  }
}
