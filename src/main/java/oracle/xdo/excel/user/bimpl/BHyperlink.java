/*
 * Holds a cell hyperlink's target, covered cell range, description and screen tip, and serializes
 * it into records through a BIFFWriter. setURL and setCellReference each set the link type, and
 * writeTo uses that type to pick writeURL or writeCellRef; the file, UNC and unknown types write
 * nothing. Each writer emits a fixed 4-byte header whose last two bytes carry the computed body
 * size. It then writes the range from mLinkSrc, a fixed GUID, flag words and null-terminated
 * UTF-16LE strings, and adds a separate screen-tip record when a tip is set. setLinkSrc has to be
 * called before writing, because every record reads its range from mLinkSrc.
 */
package oracle.xdo.excel.user.bimpl;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.CellRef;
import oracle.xdo.excel.user.Hyperlink;
import oracle.xdo.excel.user.biff.BIFFWriter;

/**
 * Implementation of Hyperlink interface.
 */
public class BHyperlink implements Hyperlink
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/bimpl/BHyperlink.java,v 1.5 2007/12/28 23:25:07 devtwo Exp $";
  public static final int HTYPE_URL = 0;
  public static final int HTYPE_CELL = 1;
  public static final int HTYPE_FILE = 2;
  public static final int HTYPE_UNC = 3;
  public static final int HTYPE_UNKNOWN = 999;

  /**
   * Holds one of the HTYPE_ constants; a new link starts at 0, which is HTYPE_URL.
   */
  protected int mType;
  protected CellRange mLinkSrc = null;
  protected String    mDesc    = null;
  protected String    mURL     = null;
  protected String    mCellRefStr = null;
  protected String    mScreenTip = null;

  public BHyperlink()
  {
  }

  /**
   * Builds a new link field by field, copying the range through the CellRange copy constructor
   * instead of sharing it.
   */
  public Object clone() {
    BHyperlink link = new BHyperlink();
    link.mType = mType;
    if (mLinkSrc != null) {
      link.mLinkSrc = new CellRange(mLinkSrc);
    }
    if (mDesc != null) {
      link.mDesc = new String(mDesc);
    }
    if (mURL != null) {
      link.mURL = new String(mURL);
    }
    if (mCellRefStr != null) {
      link.mCellRefStr = new String(mCellRefStr);
    }
    if (mScreenTip != null) {
      link.mScreenTip = new String(mScreenTip);
    }
    return link;
  }

  public void setURL(String url) {
    mType = HTYPE_URL;
    mURL = url;
  }

  public void setScreenTip(String tip) {
    mScreenTip = tip;
  }

  /**
   * Rows are zero based here, so firstCol 0 and firstRow 0 on Sheet1 give "'Sheet1'!A1".
   */
  public void setCellReference(String sheetName, int firstCol, int firstRow) {
    mType = HTYPE_CELL;
    // Apostrophes in the sheet name are doubled inside the quotes, and the zero-based row gets 1
    // added. Sheet "Jan's" with row 9 gives 'Jan''s'! followed by the column text and then 10.
    mCellRefStr = "'" + sheetName.replace("'", "''") + "'!" + CellRef.convertColNoToString(firstCol) + (firstRow + 1);
  }

  public void setLinkSrc(CellRange range) {
    mLinkSrc = range;
  }

  public void setDescription(String str) {
    mDesc = str;
  }

  public void writeTo(BIFFWriter out) throws java.io.IOException {
    switch (mType) {
    case HTYPE_URL:
      writeURL(out);
      break;
    case HTYPE_CELL:
      writeCellRef(out);
      break;
    case HTYPE_FILE:
    case HTYPE_UNC:
    case HTYPE_UNKNOWN:
    default:
      break;
    }
  }

  private static byte[] GUID_STDLINK =
        new byte[]{(byte)0xd0, (byte)0xc9, (byte)0xea, (byte)0x79, (byte)0xf9, (byte)0xba, (byte)0xce, (byte)0x11,
                   (byte)0x8c, (byte)0x82, (byte)0x00, (byte)0xaa, (byte)0x00, (byte)0x4b, (byte)0xa9, (byte)0x0b};
  private static byte[] GUID_URL =
        new byte[]{(byte)0xe0, (byte)0xc9, (byte)0xea, (byte)0x79, (byte)0xf9, (byte)0xba, (byte)0xce, (byte)0x11,
                   (byte)0x8c, (byte)0x82, (byte)0x00, (byte)0xaa, (byte)0x00, (byte)0x4b, (byte)0xa9, (byte)0x0b};

  public void writeCellRef(BIFFWriter out) throws java.io.IOException {
    byte[] header = new byte[]{(byte)0xb8, (byte)0x01, (byte)0x00, (byte)0x00};
    int descSize = 0;
    if (mDesc == null) {
      descSize = 0;
    }
    else {
      descSize = 4 + (mDesc.length()+1)*2;
    }
    int textMarkSize =  4 + (mCellRefStr.length()+1)*2;
    // The fixed 32 is the 8 range bytes, 16 GUID bytes and two 4-byte words. The description and
    // the location each add a 4-byte count plus two bytes per character and two for the
    // terminator. Description "Go" and location "'S'!A1" give 32 + 10 + 18 = 60; the screen-tip
    // record is not counted.
    int recSize = 32 + descSize + textMarkSize;
    LE.writeUInt16(recSize, header, 2);
    out.write(header);
    byte[] range = new byte[8];
    LE.writeUInt16(mLinkSrc.getFirstRowNo(), range, 0);
    LE.writeUInt16(mLinkSrc.getLastRowNo(), range, 2);
    LE.writeUInt16(mLinkSrc.getFirstColNo(), range, 4);
    LE.writeUInt16(mLinkSrc.getLastColNo(), range, 6);
    out.write(range);
    out.write(GUID_STDLINK);
    // flags
    byte[] data4 = new byte[4];
    LE.writeUInt32(2L, data4, 0);
    out.write(data4);
    long flag = 0L;
    // The flag word is 0x001C with a description and 0x0008 without. The description block below
    // is written only when mDesc is set, so the flag and the body agree.
    flag = (mDesc == null) ? 0x0008 : 0x001C;
    LE.writeUInt32(flag, data4, 0);
    out.write(data4);
    if (mDesc != null) {
      LE.writeUInt32(mDesc.length()+1L, data4, 0); // count
      out.write(data4);
      out.write(LE.StringToUTF16LE(mDesc, true));  // NULL terminated
    }
    // The count words hold characters including the terminator, not bytes.
    LE.writeUInt32(mCellRefStr.length()+1L, data4, 0); // count
    out.write(data4);
    out.write(LE.StringToUTF16LE(mCellRefStr, true)); // NULL terminated

    // screen tip.
    if (mScreenTip != null) {
      writeScreenTip(out);
    }
  }

  public void writeURL(BIFFWriter out) throws java.io.IOException {
    byte[] header = new byte[]{(byte)0xb8, (byte)0x01, (byte)0x00, (byte)0x00};
    int descSize = 0;
    if ( mDesc == null ) {
      descSize = 0;
    } else {
      descSize = 4 + (mDesc.length()+1)*2;  // 0 ended string.
    }
    int urlDataSize =  20 + (mURL.length()+1)*2; // guid + 4(size) + string(nullterminated)
    // The same fixed 32 bytes as in writeCellRef; a 10-character URL gives urlDataSize 20 + 22 =
    // 42.
    int recSize = 32 + descSize + urlDataSize;
    LE.writeUInt16(recSize, header, 2);
    out.write(header);
    byte[] range = new byte[8];
    LE.writeUInt16(mLinkSrc.getFirstRowNo(), range, 0);
    LE.writeUInt16(mLinkSrc.getLastRowNo(), range, 2);
    LE.writeUInt16(mLinkSrc.getFirstColNo(), range, 4);
    LE.writeUInt16(mLinkSrc.getLastColNo(), range, 6);
    out.write(range);
    out.write(GUID_STDLINK);
    // Flags
    byte[] data4 = new byte[4];
    LE.writeUInt32(2L, data4, 0);
    out.write(data4);
    long flag = 0L;
    flag = (mDesc == null) ? 0x0003 : 0x0017;
    LE.writeUInt32(flag, data4, 0);
    out.write(data4);
    if ( mDesc != null ) {
      LE.writeUInt32(mDesc.length()+1L, data4, 0); // count
      out.write(data4);
      out.write(LE.StringToUTF16LE(mDesc, true));  // NULL terminated
    }
    out.write(GUID_URL);
    // Unlike the description count, this length is in bytes, (length+1)*2, which is 22 for a
    // 10-character URL.
    LE.writeUInt32(((mURL.length()+1)*2), data4, 0);
    out.write(data4);
    out.write(LE.StringToUTF16LE(mURL, true));  // NULL terminated.
    // write screen tip.
    if (mScreenTip != null) {
      writeScreenTip(out);
    }
  }

  /** write the screen tip optional record for hyperlink.
    */
  private void writeScreenTip(BIFFWriter out) throws java.io.IOException {
    // This is a record of its own, written after the link record. Its size counts the two id bytes
    // repeated after the header, the 8 range bytes and the terminated tip, so "Hi" gives 10 + 6 =
    // 16.
    byte[] header = new byte[] {(byte)0x00, (byte)0x08, (byte)0x00, (byte)0x00};
    byte[] recid = new byte[] {(byte)0x00, (byte)0x08};
    int recSize = 10 + (mScreenTip.length()+1)*2;
    LE.writeUInt16(recSize, header, 2);
    out.write(header);
    out.write(recid);
    byte[] range = new byte[8];
    LE.writeUInt16(mLinkSrc.getFirstRowNo(), range, 0);
    LE.writeUInt16(mLinkSrc.getLastRowNo(), range, 2);
    LE.writeUInt16(mLinkSrc.getFirstColNo(), range, 4);
    LE.writeUInt16(mLinkSrc.getLastColNo(), range, 6);
    out.write(range);
    out.write(LE.StringToUTF16LE(mScreenTip, true));  // NULL terminated.
  }

}
