package oracle.xdo.common.font;

/**
 * Table Directory Entry for a TTF table.
 */
public class TTFTableDirEntry {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/TTFTableDirEntry.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
  public String mTag; ///< 4 byte identifier.
  /**
   * A long holds the full unsigned 32-bit range without turning negative.
   */
  public long mCheckSum;
  public long mOffset; ///< Offset from begining of TTF file.
  public long mLength; ///< Length of this table.
}
