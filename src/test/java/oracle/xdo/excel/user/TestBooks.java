package oracle.xdo.excel.user;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

/** Workbooks the Excel tests read, made with Apache POI. */
public class TestBooks
{
  /**
   * Sheet "Data": A1:B3 fruit and counts 3, 5, 7; row 4 formulas from B4 on; A6 merged over
   * A6:C6; name XDO_TOTAL = Data!$B$4. Sheet "Other" holds "x".
   */
  public static File data(File dir, String... formulas) throws IOException
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    org.apache.poi.ss.usermodel.Sheet s = wb.createSheet("Data");
    String[] fruit = { "apple", "pear", "plum" };
    for (int i = 0; i < 3; i++) {
      Row r = s.createRow(i);
      r.createCell(0).setCellValue(fruit[i]);
      // The counts are 3, 5 and 7, so SUM(B1:B3) is 15 throughout the tests.
      r.createCell(1).setCellValue(3 + 2 * i);
    }
    Row r = s.createRow(3);
    // Formula i goes to row index 3, column index 1 + i, that is B4, C4 and so on; A4 stays empty.
    for (int i = 0; i < formulas.length; i++) r.createCell(1 + i).setCellFormula(formulas[i]);
    s.createRow(5).createCell(0).setCellValue("merged");
    // Row 5 to 5, columns 0 to 2 make A6:C6, a span of three columns.
    s.addMergedRegion(new CellRangeAddress(5, 5, 0, 2));
    wb.createSheet("Other").createRow(0).createCell(0).setCellValue("x");
    Name n = wb.createName();
    n.setNameName("XDO_TOTAL");
    n.setRefersToFormula("Data!$B$4");
    // The file name never changes, so a second call in the same directory overwrites the first
    // book.
    File f = new File(dir, "data.xls");
    try (FileOutputStream o = new FileOutputStream(f)) {
      wb.write(o);
    }
    wb.close();
    return f;
  }
}
