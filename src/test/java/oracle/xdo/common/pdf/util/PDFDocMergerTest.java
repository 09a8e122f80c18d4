/*
 * Exercises the PDF utilities of this package: merging files from the command line and from one
 * stream of concatenated PDFs, the error for an output that cannot be written, and font
 * substitution through a config file. It also checks the disk-backed FPHashtable under a
 * concurrent reader and after a defragment that fails. Input PDFs come from TestPDFs, and every
 * file lives in a JUnit temporary folder.
 */
package oracle.xdo.common.pdf.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import oracle.xdo.XDOException;
import oracle.xdo.template.pdf.util.FPHashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFDocMergerTest {
  @TempDir File dir;

  @Test
  void mergesFilesFromCommandLine() throws Exception {
    File a = TestPDFs.make(new File(dir, "a.pdf"), "Page A1", "Page A2");
    File b = TestPDFs.make(new File(dir, "b.pdf"), "Page B1");
    File out = new File(dir, "out.pdf");
    // Arguments are the -tmp folder, then the inputs in order, with the last path taken as the
    // output; the pages keep that order.
    PDFDocMerger.main(new String[] { "-tmp", dir.getPath(), a.getPath(), b.getPath(), out.getPath() });
    assertEquals("Page A1|Page A2|Page B1", TestPDFs.text(out, ""));
  }

  @Test
  void reportsOutputThatCannotBeWritten() throws Exception {
    File a = TestPDFs.make(new File(dir, "a.pdf"), "Page A1");
    // the output names a folder, so it cannot be opened for writing
    PDFDocMerger m = new PDFDocMerger(new File[] { a }, dir);
    assertThrows(XDOException.class, m::process);
  }

  @Test
  void mergesDocumentsWrittenOneAfterTheOther() throws Exception {
    // Two complete PDF files written back to back into one file with no separator, so the merger
    // has to find where the first one ends.
    File all = new File(dir, "all.bin");
    try (FileOutputStream o = new FileOutputStream(all)) {
      o.write(Files.readAllBytes(TestPDFs.make(new File(dir, "a.pdf"), "One").toPath()));
      o.write(Files.readAllBytes(TestPDFs.make(new File(dir, "b.pdf"), "Two", "Three").toPath()));
    }
    File out = new File(dir, "out.pdf");
    StreamPDFDocMerger m = new StreamPDFDocMerger(all.getPath(), out.getPath());
    m.setConfig("system-temp-dir", dir.getPath());
    m.mergePDFDocs();
    assertEquals("One|Two|Three", TestPDFs.text(out, ""));
  }

  @Test
  void keepsStoredObjectsWhileAnotherThreadSearchesThem() throws Exception {
    FPHashtable t = new FPHashtable(dir.getPath());
    t.put("k", "first");
    AtomicBoolean stop = new AtomicBoolean();
    // Searches for a value that is never stored, so it keeps walking the whole table until stop is
    // set while the main thread replaces k.
    Thread searcher = new Thread(() -> { while (!stop.get()) t.containsValue("none"); });
    searcher.start();
    try {
      // Each put must be visible to the following get while the searcher runs; 2000 rounds give
      // the two threads time to overlap.
      for (int i = 0; i < 2000; i++) {
        t.put("k", "v" + i);
        assertEquals("v" + i, t.get("k"));
      }
    } finally {
      stop.set(true);
      // join comes before close, so the searcher has stopped reading by the time the table is
      // closed.
      searcher.join();
      t.close();
    }
  }

  @Test
  void keepsStoredObjectsWhenDefragmentFails() throws Exception {
    FPHashtable t = new FPHashtable(dir.getPath());
    t.put("k", "first");
    // Assumes the table created one subfolder holding one file, named xdo.tmp. followed by a
    // number.
    File sub = dir.listFiles()[0], file = sub.listFiles()[0];
    // past the 1 GB floor, so defragment copies; a folder takes the new file's name, so the copy fails
    try (RandomAccessFile r = new RandomAccessFile(file, "rw")) { r.setLength((1L << 30) + 1); }
    // substring(8) drops the eight characters of xdo.tmp., so a file xdo.tmp.3 leads to a folder
    // named xdo.tmp.4.
    new File(sub, "xdo.tmp." + (Integer.parseInt(file.getName().substring(8)) + 1)).mkdir();
    t.defragment(0);
    // The value written before the failed copy must still be readable.
    assertEquals("first", t.get("k"));
    t.close();
  }

  @Test
  void substitutesFont() throws Exception {
    File cfg = new File(dir, "cfg.xml");
    Files.write(cfg.toPath(), ("<config><properties><property name=\"font-substitute.Helvetica\">"
        + "truetype./usr/share/fonts/truetype/dejavu/DejaVuSans.ttf</property></properties></config>").getBytes());
    File out = new File(dir, "out.pdf");
    PDFFontSubstituter.main(new String[] { "-config", cfg.getPath(),
        TestPDFs.make(new File(dir, "a.pdf"), "Text").getPath(), out.getPath() });
    String pdf = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
    // #20 is the PDF name escape for a space, so this finds DejaVu Sans embedded as TrueType; the
    // test needs that font file at the configured path.
    assertTrue(pdf.contains("/Subtype /TrueType /BaseFont /DejaVu#20Sans"), pdf);
    assertTrue(pdf.contains("/FontFile2"));
    assertFalse(pdf.contains("/BaseFont /Helvetica"));
  }
}
