/*
 * Converts glyphs of a TrueType font file at a fixed system path into an SVG font inside a defs
 * element. It prints the document and checks the family, the units per em and the outline data of
 * a glyph. Each test is skipped when the font file is absent.
 */
package oracle.xdo.svg.font;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class TTF2SVGTranscoderTest {
  /** The SVG font that DejaVu Sans gives for the glyphs. */
  private static String transcode(String glyphs) throws Exception {
    String font = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    // assumeTrue marks the test as skipped rather than failed on machines that lack the file.
    assumeTrue(new File(font).exists(), "Debian's fonts-dejavu-core is needed");
    XMLDocument doc = new XMLDocument();
    Element defs = doc.createElement("defs");
    doc.appendChild(defs);
    TTF2SVGTranscoder t = new TTF2SVGTranscoder(font);
    t.setGlyphString(glyphs);
    t.getTransformedSVG(doc, defs);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.print(out);
    return out.toString("UTF-8");
  }

  @Test
  void glyphsOfATrueTypeFont() throws Exception {
    String svg = transcode("A");
    assertTrue(svg.contains("font-family=\"DejaVu Sans\""), svg);
    assertTrue(svg.contains("units-per-em=\"2048\""), svg);
    assertTrue(svg.contains("<glyph d=\"M700,1294 L426,551 H975 L700,1294 Z M586,1493 H815 L1384,0"), svg);
  }

  @Test
  void compositeGlyphWithNegativeByteOffset() throws Exception {
    // o with macron is a composite glyph whose component offset is negative, the case the
    // assertion below checks.
    String svg = transcode("\u014d");
    // the macron sits just above the o, not 256 units higher
    assertTrue(svg.contains("<glyph d=\"M328,1525 H926 V1377 H328 V1525 Z"), svg);
  }
}
