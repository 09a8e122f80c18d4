/*
 * Runs ReportsBatchProcessor over batch XML built in a temporary directory and checks what
 * process() returns and writes. FO_TEMPLATE and document() are also used by
 * DocumentProcessorEngineTest, so changing either one affects both test classes. One test merges
 * two documents into a single PDF and adds a pagenumber element. The other test gives each
 * document its own delivery.
 */
package oracle.xdo.batch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportsBatchProcessorTest {
  /** An XSL-FO stylesheet printing the NAME of the data on one page. */
  static final String FO_TEMPLATE = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
      + " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:template match='/'><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name='p' page-width='8.5in' page-height='11in' margin='1in'><fo:region-body/>"
      + "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='p'>"
      + "<fo:flow flow-name='xsl-region-body'><fo:block>Hello <xsl:value-of select='//NAME'/></fo:block></fo:flow>"
      + "</fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

  /**
   * Builds an xapi:document that renders the template at the given location over a single data row
   * holding the name.
   */
  static String document(Path template, String name) {
    return "<xapi:document output-type='pdf'><xapi:template type='xslfo' location='" + template + "'>"
        + "<xapi:data><ROW><NAME>" + name + "</NAME></ROW></xapi:data></xapi:template></xapi:document>";
  }

  @Test
  void rendersTwoDocumentsAndMergesThemWithPageNumbers(@TempDir Path dir) throws Exception {
    Path template = Files.writeString(dir.resolve("t.xsl"), FO_TEMPLATE);
    Path out = dir.resolve("merged.pdf");
    // Both documents follow one delivery and are merged into one output. The pagenumber element
    // comes after them inside the same request.
    Path batch = Files.writeString(dir.resolve("batch.xml"), "<xapi:requestset xmlns:xapi='urn:xapi'><xapi:request>"
        + "<xapi:delivery><xapi:filesystem output='" + out + "'/></xapi:delivery>"
        + document(template, "Alice") + document(template, "Bob")
        + "<xapi:pagenumber initial-value='1' x-pos='300' y-pos='20'/></xapi:request></xapi:requestset>");

    List<?> outputs = new ReportsBatchProcessor(batch.toString(), dir.toString()).process();

    assertEquals(List.of(out.toString()), outputs);
    // ISO-8859-1 maps each byte to exactly one char, so ASCII tokens can be searched in the binary
    // PDF without decoding errors.
    String pdf = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
    // The /Count entry of the page tree holds the page total: one page from Alice and one from
    // Bob.
    assertTrue(pdf.contains("/Count 2"), "two pages merged");
  }

  @Test
  void writesEveryOutputOfARequest(@TempDir Path dir) throws Exception {
    Path template = Files.writeString(dir.resolve("t.xsl"), FO_TEMPLATE);
    Path a = dir.resolve("a.pdf"), b = dir.resolve("b.pdf");
    Path batch = Files.writeString(dir.resolve("batch.xml"), "<xapi:requestset xmlns:xapi='urn:xapi'><xapi:request>"
        + "<xapi:delivery><xapi:filesystem output='" + a + "'/></xapi:delivery>" + document(template, "Alice")
        + "<xapi:delivery><xapi:filesystem output='" + b + "'/></xapi:delivery>" + document(template, "Bob")
        + "</xapi:request></xapi:requestset>");

    // Each delivery takes the document that follows it, giving two outputs in document order, and
    // both files must be non-empty.
    assertEquals(List.of(a.toString(), b.toString()), new ReportsBatchProcessor(batch.toString(), dir.toString()).process());
    assertTrue(Files.size(a) > 0 && Files.size(b) > 0);
  }
}
