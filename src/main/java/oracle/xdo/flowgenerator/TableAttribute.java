/*
 * Holds the attributes of one table as plain fields plus a growing list of column widths, and
 * copies, compares, hashes and streams the whole set. Widths are appended one per column through
 * setColumnWidth and summed by getTableWidth. getColumnWidths hands out the live Vector, so
 * changes made through it show up in every later sum, copy and write. readData must read back the
 * exact sequence writeData produces, with the strings and the width list going through LeafNode
 * helpers.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * The attributes of a table: alignment, direction, spaces and margins around it, layout (fixed or auto), width as given, summary text, original width and the column widths.
 */
public class TableAttribute
{
  private int mAlignment = 0;
  private int mDirection = 0;
  private float mSpaceBefore = 0;
  private float mSpaceAfter = 0;
  private float mStartMargin = 0;
  private float mEndMargin = 0;
  private short mTableLayout = 0;
  /**
   * Null until set, and kept as the given text rather than a number.
   */
  private String mWidth = null;
  private String mSummary = null;
  /**
   * Starts at -1, unlike the zero defaults of the other sizes.
   */
  private float mTableOriginalWidth = -1;
  /**
   * Holds Float objects; setColumnWidth appends to it and getTableWidth sums it.
   */
  private Vector mColumnWidths = new Vector();

  public int getAlignment()
  {
    return mAlignment;
  }

  public void setAlignment(int v)
  {
    mAlignment = v;
  }

  public int getDirection()
  {
    return mDirection;
  }

  public void setDirection(int v)
  {
    mDirection = v;
  }

  public float getSpaceBefore()
  {
    return mSpaceBefore;
  }

  public void setSpaceBefore(float v)
  {
    mSpaceBefore = v;
  }

  public float getSpaceAfter()
  {
    return mSpaceAfter;
  }

  public void setSpaceAfter(float v)
  {
    mSpaceAfter = v;
  }

  public float getStartMargin()
  {
    return mStartMargin;
  }

  public void setStartMargin(float v)
  {
    mStartMargin = v;
  }

  public float getEndMargin()
  {
    return mEndMargin;
  }

  public void setEndMargin(float v)
  {
    mEndMargin = v;
  }

  public short getTableLayout()
  {
    return mTableLayout;
  }

  public void setTableLayout(short v)
  {
    mTableLayout = v;
  }

  public String getWidth()
  {
    return mWidth;
  }

  public void setWidth(String v)
  {
    mWidth = v;
  }

  public String getSummary()
  {
    return mSummary;
  }

  public void setSummary(String v)
  {
    mSummary = v;
  }

  public float getTableOriginalWidth()
  {
    return mTableOriginalWidth;
  }

  public void setTableOriginalWidth(float v)
  {
    mTableOriginalWidth = v;
  }

  /** The column widths in points (Float), in column order. */
  public Vector getColumnWidths()
  {
    // Returns the internal Vector itself, so a caller adding or removing entries changes this
    // table's widths.
    return mColumnWidths;
  }

  /** The sum of the column widths. */
  public float getTableWidth()
  {
    // Widths 72 and 144 give 216, and an empty list gives 0; every element must be a Float or the
    // cast fails.
    float w = 0;
    for (int i = 0; i < mColumnWidths.size(); i++)
      w += ((Float)mColumnWidths.elementAt(i)).floatValue();
    return w;
  }

  /** Adds the width of the next column. */
  public void setColumnWidth(float width)
  {
    // Appends rather than setting by index, so calling it twice for one column leaves two entries
    // and both count toward the table width.
    mColumnWidths.addElement(new Float(width));
  }

  public void copyTo(TableAttribute r)
  {
    r.mAlignment = mAlignment;
    r.mDirection = mDirection;
    r.mSpaceBefore = mSpaceBefore;
    r.mSpaceAfter = mSpaceAfter;
    r.mStartMargin = mStartMargin;
    r.mEndMargin = mEndMargin;
    r.mTableLayout = mTableLayout;
    r.mWidth = mWidth;
    r.mSummary = mSummary;
    r.mTableOriginalWidth = mTableOriginalWidth;
    // The width list is copied into a new Vector so the two objects do not share it; the other
    // fields are assigned directly.
    r.mColumnWidths = new Vector(mColumnWidths);
  }

  /**
   * Strings and the width Vector are compared by content, with null equal only to null;
   * Vector.equals compares the Float elements in order.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof TableAttribute))
      return false;
    TableAttribute r = (TableAttribute)o;
    return mAlignment == r.mAlignment
      && mDirection == r.mDirection
      && mSpaceBefore == r.mSpaceBefore
      && mSpaceAfter == r.mSpaceAfter
      && mStartMargin == r.mStartMargin
      && mEndMargin == r.mEndMargin
      && mTableLayout == r.mTableLayout
      && (mWidth == null ? r.mWidth == null : mWidth.equals(r.mWidth))
      && (mSummary == null ? r.mSummary == null : mSummary.equals(r.mSummary))
      && mTableOriginalWidth == r.mTableOriginalWidth
      && (mColumnWidths == null ? r.mColumnWidths == null : mColumnWidths.equals(r.mColumnWidths));
  }

  /**
   * Builds the hash from the same fields as equals, using float bit patterns and 0 for a null
   * string.
   */
  public int hashCode()
  {
    int h = 17;
    h = h * 31 + mAlignment;
    h = h * 31 + mDirection;
    h = h * 31 + Float.floatToIntBits(mSpaceBefore);
    h = h * 31 + Float.floatToIntBits(mSpaceAfter);
    h = h * 31 + Float.floatToIntBits(mStartMargin);
    h = h * 31 + Float.floatToIntBits(mEndMargin);
    h = h * 31 + mTableLayout;
    h = h * 31 + (mWidth == null ? 0 : mWidth.hashCode());
    h = h * 31 + (mSummary == null ? 0 : mSummary.hashCode());
    h = h * 31 + Float.floatToIntBits(mTableOriginalWidth);
    h = h * 31 + (mColumnWidths == null ? 0 : mColumnWidths.hashCode());
    return h;
  }

  /**
   * Reads in the order writeData writes: two ints, four floats, a short, two strings, a float and
   * then the width list.
   */
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mAlignment = in.readInt();
    mDirection = in.readInt();
    mSpaceBefore = in.readFloat();
    mSpaceAfter = in.readFloat();
    mStartMargin = in.readFloat();
    mEndMargin = in.readFloat();
    mTableLayout = in.readShort();
    mWidth = LeafNode.readString(in, ldFac);
    mSummary = LeafNode.readString(in, ldFac);
    mTableOriginalWidth = in.readFloat();
    LeafNode.readVector(mColumnWidths, in, ldFac, Float.class);
  }

  /**
   * The layout short takes two bytes and each int and float four; the strings and the width list
   * go through LeafNode with the same ldFac that readData passes back.
   */
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mAlignment);
    out.writeInt(mDirection);
    out.writeFloat(mSpaceBefore);
    out.writeFloat(mSpaceAfter);
    out.writeFloat(mStartMargin);
    out.writeFloat(mEndMargin);
    out.writeShort(mTableLayout);
    LeafNode.writeString(mWidth, out, ldFac);
    LeafNode.writeString(mSummary, out, ldFac);
    out.writeFloat(mTableOriginalWidth);
    LeafNode.writeVector(mColumnWidths, out, ldFac, Float.class);
  }
}
