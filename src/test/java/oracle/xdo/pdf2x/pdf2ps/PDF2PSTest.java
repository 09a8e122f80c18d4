/*
 * Runs PDF2PS.main on PDFs built by TestPDF and checks the PostScript text it writes. Where
 * Ghostscript is installed, it also checks that Ghostscript can read the first result back as
 * text.
 */
package oracle.xdo.pdf2x.pdf2ps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.xdo.pdf2x.TestPDF;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDF2PSTest
{
  @TempDir
  File dir;

  @Test
  void convertsPdfToPostScriptThatGhostscriptReads() throws Exception
  {
    File pdf = TestPDF.write(new File(dir, "in.pdf"));
    File ps = new File(dir, "out.ps");
    // The assertions below expect -n2 to show up as /NumCopies 2.
    PDF2PS.main(new String[] {"-n2", pdf.getPath(), ps.getPath()});

    String text = new String(Files.readAllBytes(ps.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.startsWith("%!PS-Adobe-3.0"));
    assertTrue(text.contains("/NumCopies 2"));
    assertTrue(text.contains("%%Pages: 1"));

    // From here on the test is skipped, not failed, when gs is absent; the header checks above
    // have already run.
    assumeTrue(new File("/usr/bin/gs").canExecute(), "ghostscript not installed");
    // txtwrite to standard output extracts the page text, and merged stderr lets the exit-code
    // check print Ghostscript's messages.
    Process gs = new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-dSAFER",
        "-sDEVICE=txtwrite", "-sOutputFile=-", ps.getPath()).redirectErrorStream(true).start();
    String out = new String(gs.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    assertEquals(0, gs.waitFor(), out);
    assertTrue(out.contains("Hello PDF2X"), out);
  }

  @Test
  void convertsPageWithoutContents() throws Exception
  {
    // A first page with no /Contents must not stop the second page from being converted.
    File pdf = TestPDF.write(new File(dir, "in.pdf"), null, TestPDF.CONTENT);
    File ps = new File(dir, "out.ps");
    PDF2PS.main(new String[] {pdf.getPath(), ps.getPath()});

    String text = new String(Files.readAllBytes(ps.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("%%Page: 2 2"), "second page converted");
  }

  @Test
  void decryptsHexStringsOfEncryptedPdf() throws Exception
  {
    // an indexed color space whose two-color palette is written as a hex string
    File pdf = TestPDF.writeEncrypted(new File(dir, "in.pdf"),
        "<< /ColorSpace << /CS0 [/Indexed /DeviceRGB 1 <FF00000000FF>] >> >>", "/CS0 cs 1 sc 0 0 9 9 re f");
    File ps = new File(dir, "out.ps");
    PDF2PS.main(new String[] {pdf.getPath(), ps.getPath()});

    String text = new String(Files.readAllBytes(ps.toPath()), StandardCharsets.ISO_8859_1);
    // The palette is stored encrypted in the file, so finding it here in plain hex shows the
    // converter decrypted the string.
    assertTrue(text.contains("1 <FF00000000FF>]"), text);
  }
}
