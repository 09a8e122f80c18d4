package oracle.xdo.excel.ole;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.io.LE;

/**
 * The big-block allocation table: for each sector, the index of the next sector of its chain.
 */
public class BAT
{
  private int[] mNext;

  /**
   * Collects the table's own sector numbers, first from the header and then from the XBAT chain,
   * and reads each sector as 128 next-sector entries.
   */
  public BAT(RandomAccessFile raf, HeaderInfo info) throws IOException
  {
    int[] batBlocks = new int[info.mBATCount];
    int n = 0;
    // The header holds at most 109 table sectors, and mBATCount limits how many are used.
    for (int i = 0; i < 109 && n < batBlocks.length; i++)
      batBlocks[n++] = info.mBATBlocks[i];
    // sectors past the first 109 are listed in the XBAT chain, 127 per sector plus a link
    int xbat = info.mXBATStart;
    byte[] b = new byte[Block.SIZE];
    // Stops at a negative link, after mXBATCount sectors, or once every table sector is known.
    for (int x = 0; x < info.mXBATCount && xbat >= 0 && n < batBlocks.length; x++) {
      raf.seek(Block.indexToOffset(xbat));
      raf.readFully(b);
      for (int i = 0; i < 127 && n < batBlocks.length; i++)
        batBlocks[n++] = LE.readInt32(b, i * 4);
      // The last of the 128 entries links to the next XBAT sector.
      xbat = LE.readInt32(b, 127 * 4);
    }
    // n is below mBATCount if the XBAT chain ends early, and only the sectors found are read.
    mNext = new int[n * 128];
    for (int i = 0; i < n; i++) {
      raf.seek(Block.indexToOffset(batBlocks[i]));
      raf.readFully(b);
      for (int j = 0; j < 128; j++)
        mNext[i * 128 + j] = LE.readInt32(b, j * 4);
    }
  }

  /** Returns the next sector, or a negative value at the end of a chain or out of range. */
  public int getNextBlockIndex(int index)
  {
    // An out-of-range index reads as end of chain, so a chain walk stops instead of throwing.
    if (index < 0 || index >= mNext.length) return -2;
    return mNext[index];
  }
}
