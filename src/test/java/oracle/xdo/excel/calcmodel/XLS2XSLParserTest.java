/*
 * Converts a workbook from TestBooks.data, or one built here, into an XSL-FO stylesheet with
 * XLS2XSLParser and inspects the text it writes. Each test builds the parser on a file and an
 * output stream, sets the temporary folder, calls process and reads the stream as UTF-8. The
 * checks cover the stylesheet root, the sheet bookmark, text and calculated formula cells, a
 * narrowed output region, and a sheet longer than 256 rows.
 */
package oracle.xdo.excel.calcmodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import oracle.xdo.excel.user.TestBooks;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLS2XSLParserTest
{
  @TempDir
  File dir;

  @Test
  void turnsASheetIntoAStylesheet() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XLS2XSLParser p = new XLS2XSLParser(TestBooks.data(dir, "SUM(B1:B3)"), out);
    p.setTmpDir(dir.getPath());
    p.process();
    String xsl = out.toString("UTF-8");
    assertTrue(xsl.startsWith("<xsl:stylesheet"), xsl);
    assertTrue(xsl.contains("<fo:bookmark-title>Data</fo:bookmark-title>"));
    assertTrue(xsl.contains("xml:space=\"preserve\">pear</fo:block>"));
    // the formula cell shows its calculated value
    assertTrue(xsl.contains("xdofo:cell=\"$R3$C1\" xdofo:nfi=\"0\" xdofo:nfs=\"General\" >\n<fo:block"));
    // The formula cell, zero-based row 3 and column 1, shows its calculated sum 15 in the block
    // instead of formula text.
    assertTrue(xsl.contains(">15</fo:block>"));
  }

  @Test
  void startsTheOutputRegionAtAMissingRow() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XLS2XSLParser p = new XLS2XSLParser(TestBooks.data(dir, "SUM(B1:B3)"), out);
    p.setTmpDir(dir.getPath());
    // With the region narrowed, the data row holding pear is left out while the merged text is
    // still written.
    p.setOutputRegion(0, 4, 10, 0, 5);
    p.process();
    String xsl = out.toString("UTF-8");
    assertTrue(xsl.contains("xml:space=\"preserve\">merged</fo:block>"), xsl);
    assertFalse(xsl.contains(">pear</fo:block>"));
  }

  @Test
  void keepsTheRowsPast256() throws Exception
  {
    File f = new File(dir, "long.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(f)) {
      org.apache.poi.ss.usermodel.Sheet s = wb.createSheet("Long");
      // 300 rows run past the 256 mark, and row i holds the text row(i+1), so the last one must
      // appear as row300.
      for (int i = 0; i < 300; i++) s.createRow(i).createCell(0).setCellValue("row" + (i + 1));
      wb.write(o);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XLS2XSLParser p = new XLS2XSLParser(f, out);
    p.setTmpDir(dir.getPath());
    p.process();
    assertTrue(out.toString("UTF-8").contains(">row300</fo:block>"));
  }
}
