/*
 * Builds a PDFTTFSubset from DejaVu Sans and checks the two-byte hex codes that addString assigns.
 * It then reads the written font stream back as a TrueType font and compares its glyphs with the
 * source font. The ToUnicode output must map each code back to its characters, including one
 * outside the basic plane.
 */
package oracle.xdo.common.font.subset;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import oracle.xdo.common.font.TrueTypeFont;
import org.junit.jupiter.api.Test;

class PDFTTFSubsetTest {
  @Test
  void subsetsTrueTypeFontForEmbedding() throws Exception {
    TrueTypeFont ttf = new TrueTypeFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 0);
    PDFTTFSubset sub = new PDFTTFSubset(ttf, 10);
    // Compression is turned off so the font bytes can be cut straight out of the output and
    // parsed.
    sub.doCompress(false);
    // codes are given in order of first use, 0 being .notdef; a character not in the font gets 0
    assertEquals("00010002000300030004", sub.addString("Hello"));
    // The new composite glyph gets 5, while l reuses 3 and H reuses 1.
    assertEquals("0005000300000001", sub.addString("\u01fal\ue000H"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    sub.writeFontFile2(out);
    String obj = out.toString("ISO-8859-1");
    assertTrue(obj.startsWith("13 0 obj"));
    // The font data starts after "stream\r\n", which is eight characters, and runs for the value
    // of /Length.
    int start = obj.indexOf("stream\r\n") + 8;
    int len = Integer.parseInt(obj.replaceAll("(?s).*/Length (\\d+).*", "$1"));
    byte[] font = out.toByteArray();
    byte[] data = new byte[len];
    System.arraycopy(font, start, data, 0, len);

    TrueTypeFont st = new TrueTypeFont(data, 0);
    // .notdef, H, e, l, o, A-ring-acute (composite) and the glyphs it is built from
    assertTrue(st.getNumGlyphs() > 6);
    assertEquals(ttf.getAdvanceWidth(ttf.charToIndex('H')), st.getAdvanceWidth(1));
    assertEquals(ttf.getGlyphLen(ttf.charToIndex('o')), st.getGlyphLen(4));
    byte[] ring = st.getGlyphData(5);
    // A negative contour count at offset 0 marks a composite glyph. Offset 12 holds the glyph
    // index of its first component, which must lie past the five used glyphs and within the
    // subset.
    assertTrue(TrueTypeFont.readSHORT(ring, 0) < 0);
    assertTrue(TrueTypeFont.readUSHORT(ring, 12) > 5 && TrueTypeFont.readUSHORT(ring, 12) < st.getNumGlyphs());

    out.reset();
    sub.writeToUnicode(out);
    // Code 0001 maps to U+0048, the H.
    assertTrue(out.toString("ISO-8859-1").contains("<0001> <0048>"));
    ttf.close();
  }

  @Test
  void mapsSupplementaryCharacterToUnicode() throws Exception {
    TrueTypeFont ttf = new TrueTypeFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 0);
    PDFTTFSubset sub = new PDFTTFSubset(ttf, 10);
    sub.doCompress(false);
    assertEquals("0001", sub.addString("\ud83d\ude00"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    sub.writeToUnicode(out);
    // The destination is the UTF-16 surrogate pair, written as one hex string.
    assertTrue(out.toString("ISO-8859-1").contains("<0001> <D83DDE00>"), out.toString("ISO-8859-1"));
    ttf.close();
  }
}
