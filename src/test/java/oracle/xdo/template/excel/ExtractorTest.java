/*
 * Writes small .xls workbooks with Apache POI and adds a defined name through the project's
 * Workbook API. It checks that MetadataExtractor reads values from the XDO_METADATA sheet and that
 * Excel2XSLParser writes XLIFF holding the sheet text. One test runs the extractor's main and
 * captures standard output. Another checks that text repeated in two cells gets a trans-unit for
 * each.
 */
package oracle.xdo.template.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import oracle.xdo.excel.user.Workbook;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractorTest
{
  @TempDir
  File dir;

  @Test
  void extractsMetadataAndXliffFromATemplate() throws Exception
  {
    File f = new File(dir, "t.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(f)) {
      Row r = wb.createSheet("Sheet1").createRow(0);
      r.createCell(0).setCellValue("Salary report");
      r.createCell(1).setCellValue(3);
      Row m = wb.createSheet("XDO_METADATA").createRow(0);
      m.createCell(0).setCellValue("Version");
      m.createCell(1).setCellValue("1.2");
      wb.write(o);
    }
    // the text of sheets with a field is translatable; names with '?' are written with this API
    Workbook w = new Workbook(f.getPath(), new Properties());
    w.createName("XDO_?AMOUNT?").setRange("Sheet1", 1, 0, 1, 0);
    w.saveAs(f.getPath());
    // The lookup matches regardless of case: the sheet holds Version and the query asks for
    // version.
    assertEquals("1.2", new MetadataExtractor().getParamValue(f.getPath(), "version"));
    // A key missing from the metadata sheet gives null.
    assertNull(new MetadataExtractor().getParamValue(f.getPath(), "Author"));

    Excel2XSLParser p = new Excel2XSLParser();
    p.setProperties(new Properties());
    p.setTemplate(f.getPath());
    p.setExtractXLIFF(true);
    File xliff = new File(dir, "t.xlf");
    p.setXLIFFOutput(xliff.getPath());
    p.process();
    String x = new String(Files.readAllBytes(xliff.toPath()), "UTF-8");
    assertTrue(x.contains("<source>Salary report</source>"), x);
  }

  @Test
  void commandLinePrintsTheParamValue() throws Exception
  {
    File f = new File(dir, "m.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(f)) {
      Row m = wb.createSheet("XDO_METADATA").createRow(0);
      m.createCell(0).setCellValue("Version");
      m.createCell(1).setCellValue("2.0");
      wb.write(o);
    }
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Standard output is swapped for a buffer so the printed value can be read, and the finally
    // block restores it even if main throws.
    System.setOut(new PrintStream(out, true));
    try {
      MetadataExtractor.main(new String[] { "-param", "Version", f.getPath() });
    } finally {
      System.setOut(stdout);
    }
    assertEquals("2.0", out.toString().trim());
  }

  @Test
  void givesRepeatedTextATransUnitPerCell() throws Exception
  {
    File f = new File(dir, "d.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(f)) {
      org.apache.poi.ss.usermodel.Sheet s = wb.createSheet("Sheet1");
      s.createRow(0).createCell(0).setCellValue("Total");
      s.getRow(0).createCell(1).setCellValue(3);
      s.createRow(1).createCell(0).setCellValue("Total");
      wb.write(o);
    }
    Workbook w = new Workbook(f.getPath(), new Properties());
    w.createName("XDO_?AMOUNT?").setRange("Sheet1", 1, 0, 1, 0);
    w.saveAs(f.getPath());

    Excel2XSLParser p = new Excel2XSLParser();
    p.setProperties(new Properties());
    p.setTemplate(f.getPath());
    p.setExtractXLIFF(true);
    File xliff = new File(dir, "d.xlf");
    p.setXLIFFOutput(xliff.getPath());
    p.process();
    String x = new String(Files.readAllBytes(xliff.toPath()), "UTF-8");
    // Splitting with limit -1 yields one more piece than there are matches, so subtracting one
    // counts them: 2, one per cell holding Total.
    assertEquals(2, x.split("<source>Total</source>", -1).length - 1, x);
    // The output must contain an attribute value ending in _1, which the test takes to mark the
    // unit of the repeated text.
    assertTrue(x.contains("_1\""), x);
  }
}
