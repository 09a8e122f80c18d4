/*
 * Keeps the external-book records and the EXTERNSHEET reference table, and writes them in that
 * order. SUPBOOKs are kept in the order they were added. Each XTI entry names one SUPBOOK by
 * position, plus a first and last sheet number. Entries come from parsing an existing EXTERNSHEET
 * record, or from sheetNoToXtiNo, which reuses or appends a single-sheet entry of the
 * internal-reference SUPBOOK. insertSheet keeps those sheet numbers in step when sheets are
 * inserted.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class RefBlock extends BIFFBlock
{
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/RefBlock.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";

    /**
     * supbookNo is a position in mSupbooks; firstSheetNo and lastSheetNo bound a range of sheets.
     */
    protected class XTI
    {
      int supbookNo;
      int firstSheetNo;
      int lastSheetNo;
    }

    private Vector mSupbooks;
    private Vector mXTIs;

    private static final int INTERNAL_REF_SUPBOOK_NOT_DEFINED = -1;

    /**
     * Holds the position of the most recently added SUPBOOK that reports an internal reference, or
     * -1 until one is added.
     */
    private int mInternalRefSupbookNo = INTERNAL_REF_SUPBOOK_NOT_DEFINED;

    public RefBlock()
    {
      mSupbooks = new Vector();
      mXTIs = new Vector();
    }

    public Object clone()
    {
      Logger.log("RefBlock.clone() not implemented.", 1);
      return null;
    }
  
    public void addSupbook(SUPBOOK sup)
    {
      if (sup.isInternalReference())
        mInternalRefSupbookNo = mSupbooks.size();

      mSupbooks.addElement(sup);
    }

    public void addEXTERNSHEET(byte[] data, int start, int end)
    {
      // start points at the record header. The entry count follows the 4 header bytes, and entry i
      // begins at start + 6 + 6 * i.
      int numXTI = LE.readUInt16(data, start + 4);

      for (int i = 0; i < numXTI; i++)
      {
        XTI xti = new XTI();

        xti.supbookNo = LE.readInt16(data, start + 6 + i * 6);
        xti.firstSheetNo = LE.readInt16(data, start + 6 + i * 6 + 2);
        xti.lastSheetNo = LE.readInt16(data, start + 6 + i * 6 + 4);

        mXTIs.addElement(xti);
      }
    }

    public int xtiNoToSheetNo(int xtiNo)
    {
      // Only the first sheet of the entry's range is returned.
      XTI xti = (XTI) mXTIs.elementAt(xtiNo);
      return xti.firstSheetNo;
    }

    public int sheetNoToXtiNo(int sheetNo)
    {
      int size = mXTIs.size();
      XTI xti;

      for (int i = 0; i < size; i++)
      {
        xti = (XTI) mXTIs.elementAt(i);

        if (xti.supbookNo == mInternalRefSupbookNo && 
            xti.firstSheetNo == sheetNo && xti.lastSheetNo == sheetNo)
          return i;
      }

      // not found. create new XTI
      if (mInternalRefSupbookNo == INTERNAL_REF_SUPBOOK_NOT_DEFINED)
      {
        // addSupbook sets the internal index only if this new SUPBOOK reports isInternalReference.
        SUPBOOK  sup = new SUPBOOK(3);
        addSupbook(sup);
      }

      xti = new XTI();

      xti.supbookNo = mInternalRefSupbookNo;
      xti.firstSheetNo = sheetNo;
      xti.lastSheetNo = sheetNo;

      mXTIs.addElement(xti);

      // Example: with two existing entries and no match, the new entry gets number 2.
      return mXTIs.size() - 1;
    }

    /**
     * A sheet was inserted at sheetNo: entries of the internal book at or after it move up one.
     */
    public void insertSheet(int sheetNo)
    {
      for (int i = 0; i < mXTIs.size(); i++)
      {
        XTI xti = (XTI) mXTIs.elementAt(i);
        if (xti.supbookNo != mInternalRefSupbookNo)
          continue;
        // Example: an entry spanning sheets 1 to 3 becomes 1 to 4 after an insert at 2, and 2 to 4
        // after an insert at 1.
        if (xti.firstSheetNo >= sheetNo)
          xti.firstSheetNo++;
        if (xti.lastSheetNo >= sheetNo)
          xti.lastSheetNo++;
      }
    }

    public void writeTo(BIFFWriter out) throws IOException
    {
      // SUPBOOKs are written first, in the order they were added, because each XTI supbookNo is a
      // position in this sequence.
      int count = mSupbooks.size();
      int i;

      for (i = 0; i < count; i++)
      {
        SUPBOOK sup = (SUPBOOK) mSupbooks.elementAt(i);
        sup.writeTo(out);
      }

      count = mXTIs.size();
      // With no entries, no EXTERNSHEET is written. Two entries give a 14-byte body in an 18-byte
      // buffer.
      if (count > 0)
      {
        int size = 2 + 6 * count;

        byte[] data = new byte[4 + size];

        LE.writeUInt16(RecordType.EXTERNSHEET, data, 0);
        LE.writeUInt16(size, data, 2);
        LE.writeUInt16(count, data, 4);

        for (i = 0; i < count; i++)
        {
          XTI xti = (XTI) mXTIs.elementAt(i);

          LE.writeInt16(xti.supbookNo, data, 6 + 6 * i);
          LE.writeInt16(xti.firstSheetNo, data, 6 + 6 * i + 2);
          LE.writeInt16(xti.lastSheetNo, data, 6 + 6 * i + 4);
        }

        out.write(data);
      }
    }
}
