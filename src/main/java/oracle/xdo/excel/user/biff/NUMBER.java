/*
 * Holds one numeric cell and writes it as an 18-byte record; decode reads such a little-endian
 * IEEE double back out of a byte array.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

/**
 * NUMBER record: a cell holding an IEEE double.
 */
public class NUMBER extends BIFFBlock
{
  private int mRowNo, mColNo, mXF;
  private double mVal;

  public NUMBER(int rowNo, int colNo, int xf, double val)
  {
    mRowNo = rowNo; mColNo = colNo; mXF = xf; mVal = val;
  }

  /**
   * pos must leave eight bytes in data; in the layout writeTo produces, the value starts 10 bytes
   * after the record start.
   */
  public static double decode(byte[] data, int pos)
  {
    return LE.readIEEEDouble(data, pos);
  }

  public Object clone()
  {
    return new NUMBER(mRowNo, mColNo, mXF, mVal);
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // The 4-byte header is followed by a 14-byte payload: row, column and XF as 2 bytes each, then
    // the 8-byte double at offset 10.
    byte[] data = new byte[18];
    LE.writeUInt16(RecordType.NUMBER, data, 0);
    LE.writeUInt16(14, data, 2);
    LE.writeUInt16(mRowNo, data, 4);
    LE.writeUInt16(mColNo, data, 6);
    LE.writeUInt16(mXF, data, 8);
    LE.writeIEEEDouble(mVal, data, 10);
    out.write(data);
  }
}
