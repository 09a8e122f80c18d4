/*
 * Renders a generated PDF with the PDF2Image command line and checks pixels of the PNG it writes:
 * a red rectangle, blank paper, dark text and a fill-and-stroke square whose edge takes the stroke
 * colour. A third test runs the command with only the input on another thread. It waits for a
 * visible frame titled with the page, closes it and expects the command to return. Image rows
 * count down from the top, so a PDF y is read at row 792 minus y.
 */
package oracle.xdo.pdf2x.pdf2image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import oracle.xdo.pdf2x.TestPDF;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDF2ImageTest
{
  @TempDir
  File dir;

  @Test
  void rendersPageToPng() throws Exception
  {
    File pdf = TestPDF.write(new File(dir, "in.pdf"));
    // With -d72 the image is 612 by 792 pixels, one pixel per point of the page. The last argument
    // is the file prefix, giving pg_1.png for page 1.
    PDF2Image.main(new String[] {"-d72", pdf.getPath(), dir.getPath(), "png", "pg"});

    BufferedImage img = ImageIO.read(new File(dir, "pg_1.png"));
    assertEquals(612, img.getWidth());
    assertEquals(792, img.getHeight());
    assertEquals(0xff0000, img.getRGB(150, 792 - 620) & 0xffffff);  // the red rectangle
    assertEquals(0xffffff, img.getRGB(400, 400) & 0xffffff);         // blank paper
    int dark = 0;  // the text "Hello PDF2X" at 72,700, 24 points high
    for (int x = 72; x < 220; x++)
      for (int y = 792 - 720; y < 792 - 700; y++)
        if ((img.getRGB(x, y) & 0xff) < 100) dark++;
    assertTrue(dark > 100, "text drawn: " + dark);
  }

  @Test
  void fillAndStrokeUsesStrokeColorForOutline() throws Exception
  {
    // red fill, blue 10pt outline of the square 100,100 to 300,300
    File pdf = TestPDF.write(new File(dir, "in.pdf"), "1 0 0 rg 0 0 1 RG 10 w 100 100 200 200 re B");
    PDF2Image.main(new String[] {"-d72", pdf.getPath(), dir.getPath(), "png", "pg"});

    BufferedImage img = ImageIO.read(new File(dir, "pg_1.png"));
    assertEquals(0xff0000, img.getRGB(200, 792 - 200) & 0xffffff);  // inside
    // x 100 lies on the square's left edge, under the 10 point outline that is painted in the
    // stroke colour.
    assertEquals(0x0000ff, img.getRGB(100, 792 - 200) & 0xffffff);  // on the left edge
  }

  @Test
  void previewDialogOpensWithOnlyTheInput() throws Exception
  {
    assumeFalse(GraphicsEnvironment.isHeadless(), "no display (run under Xvfb)");
    File pdf = TestPDF.write(new File(dir, "in.pdf"));
    Thread t = new Thread(() -> {
      try { PDF2Image.main(new String[] {"-d36", pdf.getPath()}); }
      catch (Exception e) { throw new RuntimeException(e); }
    });
    t.start();
    Frame shown = null;
    // Polls every 100 ms for up to 200 tries, about 20 seconds, because the dialog appears from
    // the other thread.
    for (int i = 0; i < 200 && shown == null; i++)
    {
      Thread.sleep(100);
      for (Frame f : Frame.getFrames())
        if (f.isVisible() && "Page:1".equals(f.getTitle())) shown = f;
    }
    assertTrue(shown != null, "no preview dialog");
    shown.dispose();
    // The test expects disposing the dialog to let main on the other thread end within the 10
    // second join.
    t.join(10000);
    assertTrue(!t.isAlive());
  }
}
