/*
 * Tests FormProcessor, which fills the text fields of a PDF form from XML data and returns false
 * from process when it fails. The form helper builds a one-page PDFBox AcroForm with text fields
 * at given heights, file writes data and meta files, and value reads one field back. Tests either
 * call main with the template, data and output paths plus an optional meta file, or set the same
 * items on an instance and call process. The cases covered are filling, encryption, flattening, a
 * repeated row group spread over pages, meta aliases and overflow, document repeat by full path,
 * and table duplication.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import oracle.xdo.common.pdf.util.TestPDFs;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormProcessorTest {
  /**
   * JUnit injects a new temporary directory for each test; form always writes form.pdf there, so a
   * later call replaces the earlier file.
   */
  @TempDir File dir;

  /** A one-page form with a text field for each "NAME@y" or "NAME@y:tooltip". */
  private File form(String... fields) throws Exception {
    File f = new File(dir, "form.pdf");
    try (PDDocument d = new PDDocument()) {
      PDPage p = new PDPage();
      p.setResources(new PDResources());
      d.addPage(p);
      PDAcroForm form = new PDAcroForm(d);
      d.getDocumentCatalog().setAcroForm(form);
      PDResources dr = new PDResources();
      // The default appearance names /Helv, so the font is registered in the form's default
      // resources under exactly that name.
      dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
      form.setDefaultResources(dr);
      form.setDefaultAppearance("/Helv 10 Tf 0 g");
      for (String s : fields) {
        // With a limit of 2, only the first colon splits: "NAME@700:C:\dir" gives the tooltip
        // "C:\dir", and "NAME@700" then splits on "@" into the name NAME and y 700.
        String[] nt = s.split(":", 2), ny = nt[0].split("@");
        PDTextField t = new PDTextField(form);
        t.setPartialName(ny[0]);
        if (nt.length > 1)
          t.setAlternateFieldName(nt[1]);
        PDAnnotationWidget w = t.getWidgets().get(0);
        // Each widget is 200 by 20 at x 50, with its lower edge at the given y.
        w.setRectangle(new PDRectangle(50, Integer.parseInt(ny[1]), 200, 20));
        w.setPage(p);
        // The widget must be in the page's annotations to be shown, and the field must be in the
        // form's field list to be found by name.
        p.getAnnotations().add(w);
        form.getFields().add(t);
      }
      d.save(f);
    }
    return f;
  }

  private String file(String name, String text) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f.getPath();
  }

  /**
   * The PDF is opened without a password, so this helper works only on unencrypted output.
   */
  private static String value(File pdf, String field) throws Exception {
    try (PDDocument d = Loader.loadPDF(pdf)) {
      return d.getDocumentCatalog().getAcroForm().getField(field).getValueAsString();
    }
  }

  @Test
  void fillsFormFromCommandLine() throws Exception {
    File out = new File(dir, "out.pdf");
    // The arguments are template path, data path and output path; the data element names match the
    // field names directly.
    FormProcessor.main(new String[] { form("NAME@700", "CITY@650").getPath(),
        file("d.xml", "<DATA><NAME>Alice Smith</NAME><CITY>Paris</CITY></DATA>"), out.getPath() });
    assertEquals("Alice Smith", value(out, "NAME"));
    assertEquals("Paris", value(out, "CITY"));
  }

  @Test
  void encryptsEachStringOfAField() throws Exception {
    File out = new File(dir, "sec.pdf");
    FormProcessor p = new FormProcessor();
    java.util.Properties config = new java.util.Properties();
    config.setProperty("pdf-security", "true");
    config.setProperty("pdf-open-password", "user");
    config.setProperty("pdf-permissions-password", "owner");
    // The properties turn on security, set the user and owner passwords, and select encryption
    // level 1.
    config.setProperty("pdf-encryption-level", "1");
    p.setConfig(config);
    // the escaped backslashes of the tooltip make it longer in the file than the text it holds
    p.setTemplate(form("NAME@700:C:" + "\\dir".repeat(80)).getPath());
    p.setData(file("d.xml", "<DATA><NAME>Alice</NAME></DATA>"));
    p.setOutput(out.getPath());
    assertTrue(p.process());
    // The output opens only with the user password, and the field value must read back as the
    // plain "Alice".
    try (PDDocument d = Loader.loadPDF(out, "user")) {
      assertEquals("Alice", d.getDocumentCatalog().getAcroForm().getField("NAME").getValueAsString());
    }
  }

  @Test
  void reportsFailureWhenDataGivesNoTable() throws Exception {
    FormProcessor p = new FormProcessor() {
      // getDataFromXML is overridden to return null, so no value table is built; process must
      // report false rather than throw.
      protected java.util.Hashtable getDataFromXML() { return null; }
    };
    p.setTemplate(form("NAME@700").getPath());
    p.setData(file("d.xml", "<DATA/>"));
    p.setOutput(new File(dir, "none.pdf").getPath());
    assertFalse(p.process());
  }

  @Test
  void flattensForm() throws Exception {
    File out = new File(dir, "flat.pdf");
    FormProcessor p = new FormProcessor();
    p.setTemplate(form("NAME@700", "CITY@650").getPath());
    p.setData(file("d.xml", "<DATA><NAME>Alice Smith</NAME><CITY>Paris</CITY></DATA>"));
    p.setOutput(out.getPath());
    // Flattening must remove the AcroForm and every widget annotation.
    p.makeOutputFlat(true);
    assertTrue(p.process());
    try (PDDocument d = Loader.loadPDF(out)) {
      assertNull(d.getDocumentCatalog().getAcroForm());
      assertTrue(d.getPage(0).getAnnotations().isEmpty());
    }
    // Once the fields are gone, their values survive only as page text, which TestPDFs.text
    // returns joined with "|".
    assertEquals("Alice Smith|Paris", TestPDFs.text(out, ""));
  }

  @Test
  void repeatsGroupOverPages() throws Exception {
    // Thirty LINE rows; items holds the text the test expects, "Item 1|Item 2|…|Item 30".
    StringBuilder data = new StringBuilder("<DATA><TITLE>Orders</TITLE>"), items = new StringBuilder();
    for (int i = 1; i <= 30; i++) {
      data.append("<LINE><ITEM>Item ").append(i).append("</ITEM></LINE>");
      items.append(i > 1 ? "|" : "").append("Item ").append(i);
    }
    File out = new File(dir, "out.pdf");
    // The tooltips mark START at y 700 as the body start, ITEM at y 660 as the repeated row, and
    // END at y 100 as the body end; TITLE at y 740 lies outside the body.
    FormProcessor.main(new String[] { form("TITLE@740", "START@700:<?rep_field=\"BODY_START\"?>",
        "ITEM@660:<?rep_field=\"T1_G1\"?>", "END@100:<?rep_field=\"BODY_END\"?>").getPath(),
        file("d.xml", data.append("</DATA>").toString()), out.getPath() });
    assertEquals(items.toString(), TestPDFs.text(out, ""));
    // 14 rows a page: the page is copied twice, its other fields with it
    try (PDDocument d = Loader.loadPDF(out)) {
      // 30 rows at 14 per page need ceil(30 / 14) = 3 pages.
      assertEquals(3, d.getNumberOfPages());
    }
    // On the copied page, the title field gets the suffix _xdo_dup_1 and keeps the value "Orders".
    assertEquals("Orders", value(out, "TITLE_xdo_dup_1"));
  }

  @Test
  void metaFileMapsNamesAndDuplicatesPageForOverflow() throws Exception {
    File out = new File(dir, "out.pdf");
    String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
    // The meta file fills field NAME from the data element CUSTOMER, and handles overflow of NOTES
    // by duplicating the page and filling NOTES on the copy.
    FormProcessor.main(new String[] { form("NAME@700", "NOTES@600").getPath(),
        file("d.xml", "<DATA><CUSTOMER>Bob Jones</CUSTOMER><NOTES>" + words + "</NOTES></DATA>"), out.getPath(),
        file("meta.xml", "<xtm><fields><field name=\"NAME\" alias=\"CUSTOMER\"/><field name=\"NOTES\">"
            + "<field-overflow-action><duplicate><fill overflow-field=\"NOTES\"/></duplicate>"
            + "</field-overflow-action></field></fields></xtm>") });
    assertEquals("Bob Jones", value(out, "NAME"));
    // The first nine words fit the field, and trim drops trailing space from the cut.
    assertEquals("one two three four five six seven eight nine", value(out, "NOTES").trim());
    // The remaining five words go to the copy's field, which is suffixed _xdo_dup_0.
    assertEquals("ten eleven twelve thirteen fourteen", value(out, "NOTES_xdo_dup_0"));
  }

  @Test
  void reportsFailureWhenMetaFileIsNotWellFormed() throws Exception {
    FormProcessor p = new FormProcessor();
    p.setTemplate(form("NAME@700").getPath());
    p.setData(file("d.xml", "<DATA><CUSTOMER>Bob Jones</CUSTOMER></DATA>"));
    p.setOutput(new File(dir, "out.pdf").getPath());
    // The meta XML lacks its closing </xtm>, so it is not well-formed.
    p.setMetaInfo(file("meta.xml", "<xtm><fields><field name=\"NAME\" alias=\"CUSTOMER\"/></fields>"));
    assertFalse(p.process());
  }

  @Test
  void reportsFailureWhenMetaStreamIsNotWellFormed() throws Exception {
    FormProcessor p = new FormProcessor();
    p.setTemplate(form("NAME@700").getPath());
    p.setData(file("d.xml", "<DATA><CUSTOMER>Bob Jones</CUSTOMER></DATA>"));
    p.setOutput(new File(dir, "out.pdf").getPath());
    // The same unclosed meta XML is given as a stream instead of a file path.
    p.setMetaInfo(new java.io.ByteArrayInputStream("<xtm><fields><field name=\"NAME\" alias=\"CUSTOMER\"/></fields>".getBytes("UTF-8")));
    assertFalse(p.process());
  }

  @Test
  void repeatsDocumentByFullPathWithoutAliases() throws Exception {
    // the document-repeat engine needs a document title and a page content
    File template = new File(dir, "repeat.pdf");
    try (PDDocument d = Loader.loadPDF(form("ROW_NAME@700"))) {
      d.getDocumentInformation().setTitle("form");
      // Opening and closing a content stream at once gives the page an empty content stream.
      new PDPageContentStream(d, d.getPage(0)).close();
      d.save(template);
    }
    File out = new File(dir, "out.pdf");
    FormProcessor p = new FormProcessor();
    Properties config = new Properties();
    // The repeated element is named by its full path DATA_ROW, with "_" as the separator; the
    // field ROW_NAME is matched with no meta file or alias. One document is expected per ROW.
    config.setProperty("document-repeat-fullpath-elementname", "DATA_ROW");
    config.setProperty("document-repeat-path-separator", "_");
    p.setConfig(config);
    p.setTemplate(template.getPath());
    p.setData(file("d.xml", "<DATA>\n  <ROW>\n    <NAME>Alice</NAME>\n  </ROW>\n  <ROW>\n    <NAME>Bob</NAME>\n  </ROW>\n</DATA>"));
    p.setOutput(out.getPath());
    assertTrue(p.process());
    // One page per ROW, with Alice on the first and Bob on the second.
    assertEquals("Alice|Bob", TestPDFs.text(out, ""));
  }

  @Test
  void duplicatesTableIntoNarrowerTable() throws Exception {
    // table cells are named "table.row.column"
    File template = new File(dir, "table.pdf");
    try (PDDocument d = Loader.loadPDF(form("T_0_0@700", "T_0_1@650", "U_0_0@600"))) {
      for (PDField f : d.getDocumentCatalog().getAcroForm().getFields())
        f.getCOSObject().setString(COSName.T, f.getPartialName().replace('_', '.'));
      d.save(template);
    }
    File out = new File(dir, "out.pdf");
    // main runs under a preemptive 60-second timeout, so a run that never finishes fails instead
    // of hanging the build.
    assertTimeoutPreemptively(Duration.ofSeconds(60), () -> FormProcessor.main(new String[] { template.getPath(),
        file("d.xml", "<DATA><T.0.0>a</T.0.0><T.0.1>b</T.0.1><T.1.0>c</T.1.0><T.1.1>d</T.1.1></DATA>"), out.getPath(),
        file("meta.xml", "<xtm><fields><field name=\"T\"><table-overflow-action><duplicate>"
            + "<fill overflow-field=\"U\"/></duplicate></table-overflow-action></field></fields></xtm>") }));
    // Row 1, column 0 of T (the value "c") lands in the first cell of U on the duplicated page.
    assertEquals("c", value(out, "U.0.0_xdo_dup_0"));
  }
}
