package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RTF template of RTFProcessorTest with data to PDF (needs the FO engine); the total sums the column, the chart is drawn. */
class RTFTemplateToPdfTest {
  @Test
  void templateAndDataToPdf(@TempDir Path dir) throws Exception {
    // with a "Page x of y" footer and the conditional text on a second page
    String rtf = RTFProcessorTest.RTF.replace("\\sectd", "\\sectd{\\footer \\pard\\plain\\f1 Page {\\field{\\*\\fldinst PAGE}{\\fldrslt 1}}"
      + " of {\\field{\\*\\fldinst NUMPAGES}{\\fldrslt 1}}\\par}").replace("{<?if:", "{\\page}{<?if:");
    // The template is first turned into an XSL-FO stylesheet, which then runs over the data.
    Path xsl = Files.writeString(dir.resolve("t.xsl"), RTFProcessorTest.convert(rtf));
    Path xml = Files.writeString(dir.resolve("d.xml"), "<INVOICE><CUSTOMER>ACME Corp</CUSTOMER><TOTAL>250</TOTAL>"
      + "<LINE><ITEM>Widget</ITEM><AMOUNT>100</AMOUNT></LINE><LINE><ITEM>Gadget</ITEM><AMOUNT>150</AMOUNT></LINE></INVOICE>");
    FOProcessor p = new FOProcessor();
    p.setData(xml.toString());
    p.setTemplate(xsl.toString());
    p.setOutput(dir.resolve("o.pdf").toString());
    p.setOutputFormat(FOProcessor.FORMAT_PDF);
    p.generate();
    // This needs pdftotext on the path. -layout keeps a row's cells on one line, and "-" writes to
    // stdout.
    Process pt = new ProcessBuilder("pdftotext", "-layout", dir.resolve("o.pdf").toString(), "-").start();
    String text = new String(pt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // All output is read before waitFor, so a full pipe cannot stall the child.
    assertEquals(0, pt.waitFor());
    // Total 250 is 100 + 150. TOTAL 250 > 100 shows Big order, which the \page puts on page 2 with
    // the chart.
    assertTrue(text.matches("(?s)\\s*Invoice for ACME Corp\\s+Widget +100\\s+Gadget +150\\s+Total +250\\s+Page 1 of 2\\s+Big order\\s+Sales of ACME Corp\\s+Page 2 of 2\\s*"), text);
  }

}
