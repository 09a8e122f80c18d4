/*
 * Runs one XSL-FO document through FOProcessor into RTF, HTML, paged HTML, XLSX, DOCX and ODT.
 * Each output is read back with a matching reader: Swing's RTF kit, a DOM parser with XPath, POI,
 * or a zip reader. The checks cover its text, table, header, page break and link. The generate
 * helper fills the amount into the template, writes it to a temporary file, runs the processor and
 * keeps the total page count in a static field, which the HTML test reads right after. Other tests
 * feed smaller documents, drive RTFGenerator directly, or set config properties that point at
 * folders that don't exist.
 */
package oracle.xdo.generator.pseudo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.rtf.RTFGenerator;
import oracle.xdo.template.FOProcessor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** The same XSL-FO document through FOProcessor to each flowing format, read back by a reader. */
class FlowGeneratorsTest {
  /**
   * The template holds a header in region-before, a bold title, a two-column table of two rows
   * whose last cell takes the %s amount, a block that starts a new page, and a link block; the
   * page break makes two pages.
   */
  static final String FO = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
    + "<fo:simple-page-master master-name='p' page-width='595pt' page-height='842pt' margin='36pt'>"
    + "<fo:region-body margin-top='30pt'/><fo:region-before extent='20pt'/></fo:simple-page-master></fo:layout-master-set>"
    + "<fo:page-sequence master-reference='p'><fo:static-content flow-name='xsl-region-before'><fo:block>Quarterly report</fo:block>"
    + "</fo:static-content><fo:flow flow-name='xsl-region-body'><fo:block font-weight='bold'>Invoice for ACME Corp</fo:block>"
    + "<fo:table><fo:table-column column-width='200pt'/><fo:table-column column-width='80pt'/><fo:table-body>"
    + "<fo:table-row><fo:table-cell><fo:block>Widget</fo:block></fo:table-cell><fo:table-cell><fo:block>2</fo:block></fo:table-cell></fo:table-row>"
    + "<fo:table-row><fo:table-cell><fo:block>Gadget</fo:block></fo:table-cell><fo:table-cell><fo:block>"
    + "%s</fo:block></fo:table-cell></fo:table-row>"
    + "</fo:table-body></fo:table><fo:block break-before='page'>The end</fo:block>"
    + "<fo:block><fo:basic-link external-destination='http://example.com/a'>Site</fo:basic-link></fo:block></fo:flow></fo:page-sequence></fo:root>";

  /**
   * Each generate call overwrites this, so it holds only the page count of the most recent run.
   */
  static int pages;

