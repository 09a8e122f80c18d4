package oracle.xdo.common.font;

/**
 * Header of a TrueType collection (.ttc): the number of fonts and the file offset of each
 * font's table directory.
 */
public class TTCInfo {
  public long mDirectoryCount;
  /**
   * Holds mDirectoryCount entries. Each one is an offset from the start of the data.
   */
  public long[] mOffsets;
}
