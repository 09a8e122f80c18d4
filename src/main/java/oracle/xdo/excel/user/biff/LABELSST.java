/*
 * Builds one fixed-size LABELSST record that points at a shared-string index, and can copy itself.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

/**
 * LABELSST record: a string cell given by its index in the shared string table.
 */
public class LABELSST extends BIFFBlock
{
  private int mRowNo, mColNo, mXF, mSSTNo;

  public LABELSST(int rowNo, int colNo, int xf, int sstNo)
  {
    mRowNo = rowNo; mColNo = colNo; mXF = xf; mSSTNo = sstNo;
  }

  public Object clone()
  {
    return new LABELSST(mRowNo, mColNo, mXF, mSSTNo);
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // The 4-byte header is followed by a 10-byte payload of row, column and XF, 2 bytes each, then
    // the 4-byte SST index at offset 10, for 14 bytes in all.
    byte[] data = new byte[14];
    LE.writeUInt16(RecordType.LABELSST, data, 0);
    LE.writeUInt16(10, data, 2);
    LE.writeUInt16(mRowNo, data, 4);
    LE.writeUInt16(mColNo, data, 6);
    LE.writeUInt16(mXF, data, 8);
    LE.writeUInt32(mSSTNo, data, 10);
    out.write(data);
  }
}
