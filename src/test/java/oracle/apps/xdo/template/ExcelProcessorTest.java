/*
 * Checks ExcelProcessor on an .xls template built in the test, whose defined names mark the field
 * cells and the repeated group row. The first test runs the command-line entry with data, template
 * and output paths, then reads the produced workbook back. The second points XDO_TOP at a
 * configuration that gives the ja-JP locale a missing temp folder and expects processing in that
 * locale to fail.
 */
package oracle.apps.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelProcessorTest {
  @Test
  void fillsTemplateFromCommandLine(@TempDir Path dir) throws Exception {
    Path tmpl = template(dir);
    Path data = Files.writeString(dir.resolve("d.xml"),
        "<ROWSET><ROW><NAME>Apples</NAME><AMOUNT>10</AMOUNT></ROW><ROW><NAME>Pears</NAME><AMOUNT>25.5</AMOUNT></ROW></ROWSET>");
    Path out = dir.resolve("o.xls");
    ExcelProcessor.main(new String[] {data.toString(), tmpl.toString(), out.toString()});
    try (InputStream in = Files.newInputStream(out); HSSFWorkbook wb = new HSSFWorkbook(in)) {
      Sheet s = wb.getSheetAt(0);
      assertEquals("Name", s.getRow(0).getCell(0).getStringCellValue());
      // Row 0 keeps the header and the first ROW fills row 1, so the second ROW, Pears, lands in
      // row 2.
      Row r = s.getRow(2);
      assertEquals("Pears", r.getCell(0).getStringCellValue());
      // The AMOUNT text "25.5" ends up in the cell as a number.
      assertEquals(25.5, r.getCell(1).getNumericCellValue());
    }
  }

  @Test
  void takesConfigurationOfTheGivenLocale(@TempDir Path dir) throws Exception {
    // the configuration gives ja-JP a temp folder that does not exist, so generation fails
    Files.createDirectories(dir.resolve("resource"));
    // The configuration is read from resource/xdo.cfg under XDO_TOP.
    Files.writeString(dir.resolve("resource/xdo.cfg"), "<config xmlns=\"http://xmlns.oracle.com/oxp/config/\">"
        + "<properties locales=\"ja-JP\"><property name=\"system-temp-dir\">" + dir.resolve("none")
        + "</property></properties></config>");
    Path data = Files.writeString(dir.resolve("d.xml"), "<ROWSET><ROW><NAME>A</NAME></ROW></ROWSET>");
    // A JVM-wide setting; the finally block clears it so other tests do not see it.
    System.setProperty("XDO_TOP", dir.toString());
    try {
      ExcelProcessor p = new ExcelProcessor();
      p.setLocale("ja-JP");
      p.setData(data.toString());
      p.setTemplate(template(dir).toString());
      p.setOutput(dir.resolve("o.xls").toString());
      assertThrows(IOException.class, p::process);
    } finally {
      System.clearProperty("XDO_TOP");
    }
  }

  /**
   * Row 1 is the one placeholder record that the group name A2:B2 repeats for each ROW.
   */
  private static Path template(Path dir) throws Exception {
    Path tmpl = dir.resolve("t.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream o = Files.newOutputStream(tmpl)) {
      Sheet s = wb.createSheet("Sheet1");
      s.createRow(0).createCell(0).setCellValue("Name");
      s.createRow(1).createCell(0).setCellValue("x");
      s.getRow(1).createCell(1).setCellValue(0);
      String[][] names = {{"XDO_?NAME?", "Sheet1!$A$2"}, {"XDO_?AMOUNT?", "Sheet1!$B$2"},
          {"XDO_GROUP_?ROW?", "Sheet1!$A$2:$B$2"}};
      // A new workbook has no names, so the i-th created name is name record i, whose text is then
      // set to the placeholder.
      for (int i = 0; i < names.length; i++) { // the library refuses '?' in a name, the record takes it
        wb.createName().setNameName("n_" + i);
        wb.getName("n_" + i).setRefersToFormula(names[i][1]);
        wb.getInternalWorkbook().getNameRecord(i).setNameText(names[i][0]);
      }
      wb.write(o);
    }
    return tmpl;
  }
}
