/*
 * Checks the TrueType readers against the DejaVu Sans file at a fixed system path, and the Type 1
 * parser against small PFB files built in the test. The PFB tests encrypt a short text with eexec
 * and wrap it in segments. They expect PFBFontParser to return the clear-text sections unchanged
 * and the binary section decrypted. The last two tests check string widths from the standard Type
 * 1 metrics, including after FontFactory.clear.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontFilesTest {
  /**
   * The tests that read TrueType data need this font installed at exactly this path.
   */
  static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

  @Test
  void readsTrueTypeNamesAndMetrics(@TempDir File dir) throws Exception {
    ByteArrayOutputStream names = new ByteArrayOutputStream();
    TTCNames.dump(TTF, names);
    assertTrue(names.toString("UTF-8").contains("<font ttcno=\"0\">"));
    assertTrue(names.toString("UTF-8").contains("<font-name>DejaVu Sans</font-name>"));

    File out = new File(dir, "metrics.xml");
    new TTFDumpMetrics().dump(TTF, 0, out.getPath());
    String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    TrueTypeFont ttf = new TrueTypeFont(TTF, 0);
    int em = ttf.getUnitsPerEm();
    // TTFDumpMetrics writes metrics scaled to 1000 units per em with integer division, as in
    // ascender * 1000 / unitsPerEm. On failure the message shows the first 400 characters of the
    // XML.
    assertTrue(xml.contains("<ascender>" + ttf.getAscender() * 1000 / em + "</ascender>"), xml.substring(0, 400));
    assertTrue(xml.contains("<font-name>DejaVu Sans</font-name>"));
    ttf.close();
  }

  @Test
  void parsesType1FontFile(@TempDir File dir) throws Exception {
    byte[] s1 = "%!PS-AdobeFont-1.0: Test 001.000\n".getBytes("ISO-8859-1");
    byte[] plain = "abcd/FontName /Test def\n".getBytes("ISO-8859-1");
    byte[] s2 = new byte[plain.length];
    int r = 55665; // eexec encryption
    for (int i = 0; i < plain.length; i++) {
      // Each cipher byte is the plain byte XORed with the high byte of r, and r then advances from
      // the cipher byte. Decryption therefore has to go byte by byte from the same start key.
      s2[i] = (byte)((plain[i] & 0xff) ^ (r >> 8));
      r = (((s2[i] & 0xff) + r) * 52845 + 22719) & 0xffff;
    }
    byte[] s3 = "0000000000000000\ncleartomark\n".getBytes("ISO-8859-1");
    ByteArrayOutputStream pfb = new ByteArrayOutputStream();
    byte[][] secs = { s1, s2, s3 };
    for (int i = 0; i < 3; i++) {
      int n = secs[i].length;
      // Each segment header is 0x80, then the type (1 for ASCII, 2 for binary), then a four-byte
      // little-endian length. Only the low two bytes of the length are set here, so each section
      // must stay under 65536 bytes.
      pfb.write(new byte[] { (byte)0x80, (byte)(i == 1 ? 2 : 1), (byte)n, (byte)(n >> 8), 0, 0 });
      pfb.write(secs[i]);
    }
    File f = new File(dir, "t.pfb");
    Files.write(f.toPath(), pfb.toByteArray());
    PFBFontParser parser = new PFBFontParser();
    parser.parse(f);
    PFBFontData data = parser.getFontData();
    assertArrayEquals(s1, data.getSection1());
    assertArrayEquals(s3, data.getSection3());
    // the four random bytes that start eexec data are dropped
    assertTrue(new String(data.getDecryptedSection2(), "ISO-8859-1").startsWith("/FontName /Test def"));
  }

  @Test
  void parsesType1FontFileWithSplitBinaryPart(@TempDir File dir) throws Exception {
    byte[] s1 = "%!PS-AdobeFont-1.0: Test 001.000\n".getBytes("ISO-8859-1");
    byte[] plain = "abcd/FontName /Test def\n".getBytes("ISO-8859-1");
    byte[] s2 = new byte[plain.length];
    int r = 55665; // eexec encryption
    for (int i = 0; i < plain.length; i++) {
      s2[i] = (byte)((plain[i] & 0xff) ^ (r >> 8));
      r = (((s2[i] & 0xff) + r) * 52845 + 22719) & 0xffff;
    }
    byte[] s3 = "0000000000000000\ncleartomark\n".getBytes("ISO-8859-1");
    // the binary part in two segments of type 2
    byte[][] segs = { s1, Arrays.copyOfRange(s2, 0, 10), Arrays.copyOfRange(s2, 10, s2.length), s3 };
    int[] types = { 1, 2, 2, 1 };
    ByteArrayOutputStream pfb = new ByteArrayOutputStream();
    for (int i = 0; i < segs.length; i++) {
      int n = segs[i].length;
      pfb.write(new byte[] { (byte)0x80, (byte)types[i], (byte)n, (byte)(n >> 8), 0, 0 });
      pfb.write(segs[i]);
    }
    File f = new File(dir, "t.pfb");
    Files.write(f.toPath(), pfb.toByteArray());
    PFBFontParser parser = new PFBFontParser();
    parser.parse(f);
    PFBFontData data = parser.getFontData();
    // The parser must join consecutive type 2 segments back into one section 2, still in encrypted
    // form.
    assertArrayEquals(s2, data.getSection2());
    assertArrayEquals(s3, data.getSection3());
  }

  @Test
  void findsFontsAfterClear() {
    FontFactory ff = new FontFactory();
    ff.getFont("Helvetica", 0, 10f);
    ff.clear();
    // The width 22.78 is 722 + 556 + 222 + 222 + 556 = 2278 units, times 10 / 1000. After clear,
    // the factory must still be able to load Helvetica again.
    assertEquals(22.78f, ff.getFont("Helvetica", 0, 10f).getWidth("Hello"), 0.001f);
  }

  @Test
  void measuresStandardType1Fonts() {
    // Helvetica from the standard metrics: H 722, e 556, l 222, l 222, o 556
    assertEquals(22.78f, new Type1Font("Helvetica").getWidth("Hello", 10f), 0.001f);
    assertEquals("WinAnsiEncoding", new Type1Font("Times-Bold").getPDFEncoding());
    // Symbol gets no PDF encoding name, while Times-Bold uses WinAnsiEncoding.
    assertNull(new Type1Font("Symbol").getPDFEncoding());
    // Courier from its own metrics class
    assertEquals(30f, new Type1Font("Courier-Bold").getWidth("Hello", 10f), 0.001f);
  }
}
