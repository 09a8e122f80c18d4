package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;

/**
 * DBCELL record: written after each block of up to 32 rows, holding the offset back to the first
 * ROW record and the offsets between the cell records of each row.
 */
public class DBCELL extends BIFFBlock
{
  private long mFirstRowStart;
  private long mSecondRowStart;
  private Vector mCellStarts = new Vector();

  public void setFirstRowStart(long pos) { mFirstRowStart = pos; }
  public void setSecondRowStart(long pos) { mSecondRowStart = pos; }
  public void addCellStart(long pos) { mCellStarts.addElement(new Long(pos)); }

  public Object clone()
  {
    return null;
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // Must be written right after the rows' cells, because offsets are taken from the writer's
    // current position.
    long pos = out.getFilePointer();
    int n = mCellStarts.size();
    byte[] data = new byte[8 + 2 * n];
    LE.writeUInt16(RecordType.DBCELL, data, 0);
    LE.writeUInt16(4 + 2 * n, data, 2);
    // offset from this record to the first ROW record
    LE.writeUInt32(pos - mFirstRowStart, data, 4);
    // first offset: from the second ROW record to the first cell; then between rows' cells
    long prev = mSecondRowStart;
    for (int i = 0; i < n; i++) {
      long start = ((Long)mCellStarts.elementAt(i)).longValue();
      // Offsets are stored in 16 bits. For example, a second row at 1000 and a first cell at 1040
      // gives 40.
      LE.writeUInt16((int)(start - prev), data, 8 + 2 * i);
      prev = start;
    }
    out.write(data);
  }
}