  static Path generate(Path dir, String name, byte format) throws Exception {
    // the amount as the number formatter gives it for the spreadsheet output
    String amount = format == FOProcessor.FORMAT_EXCEL ? "\uE000N1234.5\uE001#,##0.00\uE0021,234.50" : "1,234.50";
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, amount));
    Path out = dir.resolve(name);
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    p.setOutput(out.toString());
    p.setOutputFormat(format);
    p.generate();
    pages = p.getTotalPageNumber();
    return out;
  }

  static Document xml(java.io.InputStream in) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(false);
    // Turning off external DTD loading keeps the parser from fetching the DTD that a DOCTYPE in
    // the generated HTML may name.
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return f.newDocumentBuilder().parse(in);
  }

  static String xpath(Document d, String path) throws Exception {
    return XPathFactory.newInstance().newXPath().evaluate(path, d);
  }

  @Test
  void rtf(@TempDir Path dir) throws Exception {
    Path out = generate(dir, "out.rtf", FOProcessor.FORMAT_RTF);
    javax.swing.text.Document doc = new RTFEditorKit().createDefaultDocument();
    new RTFEditorKit().read(new FileInputStream(out.toFile()), doc, 0);
    String text = doc.getText(0, doc.getLength());
    assertTrue(text.matches("(?s)Invoice for ACME Corp.*Widget.*2.*Gadget.*1,234.50.*The end.*"), text);
    String rtf = Files.readString(out, StandardCharsets.ISO_8859_1);
    // Splitting on the \row control word with limit -1 keeps trailing pieces, so the piece count
    // minus one counts exactly the two table rows.
    assertEquals(2, rtf.split("\\\\row\\b", -1).length - 1);
    assertTrue(rtf.contains("{\\header") && rtf.contains("Quarterly report") && rtf.contains("\\page"));
    assertTrue(rtf.contains("HYPERLINK \"http://example.com/a\""));
  }

  @Test
  void rtfHeaderPageNumberIsField(@TempDir Path dir) throws Exception {
    // The header text becomes a page-number element, which the RTF has to write as a \chpgn field
    // instead of a fixed number.
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, "1").replace("Quarterly report", "Page <fo:page-number/>"));
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    p.setOutput(dir.resolve("out.rtf").toString());
    p.setOutputFormat(FOProcessor.FORMAT_RTF);
    p.generate();
    String rtf = Files.readString(dir.resolve("out.rtf"), StandardCharsets.ISO_8859_1);
    assertTrue(rtf.contains("{\\header ") && rtf.contains(" \\chpgn}"), rtf);
  }

  @Test
  void rtfHeaderOrFooterStartedAgainGoesOnInItsStream() throws Exception {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    RTFGenerator g = new RTFGenerator();
    Font font = new Font("Arial", 0, 10, 0);
    g.open(out);
    // Each footer and each header is started and ended twice; the check needs the second text to
    // come after the \footer and \headerf group openings.
    for (String s : new String[] {"Foot A", "Foot B"}) {
      g.startFooter();
      g.addParagraph(new Paragraph(s, font));
      g.endFooter();
    }
    for (String s : new String[] {"First A", "First B"}) {
      // Header type 1 is written as the \headerf group, the first-page header in RTF.
      g.startHeader(1);
      g.addParagraph(new Paragraph(s, font));
      g.endHeader();
    }
    g.newPage(new PageInfo(595, 842, 36, 36, 36, 36));
    g.addParagraph(new Paragraph("Body", font));
    g.close();
    String rtf = out.toString("ISO-8859-1");
    assertTrue(rtf.indexOf("{\\headerf ") < rtf.indexOf("First B") && rtf.indexOf("{\\footer ") < rtf.indexOf("Foot B"), rtf);
  }

  @Test
  void rtfWithUnusableTempDirBuffersInMemory(@TempDir Path dir) throws Exception {
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, "1"));
    java.util.Properties config = new java.util.Properties();
    // The configured temp folder doesn't exist, yet the output must still be written in full,
    // through The end.
    config.setProperty("system-temp-dir", dir.resolve("missing").toString());
    FOProcessor p = new FOProcessor();
    p.setConfig(config);
    p.setData(fo.toString());
    p.setOutput(dir.resolve("out.rtf").toString());
    p.setOutputFormat(FOProcessor.FORMAT_RTF);
    p.generate();
    assertTrue(Files.readString(dir.resolve("out.rtf"), StandardCharsets.ISO_8859_1).contains("The end"));
  }

  @Test
  void html(@TempDir Path dir) throws Exception {
    Document d = xml(Files.newInputStream(generate(dir, "out.html", FOProcessor.FORMAT_HTML)));
    assertEquals("Invoice for ACME Corp", xpath(d, "normalize-space(//p[2])"));
    assertEquals("Gadget", xpath(d, "normalize-space(//table/tr[2]/td[1])"));
    assertEquals("The end", xpath(d, "normalize-space(//table/following::p[1])"));
    assertEquals("http://example.com/a", xpath(d, "//a[.='Site']/@href"));
    // The break-before block gives two pages, read from the count that generate just stored.
    assertEquals(2, pages);
  }

  @Test
  void htmlLeavesTheCallersStreamOpen(@TempDir Path dir) throws Exception {
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, "1"));
    try (java.io.OutputStream out = Files.newOutputStream(dir.resolve("out.html"))) {
      FOProcessor p = new FOProcessor();
      p.setData(fo.toString());
      p.setOutput(out);
      p.setOutputFormat(FOProcessor.FORMAT_HTML);
      p.generate();
      // Writing to out after generate only works if the processor left the stream open; the try
      // block closes it afterwards.
      out.write("<!-- end -->".getBytes(StandardCharsets.UTF_8));
    }
    assertTrue(Files.readString(dir.resolve("out.html")).endsWith("<!-- end -->"));
  }

  @Test
  void htmlPageNumberKeepsItsFont(@TempDir Path dir) throws Exception {
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, "x")
        .replace("Quarterly report", "Page <fo:page-number font-weight='bold' color='#aa0000'/>"));
    for (byte format : new byte[] {FOProcessor.FORMAT_HTML, FOProcessor.FORMAT_PAGED_HTML}) {
      FOProcessor p = new FOProcessor();
      p.setData(fo.toString());
      p.setOutput(dir.resolve("out.html").toString());
      p.setOutputFormat(format);
      p.generate();
      String html = Files.readString(dir.resolve("out.html"));
      // The page number renders as 1 inside a span with a generated cN class, and that class must
      // have a rule with the bold weight and the colour from the fo:page-number element.
      Matcher m = Pattern.compile("<span class=\"(c\\d+)\">1</span>").matcher(html);
      assertTrue(m.find(), html);
      assertTrue(html.contains("." + m.group(1) + " {font-family:Helvetica;font-size:12.0pt;font-weight:bold;color:#aa0000;}"), html);
    }
  }

  @Test
  void pagedHtml(@TempDir Path dir) throws Exception {
    Path out = generate(dir, "out.html", FOProcessor.FORMAT_PAGED_HTML);
    // The record file beside the output holds carriage-return-separated records: the first starts
    // with COMPLETED and each page adds one more.
    String[] rec = Files.readString(dir.resolve("out.html.rec")).split("\r");
    assertEquals("COMPLETED", rec[0].substring(0, 9));
    assertEquals(3, rec.length);   // the state and one offset record for each page
    String html = Files.readString(out);
    // The first space-separated field of the second page's record is an offset into the HTML;
    // Gadget must lie before it and The end after it, matching the page break.
    int page2 = Integer.parseInt(rec[2].split(" ")[0]);
    assertTrue(html.indexOf("Gadget") < page2 && html.indexOf("The end") > page2, html);
  }

  @Test
  void pagedHtmlWithoutRecordFiles(@TempDir Path dir) throws Exception {
    Path fo = Files.writeString(dir.resolve("in.fo"), String.format(FO, "1"));
    java.util.Properties config = new java.util.Properties();
    // The paginated-html path sits under a folder that doesn't exist, so no record files can go
    // there, yet the HTML output must still hold the whole document.
    config.setProperty("paginated-html-filepath", dir.resolve("missing").resolve("out.html").toString());
    FOProcessor p = new FOProcessor();
    p.setConfig(config);
    p.setData(fo.toString());
    p.setOutput(dir.resolve("out.html").toString());
    p.setOutputFormat(FOProcessor.FORMAT_PAGED_HTML);
    p.generate();
    assertTrue(Files.readString(dir.resolve("out.html")).contains("The end"));
  }

  @Test
  void xlsxWithTypedNumberCell(@TempDir Path dir) throws Exception {
    try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(generate(dir, "out.xlsx", FOProcessor.FORMAT_EXCEL)))) {
      // Each page becomes a sheet, so the page break gives two sheets, with The end at the top of
      // the second.
      assertEquals(2, wb.getNumberOfSheets());
      var sheet = wb.getSheetAt(0);
      assertEquals("Invoice for ACME Corp", sheet.getRow(0).getCell(0).getStringCellValue());
      // The title takes row 0 and Widget row 1, so Gadget is on row 2.
      assertEquals("Gadget", sheet.getRow(2).getCell(0).getStringCellValue());
      Cell amount = sheet.getRow(2).getCell(1);
      // The amount must land as the number 1234.5 with the #,##0.00 format, not as text.
      assertEquals(1234.5, amount.getNumericCellValue());
      assertEquals("#,##0.00", amount.getCellStyle().getDataFormatString());
      assertEquals("The end", wb.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
    }
  }

  @Test
  void docx(@TempDir Path dir) throws Exception {
    try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(generate(dir, "out.docx", FOProcessor.FORMAT_DOCX)))) {
      String text = new XWPFWordExtractor(doc).getText();
      assertTrue(text.matches("(?s).*Invoice for ACME Corp.*The end.*"), text);
      assertEquals("Gadget", doc.getTables().get(0).getRow(1).getCell(0).getText());
      // The region-before content must become the document's first header.
      assertEquals("Quarterly report", doc.getHeaderList().get(0).getText().trim());
    }
  }

  @Test
  void odt(@TempDir Path dir) throws Exception {
    try (ZipFile zip = new ZipFile(generate(dir, "out.odt", FOProcessor.FORMAT_ODT).toFile())) {
      // ODF packages require the mimetype entry to come first in the zip.
      assertEquals("mimetype", zip.entries().nextElement().getName());
      assertNotNull(zip.getEntry("META-INF/manifest.xml"));
      Document content = xml(zip.getInputStream(zip.getEntry("content.xml")));
      assertEquals("Invoice for ACME Corp", xpath(content, "normalize-space(//*[name()='office:text']/*[name()='text:p'][1])"));
      assertEquals("Gadget", xpath(content, "normalize-space(//*[name()='table:table-row'][2]/*[name()='table:table-cell'][1])"));
      Document styles = xml(zip.getInputStream(zip.getEntry("styles.xml")));
      assertEquals("Quarterly report", xpath(styles, "normalize-space(//*[name()='style:header'])"));
    }
  }

  @Test
  void docxRowSpanContinuationsTakeTheirOwnColumnWidths(@TempDir Path dir) throws Exception {
    String fo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='p' page-width='595pt' page-height='842pt' margin='36pt'><fo:region-body/>"
      + "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
      + "<fo:table><fo:table-column column-width='100pt'/><fo:table-column column-width='50pt'/><fo:table-column column-width='30pt'/>"
      + "<fo:table-column column-width='80pt'/><fo:table-body>"
      + "<fo:table-row><fo:table-cell number-columns-spanned='2' number-rows-spanned='2'><fo:block>Span</fo:block></fo:table-cell>"
      + "<fo:table-cell number-rows-spanned='2'><fo:block>A</fo:block></fo:table-cell><fo:table-cell><fo:block>B</fo:block></fo:table-cell></fo:table-row>"
      + "<fo:table-row><fo:table-cell><fo:block>C</fo:block></fo:table-cell></fo:table-row>"
      + "</fo:table-body></fo:table></fo:flow></fo:page-sequence></fo:root>";
    FOProcessor p = new FOProcessor();
    p.setData(Files.writeString(dir.resolve("in.fo"), fo).toString());
    p.setOutput(dir.resolve("out.docx").toString());
    p.setOutputFormat(FOProcessor.FORMAT_DOCX);
    p.generate();
    try (ZipFile zip = new ZipFile(dir.resolve("out.docx").toFile())) {
      Document d = xml(zip.getInputStream(zip.getEntry("word/document.xml")));
      // Row two holds Span's continuation over columns 1 and 2, A's continuation in column 3 and C
      // in column 4; the second w:tc is column 3, 30pt wide, which is 600 in twentieths of a
      // point.
      assertEquals("600", xpath(d, "//*[name()='w:tr'][2]/*[name()='w:tc'][2]//*[name()='w:tcW']/@*[name()='w:w']"));
    }
  }

  @Test
  void odtCellSpanningColumnsAndRowsIsCoveredInEachColumn(@TempDir Path dir) throws Exception {
    String fo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='p' page-width='595pt' page-height='842pt' margin='36pt'><fo:region-body/>"
      + "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
      + "<fo:table><fo:table-column column-width='100pt'/><fo:table-column column-width='100pt'/><fo:table-column column-width='100pt'/><fo:table-body>"
      + "<fo:table-row><fo:table-cell number-columns-spanned='2' number-rows-spanned='2'><fo:block>Span</fo:block></fo:table-cell>"
      + "<fo:table-cell><fo:block>A</fo:block></fo:table-cell></fo:table-row>"
      + "<fo:table-row><fo:table-cell><fo:block>B</fo:block></fo:table-cell></fo:table-row>"
      + "</fo:table-body></fo:table></fo:flow></fo:page-sequence></fo:root>";
    FOProcessor p = new FOProcessor();
    p.setData(Files.writeString(dir.resolve("in.fo"), fo).toString());
    p.setOutput(dir.resolve("out.odt").toString());
    p.setOutputFormat(FOProcessor.FORMAT_ODT);
    p.generate();
    try (ZipFile zip = new ZipFile(dir.resolve("out.odt").toFile())) {
      Document content = xml(zip.getInputStream(zip.getEntry("content.xml")));
      // The span covers two columns, so row two needs one covered cell for each, followed by B as
      // its first real cell.
      assertEquals("2", xpath(content, "count(//*[name()='table:table-row'][2]/*[name()='table:covered-table-cell'])"));
      assertEquals("B", xpath(content, "normalize-space(//*[name()='table:table-row'][2]/*[name()='table:table-cell'][1])"));
    }
  }
}
