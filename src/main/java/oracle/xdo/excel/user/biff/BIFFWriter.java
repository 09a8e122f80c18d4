/*
 * Writes a BIFF stream to a random-access file and back-patches fields whose values are known only
 * later. The position of each BOUNDSHEET record is marked as the record is written. setBOUNDSHEET
 * is then called once per sheet, in the same order, and writes the current offset into the next
 * marked record. An INDEX record is marked the same way, and its row numbers, DEFCOLWIDTH offset
 * and DBCELL offsets are patched in. Every patch restores the file pointer afterwards.
 */
package oracle.xdo.excel.user.biff;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import oracle.xdo.common.io.LE;

public class BIFFWriter extends RandomAccessFile {

    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/BIFFWriter.java,v 1.4 2007/08/08 21:45:56 mlee Exp $";

    private Vector mBOUNDSHEETS = new Vector();
    private int mSheetNo;
    private long mINDEXPos;
    private int mDBCELLNo;
    private long mSSTPos = -1;
    private int mTotalNumStrs;

    public BIFFWriter(File file) throws IOException {
        super(file, "rw");
    }

    public void markBOUNDSHEET() throws IOException {
        long pos = getFilePointer();
        mBOUNDSHEETS.addElement(new Long(pos));
        // Resets the patch cursor, so all BOUNDSHEETs must be marked before the first
        // setBOUNDSHEET.
        mSheetNo = 0;
    }

    public void setBOUNDSHEET() throws IOException {
        long cur = getFilePointer();
        long pos = ((Long)mBOUNDSHEETS.elementAt(mSheetNo)).longValue();
        // Skips the four-byte record header to reach the stream-position field.
        seek(pos + 4);
        LE.writeUInt32((int)cur, this);

        mSheetNo++;

        seek(cur);
    }

    public int getNumSheets() {
        return mBOUNDSHEETS.size();
    }

    public void markINDEX() throws IOException {
        long pos = getFilePointer();
        mINDEXPos = pos;

        mDBCELLNo = 0;
    }
    
    public void setFirstRowNo(int rowNo) throws IOException {
        long cur = getFilePointer();
        seek(mINDEXPos + 4 + 4);
        LE.writeUInt32(rowNo, this);
        seek(cur);
    }
    
    public void setNextRowNo(int rowNo) throws IOException {
        long cur = getFilePointer();
        seek(mINDEXPos + 4 + 8);
        LE.writeUInt32(rowNo, this);
        seek(cur);
    }

    public void setDEFCOLWIDTHPosition() throws IOException {
        long cur = getFilePointer();
        seek(mINDEXPos + 4 + 12);
        LE.writeUInt32((int)cur, this);
        seek(cur);
    }
    
    public void addDBCELLPosition() throws IOException {
        long cur = getFilePointer();
        // DBCELL offsets fill an array after the 16 fixed bytes of the INDEX body, with one
        // four-byte slot per addDBCELLPosition call.
        seek(mINDEXPos + 4 + 16 + mDBCELLNo * 4);
        LE.writeUInt32((int)cur, this);
        mDBCELLNo++;
        seek(cur);
    }

    public void close() throws IOException {
        super.close();
    }

}
