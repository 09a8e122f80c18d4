/*
 * Tests XLIFF extraction and translation on a two-paragraph template whose first paragraph holds a
 * <?CUSTOMER?> field. A parser with XLIFF extraction on writes the source strings. The FO
 * stylesheet from a second parse gets a German target applied through XLIFFUtil.applyXLIFF.
 * Another test runs XLIFFExtractor in a child JVM and checks the product and datatype attributes
 * it writes.
 */
package oracle.xdo.template.rtf.xliff;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.template.rtf.RTF2XSLParser;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;

class XLIFFUtilTest {
  static final String RTF = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain {Invoice for <?CUSTOMER?>\\par}"
    + "\\pard\\plain {Big order\\par}}";

  /**
   * Each call builds a new parser, so the XLIFF and the FO below come from separate parses of the
   * same RTF.
   */
  static RTF2XSLParser parse() throws Exception {
    RTF2XSLParser p = new RTF2XSLParser();
    p.setExtractXLIFF(true);
    p.generateXSL(new ByteArrayInputStream(RTF.getBytes(StandardCharsets.ISO_8859_1)));
    return p;
  }

  static XMLDocument doc(byte[] b) throws Exception {
    DOMParser d = new DOMParser();
    d.parse(new ByteArrayInputStream(b));
    return d.getDocument();
  }

  @Test
  void extractAndApplyTranslation() throws Exception {
    ByteArrayOutputStream xlf = new ByteArrayOutputStream();
    parse().writeBPXML(xlf, false);
    String xliff = xlf.toString("UTF-8");
    // The field is replaced by the placeholder [&1] in the source text, and the untranslated
    // paragraph carries an empty target.
    assertTrue(xliff.contains("<source>Invoice for [&amp;1]</source>"), xliff);
    assertTrue(xliff.contains("<source>Big order</source><target/>"), xliff);

    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    parse().writeFO(xsl);
    XMLDocument xsldoc = doc(xsl.toByteArray());
    // Only the second paragraph gets a target; the first has none and so must stay as "Invoice for
    // ", which is checked below.
    XMLDocument de = doc(xliff.replace("<source>Big order</source><target/>",
                                       "<source>Big order</source><target>Grosse Bestellung</target>").getBytes("UTF-8"));
    XLIFFUtil.applyXLIFF(xsldoc, de, "de", "DE");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    xsldoc.print(out);
    String translated = out.toString("UTF-8");
    assertTrue(translated.matches("(?s).*<fo:inline[^>]*>Grosse Bestellung</fo:inline>.*"), translated);
    assertTrue(translated.contains("Invoice for "), translated);
  }

  @Test
  void extractorWritesProductAndDatatype(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
    // The template is written with the same ISO-8859-1 bytes that parse() feeds to the parser.
    java.nio.file.Path rtf = java.nio.file.Files.write(dir.resolve("t.rtf"), RTF.getBytes(StandardCharsets.ISO_8859_1));
    // the command line (its main ends the JVM when anything logged an exception)
    assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        XLIFFExtractor.class.getName(), "-product", "ACME", rtf.toString(), dir.resolve("t.xlf").toString()).start().waitFor());
    // The child started with this JVM's java binary and class path, so it ran the same classes; an
    // exit code of 0 means it finished normally.
    String xlf = new String(java.nio.file.Files.readAllBytes(dir.resolve("t.xlf")), StandardCharsets.UTF_8);
    assertTrue(xlf.contains("datatype=\"biprtf\"") && xlf.contains("product-name=\"ACME\""), xlf);
  }
}
