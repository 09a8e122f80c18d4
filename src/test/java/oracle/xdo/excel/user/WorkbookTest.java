/*
 * Round-trips workbooks through the Workbook API. The XLS test builds input with TestBooks, reads
 * values, a formula, a merge span and a defined name, then edits cells, adds and copies a sheet
 * and defines a name. It saves the result and checks it with POI. The XLSX test builds input with
 * XLSXWriter and reads back a value, bold style, span and name. It then edits, saves and reopens
 * the file with Workbook itself.
 */
package oracle.xdo.excel.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oracle.xdo.excel.xlsx.XLSXWriter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkbookTest
{
  @TempDir
  File dir;

  @Test
  void editsAnXlsAndSavesIt() throws Exception
  {
    // The single formula goes into B4, the cell that XDO_TOTAL refers to.
    File in = TestBooks.data(dir, "SUM(B1:B3)");
    Workbook wb = new Workbook(in.getPath(), new Properties());
    Sheet s = wb.getSheet("Data");
    assertEquals("pear", s.getRow(1).getCell(0).getStringValue());
    assertEquals(Cell.TYPE_FORMULA, s.getRow(3).getCell(1).getType());
    // A6:C6 is merged, so the first cell of row index 5 spans 3 columns.
    assertEquals(3, s.getRow(5).getCell(0).getColumnSpan());
    assertEquals("Data!$B$4", wb.getName("XDO_TOTAL").getRangeString());
    s.getRow(0).getCell(0).setStringValue("banana");
    s.getRow(1).getCell(1).setNumericValue(42.5);
    wb.createSheet("Added").createRow(0).createCell(0).setNumericValue(7);
    // The copy ends up at sheet index 1, right after Data, as checked after saving.
    Sheet copy = wb.copySheet(s, "Data", "Copy");
    // The range covers Copy!$A$1:$B$3, i.e. the fruit names and counts of the copied sheet.
    wb.createName("MYRANGE").setRange(copy, 0, 0, 1, 2);
    File out = new File(dir, "out.xls");
    wb.saveAs(out.getPath());
    wb.close();

    try (HSSFWorkbook p = new HSSFWorkbook(new FileInputStream(out))) {
      assertEquals("banana", p.getSheet("Data").getRow(0).getCell(0).getStringCellValue());
      assertEquals(42.5, p.getSheet("Data").getRow(1).getCell(1).getNumericCellValue());
      assertEquals(1, p.getSheetIndex("Copy"));
      // The copied sheet keeps the formula text and the merged region of its source.
      assertEquals("SUM(B1:B3)", p.getSheet("Copy").getRow(3).getCell(1).getCellFormula());
      assertEquals(1, p.getSheet("Copy").getNumMergedRegions());
      assertEquals(7, p.getSheet("Added").getRow(0).getCell(0).getNumericCellValue());
      assertEquals("Copy!$A$1:$B$3", p.getName("MYRANGE").getRefersToFormula());
      // The name that was already in the input survives the save unchanged.
      assertEquals("Data!$B$4", p.getName("XDO_TOTAL").getRefersToFormula());
    }
  }

  @Test
  void editsAnXlsxAndSavesIt() throws Exception
  {
    File in = new File(dir, "in.xlsx");
    XLSXWriter w = new XLSXWriter(in.getPath(), new Properties());
    w.newSheet("Sales");
    // XLSXWriter takes the column before the row: East goes to A1, 120.5 to B1 and wide to A3.
    w.setCellStringValue(0, 0, "East");
    w.setCellNumericValue(1, 0, 120.5);
    oracle.xdo.excel.xlsx.CellStyle bold = new oracle.xdo.excel.xlsx.CellStyle();
    bold.setFontStyle(oracle.xdo.excel.xlsx.CellStyle.FONT_BOLD);
    w.setCellStyle(0, 0, bold);
    w.setCellStringValue(0, 2, "wide");
    // Merges two columns by one row starting at A3, which Workbook reads back as a column span of
    // 2.
    w.setCellSpans(0, 2, 2, 1);
    w.defineName(1, 0, 1, 0, "AMOUNT");
    w.close();

    Workbook wb = new Workbook(in.getPath(), new Properties());
    Sheet s = wb.getSheet("Sales");
    assertEquals("East", s.getRow(0).getCell(0).getStringValue());
    assertTrue(s.getRow(0).getCell(0).getStyle().getFont().isBold());
    assertEquals(2, s.getRow(2).getCell(0).getColumnSpan());
    assertEquals(1, wb.getName("AMOUNT").getFirstColNo());
    // Overwrites the 120.5 that XLSXWriter put in B1.
    s.getRow(0).getCell(1).setNumericValue(99);
    s.createRow(4).createCell(3).setStringValue("added");
    File out = new File(dir, "out.xlsx");
    wb.saveAs(out.getPath());

    // Reopening the saved file proves the edits and the bold style survived the write.
    Sheet s2 = new Workbook(out.getPath(), new Properties()).getSheet("Sales");
    assertEquals(99, s2.getRow(0).getCell(1).getNumericValue());
    assertEquals("added", s2.getRow(4).getCell(3).getStringValue());
    assertTrue(s2.getRow(0).getCell(0).getStyle().getFont().isBold());
  }
}
