/*
 * Streams XLSX workbooks into memory with XLSXWriter, writes the bytes to a file and opens it as a
 * zip. The tests then check the XML of single parts through part(). The first test covers shared
 * strings, a custom style, column width, a table, flush, a merge, a hyperlink, a defined name and
 * an empty second sheet. The second checks that a sheet name with a space is quoted in a defined
 * name.
 */
package oracle.xdo.excel.xlsx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLSXWriterTest
{
  @TempDir
  File dir;

  /**
   * Reads one zip entry completely and decodes it as UTF-8.
   */
  private static String part(ZipFile z, String name) throws Exception
  {
    try (InputStream in = z.getInputStream(z.getEntry(name))) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      in.transferTo(b);
      return b.toString("UTF-8");
    }
  }

  @Test
  void streamsAWorkbook() throws Exception
  {
    Properties props = new Properties();
    // The writer's temporary files go into the test's directory.
    props.setProperty("system-temp-dir", dir.getPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XLSXWriter w = new XLSXWriter(out, props); // scalable mode is the default
    w.newSheet("R&D");
    w.setCellStringValue(0, 0, "Region");
    // Cells are given column first: Region in A1, Amount in B1, East <1> in A2 and 120.5 in B2.
    w.setCellStringValue(1, 0, "Amount");
    w.setCellStringValue(0, 1, "East <1>");
    w.setCellNumericValue(1, 1, 120.5);
    CellStyle money = new CellStyle();
    money.setNumberFormat("#,##0.00");
    money.setForegroundFillColor(0xFFFF00);
    money.setFillPattern(CellStyle.FILL_SOLID);
    // The first custom style becomes xf index 1, so B2 gets s="1", and its number format gets id
    // 164, the first id after the built-in formats.
    w.setCellStyle(1, 1, money);
    // A width of 105 must come out as width="20.0" on column 1.
    w.setColumnWidth(0, 105f);
    TableAttribute ta = new TableAttribute();
    // The table covers A1:B2, so its header row supplies the column names, and column 2 is Amount.
    ta.setRange(0, 0, 1, 1);
    w.createTable(ta);
    // Rows are flushed before more cells are written; the A4 cell added afterwards must still
    // appear in the sheet.
    w.flush(1);
    // This repeated string gets shared-string index 3 rather than reusing 2, so the count becomes
    // 4.
    w.setCellStringValue(0, 3, "East <1>");
    w.setCellSpans(0, 3, 2, 1);
    // The hyperlink gets relationship rId1, and the table created earlier gets rId2.
    w.setLink(0, 3, "http://example.com/");
    w.defineName(1, 1, 1, 1, "AMOUNT");
    // Even with no cells, the second sheet is written as sheet2.xml; no sheet3.xml exists.
    w.newSheet("Second");
    w.close();

    File f = new File(dir, "out.xlsx");
    java.nio.file.Files.write(f.toPath(), out.toByteArray());
    try (ZipFile z = new ZipFile(f)) {
      String sheet = part(z, "xl/worksheets/sheet1.xml");
      assertTrue(sheet.contains("<col min=\"1\" max=\"1\" width=\"20.0\" customWidth=\"1\"/>"), sheet);
      assertTrue(sheet.contains("<row r=\"2\"><c r=\"A2\" t=\"s\"><v>2</v></c><c r=\"B2\" s=\"1\"><v>120.5</v></c></row>"), sheet);
      assertTrue(sheet.contains("<c r=\"A4\" t=\"s\"><v>3</v></c>"), sheet);
      assertTrue(sheet.contains("<mergeCell ref=\"A4:B4\"/>"), sheet);
      assertTrue(sheet.contains("<hyperlink ref=\"A4\" r:id=\"rId1\"/>") && sheet.contains("<tablePart r:id=\"rId2\"/>"), sheet);
      String strings = part(z, "xl/sharedStrings.xml");
      // The < and > in the shared string must be escaped as entities.
      assertTrue(strings.contains("count=\"4\"") && strings.contains(">East &lt;1&gt;</t>"), strings);
      String styles = part(z, "xl/styles.xml");
      assertTrue(styles.contains("<numFmt numFmtId=\"164\" formatCode=\"#,##0.00\"/>"), styles);
      assertTrue(styles.contains("<fgColor rgb=\"FFFFFF00\"/>"), styles);
      assertTrue(part(z, "xl/workbook.xml").contains("<sheet name=\"R&amp;D\" sheetId=\"1\" r:id=\"rId1\"/>"));
      // The sheet name is quoted with apostrophes and & is escaped, and the single cell becomes
      // the absolute reference $B$2.
      assertTrue(part(z, "xl/workbook.xml").contains("<definedName name=\"AMOUNT\">'R&amp;D'!$B$2</definedName>"));
      assertTrue(part(z, "xl/tables/table1.xml").contains("<tableColumn id=\"2\" name=\"Amount\"/>"));
      assertTrue(part(z, "[Content_Types].xml").contains("/xl/worksheets/sheet2.xml"));
      assertEquals(null, z.getEntry("xl/worksheets/sheet3.xml"));
    }
  }

  @Test
  void quotesASheetNameWithASpaceInADefinedName() throws Exception
  {
    Properties props = new Properties();
    props.setProperty("system-temp-dir", dir.getPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XLSXWriter w = new XLSXWriter(out, props);
    w.newSheet("Q1 Sales");
    w.setCellNumericValue(0, 0, 1);
    w.defineName(0, 0, 0, 0, "FIRST");
    w.close();

    File f = new File(dir, "name.xlsx");
    java.nio.file.Files.write(f.toPath(), out.toByteArray());
    try (ZipFile z = new ZipFile(f)) {
      String book = part(z, "xl/workbook.xml");
      // A space in the sheet name requires the apostrophe quotes around it in the reference.
      assertTrue(book.contains("<definedName name=\"FIRST\">'Q1 Sales'!$A$1</definedName>"), book);
    }
  }
}
