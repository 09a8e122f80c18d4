/*
 * Collects a workbook's SUPBOOK records and its EXTERNSHEET table of XTI entries. It reads XTIs
 * from raw record bytes and adds internal single-sheet references on demand. getSheetNo and
 * getXTINo translate between XTI indexes and sheet numbers. getXTINo may append an internal
 * SUPBOOK and a new XTI, and since XTIs are only ever appended, indexes already handed out stay
 * valid. writeTo emits every SUPBOOK in the order added, followed by one EXTERNSHEET record built
 * from all XTIs.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;

/**
 * 1つのREF関連ブロックを表す。直後のSheetBlock用の
 * EXTERNSHEETを持つ。
 */
public class RefBlock extends BIFFBlock
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/RefBlock.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  /**
   * SUPBOOK records in the order added; an XTI's supbookNo is an index into this list.
   */
  private Vector mSupbooks = new Vector();
  private Vector mXTIs = new Vector();

  /**
   * SUPBOOKの内部参照．
   */
  private static final int INTERNAL_REF_SUPBOOK_NOT_DEFINED = -1;
  /**
   * Index in mSupbooks of the most recently added SUPBOOK that reports an internal reference, or
   * -1 while none has been added.
   */
  private int mInternalRefSupbookNo = INTERNAL_REF_SUPBOOK_NOT_DEFINED;

  /**
   * One XTI entry: a SUPBOOK index plus an inclusive range of sheet numbers.
   */
  protected class XTI
  {
    int supbookNo;
    int firstSheetNo;
    int lastSheetNo;
  }


  public void addSupbook(SUPBOOK sup)
  {
    if (sup.isInternalReference())
    {
      // The index is taken before the add, so it is the position the new SUPBOOK will occupy.
      mInternalRefSupbookNo = mSupbooks.size();
    }

    mSupbooks.addElement(sup);
  }


  public void addEXTERNSHEET(byte[] data, int start, int end)
  {
    //================================
    // 0 2  ExternCount
    // 2 (n)*6  XTI Reference Table
    //   0 2  iSupBook
    //   2 2  firstSheetNo
    //   4 2  lastSheetNo
    //================================
    int numXTI = LE.readUInt16(data, start+4);
    // start is the record header position, so the count is read 4 bytes in and entries begin at
    // start+6; the count is capped by the bytes left in the array, e.g. 20 remaining bytes allow
    // at most 3 entries.
    int maxXTI = Math.max((data.length-(start+6))/6, 0);
    if (numXTI > maxXTI)
    {
      numXTI = maxXTI;
    }
    for (int i=0; i<numXTI; i++)
    {
      XTI xti = new XTI();
      xti.supbookNo     = LE.readInt16(data, start+6+i*6);
      xti.firstSheetNo  = LE.readInt16(data, start+6+i*6+2);
      xti.lastSheetNo   = LE.readInt16(data, start+6+i*6+4);
      mXTIs.addElement(xti);
    }
  }


  /**
   * XTIからシート番号を取得する．
   */
  public int getSheetNo(int xtiNo)
  {
    XTI xti = (XTI)mXTIs.elementAt(xtiNo);

    // Only the first sheet of the range is returned; xtiNo must be a valid index into mXTIs.
    return xti.firstSheetNo;
  }


  /**
   * シート番号からXTI番号を取得する．
   * 該当するXTIがなければ内部参照用のXTIを追加する．
   */
  public int getXTINo(int sheetNo)
  {
    int size = mXTIs.size();
    for (int i=0; i<size; i++)
    {
      XTI xti = (XTI)mXTIs.elementAt(i);

      // Only a single-sheet entry on the internal SUPBOOK is reused; ranges and external entries
      // never match.
      if (xti.supbookNo == mInternalRefSupbookNo &&
          xti.firstSheetNo == sheetNo && xti.lastSheetNo == sheetNo)
      {
        return i;
      }
    }

    // Adding the internal SUPBOOK sets mInternalRefSupbookNo to its index, before the new XTI
    // copies it.
    if (mInternalRefSupbookNo == INTERNAL_REF_SUPBOOK_NOT_DEFINED)
    {
      SUPBOOK sup = new SUPBOOK(3);
      addSupbook(sup);
    }

    XTI xti = new XTI();
    xti.supbookNo = mInternalRefSupbookNo;
    xti.firstSheetNo = sheetNo;
    xti.lastSheetNo = sheetNo;
    mXTIs.addElement(xti);

    return mXTIs.size() -1;
  }

  /**
   * このRefBlockをファイルに書き込む。
   * @param out 書き込み先
   * @throws IOException 書き込みエラー時
   */
  public void writeTo(BIFFWriter out) throws IOException
  {
    int count = mSupbooks.size();
    for (int i=0; i<count; i++)
    {
      SUPBOOK sup = (SUPBOOK)mSupbooks.elementAt(i);
      sup.writeTo(out);
    }

    //============================================
    //XTIの書き込み
    //============================================
    count = mXTIs.size();

    // With no XTIs, no EXTERNSHEET record is written at all.
    if (count>0)
    {
      // The payload is the 2-byte count plus 6 bytes per XTI, e.g. 2 XTIs give size 14 and an
      // 18-byte buffer including the 4-byte header.
      int size = 2+6*count;

      byte[] data = new byte[4+size];

      // EXTERNSHEET
      LE.writeUInt16(23, data, 0);
      LE.writeUInt16(size, data, 2);
      LE.writeUInt16(count, data, 4);

      for (int i=0; i<count; i++)
      {
        XTI xti = (XTI)mXTIs.elementAt(i);
        LE.writeInt16(xti.supbookNo, data, 6+6*i);
        LE.writeInt16(xti.firstSheetNo, data, 6+6*i+2);
        LE.writeInt16(xti.lastSheetNo, data, 6+6*i+4);
      }

      out.write(data);
    }
  }
}
