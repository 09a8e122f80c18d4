/*
 * Collects the blank cells of one row, each column with its XF index. writeTo emits one BLANK
 * record (0x0201) when there is a single cell and one MULBLANK record otherwise.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class BLANK extends BIFFBlock {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BLANK.java,v 1.5 2007/12/28 23:24:56 jsmith Exp $";

    protected int mRowNo;
    protected Vector mColNos = new Vector();
    protected Vector mXFs = new Vector();

    public Object clone() {
        Logger.log("BLANK.clone() not implemented.", 1);
        return null;
    }

    public void add(int rowNo, int colNo, int xf) {
        // Each call overwrites the row, so all cells added to one instance must share a row.
        mRowNo = rowNo;
        mColNos.addElement(new Integer(colNo));
        mXFs.addElement(new Integer(xf));
    }

    public void writeTo(BIFFWriter out) throws IOException {
        // Needs at least one prior add.
        if (mColNos.size() == 1) {
            writeBLANK(out);
        } else {
            writeMULBLANK(out);
        }
    }

    private void writeBLANK(BIFFWriter out) throws IOException {
        int rowNo = mRowNo;
        int colNo = ((Integer)mColNos.elementAt(0)).intValue();
        int xf = ((Integer)mXFs.elementAt(0)).intValue();

        byte[] data = new byte[10];
        LE.writeUInt16(0x0201, data, 0);
        LE.writeUInt16(6, data, 2);
        LE.writeUInt16(rowNo, data, 4);
        LE.writeUInt16(colNo, data, 6);
        LE.writeUInt16(xf, data, 8);

        out.write(data);
    }

    private void writeMULBLANK(BIFFWriter out) throws IOException {

        int count = mColNos.size();
        int rowNo = mRowNo;

        // Example: three cells give 6 + 6 = 12 body bytes and a 16-byte record, with the last
        // column at offset 14.
        int size = 6 + 2 * count; // rw + colFirst + xf array + colLast

        int colNo;

        byte[] data = new byte[4 + size];
        
        LE.writeUInt16(190, data, 0);
        LE.writeUInt16(size, data, 2);
        LE.writeUInt16(rowNo, data, 4);
        // Only the first and last columns are written, so the added columns must be contiguous and
        // ascending for each XF to land on its own cell.
        colNo = ((Integer)mColNos.elementAt(0)).intValue();
        LE.writeUInt16(colNo, data, 6);
        for (int i = 0; i < count; i++) {
            int xf = ((Integer)mXFs.elementAt(i)).intValue();
            LE.writeUInt16(xf, data, 8 + 2 * i);
        }
        colNo = ((Integer)mColNos.elementAt(count - 1)).intValue();
        LE.writeUInt16(colNo, data, 8 + 2 * count);

        out.write(data);
    }

}
