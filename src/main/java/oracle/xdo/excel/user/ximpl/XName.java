/*
 * Holds a defined name and the one-sheet range it points at. Ranges are set from a sheet with
 * coordinates, marked absolute, or parsed from text, and are turned back into text with the sheet
 * name quoted.
 */
package oracle.xdo.excel.user.ximpl;

import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;

/**
 * A defined name of an .xlsx workbook referring to a range of one sheet.
 */
public class XName implements Name
{
  private XWorkbookImpl mBook;
  private String mName;
  private CellRange mRange = null;

  XName(XWorkbookImpl book, String name)
  {
    mBook = book;
    mName = name;
  }

  public String getName() { return mName; }
  public void setName(String name) { mName = name; }
  public CellRange getRange() { return mRange; }
  public void setRange(CellRange range) { mRange = range; }

  /** "Sheet1!$A$1:$B$2", the sheet name quoted or not. */
  public void setRangeString(String s)
  {
    // The last '!' splits sheet from range; text without '!' leaves the range unchanged.
    int bang = s.lastIndexOf('!');
    if (bang < 0) return;
    String sheet = s.substring(0, bang);
    // "'a''b'" becomes a'b: the outer quotes are removed and doubled quotes are collapsed.
    if (sheet.startsWith("'") && sheet.endsWith("'"))
      sheet = sheet.substring(1, sheet.length() - 1).replaceAll("''", "'");
    CellRange r = new CellRange(s.substring(bang + 1), null);
    r.setSheet(mBook.getSheet(sheet));
    mRange = r;
  }

  public void setRange(Sheet sheet, int c1, int r1, int c2, int r2)
  {
    mRange = new CellRange(sheet, c1, r1, c2, r2);
    // Ranges built from coordinates are absolute on both ends.
    mRange.setAbsolute(true, true, true, true);
  }

  public void setRange(String sheetName, int c1, int r1, int c2, int r2)
  {
    setRange(mBook.getSheet(sheetName), c1, r1, c2, r2);
  }

  public void setRange(int c1, int r1, int c2, int r2, int sheetNo)
  {
    setRange(mBook.getSheet(sheetNo), c1, r1, c2, r2);
  }

  public String getRangeString()
  {
    // Returns null when there is no range or it has no sheet.
    if (mRange == null || mRange.getSheet() == null) return null;
    String sheet = mRange.getSheet().getSheetName();
    CellRange r = new CellRange(mRange);
    r.setSheet(null);
    // The sheet name is always quoted, with quotes doubled, so setRangeString reads the result
    // back.
    return "'" + sheet.replaceAll("'", "''") + "'!" + r.toString();
  }

  public Sheet getSheet() { return mRange == null ? null : mRange.getSheet(); }
  public int getSheetNo() { return getSheet() == null ? -1 : getSheet().getSheetNo(); }
  /**
   * Each of these getters returns -1 while no range is set.
   */
  public int getFirstRowNo() { return mRange == null ? -1 : mRange.getFirstRowNo(); }
  public int getFirstColNo() { return mRange == null ? -1 : mRange.getFirstColNo(); }
  public int getLastRowNo() { return mRange == null ? -1 : mRange.getLastRowNo(); }
  public int getLastColNo() { return mRange == null ? -1 : mRange.getLastColNo(); }
}
