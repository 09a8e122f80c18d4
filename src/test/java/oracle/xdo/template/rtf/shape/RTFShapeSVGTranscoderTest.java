/*
 * Runs small RTF documents, each holding one inline shape, through RTF2XSLParser and checks the
 * XSL-FO it writes. An ellipse must become an instream-foreign-object whose SVG is sized from the
 * shape's twip bounds. A shape of type 131 must emit its outline as path data and never as a
 * transform attribute.
 */
package oracle.xdo.template.rtf.shape;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.template.rtf.RTF2XSLParser;

import org.junit.jupiter.api.Test;

class RTFShapeSVGTranscoderTest {
  @Test
  void inlineEllipseBecomesSvg() throws Exception {
    // a 2000 x 1000 twips ellipse (shape type 3) filled red (0x0000FF is BGR), anchored in the line
    String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain {Shape: }"
      + "{\\shp{\\*\\shpinst\\shpleft0\\shptop0\\shpright2000\\shpbottom1000\\shpz0\\shplid1025"
      + "{\\sp{\\sn shapeType}{\\sv 3}}{\\sp{\\sn fillColor}{\\sv 255}}{\\sp{\\sn fFilled}{\\sv 1}}{\\sp{\\sn posrelv}{\\sv 3}}}}{\\par}}";
    String xsl = toFO(rtf);
    // 2000 x 1000 twips at 20 twips per point give 100 x 50 pt, hence the width, height and
    // viewBox, a center of 50,25 and radii of 50 and 25; fill 255 in BGR order is #ff0000.
    assertTrue(xsl.matches("(?s).*<fo:instream-foreign-object content-type=\"image/svg\\+xml\" height=\"50.0pt\" width=\"100.0pt\".*"
                           + "<svg xmlns=\"http://www.w3.org/2000/svg\" height=\"50.0pt\" viewBox=\"0 0 100.0 50.0\".*"
                           + "<ellipse cx=\"50.0\" cy=\"25.0\" fill=\"#ff0000\" rx=\"50.0\" ry=\"25.0\".*"), xsl);
  }

  @Test
  void pieShapeHasNoPathAsTransform() throws Exception {
    // shape type 131 is drawn as a path; its path data must not end up in the transform
    String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain {Shape: }"
      + "{\\shp{\\*\\shpinst\\shpleft0\\shptop0\\shpright2000\\shpbottom1000\\shpz0\\shplid1025"
      + "{\\sp{\\sn shapeType}{\\sv 131}}{\\sp{\\sn posrelv}{\\sv 3}}}}{\\par}}";
    String xsl = toFO(rtf);
    // The regex fixes only the start point 100,50, a line to 50,50, an arc and the closing Z; the
    // arc parameters may be anything without a quote.
    assertTrue(xsl.matches("(?s).*<g xdofo:shape-id=\"131\"><path d=\"M100.0,50.0 L50.0,50.0 A[^\"]*Z\"[^>]*>.*"), xsl);
    assertFalse(xsl.contains("transform=\"M"), xsl);
  }

  /**
   * The RTF is turned into bytes as ISO-8859-1, one byte per character, and the FO from writeFO is
   * decoded as UTF-8.
   */
  static String toFO(String rtf) throws Exception {
    RTF2XSLParser p = new RTF2XSLParser();
    p.generateXSL(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.writeFO(out);
    return out.toString("UTF-8");
  }
}
