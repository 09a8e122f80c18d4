package oracle.xdo.template.rtf.img.wmf2svg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class WMF2SVGConverterTest {
  /** a record: size in words, function, parameters */
  static void rec(ByteBuffer b, int fn, int... p) {
    // The size counts 16-bit words: the 4-byte size and the 2-byte function make 3, plus one per
    // parameter.
    b.putInt(3 + p.length).putShort((short) fn);
    for (int v : p) b.putShort((short) v);
  }

  /** the SVG body of the metafile in b, drawn at 100 x 50 */
  static String convert(ByteBuffer b) throws Exception {
    StringWriter out = new StringWriter();
    // Only the bytes written so far, up to position, form the metafile.
    WMF2SVGConverter c = new WMF2SVGConverter(new ByteArrayInputStream(b.array(), 0, b.position()), out, 100, 50);
    c.setRenderHeader(false);
    c.process();
    return out.toString().trim();
  }

  @Test
  void metafileToSvg() throws Exception {
    // Metafile fields are little-endian.
    ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
    // placeable header (bounds 0,0-200,100) and standard header (one object)
    b.putInt(0x9AC6CDD7).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 200)
     .putShort((short) 100).putShort((short) 1440).putInt(0).putShort((short) 0);
    // Standard header fields: type, header size in words, version, size, object count, largest
    // record in words, parameter count.
    b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 1).putInt(7).putShort((short) 0);
    rec(b, 0x02FC, 0, 0xff, 0, 0);      // CreateBrushIndirect: solid, red (COLORREF 0x0000FF)
    rec(b, 0x012D, 0);                  // SelectObject 0
    // Left 10, top 10, right 90, bottom 60 in a 200 x 100 window drawn at half size give x 5, y 5,
    // width 40, height 25.
    rec(b, 0x041B, 60, 90, 10, 10);     // Rectangle bottom, right, top, left
    // A record with function 0 ends the metafile.
    rec(b, 0x0000);
    // the window (200 x 100) is drawn at 100 x 50
    assertEquals("<g style=\"stroke: #000000; stroke-width: 0.5; fill: #FF0000; stroke-linecap: round\">"
                 + "<rect x=\"5.0\" y=\"5.0\" width=\"40.0\" height=\"25.0\"/></g>", convert(b));
  }

  @Test
  void metafileWithoutPlaceableHeader() throws Exception {
    ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
    // standard header only (one object); the window (200 x 100) is set by a record
    b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 1).putInt(7).putShort((short) 0);
    // Without a placeable header, this extent sets the window and the output matches the first
    // test.
    rec(b, 0x020C, 100, 200);           // SetWindowExt y, x
    rec(b, 0x02FC, 0, 0xff, 0, 0);
    rec(b, 0x012D, 0);
    rec(b, 0x041B, 60, 90, 10, 10);
    rec(b, 0x0000);
    assertEquals("<g style=\"stroke: #000000; stroke-width: 0.5; fill: #FF0000; stroke-linecap: round\">"
                 + "<rect x=\"5.0\" y=\"5.0\" width=\"40.0\" height=\"25.0\"/></g>", convert(b));
  }
}
