/*
 * Serializes one formula cell from its BFormula: a FORMULA record holding row, column, XF, cached
 * result, option flags and token bytes, followed by a STRING record when the cached result is a
 * string.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.bimpl.BFormula;

/**
 * FORMULA record, followed by a STRING record when the cached result is a string.
 */
public class FORMULA extends BIFFBlock
{
  private int mRowNo, mColNo, mXF;
  private BFormula mFormula;

  public FORMULA(int rowNo, int colNo, int xf, BFormula f)
  {
    mRowNo = rowNo; mColNo = colNo; mXF = xf; mFormula = f;
  }

  public Object clone()
  {
    return new FORMULA(mRowNo, mColNo, mXF, (BFormula)mFormula.clone());
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    byte[] expr = mFormula.getFormulaData();
    if (expr == null) expr = new byte[0];
    byte[] add = mFormula.getAdditionalData();
    int addLen = add == null ? 0 : add.length;
    // Body size is 22 fixed bytes (row through expression length) plus tokens and extra data, and
    // the array adds the 4-byte record header; 5 token bytes and no extra data give size 27.
    int size = 22 + expr.length + addLen;
    byte[] data = new byte[4 + size];
    LE.writeUInt16(RecordType.FORMULA, data, 0);
    LE.writeUInt16(size, data, 2);
    LE.writeUInt16(mRowNo, data, 4);
    LE.writeUInt16(mColNo, data, 6);
    LE.writeUInt16(mXF, data, 8);
    byte[] result = mFormula.getResultBytes();
    // At most 8 cached result bytes go at offset 10; without a result they stay zero.
    if (result != null)
      System.arraycopy(result, 0, data, 10, Math.min(8, result.length));
    // the shared-formula bit no longer holds once the tokens stand on their own
    LE.writeUInt16(mFormula.getOptionFlags() & ~0x0008, data, 18);
    LE.writeUInt16(expr.length, data, 24);
    System.arraycopy(expr, 0, data, 26, expr.length);
    if (addLen > 0) System.arraycopy(add, 0, data, 26 + expr.length, addLen);
    out.write(data);

    String str = mFormula.getResultString();
    // A string result is marked by result byte 0 being 0 and bytes 6 and 7 being 0xFF; only then,
    // and when a string is present, is STRING written, holding its character count.
    boolean strResult = result != null && result.length >= 8 && result[0] == 0
                        && (result[6] & 0xFF) == 0xFF && (result[7] & 0xFF) == 0xFF;
    if (strResult && str != null) {
      byte[] s = BIFFStringEncoder.encode(str);
      byte[] rec = new byte[6 + s.length];
      LE.writeUInt16(RecordType.STRING, rec, 0);
      LE.writeUInt16(2 + s.length, rec, 2);
      LE.writeUInt16(str.length(), rec, 4);
      System.arraycopy(s, 0, rec, 6, s.length);
      out.write(rec);
    }
  }
}
