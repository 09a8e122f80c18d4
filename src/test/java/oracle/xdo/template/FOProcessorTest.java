/*
 * Runs FOProcessor end to end and checks its output by running the external pdftotext and
 * pdfimages tools, reading zip entries, scanning a preview window's pixels, or reading the file
 * back with PDFBox. The inputs sources are either invoice XML data with an XSL stylesheet, or a
 * ready XSL-FO file. The inputs and processor helpers write the data, a PNG picture and the
 * stylesheet into a JUnit temporary directory, then return a processor with data, template, output
 * and format already set. The foToText helper wraps an FO body in fo:root, renders it to PDF and
 * returns its extracted text. Other tests check BorderContainer against AreaRectangle directly,
 * exercise FOPWrapper's handling of a cancelled processor, and run PDFFontSubstituter on an
 * encrypted output.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import oracle.xdo.XDOException;
import oracle.xdo.common.pdf.util.PDFFontSubstituter;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.BorderContainer;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FOProcessorTest {
  /**
   * The stylesheet matches /invoice and lays out a 595 by 842 pt page with a "Page n" footer in
   * region-after. The body holds a bold heading with the customer, the external picture red.png,
   * and a two-column bordered table with one row per line element. A final block uses
   * break-before='page', so the tests expect exactly two pages.
   */
  static final String XSL =
    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
    + "<xsl:template match='/invoice'><fo:root><fo:layout-master-set>"
    + "<fo:simple-page-master master-name='p' page-width='595pt' page-height='842pt' margin='36pt'>"
    + "<fo:region-body margin-bottom='30pt'/><fo:region-after extent='20pt'/></fo:simple-page-master></fo:layout-master-set>"
    + "<fo:page-sequence master-reference='p'><fo:static-content flow-name='xsl-region-after'>"
    + "<fo:block>Page <fo:page-number/></fo:block></fo:static-content><fo:flow flow-name='xsl-region-body'>"
    + "<fo:block font-family='Times' font-weight='bold' font-size='18pt'>Invoice for <xsl:value-of select='customer'/></fo:block>"
    + "<fo:block><fo:external-graphic src=\"url('red.png')\"/></fo:block>"
    + "<fo:table border='0.5pt solid black'><fo:table-column column-width='200pt'/><fo:table-column column-width='60pt'/>"
    + "<fo:table-body><xsl:for-each select='line'><fo:table-row><fo:table-cell><fo:block><xsl:value-of select='item'/></fo:block></fo:table-cell>"
    + "<fo:table-cell><fo:block><xsl:value-of select='qty'/></fo:block></fo:table-cell></fo:table-row></xsl:for-each></fo:table-body></fo:table>"
    + "<fo:block break-before='page'>The end</fo:block></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

  /**
   * Base64 PNG data, decoded to a file by inputs and also placed inline, as text, in
   * instreamForeignObjectPictureToPdf.
   */
  static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGP4z8AARwzIHABvqgf5gNwAKAAAAABJRU5ErkJggg==";

  static Path inputs(Path dir) throws Exception {
    // The picture is written first so that the stylesheet's external-graphic, rewritten below to
    // this absolute path, points at an existing file whatever the working directory is.
    Files.write(dir.resolve("red.png"), java.util.Base64.getDecoder().decode(RED_PNG));
    Files.writeString(dir.resolve("report.xsl"), XSL.replace("red.png", dir.resolve("red.png").toString()));
    // The data has two line elements, Widget with qty 2 and Gadget with qty 7, which
    // dataAndStylesheetToPdf matches in order; the method returns the path of this data file.
    return Files.writeString(dir.resolve("data.xml"),
      "<invoice><customer>ACME Corp</customer><line><item>Widget</item><qty>2</qty></line>"
      + "<line><item>Gadget</item><qty>7</qty></line></invoice>");
  }

  /**
   * Every call rewrites all inputs in dir, and out is resolved against dir; format is one of the
   * FOProcessor FORMAT_ constants.
   */
  static FOProcessor processor(Path dir, String out, byte format) throws Exception {
    FOProcessor p = new FOProcessor();
    p.setData(inputs(dir).toString());
    p.setTemplate(dir.resolve("report.xsl").toString());
    p.setOutput(dir.resolve(out).toString());
    p.setOutputFormat(format);
    return p;
  }

  @Test
  void dataAndStylesheetToPdf(@TempDir Path dir) throws Exception {
    FOProcessor p = processor(dir, "out.pdf", FOProcessor.FORMAT_PDF);
    p.generate();
    // Page 1 holds the heading, picture and table, and the break-before block moves "The end" to
    // page 2.
    assertEquals(2, p.getTotalPageNumber());
    // With "-", pdftotext writes the text to standard output, and -layout keeps the cells of a
    // table row on one line so the regex below can match "Widget" and "2" separated only by
    // spaces.
    Process pt = new ProcessBuilder("pdftotext", "-layout", dir.resolve("out.pdf").toString(), "-").start();
    String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The whole output is read before waitFor, so the child cannot stall on a full pipe; exit code
    // 0 confirms the PDF parsed.
    assertEquals(0, pt.waitFor());
    assertTrue(text.contains("Invoice for ACME Corp"), text);
    // (?s) lets "." cross line ends, and the pattern also requires the Widget row to come before
    // the Gadget row.
    assertTrue(text.matches("(?s).*Widget +2.*Gadget +7.*"), text);
    assertTrue(text.contains("Page 1") && text.contains("Page 2") && text.contains("The end"), text);
  }

  /** A table wider than the page goes on to further pages, its row-header column repeated. */
  @Test
  void horizontalBreakTableSplitsColumnsAcrossPages(@TempDir Path dir) throws Exception {
    // There are eight 80pt columns, 640pt in all, while the body is 400 - 2*20 = 360pt wide, so
    // four columns (320pt) fit and a fifth (400pt) would not.
    StringBuilder cols = new StringBuilder(), row = new StringBuilder();
    for (int c = 0; c < 8; c++) {
      cols.append("<fo:table-column column-width='80pt'/>");
      row.append("<fo:table-cell><fo:block>C" + c + "</fo:block></fo:table-cell>");
    }
    // With row-header-count='1', the first column is repeated on each page that continues the
    // table, and the "After" block follows the table in the flow.
    Path fo = Files.writeString(dir.resolve("w.fo"), "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:xdofo='x'>"
      + "<fo:layout-master-set><fo:simple-page-master master-name='m' page-height='300pt' page-width='400pt' margin='20pt'>"
      + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='m'>"
      + "<fo:flow flow-name='xsl-region-body'><fo:block><xdofo:horizontal-break-table row-header-count='1'><fo:table>" + cols
      + "<fo:table-body><fo:table-row>" + row + "</fo:table-row></fo:table-body></fo:table></xdofo:horizontal-break-table>"
      + "</fo:block><fo:block>After</fo:block></fo:flow></fo:page-sequence></fo:root>");
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    p.setOutput(dir.resolve("w.pdf").toString());
    p.generate();
    Process pt = new ProcessBuilder("pdftotext", "-layout", dir.resolve("w.pdf").toString(), "-").start();
    String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Page 1 holds C0 to C3 and then "After"; page 2 holds the header C0 plus C4 to C6 (4 by 80 =
    // 320pt); page 3 holds C0 plus the last column C7. In pdftotext output each page, the last
    // included, ends with a form feed.
    assertTrue(text.matches("(?s)\\s*C0 +C1 +C2 +C3\\s+After\\s+\f\\s*C0 +C4 +C5 +C6\\s+\f\\s*C0 +C7\\s*\f\\s*"), text);
  }

  /** base64 picture data in an fo:instream-foreign-object is drawn as an image */
  @Test
  void instreamForeignObjectPictureToPdf(@TempDir Path dir) throws Exception {
    // No page size is set, so defaults apply; the element's text content is the base64 PNG itself,
    // declared image/png and drawn 40pt wide.
    Path fo = Files.writeString(dir.resolve("i.fo"), "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='m'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference='m'><fo:flow flow-name='xsl-region-body'><fo:block>"
      + "<fo:instream-foreign-object content-type='image/png' width='40pt'>" + RED_PNG + "</fo:instream-foreign-object>"
      + "</fo:block></fo:flow></fo:page-sequence></fo:root>");
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    p.setOutput(dir.resolve("i.pdf").toString());
    p.generate();
    // pdfimages -list prints a header and then one row per image with the columns page, num, type,
    // width, height and so on. The regex wants page 1, image 0, type "image", 4 by 2 pixels, which
    // is the stored pixel size and not the 40pt drawn width.
    Process pi = new ProcessBuilder("pdfimages", "-list", dir.resolve("i.pdf").toString()).start();
    String list = new String(pi.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(list.matches("(?s).*\\n +1 +0 image +4 +2 .*"), list);
  }

  /** xdofo:document-split and catalog-index-info into a zip of PDFs; an SVG file drawn as a graphic */
  @Test
  void splitOutputWithIndexAndSvgGraphic(@TempDir Path dir) throws Exception {
    // The SVG is 2in wide, its viewBox is 100 by 50, and it contains a single text element,
    // "Drawn".
    Files.writeString(dir.resolve("a.svg"), "<?xml version='1.0'?><svg xmlns='http://www.w3.org/2000/svg' width='2in'"
      + " viewBox='0 0 100 50'><text x='10' y='30'>Drawn</text></svg>");
    // The first block records an index entry named inv with value 7 and carries the split marker;
    // the SVG follows inside xdofo:adjctx; "Two" starts a new page. The assertions below expect
    // "One" and the drawn SVG together in the first PDF, and a second PDF to exist.
    Path fo = Files.writeString(dir.resolve("s.fo"), "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:xdofo='x'>"
      + "<fo:layout-master-set><fo:simple-page-master master-name='m'><fo:region-body/></fo:simple-page-master>"
      + "</fo:layout-master-set><fo:page-sequence master-reference='m'><fo:flow flow-name='xsl-region-body'>"
      + "<fo:block>One<xdofo:catalog-index-info name='inv' value='7'/><xdofo:document-split/><xdofo:collapse-bookmark/></fo:block>"
      + "<xdofo:adjctx><fo:block><fo:external-graphic src=\"url('" + dir.resolve("a.svg") + "')\"/></fo:block></xdofo:adjctx>"
      + "<fo:block break-before='page'>Two</fo:block></fo:flow></fo:page-sequence></fo:root>");
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    // Resources close in reverse order, so PDFZOutputStreams is closed before the file stream
    // beneath it; the zip must be complete before ZipFile reopens it below.
    try (java.io.OutputStream zip = Files.newOutputStream(dir.resolve("s.zip"));
         oracle.xdo.common.io.PDFZOutputStreams out = new oracle.xdo.common.io.PDFZOutputStreams(zip, new java.util.Properties())) {
      p.setOutput(out);
      p.generate();
    }
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dir.resolve("s.zip").toFile())) {
      // index.xml holds the catalog entry as a name element and a value element separated by a
      // newline.
      assertTrue(new String(zip.getInputStream(zip.getEntry("index.xml")).readAllBytes()).contains("<name>inv</name>\n<value>7</value>"));
      // The first split document is copied out so pdftotext can read it from disk.
      Files.write(dir.resolve("1.pdf"), zip.getInputStream(zip.getEntry("Doc0001.pdf")).readAllBytes());
      assertNotNull(zip.getEntry("Doc0002.pdf"));
    }
    Process pt = new ProcessBuilder("pdftotext", "-layout", dir.resolve("1.pdf").toString(), "-").start();
    String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The first document has exactly one page, holding "One" and the SVG's "Drawn"; pdftotext can
    // only find "Drawn" if the SVG text was drawn as PDF text.
    assertTrue(text.matches("(?s)\\s*One\\s+Drawn\\s*\f"), text);
  }

  @Test
  void wrapperGeneratesWithinTimeLimitAndCancelledRunStops(@TempDir Path dir) throws Exception {
    // The wrapper gets a processor ready to run and a limit of 60; the file must begin with the
    // "%PDF-" header. ISO-8859-1 maps every byte to a character, so reading binary PDF data cannot
    // fail.
    new FOPWrapper(processor(dir, "a.pdf", FOProcessor.FORMAT_PDF), 60).generate();
    assertTrue(Files.readString(dir.resolve("a.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    FOProcessor p = processor(dir, "b.pdf", FOProcessor.FORMAT_PDF);
    // The processor is cancelled before generate is ever called, and the wrapper must then report
    // this as an XDOException.
    p.cancelProcess();
    assertThrows(XDOException.class, () -> new FOPWrapper(p, 60).generate());
  }

  @Test
  void pagesToImagesInPreviewWindow(@TempDir Path dir) throws Exception {
    // AWT output opens a window, so the test is skipped when the JVM has no display.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
    // With FORMAT_AWT the pages go to a window, and the output path "unused" is never checked.
    processor(dir, "unused", FOProcessor.FORMAT_AWT).generate();
    // The last entry in Frame.getFrames() is taken to be the window this call opened.
    Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
    assertEquals(2, frame.getComponentCount());
    // Reflection reads the private offScreen field of the window's first component, which the cast
    // below expects to hold the drawn page as an Image.
    java.lang.reflect.Field f = frame.getComponent(0).getClass().getDeclaredField("offScreen");
    f.setAccessible(true);
    Image page = (Image)f.get(frame.getComponent(0));
    // The buffer is sized like the page in points, and the page image is copied onto it so getRGB
    // can read its pixels.
    BufferedImage img = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
    img.getGraphics().drawImage(page, 0, 0, null);
    int dark = 0, red = 0;
    // The scanned area starts at the 36pt left margin and runs to y 200, where the heading and the
    // picture are drawn.
    for (int y = 30; y < 200; y++)
      for (int x = 36; x < 300; x++) {
        int rgb = img.getRGB(x, y) & 0xffffff;
        // A pixel counts as dark when its blue (low byte) and red (bits 16 to 23) are both below
        // 64; green is not tested.
        if ((rgb & 0xff) < 64 && rgb >> 16 < 64) dark++;
        if (rgb == 0xff0000) red++;
      }
    // The test passes when more than 100 pixels are dark (text) and at least one pixel is exactly
    // 0xff0000 (the picture).
    assertTrue(dark > 100 && red > 0, "text and image drawn: " + dark + ", " + red);
    frame.dispose();
  }

  @Test
  void powerPointMht(@TempDir Path dir) throws Exception {
    // PowerPoint MHT output is a single MIME text file holding the slides as parts.
    processor(dir, "out.mht", FOProcessor.FORMAT_PPTMHT).generate();
    String mht = Files.readString(dir.resolve("out.mht"));
    assertTrue(mht.startsWith("MIME-Version: 1.0"));
    assertTrue(mht.contains("slide0002.htm") && mht.contains("image001.png"), mht);
    // Slide parts are numbered per page, so slide0002.htm stands for page 2. Table text must
    // appear inside div elements, and the file must end with the closing boundary of the fixed
    // MIME separator followed by CRLF.
    assertTrue(mht.contains(">Widget</div>") && mht.endsWith("------=_NextPart_01C6E7B4.78A1B170--\r\n"));
  }

  /** An encrypted output (default AES) takes a font substitution given its passwords. */
  @Test
  void encryptedPdfTakesFontSubstitution(@TempDir Path dir) throws Exception {
    FOProcessor p = processor(dir, "enc.pdf", FOProcessor.FORMAT_PDF);
    Properties c = new Properties();
    // The open password is the user password and the permissions password is the owner password;
    // both are handed to PDFFontSubstituter below.
    c.setProperty("pdf-security", "true");
    c.setProperty("pdf-open-password", "u");
    c.setProperty("pdf-permissions-password", "o");
    p.setConfig(c);
    p.generate();
    // The test reads this system font path directly, so the DejaVu fonts must be installed.
    String ttf = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    // The config maps the Helvetica font to this TrueType file, given as "truetype." followed by
    // the path.
    Path cfg = Files.writeString(dir.resolve("cfg.xml"), "<config><properties><property name=\"font-substitute.Helvetica\">"
      + "truetype." + ttf + "</property></properties></config>");
    Path out = dir.resolve("out.pdf");
    PDFFontSubstituter.main(new String[] { "-openpassword", "u", "-ownerpassword", "o", "-config", cfg.toString(),
      dir.resolve("enc.pdf").toString(), out.toString() });
    // len stays 0 if no font on page 1 has an embedded FontFile2, and the assertion then fails.
    long len = 0;
    // The substituted output is still encrypted, so it is opened with the user password "u".
    try (PDDocument d = Loader.loadPDF(out.toFile(), "u")) {
      PDResources r = d.getPage(0).getResources();
      // When more than one font has an embedded TrueType file, the last one in the loop sets len.
      for (COSName n : r.getFontNames())
        if (r.getFont(n).getFontDescriptor().getFontFile2() != null)
          len = r.getFont(n).getFontDescriptor().getFontFile2().toByteArray().length;
    }
    // The embedded stream is as long as the whole TTF file, meaning the font was embedded in full
    // rather than as a subset.
    assertEquals(Files.size(Path.of(ttf)), len);
  }

  /**
   * body is appended right after the namespace declaration, so it must begin with further
   * attributes or the ">" that closes the fo:root start tag, as in " font-size='150%'>". Each call
   * overwrites t.fo and t.pdf in dir.
   */
  static String foToText(Path dir, String body) throws Exception {
    Path fo = Files.writeString(dir.resolve("t.fo"), "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'" + body + "</fo:root>");
    FOProcessor p = new FOProcessor();
    p.setData(fo.toString());
    p.setOutput(dir.resolve("t.pdf").toString());
    p.generate();
    Process pt = new ProcessBuilder("pdftotext", "-layout", dir.resolve("t.pdf").toString(), "-").start();
    String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, pt.waitFor());
    return text;
  }

  /**
   * A 300 by 200 pt page with no margins; MASTER opens the page-sequence and the flow, and each
   * caller closes both.
   */
  static final String MASTER = "<fo:layout-master-set><fo:simple-page-master master-name='m' page-width='300pt' page-height='200pt'>"
    + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='m'><fo:flow flow-name='xsl-region-body'>";

  /** A relative font size on fo:root is taken against the default size. */
  @Test
  void relativeFontSizeOnRoot(@TempDir Path dir) throws Exception {
    // font-size='150%' on fo:root must resolve against the default size without failing; the test
    // only requires the text to appear.
    assertTrue(foToText(dir, " font-size='150%'>" + MASTER + "<fo:block>Big</fo:block></fo:flow></fo:page-sequence>").contains("Big"));
  }

  /** A border-color of two rgb() colors written with spaces after the commas. */
  @Test
  void borderColorOfSpacedRgbColors(@TempDir Path dir) throws Exception {
    // The two rgb() values with spaces inside must be read as two colors, not split at each space,
    // or the block would not render.
    assertTrue(foToText(dir, ">" + MASTER + "<fo:block border-style='solid' border-width='2pt'"
      + " border-color='rgb(255, 0, 0) rgb(0, 0, 255)'>Boxed</fo:block></fo:flow></fo:page-sequence>").contains("Boxed"));
  }

  /** An area grows by half of each border width. */
  @Test
  void areaGrowsByHalfBorderWidths() {
    // Left and right borders are 4pt, top and bottom are 2pt; the colour is null.
    BorderContainer bc = new BorderContainer();
    bc.setBorderTop("2pt", "solid", null);
    bc.setBorderBottom("2pt", "solid", null);
    bc.setBorderLeft("4pt", "solid", null);
    bc.setBorderRight("4pt", "solid", null);
    // Units are thousandths of a point, judged by the expected values: x = 10000 - 4000/2 = 8000,
    // y = 10000 - 2000/2 = 9000, width = 50000 + 2000 + 2000 = 54000, height = 40000 + 1000 + 1000
    // = 42000.
    AreaRectangle r = new AreaRectangle(10000, 10000, 50000, 40000);
    r.addBorderHalf(bc);
    assertArrayEquals(new int[] {8000, 9000, 54000, 42000}, new int[] {r.x, r.y, r.width, r.height});
  }

  /** A table row with more cells than columns, the declared column proportional. */
  @Test
  void proportionalColumnWithUndeclaredCells(@TempDir Path dir) throws Exception {
    // Only one column is declared, as proportional-column-width(1), but the row has two cells;
    // rendering must not fail, and the second cell's text must show.
    assertTrue(foToText(dir, ">" + MASTER + "<fo:table width='200pt'><fo:table-column column-width='proportional-column-width(1)'/>"
      + "<fo:table-body><fo:table-row><fo:table-cell><fo:block/></fo:table-cell><fo:table-cell><fo:block>Right</fo:block>"
      + "</fo:table-cell></fo:table-row></fo:table-body></fo:table></fo:flow></fo:page-sequence>").contains("Right"));
  }

  /** The first page takes the "first" master though the "rest" reference is listed before it. */
  @Test
  void firstPageMasterListedAfterRest(@TempDir Path dir) throws Exception {
    // The "first" master has a 20pt region-before and "rest" has none, so "Head" can only show on
    // pages built from "first". That master is listed after "rest" in the alternatives.
    String text = foToText(dir, "><fo:layout-master-set><fo:simple-page-master master-name='first'><fo:region-body/>"
      + "<fo:region-before extent='20pt'/></fo:simple-page-master><fo:simple-page-master master-name='rest'><fo:region-body/>"
      + "</fo:simple-page-master><fo:page-sequence-master master-name='s'><fo:repeatable-page-master-alternatives>"
      + "<fo:conditional-page-master-reference master-reference='rest' page-position='rest'/>"
      + "<fo:conditional-page-master-reference master-reference='first' page-position='first'/>"
      + "</fo:repeatable-page-master-alternatives></fo:page-sequence-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference='s'><fo:static-content flow-name='xsl-region-before'><fo:block>Head</fo:block>"
      + "</fo:static-content><fo:flow flow-name='xsl-region-body'><fo:block>One</fo:block>"
      + "<fo:block break-before='page'>Two</fo:block></fo:flow></fo:page-sequence>");
    // The text is split on form feeds; page 1 must carry the header, and page 2, forced by
    // break-before, must not.
    String[] pages = text.split("\f");
    assertTrue(pages[0].contains("One") && pages[0].contains("Head") && !pages[1].contains("Head"), text);
  }
}
