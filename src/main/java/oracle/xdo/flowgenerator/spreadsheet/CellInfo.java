package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * Every spreadsheet cell must extend from this.
 * It is used to implement LeafData and hence can be stored
 * in LeafTree and LeafIndex.
 */
public abstract class CellInfo implements LeafData
{
  /**
   * The owning tree node is not serialized. When it is set, each setter below marks the node dirty
   * only if the value actually changes, so unchanged writes cause no rewrite.
   */
  transient LeafNode mLNode;
  private int   mRow = -1;
  private int   mCol = -1;
  private int   mRowSpan = 1;
  private int   mColSpan = 1;
  /**
   * NaN means "not yet computed". Because NaN != NaN, setting NaN again on a NaN field still marks
   * the node dirty.
   */
  private float mX = Float.NaN;
  private float mY = Float.NaN;
  private float mWidth = Float.NaN;
  private float mHeight = Float.NaN;
  private int   mRowCount = 0;
  private int   mColCount = 0;
  private int   mCPIndex = -1;
  
  /** constructor */
  public CellInfo()
  {
  }

  public void setNode(LeafNode node)
  {
    mLNode = node;
  }
  
  public LeafNode getNode()
  {
    return mLNode;
  }

  public int getRow()
  {
    return mRow;
  }

  public void setRow(int row)
  {
    if ((mLNode != null) && (mRow != row))
      mLNode.setDirty();
    mRow = row;
  }

  public int getCol()
  {
    return mCol;
  }

  public void setCol(int col)
  {
    if ((mLNode != null) && (mCol != col))
      mLNode.setDirty();
    mCol = col;
  }
  
  public int getRowSpan()
  {
    return mRowSpan;
  }

  public void setRowSpan(int spanRow)
  {
    if ((mLNode != null) && (mRowSpan != spanRow))
      mLNode.setDirty();
    mRowSpan = spanRow;
  }

  public int getColSpan()
  {
    return mColSpan;
  }

  public void setColSpan(int spanCol)
  {
    if ((mLNode != null) && (mColSpan != spanCol))
      mLNode.setDirty();
    mColSpan = spanCol;
  }
  
  public float getX()
  {
    return mX;
  }

  public void setX(float x)
  {
    if ((mLNode != null) && (mX != x))
      mLNode.setDirty();
    mX = x;
  }
  
  public float getY()
  {
    return mY;
  }

  public void setY(float y)
  {
    if ((mLNode != null) && (mY != y))
      mLNode.setDirty();
    mY = y;
  }

  public float getWidth()
  {
    return mWidth;
  }

  public void setWidth(float width)
  {
    if ((mLNode != null) && (mWidth != width))
      mLNode.setDirty();
    mWidth = width;
  }
  
  /**
   Height of a row is decided after all data in row collected.
   So it may need to be used in sub class. 
   */
  public float getHeight()
  {
    return mHeight;
  }

  /**
   Height of a row is decided after all data in row collected.
   So it may need to be used in sub class. 
   */
  public void setHeight(float height)
  {
    if ((mLNode != null) && (mHeight != height))
      mLNode.setDirty();
    mHeight = height;
  }
  
  public int getRowCount()
  {
    return mRowCount;
  }

  public void setRowCount(int rowCount)
  {
    if ((mLNode != null) && (mRowCount != rowCount))
      mLNode.setDirty();
    mRowCount = rowCount;
  }

  public void addRowCount(int rowCount)
  {
    // Any non-zero delta marks the node dirty. Adding zero leaves the node clean.
    if ((mLNode != null) && (rowCount != 0))
      mLNode.setDirty();
    mRowCount += rowCount;
  }

  public int getColCount()
  {
    return mColCount;
  }

  public void setColCount(int colCount)
  {
    if ((mLNode != null) && (mColCount != colCount))
      mLNode.setDirty();
    mColCount = colCount;
  }
  
  public void addColCount(int colCount)
  {
    if ((mLNode != null) && (colCount != 0))
      mLNode.setDirty();
    mColCount += colCount;
  }
  
  public int getCPIndex()
  {
    return mCPIndex;
  }

  public void setCPIndex(int cpIndex)
  {
    if ((mLNode != null) && (mCPIndex != cpIndex))
      mLNode.setDirty();
    mCPIndex = cpIndex;
  }
  
  /**
   * Read data from serialization stream.
   */
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    // Fields must be read in exactly the order writeData writes them. mCPIndex is stored as a
    // short, so values outside -32768..32767 do not survive a round trip.
    mRow = in.readInt();
    mCol = in.readInt();
    mRowSpan = in.readInt();
    mColSpan = in.readInt();
    mX = in.readFloat();
    mY = in.readFloat();
    mWidth = in.readFloat();
    mHeight = in.readFloat();
    mRowCount = in.readInt();
    mColCount = in.readInt();
    mCPIndex = in.readShort();
  }

  /**
   * Write data to serialization stream.
   */
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mRow);
    out.writeInt(mCol);
    out.writeInt(mRowSpan);
    out.writeInt(mColSpan);
    out.writeFloat(mX);
    out.writeFloat(mY);
    out.writeFloat(mWidth);
    out.writeFloat(mHeight);
    out.writeInt(mRowCount);
    out.writeInt(mColCount);
    // writeShort keeps only the low 16 bits, and readShort sign-extends them when reading back.
    out.writeShort(mCPIndex);
  }
  
  /**
   Calculates the next sibling row.
   */
  public int calcNextSiblingRow()
  {
    // For example, a cell at row 4 that has 3 rows under it gives 7 for the next sibling.
    return mRow + mRowCount;
  }
  
  /**
   * Inherit attributes from parent.
   */
  public void transferFromParent(CellInfo parent)
  {
  }
  
  /**
   Update row and col of cell in this node
   and decide this node's row/col based on child's row/col.
   */
  public void updateInfo()
  {
  }
    
}
