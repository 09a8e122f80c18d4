/*
 * Converts a generated PDF to a PCL file through the PDF2PCL command line. It searches the output
 * for the job wrapper, the page setup escapes, the positioned text and the HP-GL/2 path of the red
 * rectangle, and it counts form feeds as pages. The second test hands TestPDF a null and the stock
 * content and expects two form feeds with the text still present.
 */
package oracle.xdo.pdf2x.pdf2pcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.xdo.pdf2x.TestPDF;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDF2PCLTest
{
  @TempDir
  File dir;

  @Test
  void convertsPdfToPclJob() throws Exception
  {
    File pdf = TestPDF.write(new File(dir, "in.pdf"));
    File pcl = new File(dir, "out.pcl");
    // -n2 and -sduplex show up below as the &l2X and &l1S escapes.
    PDF2PCL.main(new String[] {"-n2", "-sduplex", pdf.getPath(), pcl.getPath()});

    String s = new String(Files.readAllBytes(pcl.toPath()), StandardCharsets.ISO_8859_1);
    String esc = "\u001b";
    assertTrue(s.startsWith(esc + "%-12345X@PJL"));
    assertTrue(s.endsWith("@PJL EOJ\n" + esc + "%-12345X"));
    assertTrue(s.contains(esc + "&l2X") && s.contains(esc + "&l1S"), "copies and duplex");
    assertTrue(s.contains(esc + "&l2A"), "letter paper");
    // text at 72pt from the left, 92pt from the top (the baseline at y=700 of 792), in decipoints
    assertTrue(s.contains(esc + "&a920v720h0P" + esc + "(19U"), s);
    assertTrue(s.contains("THello PDF2X"));
    // the red rectangle 72,600 200x50 filled through HP-GL/2 (1016 units an inch)
    assertTrue(s.contains("PA1016.0,8466.666666666668;PM0;PD3838.222222222222,8466.666666666668;"));
    assertTrue(s.contains("FP1;"));
    assertEquals(1, s.chars().filter(c -> c == 0x0C).count(), "one page");
  }

  @Test
  void convertsPageWithoutContents() throws Exception
  {
    File pdf = TestPDF.write(new File(dir, "in.pdf"), null, TestPDF.CONTENT);
    File pcl = new File(dir, "out.pcl");
    PDF2PCL.main(new String[] {pdf.getPath(), pcl.getPath()});

    String s = new String(Files.readAllBytes(pcl.toPath()), StandardCharsets.ISO_8859_1);
    assertEquals(2, s.chars().filter(c -> c == 0x0C).count(), "two pages");
    assertTrue(s.contains("THello PDF2X"));
  }
}
