/*
 * Collects numeric cells of one row and writes them as a single RK record, or as a MULRK record
 * when several values were added, packing each double into a 4-byte RK word. add appends column,
 * XF and value entries to three parallel Vectors. writeTo chooses the record by how many values
 * are held. The static encode and decode convert between doubles and RK words. In the word, the
 * two low bits flag a divide-by-100 scaling and an integer payload, and the upper 30 bits hold the
 * value. encode tests the same four cases in the same order as isRK.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class RK extends BIFFBlock
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/RK.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";

  private int mRowNo;
  /**
   * Entry i of mColNos, mXFs and mVals describes the same cell, so the three Vectors always grow
   * together.
   */
  private Vector mColNos;
  private Vector mXFs;
  private Vector mVals;

  public RK()
  {
    mColNos = new Vector();
    mXFs = new Vector();
    mVals = new Vector();
  }

  public Object clone()
  {
    Logger.log("RK.clone() not implemented.", 1);
    return null;
  }

  public void add(int rowNo, int colNo, int xf, double val)
  {
    // Each call overwrites the row, so all cells are written under the row given in the last call.
    mRowNo = rowNo;
    mColNos.addElement(new Integer(colNo));
    mXFs.addElement(new Integer(xf));
    mVals.addElement(new Double(val));
  }

  public static double decode(byte[] data, int pos)
  {
    double d = 0;
    int rk = LE.readInt32(data, pos);

    // Bit 0 selects division by 100 and bit 1 an integer payload. The arithmetic shift right by 2
    // keeps the sign in every case.
    int rktype = rk & 0x0003; 
    switch (rktype)
    {
    // Example: the word 0x3FF00000 has type 0. Dropping the flags and moving the 30 bits to the
    // top of the long gives 0x3FF0000000000000, which is 1.0.
    case 0:
      long l = ((long) (rk >> 2)) << 34;
      d = Double.longBitsToDouble(l);
      break;
    case 1:
      l = ((long) (rk >> 2)) << 34;
      d = Double.longBitsToDouble(l) / 100;
      break;
    case 2:
      int i = (rk >> 2);      
      d = i;
      break;
    case 3:
      i = (rk >> 2);      
      d = (double) i / 100;
      break;
    }
    
    return d;
  }

  public static boolean isRK(double val)
  {
    // A true result means one of encode's branches matches, so encode will fill all four bytes; on
    // false, encode leaves them untouched.
    if ((Double.doubleToLongBits(val) & 0x3FFFFFFFFL) == 0)
    {
      // low 34 bits are zero, so the top 30 bits hold the value exactly.
      return true;
    }
    else if (is30bitInteger(val))
    {
      // can be completely represented in a 30 bit integer
      return true;
    }
    else if (((Double.doubleToLongBits(val * 100) & 0x3FFFFFFFFL) == 0))
    {
      // low 34 bits are zero even if multiplied by 100.
      return true;
    }
    else if (is30bitInteger(val * 100))
    {
      // can be completely represented in a 30 bit integer 
      // even when multiplied by 100
      return true;
    }

    return false;
  }

  public static void encode(double val, byte[] data, int pos)
  {
    long bits;

    // The RK word is the high 32 bits of the double, stored little-endian. Because bits 32 and 33
    // are zero, the flag bits come out as 0. For 1.0 the bytes are 00 00 F0 3F.
    if (((bits = Double.doubleToLongBits(val)) & 0x3FFFFFFFFL) == 0)
    {
      // low 34 bits are zero, so the top 30 bits hold the value exactly.
      data[pos] = (byte) (bits >> 32);
      data[pos + 1] = (byte) (bits >> 40);
      data[pos + 2] = (byte) (bits >> 48);
      data[pos + 3] = (byte) (bits >> 56);
    }
    else if (is30bitInteger(val))
    {
      // can be completely represented in a 30 bit integer
      LE.writeInt32((((int) val) << 2) | 2, data, pos);      
    }
    else if (((bits = Double.doubleToLongBits(val * 100)) & 0x3FFFFFFFFL) == 0)
    {
      // low 34 bits are zero even if multiplied by 100.
      data[pos] = (byte) ((bits >> 32) | 1);
      // The low byte written just above carries flag 1, so decode divides the scaled double by 100
      // again.
      data[pos + 1] = (byte) (bits >> 40);
      data[pos + 2] = (byte) (bits >> 48);
      data[pos + 3] = (byte) (bits >> 56);
    }
    else if (is30bitInteger(val * 100))
    {
      // can be completely represented in a 30 bit integer 
      // even when multiplied by 100
      LE.writeInt32((((int) (val * 100)) << 2) | 3, data, pos);
    }
  }

  private static boolean is30bitInteger(double val)
  {
    int i = (int) val;

    // Accepts whole numbers from -536870912 to 536870911, which survive the shift left by 2. The i
    // == val test rejects fractions and values that the int cast clamped.
    if (i == val && i >= -0x20000000 && i <= 0x1fffffff) return true;

    return false;
  }
  
  public void writeTo(BIFFWriter out) throws IOException
  {
    // With no values added, the MULRK path runs and elementAt(0) throws
    // ArrayIndexOutOfBoundsException.
    if (mVals.size() == 1)
      writeRK(out);
    else
      writeMULRK(out);
  }

  private void writeRK(BIFFWriter out) throws IOException
  {
    int rowNo = mRowNo;
    int colNo = ((Integer) mColNos.elementAt(0)).intValue();
    int xf = ((Integer) mXFs.elementAt(0)).intValue();
    double val = ((Double) mVals.elementAt(0)).doubleValue();

    // A 4-byte header (type, then length 10) is followed by row, column, XF and the 4-byte RK
    // value.
    byte[] data = new byte[14];

    LE.writeUInt16(RecordType.RK, data, 0);
    LE.writeUInt16(10, data, 2);
    LE.writeUInt16(rowNo, data, 4);
    LE.writeUInt16(colNo, data, 6);
    LE.writeUInt16(xf, data, 8);
    encode(val, data, 10);

    out.write(data);
  }

  private void writeMULRK(BIFFWriter out) throws IOException
  {
    int count = mVals.size();
    int rowNo = mRowNo;

    // The body holds row and first column (4 bytes), then 6 bytes per cell for XF plus RK value,
    // then the last column (2 bytes). Three cells give 24 bytes in a 28-byte buffer, with the last
    // column at offset 26.
    int size = 6 + 6 * count; 
    byte[] data = new byte[4 + size];

    LE.writeUInt16(RecordType.MULRK, data, 0);
    LE.writeUInt16(size, data, 2);
    LE.writeUInt16(rowNo, data, 4);

    int colNo = ((Integer) mColNos.elementAt(0)).intValue();
    LE.writeUInt16(colNo, data, 6);

    for (int i = 0; i < count; i++)
    {
      int xf = ((Integer) mXFs.elementAt(i)).intValue();
      double val = ((Double) mVals.elementAt(i)).doubleValue();

      LE.writeUInt16(xf, data, 8 + 6 * i);
      encode(val, data, 10 + 6 * i);
    }

    // Only the first and last columns are written, so the cells in between are placed by the order
    // in which they were added.
    colNo = ((Integer) mColNos.elementAt(count - 1)).intValue();
    LE.writeUInt16(colNo, data, 8 + 6 * count);

    out.write(data);
  }
}
