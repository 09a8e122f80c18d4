/*
 * Holds one boolean or error cell and writes it as a 0x0205 record with an 8-byte body: row,
 * column and XF as 16-bit values, followed by the value byte and a type byte (0 for boolean, 1 for
 * error).
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

public class BOOLERR {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BOOLERR.java,v 1.4 2007/08/08 21:45:56 mlee Exp $";

    public static int TYPE_BOOLEAN = 0x00;
    public static int TYPE_ERROR = 0x01;

    public static int VAL_TRUE = 0x1;
    public static int VAL_FALSE = 0x0;

    private int mRowNo;
    private int mColNo;
    private int mXF;
    private int mType;
    private int mVal;

    public BOOLERR(int rowNo, int colNo, int xf, int type, int val) {
        mRowNo = rowNo;
        mColNo = colNo;
        mXF = xf;
        mType = type;
        mVal = val;
    }

    public void writeTo(BIFFWriter out) throws IOException {
        byte[] data = new byte[ 4 + 8];
        LE.writeUInt16(0x0205, data, 0);
        LE.writeUInt16(8, data, 2); // size
        LE.writeUInt16(mRowNo, data, 4);
        LE.writeUInt16(mColNo, data, 6);
        LE.writeUInt16(mXF, data, 8);
        // The value byte comes before the type byte.
        LE.writeUInt8(mVal, data, 10);
        LE.writeUInt8(mType, data, 11);
        out.write(data);
    }

}
