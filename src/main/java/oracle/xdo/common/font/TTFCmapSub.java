package oracle.xdo.common.font;

import java.io.Serializable;

public class TTFCmapSub implements Serializable {
  public int mOffset; ///< offset of the subtable in the cmap data.
  public int mPlatID;
  public int mEncID;
  public int mFormat;
  public int mSegCount; ///< segments (format 4) or groups (format 12).
  /**
   * These are parallel arrays of length mSegCount, sorted ascending as searchSeg requires.
   */
  public int [] mStartCode;
  public int [] mEndCode;
  public int [] mStartGID; ///< Format 12 glyph index.
  public int [] mIdDelta;
  public int [] mIdRangeOffset;
  /**
   * Index in the cmap data of idRangeOffset[0].
   */
  public int mIdRangeOffsetPos;

}
