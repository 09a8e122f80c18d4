/*
 * Writes an OLE compound file holding an 8 MiB stream and a 3-byte stream with OleWriter, then
 * reads it back with OleReader. The test checks the header's XBAT count and that both streams
 * return the same bytes.
 */
package oracle.xdo.excel.ole;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OleWriterTest
{
  @TempDir
  File dir;

  /** A stream too big for 109 allocation sectors needs XBAT sectors; a small one the mini stream. */
  @Test
  void writesBigAndSmallStreams() throws Exception
  {
    // 8 MiB is 16384 sectors of 512 bytes; at 128 entries per allocation sector that needs 128 of
    // them, more than the header's 109 slots, so one XBAT sector must be written.
    byte[] big = new byte[8 * 1024 * 1024];
    // i * 31 truncated to a byte gives a varying pattern, so misplaced sectors change the bytes
    // that are read back.
    for (int i = 0; i < big.length; i++) big[i] = (byte)(i * 31);
    byte[] small = { 1, 2, 3 };
    String path = new File(dir, "t.ole").getPath();
    OleWriter w = new OleWriter();
    w.open(path);
    w.addStream("Workbook", big);
    w.addStream("Small", small);
    w.close();

    OleReader r = new OleReader();
    r.open(path);
    assertEquals(1, r.getHeaderInfo().mXBATCount);
    assertArrayEquals(big, r.getWorkbook());
    Vector v = r.getElements();
    for (int i = 0; i < v.size(); i++) {
      Element e = (Element)v.elementAt(i);
      // Only the element named Small is compared; the others, such as the workbook stream checked
      // above, are skipped.
      if (e.getName().equals("Small")) assertArrayEquals(small, r.getElementData(e));
    }
    r.close();
  }
}
