/*
 * Represents one sheet entry: the offset of the sheet's stream, a hidden-state byte, a sheet type
 * and the name. It is built either by parsing an existing record or from given values. writeTo
 * emits a record whose offset field is left as zero, for BIFFWriter.setBOUNDSHEET to fill in with
 * the offset at which the sheet's data starts.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class BOUNDSHEET extends BIFFBlock {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BOUNDSHEET.java,v 1.6 2007/12/28 23:24:56 jsmith Exp $";

    private long mStartPos;
    private long mEndPos;
    private int mHiddenState;
    private String mSheetName;

    public static final int TYPE_WORKSHEET = 0x0;
    public static final int TYPE_CHART = 0x2;
    public static final int TYPE_VB_MODULE = 0x6;

    private int mSheetType;

    public BOUNDSHEET(byte[] data, int start, int end) {
        parse(data, start, end);
    }

    public BOUNDSHEET(int startPos, int hiddenState, int sheetType,
        String sheetName) {
        mStartPos = startPos;
        mHiddenState = hiddenState;
        mSheetType = sheetType;
        mSheetName = sheetName;
    }

    public Object clone() {
        Logger.log("BOUNDSHEET.clone() not implemented.", 1);
        return null;
    }
    
    private void parse(byte[] data, int start, int end) {
        // Fields are read past the four-byte record header, and the name uses an 8-bit character
        // count.
        mStartPos = LE.readInt32(data, start + 4);
        mHiddenState = LE.readUInt8(data, start + 4 + 4);
        mSheetType = LE.readUInt8(data, start + 4 + 4 + 1);
        BIFFString str = new BIFFString(data, start + 4 + 4 + 2, 8);
        mSheetName = str.toString();
    }

    public long getStartPosition() {
        return mStartPos;
    }
    
    public void setEndPosition(long endPos) {
        mEndPos = endPos;
    }

    public long getEndPosition() {
        return mEndPos;
    }

    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String str) {
        mSheetName = str;
    }

    public int getSheetType() {
        return mSheetType;
    }

    public void setHiddenState(int state) {
        mHiddenState = state;
    }

    public int getHiddenState() {
        // Only the low two bits are returned, but the full byte is still stored and written.
        return (mHiddenState & 0x03);
    }

    public void writeTo(BIFFWriter out) throws IOException {
        // Marking before writing records this record's start, which setBOUNDSHEET later offsets by
        // 4 to reach the zero placeholder.
        out.markBOUNDSHEET();
        
        byte[] name = BIFFStringEncoder.encode(mSheetName);
        int nameLen = mSheetName.length();
        // The 7 covers the offset (4 bytes) plus the hidden-state, type and length bytes; name
        // already holds its flag byte. Example: "Sheet1" encodes to 7 bytes, giving size 14 and an
        // 18-byte record.
        int size =  7 + name.length;
        byte[] data = new byte[4 + size];

        LE.writeUInt16(0x0085, data, 0);
        LE.writeUInt16(size, data, 2);
        LE.writeInt32(0, data, 4); // to be replaced
        LE.writeUInt8(mHiddenState, data, 8);
        LE.writeUInt8(mSheetType, data, 9);
        // The length byte holds the character count, not the encoded byte count.
        LE.writeUInt8(nameLen, data, 10);
        System.arraycopy(name, 0, data, 11, name.length);
        out.write(data);
    }

}
