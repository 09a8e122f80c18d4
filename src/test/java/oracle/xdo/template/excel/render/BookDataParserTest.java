/*
 * Checks the Excel template path end to end. Each fill test writes a plain workbook with POI and
 * marks cells through Workbook.createName, using names such as XDO_?TITLE? for fields and
 * XDO_GROUP_?EMP? for a repeating group. It then hands the workbook to fill, which saves it as a
 * template, has BookManager generate an XSLT, transforms the XML data with it into markup, and
 * lets BookDataParser write the filled workbook. That workbook is opened again for the assertions.
 * A third test checks that a RowObject without cells writes nothing.
 */
package oracle.xdo.template.excel.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.object.BookManager;
import oracle.xdo.template.excel.object.RowObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookDataParserTest
{
  @TempDir
  File dir;

  @Test
  void fillsATemplateWithData() throws Exception
  {
    // Rows 0, 1 and 3 get text while row 2 stays empty; the Total in row 3 shows where rows after
    // the group land.
    File plain = new File(dir, "plain.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(plain)) {
      org.apache.poi.ss.usermodel.Sheet s = wb.createSheet("Sheet1");
      s.createRow(0).createCell(0).setCellValue("title");
      s.getRow(0).createCell(1).setCellValue("Salary");
      s.createRow(1).createCell(0).setCellValue("ename");
      s.getRow(1).createCell(1).setCellValue(0);
      s.createRow(3).createCell(0).setCellValue("Total");
      wb.write(o);
    }
    // the names that mark fields and groups contain '?', which only this API writes
    Workbook w = new Workbook(plain.getPath(), new Properties());
    // The assertions bear out the numbers as column, row, column, row counted from zero. ENAME
    // covers column 0 of row 1, where "ename" sits, and SAL covers column 1 of row 1.
    w.createName("XDO_?TITLE?").setRange("Sheet1", 0, 0, 0, 0);
    w.createName("XDO_?ENAME?").setRange("Sheet1", 0, 1, 0, 1);
    w.createName("XDO_?SAL?").setRange("Sheet1", 1, 1, 1, 1);
    // The group spans both cells of row 1, so that row repeats once per EMP: Ann fills row 1, Bob
    // fills row 2, and Total moves from row 3 to row 4.
    w.createName("XDO_GROUP_?EMP?").setRange("Sheet1", 0, 1, 1, 1);
    String data = "<ROWSET><TITLE>Staff</TITLE><EMP><ENAME>Ann</ENAME><SAL>100</SAL></EMP>"
                  + "<EMP><ENAME>Bob</ENAME><SAL>200</SAL></EMP></ROWSET>";
    Sheet out = fill(w, data).getSheet("Sheet1");
    // The TITLE field in the first cell takes the TITLE element's text.
    assertEquals("Staff", out.getRow(0).getCell(0).getStringValue());
    assertEquals("Salary", out.getRow(0).getCell(1).getStringValue());
    assertEquals("Ann", out.getRow(1).getCell(0).getStringValue());
    // The SAL value comes back as the number 100, not as text.
    assertEquals(100, out.getRow(1).getCell(1).getNumericValue());
    assertEquals("Bob", out.getRow(2).getCell(0).getStringValue());
    assertEquals(200, out.getRow(2).getCell(1).getNumericValue());
    // The extra row added for the second EMP pushes Total down by one.
    assertEquals("Total", out.getRow(4).getCell(0).getStringValue());
  }

  @Test
  void fillsASheetWhoseNameHasAnAmpersand() throws Exception
  {
    File plain = new File(dir, "amp.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(plain)) {
      // The sheet name carries '&', which is a special character in the generated XSLT and in the
      // XML markup the data passes through.
      wb.createSheet("R&D").createRow(0).createCell(0).setCellValue("title");
      wb.write(o);
    }
    Workbook w = new Workbook(plain.getPath(), new Properties());
    w.createName("XDO_?TITLE?").setRange("R&D", 0, 0, 0, 0);
    Sheet out = fill(w, "<ROWSET><TITLE>Staff</TITLE></ROWSET>").getSheet("R&D");
    assertEquals("Staff", out.getRow(0).getCell(0).getStringValue());
  }

  @Test
  void rowWithoutCellsWritesNoData()
  {
    java.io.StringWriter out = new java.io.StringWriter();
    // A row numbered 0, with a null second argument and no cells.
    new RowObject(0, null).generate_XDOXML(new java.io.PrintWriter(out), new Properties());
    assertEquals("", out.toString());
  }

  /** Saves the marked-up workbook as a template, runs the data through it and reads the output. */
  private Workbook fill(Workbook w, String data) throws Exception
  {
    File tmplFile = new File(dir, "template.xls");
    // saveAs writes the defined names into the file; reopening it gives BookManager the names as a
    // template read from disk holds them.
    w.saveAs(tmplFile.getPath());

    Workbook tmpl = new Workbook(tmplFile.getPath(), new Properties());
    BookManager bm = new BookManager(tmpl, tmpl.getNames());
    // process runs before generateXSLT, in the order the manager is used here.
    bm.process(false, new Properties());
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    bm.generateXSLT(xsl);
    ByteArrayOutputStream markup = new ByteArrayOutputStream();
    // The default JAXP transformer applies the generated stylesheet to the data; its output is the
    // markup that BookDataParser reads.
    TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xsl.toByteArray())))
      .transform(new StreamSource(new StringReader(data)), new StreamResult(markup));
    File outFile = new File(dir, "out.xls");
    // BookDataParser takes the template workbook and writes the filled copy to out.xls.
    new BookDataParser(tmpl, null, false, new Hashtable(), outFile.getPath())
      .parserXMLDocument(new ByteArrayInputStream(markup.toByteArray()));
    // Opening out.xls anew lets the assertions read what was actually written to disk.
    return new Workbook(outFile.getPath(), new Properties());
  }
}
