/*
 * Holds the attributes of one table cell as plain fields, each with a getter and a setter that
 * store the value as given, without a range check. clone, copyTo, equals, hashCode, readData and
 * writeData each handle all 24 fields in the same order, so a new field has to be added to all
 * six. readData must read exactly what writeData wrote: 15 ints and 8 floats at 4 bytes each plus
 * one boolean byte, 93 bytes in all. The border type fields take BorderType codes.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * The attributes of a table cell: its kind (0 in a table header, 1 a row header cell, -1 a body cell), column index and spans, background color (-1 none), borders, paddings, vertical alignment (0 top, 1 middle, 2 bottom), text orientation (0 none, 1 bottom to top, 2 top to bottom) and whether its text wraps.
 */
public class CellAttribute implements BorderType, Cloneable
{
  /**
   * New attributes start as body cells (-1).
   */
  private int mType = -1;
  private int mColumnIndex = 0;
  /**
   * Spans start at 1, a cell covering one column and one row.
   */
  private int mColSpan = 1;
  private int mRowSpan = 1;
  /**
   * -1 is the only value hasBackGroundColorSet treats as unset; any other value, 0 included,
   * counts as a colour.
   */
  private int mBackGroundColor = -1;
  /**
   * Every border starts as BORDER_NONE with width 0 and colour 0.
   */
  private int mTopBorderType = BORDER_NONE;
  private float mTopBorderWidth = 0;
  private int mTopBorderColor = 0;
  private int mBottomBorderType = BORDER_NONE;
  private float mBottomBorderWidth = 0;
  private int mBottomBorderColor = 0;
  private int mStartBorderType = BORDER_NONE;
  private float mStartBorderWidth = 0;
  private int mStartBorderColor = 0;
  private int mEndBorderType = BORDER_NONE;
  private float mEndBorderWidth = 0;
  private int mEndBorderColor = 0;
  /**
   * Paddings start at 0 on all four sides.
   */
  private float mTopPadding = 0;
  private float mBottomPadding = 0;
  private float mStartPadding = 0;
  private float mEndPadding = 0;
  /**
   * Cells start with top alignment (0) and no text orientation (0).
   */
  private int mVerticalAlignment = 0;
  private int mTextOrientation = 0;
  /**
   * Text wraps unless this is turned off.
   */
  private boolean mWrapOption = true;

  public int getType()
  {
    return mType;
  }

  public void setType(int v)
  {
    mType = v;
  }

  public int getColumnIndex()
  {
    return mColumnIndex;
  }

  public void setColumnIndex(int v)
  {
    mColumnIndex = v;
  }

  public int getColSpan()
  {
    return mColSpan;
  }

  public void setColSpan(int v)
  {
    mColSpan = v;
  }

  public int getRowSpan()
  {
    return mRowSpan;
  }

  public void setRowSpan(int v)
  {
    mRowSpan = v;
  }

  public int getBackGroundColor()
  {
    return mBackGroundColor;
  }

  public void setBackGroundColor(int v)
  {
    mBackGroundColor = v;
  }

  public int getTopBorderType()
  {
    return mTopBorderType;
  }

  public void setTopBorderType(int v)
  {
    mTopBorderType = v;
  }

  public float getTopBorderWidth()
  {
    return mTopBorderWidth;
  }

  public void setTopBorderWidth(float v)
  {
    mTopBorderWidth = v;
  }

  public int getTopBorderColor()
  {
    return mTopBorderColor;
  }

  public void setTopBorderColor(int v)
  {
    mTopBorderColor = v;
  }

  public int getBottomBorderType()
  {
    return mBottomBorderType;
  }

  public void setBottomBorderType(int v)
  {
    mBottomBorderType = v;
  }

  public float getBottomBorderWidth()
  {
    return mBottomBorderWidth;
  }

  public void setBottomBorderWidth(float v)
  {
    mBottomBorderWidth = v;
  }

  public int getBottomBorderColor()
  {
    return mBottomBorderColor;
  }

  public void setBottomBorderColor(int v)
  {
    mBottomBorderColor = v;
  }

  public int getStartBorderType()
  {
    return mStartBorderType;
  }

  public void setStartBorderType(int v)
  {
    mStartBorderType = v;
  }

  public float getStartBorderWidth()
  {
    return mStartBorderWidth;
  }

  public void setStartBorderWidth(float v)
  {
    mStartBorderWidth = v;
  }

  public int getStartBorderColor()
  {
    return mStartBorderColor;
  }

  public void setStartBorderColor(int v)
  {
    mStartBorderColor = v;
  }

