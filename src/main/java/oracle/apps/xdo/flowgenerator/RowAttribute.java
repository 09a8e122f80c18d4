/*
 * Holds layout settings for one row: a fixed height, a maximum height, and flags for being a
 * header row and for keeping the row together. Both heights start at ROW_HEIGHT_NOT_DEFINED
 * (0.0f), so a zero height reads as not set. The setters store values as given, with no checks.
 */
package oracle.apps.xdo.flowgenerator;

import oracle.apps.fnd.common.VersionInfo;

public class RowAttribute
{
  public static final String RCS_ID = "$Header:$";
  /**
   * Evaluated once when the class loads, registering RCS_ID under this package name.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.flowgenerator");

  /**
   * The field is not final, so each new instance starts its heights from whatever value this holds
   * when that instance is built.
   */
  public static float ROW_HEIGHT_NOT_DEFINED = 0.0f;
  private float mRowHeight = ROW_HEIGHT_NOT_DEFINED;
  private boolean mIsHeader = false;
  private boolean mKeepTogether = false; // keep this row together or not
  private float mMaxRowHeight = ROW_HEIGHT_NOT_DEFINED;

  public void setRowHeight(float rowHeight)
  {
    mRowHeight = rowHeight;
  }

  public float getRowHeight()
  {
    return mRowHeight;
  }

  public void setMaxRowHeight(float maxRowHeight)
  {
    mMaxRowHeight = maxRowHeight;
  }

  public float getMaxRowHeight()
  {
    return mMaxRowHeight;
  }

  public boolean getIsHeader()
  {
    return mIsHeader;
  }

  public void setIsHeader(boolean isHeader)
  {
    mIsHeader = isHeader;
  }

  public boolean getKeepTogether()
  {
    return mKeepTogether;
  }

  public void setKeepTogether(boolean keepTogether)
  {
    mKeepTogether = keepTogether;
  }
}
