/*
 * Reads a whole BIFF8 stream into memory and walks it record by record. Each record starts with
 * two 16-bit header fields, type then size, followed by that many body bytes. For each record it
 * prints the offset, the type, a name from a fixed table and the body in hex rows of 16 bytes. For
 * a few types with a complete body it also prints decoded fields. XF records are collected in an
 * XFBlock, so each one gets a running number.
 */
package oracle.xdo.excel.util.dump;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.biff.BIFFString;
import oracle.xdo.excel.user.biff.RK;

/**
 * Prints the records of a BIFF8 workbook stream: position, type, name and size of each record,
 * its bytes, and the fields of the common cell, sheet and format records.
 */
public class BIFF8Dump
{
  /**
   * Maps record type numbers to names. Types not listed print as "?".
   */
  private static final HashMap NAMES = new HashMap();
  static {
    Object[] n = { 0x0809, "BOF", 0x000A, "EOF", 0x0031, "FONT", 0x041E, "FORMAT", 0x00E0, "XF",
      0x0293, "STYLE", 0x0092, "PALETTE", 0x0085, "BOUNDSHEET", 0x01AE, "SUPBOOK", 0x0017, "EXTERNSHEET",
      0x0018, "NAME", 0x00FC, "SST", 0x00FF, "EXTSST", 0x003C, "CONTINUE", 0x020B, "INDEX",
      0x0225, "DEFAULTROWHEIGHT", 0x0055, "DEFCOLWIDTH", 0x007D, "COLINFO", 0x0200, "DIMENSIONS",
      0x0208, "ROW", 0x00D7, "DBCELL", 0x0201, "BLANK", 0x00BE, "MULBLANK", 0x0203, "NUMBER",
      0x027E, "RK", 0x00BD, "MULRK", 0x00FD, "LABELSST", 0x0204, "LABEL", 0x0205, "BOOLERR",
      0x0006, "FORMULA", 0x0207, "STRING", 0x04BC, "SHRFMLA", 0x0221, "ARRAY", 0x023E, "WINDOW2",
      0x003D, "WINDOW1", 0x00E5, "MERGEDCELLS", 0x01B8, "HLINK", 0x01B0, "CONDFMT", 0x01B1, "CF",
      0x00EC, "MSODRAWING", 0x00EB, "MSODRAWINGGROUP", 0x005D, "OBJ", 0x0042, "CODEPAGE",
      0x008C, "COUNTRY", 0x0012, "PROTECT", 0x013D, "TABID", 0x01C1, "RECALCID", 0x1002, "CHART",
      0x1003, "SERIES", 0x1033, "BEGIN", 0x1034, "END" };
    // The array alternates type and name. The autoboxed Integer keys match the Integer lookups in
    // dump.
    for (int i = 0; i < n.length; i += 2) NAMES.put(n[i], n[i + 1]);
  }

  private byte[] mData;
  private PrintWriter mOut;
  private boolean mRelative = false;
  private XFBlock mXFs = new XFBlock();

  /**
   * The input is read to its end here and is not closed by this class.
   */
  public BIFF8Dump(InputStream in, PrintWriter out) throws IOException
  {
    java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) >= 0) bo.write(buf, 0, n);
    mData = bo.toByteArray();
    mOut = out;
  }

  /** Print positions relative to the BOF of the substream rather than to the stream start. */
  public void useRelativeAddress(boolean relative)
  {
    mRelative = relative;
  }

  public void dump()
  {
    int pos = 0, base = 0;
    // The loop stops when fewer than 4 bytes remain, since a record header needs 4.
    while (pos + 4 <= mData.length) {
      int type = LE.readUInt16(mData, pos);
      int size = LE.readUInt16(mData, pos + 2);
      if (type == 0 && size == 0) break; // padding after the last EOF
      // Each BOF starts a substream, so relative offsets restart from it.
      if (type == 0x0809) base = pos;
      String name = (String)NAMES.get(new Integer(type));
      mOut.println(Hex.hex(mRelative ? pos - base : pos) + ": [" + Hex.hex(type, 4) + "] "
                   + (name != null ? name : "?") + " size=" + size);
      int body = pos + 4;
      // A record that runs past the end is dumped as far as the data goes and its fields are
      // skipped. pos then lands past the end, which ends the loop. A header at 0x100 with size 14
      // has its body at 0x104 and the next record at 0x112.
      int len = Math.min(size, mData.length - body);
      for (int i = 0; i < len; i += 16)
        mOut.println("    " + Hex.dump(mData, body + i, Math.min(16, len - i)));
      if (len == size) fields(type, body, size);
      pos = body + size;
    }
    mOut.flush();
  }

  private void fields(int type, int p, int size)
  {
    // Fields are read at fixed offsets from p, the first body byte.
    switch (type) {
      case 0x0809:
        mOut.println("    version=" + Hex.hex(LE.readUInt16(mData, p), 4) + " type=" + Hex.hex(LE.readUInt16(mData, p + 2), 4));
        break;
      case 0x0085:
        mOut.println("    sheet \"" + new BIFFString(mData, p + 6, 8) + "\" at " + Hex.hex(LE.readInt32(mData, p)));
        break;
      case 0x0031:
        // The first field is the height in twentieths of a point, so 220 prints as 11.0.
        mOut.println("    font \"" + new BIFFString(mData, p + 14, 8) + "\" size=" + LE.readUInt16(mData, p) / 20f);
        break;
      case 0x041E:
        mOut.println("    format " + LE.readUInt16(mData, p) + " \"" + new BIFFString(mData, p + 2, 16) + "\"");
        break;
      case 0x00E0:
        // The block's count before adding is given as the new entry's number, so entries are
        // numbered from 0 in record order. The end argument is the body's last byte.
        XF xf = new XF(mXFs.getXFCount(), mData, p, p + size - 1, mXFs);
        mXFs.addXF(xf);
        mOut.println("    xf " + xf.getXFNo() + (xf.isCellStyle() ? " cell" : " style") + " font=" + xf.getFontNo()
                     + " format=" + xf.getNumberFormatNo() + " halign=" + xf.getHorizontalAlignment());
        break;
      case 0x0203:
        // NUMBER, RK and LABELSST share the 6-byte prefix printed by cell; the value starts at
        // offset 6.
        mOut.println("    " + cell(p) + " number=" + LE.readIEEEDouble(mData, p + 6));
        break;
      case 0x027E:
        mOut.println("    " + cell(p) + " rk=" + RK.decode(mData, p + 6));
        break;
      case 0x00FD:
        mOut.println("    " + cell(p) + " sst=" + LE.readUInt32(mData, p + 6));
        break;
      case 0x0006:
        mOut.println("    " + cell(p) + " formula, " + LE.readUInt16(mData, p + 20) + " token bytes");
        break;
      case 0x0208:
        mOut.println("    row=" + LE.readUInt16(mData, p) + " cols=" + LE.readUInt16(mData, p + 2) + "-"
                     + LE.readUInt16(mData, p + 4) + " height=" + LE.readUInt16(mData, p + 6));
        break;
      default:
        break;
    }
  }

  private String cell(int p)
  {
    // Row, column and XF index, read from the first six bytes of a cell record.
    return "row=" + LE.readUInt16(mData, p) + " col=" + LE.readUInt16(mData, p + 2) + " xf=" + LE.readUInt16(mData, p + 4);
  }
}
