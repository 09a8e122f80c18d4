/*
 * Holds a parsed TrueType table directory: its header counts plus the table entries, kept both in
 * an array and in a hash table.
 */
package oracle.xdo.common.font;

import java.util.Hashtable;

/**
 * Table Directory of TTF.
 */
public class TTFTableDir {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/TTFTableDir.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
  public Hashtable mEntriesHash = new Hashtable();
  public TTFTableDirEntry [] mEntries;
  public float mVersion;
  public int mNumTables;
  public int mSearchRange;
  public int mEntrySelector;
  public int mRangeShift;
}
