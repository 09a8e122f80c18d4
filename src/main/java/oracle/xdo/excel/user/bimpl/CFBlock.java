package oracle.xdo.excel.user.bimpl;

import java.util.Vector;

/**
 * The conditional formats of a sheet, numbered in the order they were read or added.
 */
public class CFBlock
{
  private Vector mFormats = new Vector();

  public void add(CONDFMT cf)
  {
    mFormats.addElement(cf);
  }

  /** Returns null for a number that names no format (BCell.CF_NOT_SET among them). */
  public CONDFMT getCONDFMT(int cfNo)
  {
    if (cfNo < 0 || cfNo >= mFormats.size()) return null;
    return (CONDFMT)mFormats.elementAt(cfNo);
  }

  public int getCFNo(CONDFMT cf)
  {
    // A null format maps to BCell.CF_NOT_SET and is never stored.
    if (cf == null) return BCell.CF_NOT_SET;
    int no = mFormats.indexOf(cf);
    if (no < 0) {
      // A format not in the list is stored as a copy and gets the next number; with 3 formats
      // already stored it becomes 3.
      mFormats.addElement(new CONDFMT(cf));
      no = mFormats.size() - 1;
    }
    return no;
  }
}
