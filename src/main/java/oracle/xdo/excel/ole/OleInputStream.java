package oracle.xdo.excel.ole;

import java.io.ByteArrayInputStream;

/**
 * The content of one stream of a compound file, read through its block chain.
 */
public class OleInputStream extends ByteArrayInputStream
{
  private int mStartIndex;

  public OleInputStream(byte[] data, int startIndex)
  {
    super(data);
    mStartIndex = startIndex;
  }

  /** The first block of the stream's chain. */
  public int getStartIndex()
  {
    return mStartIndex;
  }

  public int length()
  {
    // The full stream length, whatever has been read so far.
    return count;
  }
}
