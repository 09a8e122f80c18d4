/*
 * Writes the output stream sequentially and patches 32-bit little-endian offsets into records
 * already written. Each BOUNDSHEET gets its sheet's start, and the current INDEX gets the first
 * row, the next row, the DEFCOLWIDTH position and the DBCELL positions. Every patch saves the file
 * pointer, seeks, writes and seeks back, so normal writing continues where it was.
 */
package oracle.xdo.excel.biff;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import oracle.xdo.common.io.LE;

public class BIFFWriter extends RandomAccessFile
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/BIFFWriter.java,v 1.4 2007/08/08 21:45:57 devuser Exp $";

  private Vector             mBOUNDSHEETS = new Vector();
  private int                mSheetNo;

  private long               mINDEXPos;

  private int                mDBCELLNo;

  private long               mSSTPos     = -1;
  private int                mTotalNumStrs;

  public BIFFWriter(File file) throws IOException
  {
    super(file, "rw");
  }

  public void markBOUNDSHEET() throws IOException
  {
    long pos = getFilePointer();
    mBOUNDSHEETS.addElement(new Long(pos));
    // Resets the patch counter on each mark, so all BOUNDSHEETs must be marked before the first
    // setBOUNDSHEET.
    mSheetNo = 0;
  }

  public void setBOUNDSHEET() throws IOException
  {
    long cur = getFilePointer();
    long pos = ((Long)mBOUNDSHEETS.elementAt(mSheetNo)).longValue();
    // Adding 4 skips the record header, so the first four body bytes receive the offset.
    seek(pos + 4);
    LE.writeUInt32((int)cur, this);
    mSheetNo++;
    seek(cur);
  }

  public int getNumSheets()
  {
    return mBOUNDSHEETS.size();
  }

  public void markINDEX() throws IOException
  {
    long pos = getFilePointer();
    mINDEXPos = pos;
    mDBCELLNo = 0;
  }

  public void setFirstRowNo(int rowNo) throws IOException
  {
    long cur = getFilePointer();
    seek(mINDEXPos + 4 + 4);
    LE.writeUInt32(rowNo, this);
    seek(cur);
  }

  public void setNextRowNo(int rowNo) throws IOException
  {
    long cur = getFilePointer();
    seek(mINDEXPos + 4 + 8);
    LE.writeUInt32(rowNo, this);
    seek(cur);
  }

  public void setDEFCOLWIDTHPosition() throws IOException
  {
    long cur = getFilePointer();
    seek(mINDEXPos + 4 + 12);
    LE.writeUInt32((int)cur, this);
    seek(cur);
  }

  public void addDBCELLPosition() throws IOException
  {
    long cur = getFilePointer();
    // The n-th DBCELL slot starts at body byte 16 + 4n; the third (n = 2) is written at mINDEXPos
    // + 28.
    seek(mINDEXPos + 4 + 16 + mDBCELLNo * 4);
    LE.writeUInt32((int)cur, this);
    mDBCELLNo++;
    seek(cur);
  }

  public void close() throws IOException
  {
    super.close();
  }
}
