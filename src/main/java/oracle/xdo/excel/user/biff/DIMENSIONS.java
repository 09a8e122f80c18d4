package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

/**
 * DIMENSIONS record: the used range of a sheet (last row and column are exclusive). The column
 * setters widen the range so that every row can be reported in turn.
 */
public class DIMENSIONS extends BIFFBlock
{
  private int mFirstRowNo = 0, mNextRowNo = 0;
  /**
   * mFirstColNo stays -1 until a column is set, and is written as 0.
   */
  private int mFirstColNo = -1, mNextColNo = 0;

  public void setFirstRowNo(int no) { mFirstRowNo = no; }
  public void setNextRowNo(int no) { mNextRowNo = no; }
  public int getFirstRowNo() { return mFirstRowNo; }
  public int getNextRowNo() { return mNextRowNo; }

  public void setFirstColNo(int no)
  {
    // Keeps the smallest column seen.
    if (mFirstColNo < 0 || no < mFirstColNo) mFirstColNo = no;
  }

  public void setNextColNo(int no)
  {
    // Keeps the largest value seen; pass the last column plus 1.
    if (no > mNextColNo) mNextColNo = no;
  }

  public Object clone()
  {
    return null;
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    byte[] data = new byte[18];
    LE.writeUInt16(RecordType.DIMENSIONS, data, 0);
    LE.writeUInt16(14, data, 2);
    // Rows go in 32-bit fields and columns in 16-bit fields.
    LE.writeUInt32(mFirstRowNo, data, 4);
    LE.writeUInt32(mNextRowNo, data, 8);
    LE.writeUInt16(mFirstColNo < 0 ? 0 : mFirstColNo, data, 12);
    LE.writeUInt16(mNextColNo, data, 14);
    out.write(data);
  }
}
