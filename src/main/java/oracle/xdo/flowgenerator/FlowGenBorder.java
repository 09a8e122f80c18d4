/*
 * Holds border settings for the four sides of a box (top, bottom, start and end), each with a
 * type, a width and a colour, plus a flag that records whether any of them was set. Single-side
 * setters store one value and raise the flag, and the all-sides setters route through them, so the
 * flag rises either way. clear() and the constructor reset everything. The readData/writeData
 * pairs move the whole state through one fixed binary layout.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;

public class FlowGenBorder implements BorderType
{
  private int mTopBorderType = 0;
  private int mBottomBorderType = 0;
  private int mStartBorderType = 0;
  private int mEndBorderType = 0;
  private float mTopBorderWidth;
  private float mBottomBorderWidth;
  private float mStartBorderWidth;
  private float mEndBorderWidth;
  private int mTopBorderColor;
  private int mBottomBorderColor;
  private int mStartBorderColor;
  private int mEndBorderColor;

  /**
   * Becomes true once any setter has run since the last clear(), even when the value set is 0.
   * readData restores it from the stream, so it reports whether a value was given, not whether any
   * side is non-zero.
   */
  private boolean mHasValue = false;

  /**
   * Returns the border to the unset state: all twelve side values are zero and mHasValue is false.
   */
  public void clear()
  {
    mHasValue = false;
    mTopBorderType = 0;
    mBottomBorderType = 0;
    mStartBorderType = 0;
    mEndBorderType = 0;
    mTopBorderWidth = 0;
    mBottomBorderWidth = 0;
    mStartBorderWidth = 0;
    mEndBorderWidth = 0;
    mTopBorderColor = 0;
    mBottomBorderColor = 0;
    mStartBorderColor = 0;
    mEndBorderColor = 0;
  }

  public FlowGenBorder()
  {
    // Delegates to clear() so that a new border and a cleared one share one definition of empty.
    clear();
  }

  /**
   * Reads the layout that writeData writes, in the same order: four int types, four float widths
   * and four int colours (each group top, bottom, start, end), then the flag. With DataInput sizes
   * that is 16 + 16 + 16 + 1 = 49 bytes. Changing the order in only one of the two methods
   * corrupts every later field.
   */
  public void readData(DataInput in) throws IOException
  {
    mTopBorderType = in.readInt();
    mBottomBorderType = in.readInt();
    mStartBorderType = in.readInt();
    mEndBorderType = in.readInt();
    mTopBorderWidth = in.readFloat();
    mBottomBorderWidth = in.readFloat();
    mStartBorderWidth = in.readFloat();
    mEndBorderWidth = in.readFloat();
    mTopBorderColor = in.readInt();
    mBottomBorderColor = in.readInt();
    mStartBorderColor = in.readInt();
    mEndBorderColor = in.readInt();
    mHasValue = in.readBoolean();
  }

  /**
   * Writes the 49-byte layout that readData expects; the flag comes last, after all twelve side
   * values.
   */
  public void writeData(DataOutput out) throws IOException
  {
    out.writeInt(mTopBorderType);
    out.writeInt(mBottomBorderType);
    out.writeInt(mStartBorderType);
    out.writeInt(mEndBorderType);
    out.writeFloat(mTopBorderWidth);
    out.writeFloat(mBottomBorderWidth);
    out.writeFloat(mStartBorderWidth);
    out.writeFloat(mEndBorderWidth);
    out.writeInt(mTopBorderColor);
    out.writeInt(mBottomBorderColor);
    out.writeInt(mStartBorderColor);
    out.writeInt(mEndBorderColor);
    out.writeBoolean(mHasValue);
  }

  /**
   * Sets all four sides through the per-side setters, so mHasValue becomes true just as it does
   * for a single side.
   */
  public void setBorderType(int value)
  {
    setTopBorderType(value);
    setBottomBorderType(value);
    setStartBorderType(value);
    setEndBorderType(value);
  }

  public void setBorderWidth(float value)
  {
    setTopBorderWidth(value);
    setBottomBorderWidth(value);
    setStartBorderWidth(value);
    setEndBorderWidth(value);
  }

  public void setBorderColor(int value)
  {
    setTopBorderColor(value);
    setBottomBorderColor(value);
    setStartBorderColor(value);
    setEndBorderColor(value);
  }

  public void setTopBorderType(int value)
  {
    mHasValue = true;
    mTopBorderType = value;
  }

  public int getTopBorderType()
  {
    return mTopBorderType;
  }

  public void setTopBorderWidth(float value)
  {
    mHasValue = true;
    mTopBorderWidth = value;
  }

  public float getTopBorderWidth()
  {
    return mTopBorderWidth;
  }

  public void setTopBorderColor(int value)
  {
    mHasValue = true;
    mTopBorderColor = value;
  }

  public int getTopBorderColor()
  {
    return mTopBorderColor;
  }

  public void setBottomBorderType(int value)
  {
    mHasValue = true;
    mBottomBorderType = value;
  }

  public int getBottomBorderType()
  {
    return mBottomBorderType;
  }

  public void setBottomBorderWidth(float value)
  {
    mHasValue = true;
    mBottomBorderWidth = value;
  }

  public float getBottomBorderWidth()
  {
    return mBottomBorderWidth;
  }

  public void setBottomBorderColor(int value)
  {
    mHasValue = true;
    mBottomBorderColor = value;
  }

  public int getBottomBorderColor()
  {
    return mBottomBorderColor;
  }

  public void setStartBorderType(int value)
  {
    mHasValue = true;
    mStartBorderType = value;
  }

  public int getStartBorderType()
  {
    return mStartBorderType;
  }

  public void setStartBorderWidth(float value)
  {
    mHasValue = true;
    mStartBorderWidth = value;
  }

  public float getStartBorderWidth()
  {
    return mStartBorderWidth;
  }

  public void setStartBorderColor(int value)
  {
    mHasValue = true;
    mStartBorderColor = value;
  }

  public int getStartBorderColor()
  {
    return mStartBorderColor;
  }

  public void setEndBorderType(int value)
  {
    mHasValue = true;
    mEndBorderType = value;
  }

  public int getEndBorderType()
  {
    return mEndBorderType;
  }

  public void setEndBorderWidth(float value)
  {
    mHasValue = true;
    mEndBorderWidth = value;
  }

  public float getEndBorderWidth()
  {
    return mEndBorderWidth;
  }

  public void setEndBorderColor(int value)
  {
    mHasValue = true;
    mEndBorderColor = value;
  }

  public int getEndBorderColor()
  {
    return mEndBorderColor;
  }

  public boolean hasValue()
  {
    return mHasValue;
  }

  /**
   * Returns true when all four sides share one type, one width and one colour, each compared
   * against the top side: types first, then widths, then colours. Widths use exact float equality,
   * so 1.0f and 1.0001f make the border non-uniform. mHasValue is not consulted, so a freshly
   * cleared border of all zeros counts as uniform.
   */
  public boolean isUniform()
  {
    if(mTopBorderType == mBottomBorderType &&
       mTopBorderType == mStartBorderType &&
       mTopBorderType == mEndBorderType) {
      if(mTopBorderWidth == mBottomBorderWidth &&
         mTopBorderWidth == mStartBorderWidth &&
         mTopBorderWidth == mEndBorderWidth) {
        if(mTopBorderColor == mBottomBorderColor &&
           mTopBorderColor == mStartBorderColor &&
           mTopBorderColor == mEndBorderColor) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Uses the same layout as readData(DataInput) and does not use ldFac, so a stream written by
   * either writeData overload can be read by either readData overload.
   */
  public void readData(DataInput in,
                       LeafDataFactory ldFac) throws IOException
  {
    mTopBorderType = in.readInt();
    mBottomBorderType = in.readInt();
    mStartBorderType = in.readInt();
    mEndBorderType = in.readInt();
    mTopBorderWidth = in.readFloat();
    mBottomBorderWidth = in.readFloat();
    mStartBorderWidth = in.readFloat();
    mEndBorderWidth = in.readFloat();
    mTopBorderColor = in.readInt();
    mBottomBorderColor = in.readInt();
    mStartBorderColor = in.readInt();
    mEndBorderColor = in.readInt();
    mHasValue = in.readBoolean();
  }

  /**
   * Writes the same 49 bytes as writeData(DataOutput) and ignores ldFac.
   */
  public void writeData(DataOutput out,
                        LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mTopBorderType);
    out.writeInt(mBottomBorderType);
    out.writeInt(mStartBorderType);
    out.writeInt(mEndBorderType);
    out.writeFloat(mTopBorderWidth);
    out.writeFloat(mBottomBorderWidth);
    out.writeFloat(mStartBorderWidth);
    out.writeFloat(mEndBorderWidth);
    out.writeInt(mTopBorderColor);
    out.writeInt(mBottomBorderColor);
    out.writeInt(mStartBorderColor);
    out.writeInt(mEndBorderColor);
    out.writeBoolean(mHasValue);
  }
}
