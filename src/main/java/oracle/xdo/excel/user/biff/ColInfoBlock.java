/*
 * Keeps one width, XF and options triple per column, filled from COLINFO ranges or setColumnWidth,
 * and writes DEFCOLWIDTH followed by one COLINFO for each set column; unset columns fall back to
 * the default width.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.AutoExpandVector;

/**
 * DEFCOLWIDTH and COLINFO records of a sheet, held per column. Widths are in 1/256 of the width
 * of the default font's zero character, as COLINFO stores them.
 */
public class ColInfoBlock extends BIFFBlock
{
  private int mDefColWidth = 8; // characters
  private AutoExpandVector mCols = new AutoExpandVector(); // int[]{width, xf, options}

  public void setDEFCOLWIDTH(byte[] data, int pos)
  {
    mDefColWidth = LE.readUInt16(data, pos);
  }

  public void addCOLINFO(byte[] data, int pos)
  {
    int first = LE.readUInt16(data, pos);
    // Columns past 255 are dropped, and each column in the range gets its own array, so a later
    // setColumnWidth changes only that column.
    int last = Math.min(LE.readUInt16(data, pos + 2), 255);
    int width = LE.readUInt16(data, pos + 4);
    int xf = LE.readUInt16(data, pos + 6);
    int opt = LE.readUInt16(data, pos + 8);
    for (int c = first; c <= last; c++) mCols.setAt(c, new int[] { width, xf, opt });
  }

  public int getColumnWidth(int colNo)
  {
    // An unset column reports the default times 256; the default of 8 characters gives 2048.
    int[] ci = colNo < mCols.size() ? (int[])mCols.elementAt(colNo) : null;
    return ci == null ? mDefColWidth * 256 : ci[0];
  }

  public void setColumnWidth(int colNo, int width)
  {
    int[] ci = colNo < mCols.size() ? (int[])mCols.elementAt(colNo) : null;
    // A column set here without an earlier COLINFO gets fixed XF and option values.
    if (ci == null) mCols.setAt(colNo, new int[] { width, 15, 0x0002 });
    else ci[0] = width;
  }

  public Object clone()
  {
    ColInfoBlock b = new ColInfoBlock();
    b.mDefColWidth = mDefColWidth;
    for (int i = 0; i < mCols.size(); i++) {
      int[] ci = (int[])mCols.elementAt(i);
      if (ci != null) b.mCols.setAt(i, ci.clone());
    }
    return b;
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    byte[] d = new byte[6];
    LE.writeUInt16(RecordType.DEFCOLWIDTH, d, 0);
    LE.writeUInt16(2, d, 2);
    LE.writeUInt16(mDefColWidth, d, 4);
    out.write(d);
    mCols.shrink();
    for (int c = 0; c < mCols.size(); c++) {
      int[] ci = (int[])mCols.elementAt(c);
      if (ci == null) continue;
      byte[] r = new byte[16];
      LE.writeUInt16(RecordType.COLINFO, r, 0);
      LE.writeUInt16(12, r, 2);
      // First and last column are both c, so a range read as one COLINFO is written back as one
      // record per column.
      LE.writeUInt16(c, r, 4);
      LE.writeUInt16(c, r, 6);
      LE.writeUInt16(ci[0], r, 8);
      LE.writeUInt16(ci[1], r, 10);
      LE.writeUInt16(ci[2], r, 12);
      out.write(r);
    }
  }
}
