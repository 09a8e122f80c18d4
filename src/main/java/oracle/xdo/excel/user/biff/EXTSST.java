package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;

/**
 * EXTSST record: for every 8th string of the SST, its stream position and its offset within the
 * SST or CONTINUE record that holds it.
 */
public class EXTSST extends BIFFBlock
{
  private int mStrsPerBucket;
  private int mStrNo = 0;
  private long mRecordStart;
  private Vector mEntries = new Vector(); // long[]{pos, offsetInRecord}

  public EXTSST(int numStrs)
  {
    // At least 8 strings per bucket, more for large tables, so 2000 strings give 2000/128 + 1 =
    // 16.
    mStrsPerBucket = Math.max(8, numStrs / 128 + 1);
  }

  public void startRecord(long pos)
  {
    mRecordStart = pos;
  }

  public long getRecordStartPosition()
  {
    return mRecordStart;
  }

  public void startString(long pos)
  {
    // Records the first string of each bucket. startRecord must already have been called for the
    // record holding it.
    if (mStrNo % mStrsPerBucket == 0)
      mEntries.addElement(new long[] { pos, pos - mRecordStart });
    mStrNo++;
  }

  public Object clone()
  {
    return null;
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    int n = mEntries.size();
    byte[] d = new byte[6 + 8 * n];
    LE.writeUInt16(RecordType.EXTSST, d, 0);
    LE.writeUInt16(2 + 8 * n, d, 2);
    LE.writeUInt16(mStrsPerBucket, d, 4);
    for (int i = 0; i < n; i++) {
      long[] e = (long[])mEntries.elementAt(i);
      LE.writeUInt32(e[0], d, 6 + 8 * i);
      // The offset within the record is cut to 16 bits.
      LE.writeUInt16((int)e[1], d, 10 + 8 * i);
    }
    out.write(d);
  }
}
