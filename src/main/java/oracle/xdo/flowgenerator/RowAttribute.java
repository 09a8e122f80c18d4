/*
 * Holds the settings for one table row (height, maximum height, header flag, keep-together flag)
 * and moves them to and from a binary data stream. readData must consume the fields in exactly the
 * order writeData emits them: row height, header flag, keep-together flag, then maximum height.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;

public class RowAttribute
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/RowAttribute.java /main/8 2010/11/04 10:51:48 devuser Exp $";
  /**
   * Zero marks a row height or maximum height that has not been set, and both height fields start
   * at this value.
   */
  public static float ROW_HEIGHT_NOT_DEFINED = 0f;

  public RowAttribute()
  {
  }

  public void setRowHeight(float height)
  {
    mRowHeight = height;
  }

  public float getRowHeight()
  {
    return mRowHeight;
  }

  public void setMaxRowHeight(float height)
  {
    mMaxRowHeight = height;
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

  public void setKeepTogether(boolean KeepTogether)
  {
    mKeepTogether = KeepTogether;
  }

  public void readData(DataInput in, LeafDataFactory ldFac)
    throws IOException
  {
    // The layout is a float, two booleans, then a float. Reordering this side without matching
    // writeData shifts every later read.
    mRowHeight = in.readFloat();
    mIsHeader = in.readBoolean();
    mKeepTogether = in.readBoolean();
    mMaxRowHeight = in.readFloat ();
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac)
    throws IOException
  {
    out.writeFloat(mRowHeight);
    out.writeBoolean(mIsHeader);
    out.writeBoolean(mKeepTogether);
    out.writeFloat(mMaxRowHeight);
  }

  private float mRowHeight = ROW_HEIGHT_NOT_DEFINED;
  private boolean mIsHeader = false;
  private boolean mKeepTogether = false;
  private float mMaxRowHeight = ROW_HEIGHT_NOT_DEFINED;
}
