/*
 * Builds a minimal uncompressed SWF in memory whose one tag carries seed XML. FlashProcessor
 * merges new XML data into it, and the test inflates the result to check the merged data and the
 * lengths. The second test shows the engine returns the very same array when the template holds no
 * data seed.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import oracle.xdo.template.flash.FlashProcessorEngine;
import oracle.xdo.template.flash.FlashProcessorProps;
import oracle.xdo.template.flash.RECT;
import org.junit.jupiter.api.Test;

class FlashProcessorTest {
  /** An uncompressed SWF whose one tag holds the seed data "<data>..</data>" after its length. */
  static byte[] swf(String seed) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The header is the FWS signature, version 10 and a four-byte little-endian file length, which
    // stays zero here and is patched at the end.
    b.write(new byte[] {'F', 'W', 'S', 10, 0, 0, 0, 0});
    b.write(new RECT(0, 11000, 0, 8000).getBytes());
    b.write(new byte[] {0, 24, 1, 0});
    byte[] s = seed.getBytes(StandardCharsets.UTF_8);
    // Tag code 82 sits above six bits set to 0x3F, so a four-byte length follows. That length
    // covers abcd, the one length byte and the data, hence data length + 5.
    int h = (82 << 6) | 0x3F, l = s.length + 5;
    b.write(new byte[] {(byte) h, (byte) (h >> 8), (byte) l, 0, 0, 0, 'a', 'b', 'c', 'd', (byte) s.length});
    b.write(s);
    b.write(new byte[] {0, 0});
    byte[] r = b.toByteArray();
    r[4] = (byte) r.length;
    return r;
  }

  @Test
  void mergesDataIntoSwf() throws Exception {
    FlashProcessor p = new FlashProcessor();
    p.setTemplate(new ByteArrayInputStream(swf("<data><v>seed</v></data>")));
    p.setData(new ByteArrayInputStream("<?xml version=\"1.0\"?><data><v>merged value</v></data>".getBytes()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    byte[] o = out.toByteArray();
    assertEquals("CWS", new String(o, 0, 3, StandardCharsets.US_ASCII));
    Inflater inf = new Inflater();
    inf.setInput(o, 8, o.length - 8);
    byte[] u = new byte[200];
    int n = inf.inflate(u);
    // Bytes 4 and 5 of the output hold the uncompressed length, which is the 8 header bytes plus
    // the inflated body.
    assertEquals(n + 8, (o[4] & 0xFF) | (o[5] & 0xFF) << 8);
    String body = new String(u, 0, n, StandardCharsets.ISO_8859_1);
    String data = "<data><v>merged value</v></data>";
    assertTrue(body.contains((char) data.length() + data), body); // length prefix, then the data
    assertEquals(data.length() + 5, u[15] & 0xFF); // the tag's length grew with the data
  }

  @Test
  void templateWithoutSeedIsReturnedAsIs() throws Exception {
    byte[] t = swf("<other/>");
    assertSame(t, new FlashProcessorEngine().merge(t, "<data/>".getBytes(), new FlashProcessorProps()));
  }
}
