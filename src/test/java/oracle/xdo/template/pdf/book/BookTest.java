/*
 * Tests the PDF book tools by writing small PDFs, XML outlines and templates into a temporary
 * directory, running each tool through its main method or its setters, and reading the results
 * back with PDFBox. Page text is compared as TestPDFs.text returns it, with pieces separated by
 * "|", and bookmarks through outline, which flattens the outline tree into titles with one ">" per
 * level of depth. The file and pdf helpers return paths, so their results can be spliced straight
 * into XML or argument arrays.
 */
package oracle.xdo.template.pdf.book;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import oracle.xdo.common.pdf.util.TestPDFs;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BookTest {
  /**
   * A fresh directory for every test method, so file names can repeat across tests.
   */
  @TempDir File dir;

  private String file(String name, String text) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f.getPath();
  }

  private String pdf(String name, String... pages) throws Exception {
    // Called with one string per page, as the page counts asserted below bear out.
    return TestPDFs.make(new File(dir, name), pages).getPath();
  }

  /** The outline titles, depth first; a child comes after its parent, indented by ">". */
  private static String outline(File pdf) throws Exception {
    try (PDDocument d = Loader.loadPDF(pdf)) {
      StringBuilder sb = new StringBuilder();
      // Starts at the first child, since the outline root itself has no title.
      walk(d.getDocumentCatalog().getDocumentOutline().getFirstChild(), "", sb);
      return sb.toString();
    }
  }

  private static void walk(PDOutlineItem i, String indent, StringBuilder sb) {
    // Each item's children are written before its next sibling, with one more ">" per level.
    for (; i != null; i = i.getNextSibling()) {
      sb.append(indent).append(i.getTitle()).append(';');
      walk(i.getFirstChild(), indent + ">", sb);
    }
  }

  /** The table of contents from an XSL or an RTF template: a loop of two paragraphs an item. */
  @ParameterizedTest
  @ValueSource(booleans = { false, true })
  void bindsBookWithTableOfContents(boolean rtf) throws Exception {
    // Both templates loop over the book items and emit a title line and a "p." page line for each.
    String toc = rtf ? file("toc.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0{Contents\\par}"
        + "<?namespace:b=http://xmlns.oracle.com/oxp/book/?><?for-each:b:item?><?b:title?>\\par\n"
        + "p.<?./b:page-number?><?end for-each?>\\par}")
        : file("toc.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
        + " xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:b='http://xmlns.oracle.com/oxp/book/'>"
        + "<xsl:template match='/'><fo:root><fo:layout-master-set><fo:simple-page-master master-name='p'"
        + " page-width='8.5in' page-height='11in'><fo:region-body margin='1in'/></fo:simple-page-master>"
        + "</fo:layout-master-set><fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'>"
        + "<fo:block>Contents</fo:block><xsl:for-each select='//b:item'><fo:block><xsl:value-of select='b:title'/>"
        + "</fo:block><fo:block>p.<xsl:value-of select='b:page-number'/></fo:block></xsl:for-each></fo:flow></fo:page-sequence>"
        + "</fo:root></xsl:template></xsl:stylesheet>");
    // An empty type attribute selects the XSL template. Chapter One spans two pages and nests Two;
    // Three follows at the top level.
    file("book.xml", "<outline xmlns='http://xmlns.oracle.com/oxp/book/'><toc-template type='" + (rtf ? "rtf" : "")
        + "'>" + toc + "</toc-template>"
        + "<item id='c1'><title>One</title><content>" + pdf("1.pdf", "One a", "One b") + "</content>"
        + "<item><title>Two</title><content>" + pdf("2.pdf", "Two a") + "</content></item></item>"
        + "<item><title>Three</title><content>" + pdf("3.pdf", "Three a") + "</content></item></outline>");
    // -inclTOCinPageNum is true only for RTF, so the one-page contents counts there and One starts
    // at page 2 instead of 1.
    PDFBookBinder.main(new String[] { "-xml", new File(dir, "book.xml").getPath(), "-pdf", "book.pdf",
        "-outputDir", dir.getPath(), "-tmp", dir.getPath(), "-inclTOCinPageNum", "" + rtf });
    File book = new File(dir, "book.pdf");
    // One has two pages, so Two starts two pages after One and Three one page after Two: 2, 4, 5
    // with the contents page counted, 1, 3, 4 without.
    assertEquals("Contents|One|p." + (rtf ? "2|Two|p.4|Three|p.5" : "1|Two|p.3|Three|p.4") + "|One a|One b|Two a|Three a",
        TestPDFs.text(book, ""));
    assertEquals("One;>Two;Three;", outline(book));
    try (PDDocument d = Loader.loadPDF(book)) { // the bookmark goes to the real page either way
      // Three sits on the fifth physical page in both cases (contents, One a, One b, Two a, Three
      // a), which is 4 counting from zero.
      assertEquals("this.pageNum = 4;", ((org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript)
          d.getDocumentCatalog().getDocumentOutline().getLastChild().getAction()).getAction());
    }
  }

  @Test
  void bindsChapterOfSeveralContents() throws Exception {
    // One item with two content elements, appended in order into a single chapter.
    file("book.xml", "<outline xmlns='" + TOCUtil.BOOK_NS + "'><item><title>One</title><content>"
        + pdf("1.pdf", "One a") + "</content><content>" + pdf("2.pdf", "One b") + "</content></item></outline>");
    PDFBookBinder.main(new String[] { "-xml", new File(dir, "book.xml").getPath(), "-pdf", "book.pdf",
        "-outputDir", dir.getPath(), "-tmp", dir.getPath() });
    // With no toc-template the book begins directly with the content.
    assertEquals("One a|One b", TestPDFs.text(new File(dir, "book.pdf"), ""));
  }

  @Test
  void splitsReportIntoVolumes() throws Exception {
    PDFReportBinder binder = new PDFReportBinder();
    Properties config = new Properties();
    config.setProperty("system-temp-dir", dir.getPath());
    binder.setConfig(config);
    binder.setInputPDF(pdf("report.pdf", "P1", "P2", "P3", "P4", "P5"));
    // Five pages with at most two per volume give volumes of 2, 2 and 1 pages.
    binder.setMaxPages(2);
    String[] volumes = binder.process();
    assertEquals(3, volumes.length);
    assertEquals("P1|P2", TestPDFs.text(new File(volumes[0]), ""));
    assertEquals("P5", TestPDFs.text(new File(volumes[2]), ""));
  }

  @Test
  void splitsReportOfNestedPageTree() throws Exception {
    File report = new File(dir, "nested.pdf");
    try (PDDocument d = Loader.loadPDF(new File(pdf("report.pdf", "P1", "P2", "P3", "P4", "P5")))) {
      COSDictionary root = d.getPages().getCOSObject(); // root [ [P1 P2 P3] [P4 P5] ]
      // pages holds the original flat list of kids; kids collects the two new intermediate nodes.
      COSArray pages = (COSArray)root.getDictionaryObject(COSName.KIDS), kids = new COSArray();
      for (int[] r : new int[][] { { 0, 3 }, { 3, 5 } }) {
        COSDictionary node = new COSDictionary();
        COSArray nodeKids = new COSArray();
        // Each page moves under the new node, so its /Parent must be repointed as well.
        for (int i = r[0]; i < r[1]; i++) {
          ((COSDictionary)pages.getObject(i)).setItem(COSName.PARENT, node);
          nodeKids.add(pages.getObject(i));
        }
        node.setItem(COSName.TYPE, COSName.PAGES);
        node.setItem(COSName.PARENT, root);
        node.setItem(COSName.KIDS, nodeKids);
        // An intermediate node's /Count is the number of leaf pages beneath it: 3, then 2.
        node.setInt(COSName.COUNT, r[1] - r[0]);
        kids.add(node);
      }
      // The root's own /Count stays 5, because the total number of leaves is unchanged.
      root.setItem(COSName.KIDS, kids);
      d.save(report);
    }
    PDFReportBinder binder = new PDFReportBinder();
    Properties config = new Properties();
    config.setProperty("system-temp-dir", dir.getPath());
    binder.setConfig(config);
    binder.setInputPDF(report.getPath());
    binder.setMaxPages(2);
    String counts = "";
    for (String volume : binder.process()) {
      try (PDDocument d = Loader.loadPDF(new File(volume))) { // the root's /Count
        counts += d.getNumberOfPages() + ";";
      }
    }
    // The first break falls inside the first intermediate node, after P2, yet the counts still
    // come out 2, 2 and 1.
    assertEquals("2;2;1;", counts);
  }

  @Test
  void overlaysTemplateOnEachPage() throws Exception {
    File out = new File(dir, "out.pdf");
    PDFOverlay.main(new String[] { "-out", out.getPath(), "-template", pdf("wm.pdf", "DRAFT"),
        "-document", pdf("doc.pdf", "Page A", "Page B"), "-tmp", dir.getPath() });
    try (PDDocument d = Loader.loadPDF(out)) {
      assertEquals(2, d.getNumberOfPages());
    }
    String text = TestPDFs.text(out, "");
    // Splitting with limit -1 keeps trailing empty pieces, so the pieces minus one is the number
    // of DRAFT occurrences: one per page, two in all.
    assertEquals(2, text.split("DRAFT", -1).length - 1, text);
    assertTrue(text.contains("A") && text.contains("B"), text);
  }

  @Test
  void underlaysTemplateBeneathContentsArray() throws Exception {
    // a page whose /Contents refers to a separate array object
    String body = "BT /F1 24 Tf 50 700 Td (Page A) Tj ET";
    // Objects are numbered 1 to 6 in array order; the page's /Contents points at object 4, an
    // array holding the stream object 5.
    String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
        + " /Resources << /Font << /F1 6 0 R >> >> >>", "[5 0 R]",
        "<< /Length " + body.length() + " >>\nstream\n" + body + "\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    // Entry 0 is the head of the free list; /Size 7 counts it plus the six objects.
    StringBuilder xref = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
    for (int i = 0; i < objs.length; i++) {
      // Each offset is the byte position of an object's header, which matches the string length
      // because ISO-8859-1 writes one byte per character.
      xref.append(String.format("%010d 00000 n \n", pdf.length()));
      pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    // startxref must point at the xref keyword.
    int start = pdf.length();
    pdf.append(xref).append("trailer\n<< /Size 7 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
    File doc = new File(dir, "doc.pdf");
    Files.write(doc.toPath(), pdf.toString().getBytes("ISO-8859-1"));
    File out = new File(dir, "out.pdf");
    PDFOverlay.main(new String[] { "-out", out.getPath(), "-template", pdf("wm.pdf", "DRAFT"),
        "-document", doc.getPath(), "-overlayOnTop", "false", "-tmp", dir.getPath() });
    String text = TestPDFs.text(out, "");
    assertTrue(text.contains("DRAFT") && text.contains("Page A"), text);
  }

  @Test
  void addsBookmarksFromXML() throws Exception {
    File out = new File(dir, "out.pdf");
    // The outline nests Next under Start, with page numbers counted from 1.
    OutlineProcessor.main(new String[] { file("ol.xml", "<outline><item><title>Start</title><page-number>1"
        + "</page-number><item><title>Next</title><page-number>2</page-number></item></item></outline>"),
        pdf("in.pdf", "One", "Two"), out.getPath() });
    assertEquals("Start;>Next;", outline(out));
    // The expected titles, child 1 and child 1a, do not appear in the input outline.
    OutlineEditor.main(new String[] { out.getPath(), new File(dir, "sample.pdf").getPath() });
    assertTrue(outline(new File(dir, "sample.pdf")).startsWith("child 1;>child 1a;"));
  }

  @Test
  void nestedItemsAndBookmarksKeepTheirPlace() throws Exception {
    File out = new File(dir, "out.pdf");
    // Item A names the volume v2.pdf; bookmark C and its child D refer to A by ref, and the child
    // "none" has no ref.
    OutlineProcessor.main(new String[] { file("ol.xml", "<outline><item id='a'><title>A</title><page-number>1</page-number>"
        + "<volume filename='v2.pdf'/><item><title>B</title><page-number>2</page-number></item></item>"
        + "<bookmarks><bookmark ref='a' title='C'><bookmark title='none'/><bookmark ref='a' title='D'/></bookmark></bookmarks>"
        + "</outline>"), pdf("in.pdf", "One", "Two"), out.getPath() });
    String outline = outline(out);
    // C follows the items at the top level and D appears one level deep.
    assertTrue(outline.startsWith("A;>B;C;") && outline.contains(">D;"), outline);
    try (PDDocument d = Loader.loadPDF(out)) { // the item that names the volume links into that file
      assertTrue(d.getDocumentCatalog().getDocumentOutline().getFirstChild().getAction()
          instanceof org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo);
    }
  }
}