  public int getEndBorderType()
  {
    return mEndBorderType;
  }

  public void setEndBorderType(int v)
  {
    mEndBorderType = v;
  }

  public float getEndBorderWidth()
  {
    return mEndBorderWidth;
  }

  public void setEndBorderWidth(float v)
  {
    mEndBorderWidth = v;
  }

  public int getEndBorderColor()
  {
    return mEndBorderColor;
  }

  public void setEndBorderColor(int v)
  {
    mEndBorderColor = v;
  }

  public float getTopPadding()
  {
    return mTopPadding;
  }

  public void setTopPadding(float v)
  {
    mTopPadding = v;
  }

  public float getBottomPadding()
  {
    return mBottomPadding;
  }

  public void setBottomPadding(float v)
  {
    mBottomPadding = v;
  }

  public float getStartPadding()
  {
    return mStartPadding;
  }

  public void setStartPadding(float v)
  {
    mStartPadding = v;
  }

  public float getEndPadding()
  {
    return mEndPadding;
  }

  public void setEndPadding(float v)
  {
    mEndPadding = v;
  }

  public int getVerticalAlignment()
  {
    return mVerticalAlignment;
  }

  public void setVerticalAlignment(int v)
  {
    mVerticalAlignment = v;
  }

  public int getTextOrientation()
  {
    return mTextOrientation;
  }

  public void setTextOrientation(int v)
  {
    mTextOrientation = v;
  }

  public boolean getWrapOption()
  {
    return mWrapOption;
  }

  public void setWrapOption(boolean v)
  {
    mWrapOption = v;
  }

  /** Whether a background color was set (-1 means none). */
  public boolean hasBackGroundColorSet()
  {
    // Only -1 means unset, so a colour value of 0 still reports true.
    return mBackGroundColor != -1;
  }

  /**
   * Builds a fresh instance and fills it through copyTo, so the copy is a separate CellAttribute
   * with all 24 values and no CloneNotSupportedException can arise.
   */
  public Object clone()
  {
    CellAttribute r = new CellAttribute();
    copyTo(r);
    return r;
  }

  /**
   * Overwrites every field of r with this object's values and returns r, which lets clone return
   * it directly; r must not be null.
   */
  public CellAttribute copyTo(CellAttribute r)
  {
    r.mType = mType;
    r.mColumnIndex = mColumnIndex;
    r.mColSpan = mColSpan;
    r.mRowSpan = mRowSpan;
    r.mBackGroundColor = mBackGroundColor;
    r.mTopBorderType = mTopBorderType;
    r.mTopBorderWidth = mTopBorderWidth;
    r.mTopBorderColor = mTopBorderColor;
    r.mBottomBorderType = mBottomBorderType;
    r.mBottomBorderWidth = mBottomBorderWidth;
    r.mBottomBorderColor = mBottomBorderColor;
    r.mStartBorderType = mStartBorderType;
    r.mStartBorderWidth = mStartBorderWidth;
    r.mStartBorderColor = mStartBorderColor;
    r.mEndBorderType = mEndBorderType;
    r.mEndBorderWidth = mEndBorderWidth;
    r.mEndBorderColor = mEndBorderColor;
    r.mTopPadding = mTopPadding;
    r.mBottomPadding = mBottomPadding;
    r.mStartPadding = mStartPadding;
    r.mEndPadding = mEndPadding;
    r.mVerticalAlignment = mVerticalAlignment;
    r.mTextOrientation = mTextOrientation;
    r.mWrapOption = mWrapOption;
    return r;
  }

