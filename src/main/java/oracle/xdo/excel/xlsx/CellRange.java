package oracle.xdo.excel.xlsx;

/**
 * A1-style references of cell ranges.
 */
public class CellRange
{
  /** "A" for 0, "Z" for 25, "AA" for 26. */
  public static String colString(int colNo)
  {
    StringBuffer sb = new StringBuffer();
    // Letters are base 26 without a zero: 27 gives "AB" (27 % 26 = 1 is B; 27 / 26 - 1 = 0 is A;
    // then -1 ends the loop).
    for (int c = colNo; c >= 0; c = c / 26 - 1) sb.insert(0, (char)('A' + c % 26));
    return sb.toString();
  }

  /** "A1" for column 0, row 0. */
  public static String refString(int colNo, int rowNo)
  {
    return colString(colNo) + (rowNo + 1);
  }

  /** "A1:C3", or "A1" for a single cell. */
  public static String rangeString(int c1, int r1, int c2, int r2)
  {
    // A range of a single cell is written as that cell alone.
    return (c1 == c2 && r1 == r2) ? refString(c1, r1) : refString(c1, r1) + ":" + refString(c2, r2);
  }

  /** "$A$1:$C$3", or "$A$1" for a single cell. */
  public static String absRangeString(int c1, int r1, int c2, int r2)
  {
    // Both column and row are made absolute.
    String a = "$" + colString(c1) + "$" + (r1 + 1);
    if (c1 == c2 && r1 == r2) return a;
    return a + ":$" + colString(c2) + "$" + (r2 + 1);
  }
}
