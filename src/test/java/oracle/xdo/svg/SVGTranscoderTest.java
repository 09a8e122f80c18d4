/*
 * Transcodes small SVG documents into PDF drawing commands and matches the command text. The
 * commands helper puts each returned item on its own line, using getCommands for PDFDrawingString
 * items and the string form of anything else. The cases cover rectangles, arcs, clip paths, a
 * symbol without an id, a used group, viewBox scaling, short hex colours and closing subpaths.
 */
package oracle.xdo.svg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Vector;

import oracle.xdo.svg.obj.SVGPDFInfo;

import org.junit.jupiter.api.Test;

class SVGTranscoderTest {
  static String commands(String svg) {
    // The expected y values are flipped against the 792 passed here. For example, a rect at y 10
    // with height 20 becomes 792 - 10 - 20 = 762.
    Vector v = SVGTranscoder.transcode(new StringReader(svg), new SVGPDFInfo(null, 612, 792, 0, 0, 100, 50, true, null, null, null));
    StringBuilder sb = new StringBuilder();
    for (Object o : v) {
      sb.append(o instanceof PDFDrawingString ? ((PDFDrawingString) o).getCommands() : o).append('\n');
    }
    return sb.toString();
  }

  @Test
  void shapesToPdfDrawing() {
    String pdf = commands("<svg width='100' height='50'><rect x='10' y='10' width='30' height='20' fill='#ff0000'/>"
                          + "<path d='M10 10 A 5 5 0 0 1 20 20' stroke='black' fill='none'/></svg>");
    // the page is 792pt high and y grows upwards
    assertTrue(pdf.matches("(?s).*1.0 0.0 0.0 rg\\s+0 J 1 j\\s+10.0 762.0 30.0 20.0 re f.*"), pdf);
    // the arc becomes two Bezier curves through (20,10) to (20,20)
    assertTrue(pdf.contains("10.0 782.0 m 12.76142 784.76142 17.23857 784.76142 20.0 782.0 c "
                            + "22.76142 779.23857 22.76142 774.76142 20.0 772.0 c  S"), pdf);
  }

  @Test
  void clipPathClipsTheShape() {
    String pdf = commands("<svg width='100' height='50'><defs><clipPath id='c'><rect x='0' y='0' width='20' height='50'/></clipPath></defs>"
                          + "<circle cx='20' cy='20' r='10' fill='#ff0000' clip-path='url(#c)'/></svg>");
    assertTrue(pdf.matches("(?s).*0.0 742.0 20.0 50.0 re W n\\s+1.0 0.0 0.0 rg.* c h f.*"), pdf);
  }

  @Test
  void symbolWithoutIdLeavesTheDrawing() {
    String pdf = commands("<svg width='100' height='50'><defs><symbol><rect x='0' y='0' width='5' height='5'/></symbol></defs>"
                          + "<rect x='10' y='10' width='30' height='20' fill='#ff0000'/></svg>");
    assertTrue(pdf.contains("10.0 762.0 30.0 20.0 re f"), pdf);
  }

  @Test
  void usedGroupDrawsItsChildren() {
    String pdf = commands("<svg xmlns:xlink='http://www.w3.org/1999/xlink' width='100' height='50'><defs><g id='g' fill='#ff0000'>"
                          + "<rect x='0' y='0' width='5' height='5'/><circle cx='20' cy='20' r='3'/></g></defs><use xlink:href='#g'/></svg>");
    // The group's rect at y 0 with height 5 lands at 792 - 5 = 787. The circle at 20,20 with
    // radius 3 starts its path at x 23, y 792 - 20 = 772.
    assertTrue(pdf.contains("0.0 787.0 5.0 5.0 re f"), pdf);
    assertTrue(pdf.contains("23.0 772.0 m"), pdf);
  }

  @Test
  void viewBoxWithCommasScales() {
    String pdf = commands("<svg width='100' height='50' viewBox='0,0,50,25'><rect x='10' y='10' width='5' height='5' fill='#ff0000'/></svg>");
    // A viewBox of 50 by 25 shown in 100 by 50 doubles every length. x 10 becomes 20 and width 5
    // becomes 10, and y 10 with height 5 maps to 792 - (20 + 10) = 762.
    assertTrue(pdf.contains("20.0 762.0 10.0 10.0 re f"), pdf);
  }

  @Test
  void shortHexColourIsExpanded() {
    String pdf = commands("<svg width='100' height='50'><rect x='10' y='10' width='5' height='5' fill='#fff'/></svg>");
    assertTrue(pdf.contains("1.0 1.0 1.0 rg"), pdf);
  }

  @Test
  void closeReturnsToItsOwnSubpath() {
    String pdf = commands("<svg width='100' height='50'><path d='M0 0 L10 0 L10 10 Z M20 0 L30 0 L30 10 Z l 5 5' stroke='black' fill='none'/></svg>");
    // after the second close the current point is 20,0 again
    assertTrue(pdf.contains("25.0 787.0 l"), pdf);
  }
}
