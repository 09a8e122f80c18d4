/*
 * Holds one number format as an index plus a format string, either read from raw FORMAT record
 * bytes or built directly. getFORMATData turns it back into FORMAT record body bytes. Changing the
 * string through setFormatString drops the index to -1, so setFormatNo must assign a new one if an
 * index is needed.
 */
package oracle.xdo.excel.user.bimpl;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.biff.BIFFString;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.biff.BIFFStringEncoder;
import oracle.xdo.excel.user.biff.GlobalBlock;

/**
 * Definition of Number Format.
 * 
 */
public class BNumberFormat implements NumberFormat
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/bimpl/BNumberFormat.java /main/5 2009/12/30 11:37:20 bkeller Exp $";

  private GlobalBlock mGlobal;

  private int mFormatNo = -1;

  private String mFormatStr = "";

  public BNumberFormat(byte[] data, int start, int end, GlobalBlock global)
  {
    mGlobal = global;

    // The first two bytes at start hold the little-endian format index, and the format string
    // follows right after them.
    mFormatNo =  LE.readUInt16(data, start);
    BIFFString s = new BIFFString(data, start + 2, 16);
    mFormatStr = s.toString();
  }

  public BNumberFormat(int formatNo, String formatStr)
  {
    mFormatNo = formatNo;
    mFormatStr = new String(formatStr);
  }

  public BNumberFormat(BNumberFormat org)
  {
    mFormatNo = org.getFormatNo();
    mFormatStr = new String(org.getFormatString());
  }

  public GlobalBlock getGlobal()
  {
    return mGlobal;
  }

  public byte[] getFORMATData()
  {
    byte[] str = BIFFStringEncoder.encode(mFormatStr);
    // The body is a 2-byte index, then a 2-byte length, then the encoded string, so index 164 with
    // a 3-byte encoding gives a 7-byte array.
    byte[] data = new byte[4 + str.length];
    LE.writeUInt16(mFormatNo, data, 0);
    // This stores the character count of mFormatStr, which need not equal the number of encoded
    // bytes that follow.
    LE.writeUInt16(mFormatStr.length(), data, 2);
    System.arraycopy(str, 0, data, 4, str.length);
    
    return data; 
  }

  //------------------------------------------------------------------
  // Internal methods
  //------------------------------------------------------------------

  // Reference setting for built-in format
  //------------------------------------------------------------------
  public int getFormatNo()
  {
    return mFormatNo;
  }

  public void setFormatNo(int index)
  {
    mFormatNo = index;
  }
  //------------------------------------------------------------------

  //------------------------------------------------------------------
  // API methods
  //------------------------------------------------------------------

  /**
   * Get formatting information as string
   *
   */
  public String getFormatString()
  {
    return mFormatStr;
  }

  /**
   * Set formatting information as string, for old-style format. (e.g.
   * "#,##0.00_);(#,##0.00)")
   *
   */
  public void setFormatString(String formatStr)
  {
    mFormatStr = formatStr;

    mFormatNo = -1; // format number is no longer valid
  }
}