  /**
   * Compares all 24 fields, column index and spans included, so two cells that look alike but sit
   * in different columns are not equal. Float fields compare with ==.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof CellAttribute))
      return false;
    CellAttribute r = (CellAttribute)o;
    return mType == r.mType
      && mColumnIndex == r.mColumnIndex
      && mColSpan == r.mColSpan
      && mRowSpan == r.mRowSpan
      && mBackGroundColor == r.mBackGroundColor
      && mTopBorderType == r.mTopBorderType
      && mTopBorderWidth == r.mTopBorderWidth
      && mTopBorderColor == r.mTopBorderColor
      && mBottomBorderType == r.mBottomBorderType
      && mBottomBorderWidth == r.mBottomBorderWidth
      && mBottomBorderColor == r.mBottomBorderColor
      && mStartBorderType == r.mStartBorderType
      && mStartBorderWidth == r.mStartBorderWidth
      && mStartBorderColor == r.mStartBorderColor
      && mEndBorderType == r.mEndBorderType
      && mEndBorderWidth == r.mEndBorderWidth
      && mEndBorderColor == r.mEndBorderColor
      && mTopPadding == r.mTopPadding
      && mBottomPadding == r.mBottomPadding
      && mStartPadding == r.mStartPadding
      && mEndPadding == r.mEndPadding
      && mVerticalAlignment == r.mVerticalAlignment
      && mTextOrientation == r.mTextOrientation
      && mWrapOption == r.mWrapOption;
  }

  /**
   * Folds each field into the 17 and 31 scheme in the same order as equals, using float bit
   * patterns for widths and paddings and 1 or 0 for the wrap flag. Overflow simply wraps around.
   */
  public int hashCode()
  {
    int h = 17;
    h = h * 31 + mType;
    h = h * 31 + mColumnIndex;
    h = h * 31 + mColSpan;
    h = h * 31 + mRowSpan;
    h = h * 31 + mBackGroundColor;
    h = h * 31 + mTopBorderType;
    h = h * 31 + Float.floatToIntBits(mTopBorderWidth);
    h = h * 31 + mTopBorderColor;
    h = h * 31 + mBottomBorderType;
    h = h * 31 + Float.floatToIntBits(mBottomBorderWidth);
    h = h * 31 + mBottomBorderColor;
    h = h * 31 + mStartBorderType;
    h = h * 31 + Float.floatToIntBits(mStartBorderWidth);
    h = h * 31 + mStartBorderColor;
    h = h * 31 + mEndBorderType;
    h = h * 31 + Float.floatToIntBits(mEndBorderWidth);
    h = h * 31 + mEndBorderColor;
    h = h * 31 + Float.floatToIntBits(mTopPadding);
    h = h * 31 + Float.floatToIntBits(mBottomPadding);
    h = h * 31 + Float.floatToIntBits(mStartPadding);
    h = h * 31 + Float.floatToIntBits(mEndPadding);
    h = h * 31 + mVerticalAlignment;
    h = h * 31 + mTextOrientation;
    h = h * 31 + (mWrapOption ? 1 : 0);
    return h;
  }

  /**
   * Reads the fields in the exact order and types writeData uses; ldFac is not used here. If the
   * stream ends early, DataInput throws EOFException and the fields read so far stay overwritten.
   */
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mType = in.readInt();
    mColumnIndex = in.readInt();
    mColSpan = in.readInt();
    mRowSpan = in.readInt();
    mBackGroundColor = in.readInt();
    mTopBorderType = in.readInt();
    mTopBorderWidth = in.readFloat();
    mTopBorderColor = in.readInt();
    mBottomBorderType = in.readInt();
    mBottomBorderWidth = in.readFloat();
    mBottomBorderColor = in.readInt();
    mStartBorderType = in.readInt();
    mStartBorderWidth = in.readFloat();
    mStartBorderColor = in.readInt();
    mEndBorderType = in.readInt();
    mEndBorderWidth = in.readFloat();
    mEndBorderColor = in.readInt();
    mTopPadding = in.readFloat();
    mBottomPadding = in.readFloat();
    mStartPadding = in.readFloat();
    mEndPadding = in.readFloat();
    mVerticalAlignment = in.readInt();
    mTextOrientation = in.readInt();
    mWrapOption = in.readBoolean();
  }

  /**
   * Writes 93 bytes, each int and float as 4 bytes and the wrap flag as one byte; any change to
   * this order needs the same change in readData.
   */
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mType);
    out.writeInt(mColumnIndex);
    out.writeInt(mColSpan);
    out.writeInt(mRowSpan);
    out.writeInt(mBackGroundColor);
    out.writeInt(mTopBorderType);
    out.writeFloat(mTopBorderWidth);
    out.writeInt(mTopBorderColor);
    out.writeInt(mBottomBorderType);
    out.writeFloat(mBottomBorderWidth);
    out.writeInt(mBottomBorderColor);
    out.writeInt(mStartBorderType);
    out.writeFloat(mStartBorderWidth);
    out.writeInt(mStartBorderColor);
    out.writeInt(mEndBorderType);
    out.writeFloat(mEndBorderWidth);
    out.writeInt(mEndBorderColor);
    out.writeFloat(mTopPadding);
    out.writeFloat(mBottomPadding);
    out.writeFloat(mStartPadding);
    out.writeFloat(mEndPadding);
    out.writeInt(mVerticalAlignment);
    out.writeInt(mTextOrientation);
    out.writeBoolean(mWrapOption);
  }
}
