/*
 * Holds one row's number, column span, height and hidden state, and writes them as one 20-byte ROW
 * record when writeTo is called.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class ROW extends BIFFBlock
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/ROW.java,v 1.6 2008/01/12 00:05:51 tashitan Exp $";

  private int mFirstColNo;
  private int mNextColNo;
  private int mDefHeight;
  private int mHeight;
  private int mRowNo;
  private boolean mIsHidden;

  public ROW(int rowNo, int firstColNo, int nextColNo, int defHeight,
             int height, boolean isHidden)
  {
    mRowNo = rowNo;
    mFirstColNo = firstColNo;
    mNextColNo = nextColNo;
    mDefHeight = defHeight;
    mHeight = height;
    mIsHidden = isHidden;  
  }

  public Object clone()
  {
    Logger.log("ROW.clone() not implemented.", 1);
    
    return null;
  }
  
  public void writeTo(BIFFWriter out) throws IOException
  {
    // A 4-byte header with body length 16 comes first, then the fields at fixed offsets; offsets
    // 12 and 14 are written as zero.
    byte[] data = new byte[20];

    LE.writeUInt16(RecordType.ROW, data, 0);
    LE.writeUInt16(16, data, 2);
    LE.writeUInt16(mRowNo, data, 4);
    LE.writeUInt16(mFirstColNo, data, 6);
    LE.writeUInt16(mNextColNo, data, 8);
    LE.writeUInt16(mHeight, data, 10);
            
    LE.writeUInt16(0, data, 12);

    LE.writeUInt16(0, data, 14);
    
    // Example: a hidden row whose height equals the default gets 0x0120, and a height that differs
    // adds 0x0040.
    int flags = 0x0100; // reserved bit, always set
    if (mIsHidden) flags |= 0x0020;
    if (mHeight != mDefHeight) flags |= 0x0040;
    
    LE.writeUInt16(flags, data, 16);
    
    // default XF index
    LE.writeUInt16(0x0F, data, 18);
    
    out.write(data);
  }
}
