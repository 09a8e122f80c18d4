/*
 * Tests EFTINProcessor, which takes an RTF template of table rows describing an inbound text
 * format. From it the processor generates a schema, an XSL and an intermediate XML under fixed
 * names in the temporary directory, then writes XML for the given text. Templates are built with
 * row(), and each result is compared after whitespace between tags is removed. Several tests rely
 * on the generated schema file outliving one run, so a later processor given no template reads it
 * again.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.t2xml.parser.Schema2XMLBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EFTINProcessorTest {
  static String row(String... cells) {
    // Builds one RTF table row: \trowd opens it, cell right edges fall at 2000-twip steps, and
    // each cell's text ends with \cell. For example, row("A", "B") gives
    // \trowd\cellx2000\cellx4000\pard\intbl A\cell B\cell \row.
    StringBuilder sb = new StringBuilder("\\trowd");
    for (int i = 1; i <= cells.length; i++) sb.append("\\cellx").append(i * 2000);
    sb.append("\\pard\\intbl ");
    for (String c : cells) sb.append(c).append("\\cell ");
    return sb.append("\\row\n").toString();
  }

  @Test
  void readsDelimitedTextIntoXml(@TempDir Path dir) throws Exception {
    // Every H line opens a new BATCH group, so the two headers give two BATCH elements under the
    // root named by ROOT ELEMENT.
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "INBOUND_DELIMITER_BASED") + row("<FIELD SEPARATORS>", ",")
        + row("<ROOT ELEMENT>", "PAYMENTS") + "\\pard\\par\n"
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "HDR") + row("<RECORD ID>", "H")
        + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>") + row("1", "Alpha", "RECTYPE") + row("9", "Alpha", "BATCHNO")
        + "\\pard\\par\n" + row("<NEW RECORD>", "PAY") + row("<RECORD ID>", "P")
        + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>") + row("1", "Alpha", "RECTYPE") + row("20", "Alpha", "NAME")
        + row("10", "Number", "AMOUNT") + row("<END LEVEL>", "BATCH") + "\\pard\\par}";
    String xml = process(dir, rtf, "H,B001\nP,John,10.50\nH,B002\nP,Mary,20.00\n");
    assertTrue(xml.endsWith("<PAYMENTS><BATCH><HDR><RECTYPE>H</RECTYPE><BATCHNO>B001</BATCHNO></HDR><PAY><RECTYPE>P</RECTYPE>"
        + "<NAME>John</NAME><AMOUNT>10.50</AMOUNT></PAY></BATCH><BATCH><HDR><RECTYPE>H</RECTYPE><BATCHNO>B002</BATCHNO>"
        + "</HDR><PAY><RECTYPE>P</RECTYPE><NAME>Mary</NAME><AMOUNT>20.00</AMOUNT></PAY></BATCH></PAYMENTS>"), xml);
  }

  @Test
  void readsFixedPositionTextIntoXml(@TempDir Path dir) throws Exception {
    // Positions are 1-based: in "PJohn 10.50" RECTYPE is column 1, NAME is columns 2 to 6 ("John
    // ", expected trimmed to John) and AMOUNT is columns 7 to 11. With no ROOT ELEMENT row, the
    // root is DATA.
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "INBOUND_FIXED_POSITION_BASED") + row("<RECORD LENGTH>", "12") + "\\pard\\par\n"
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "HDR") + row("<RECORD ID>", "H")
        + row("<POSITION>", "<LENGTH>", "<DATA>") + row("1", "1", "RECTYPE") + row("2", "4", "BATCHNO") + "\\pard\\par\n"
        + row("<NEW RECORD>", "PAY") + row("<RECORD ID>", "P") + row("<POSITION>", "<LENGTH>", "<DATA>")
        + row("1", "1", "RECTYPE") + row("2", "5", "NAME") + row("7", "5", "AMOUNT") + row("<END LEVEL>", "BATCH") + "\\pard\\par}";
    String xml = process(dir, rtf, "HB001      \nPJohn 10.50\n");
    assertTrue(xml.endsWith("<DATA><BATCH><HDR><RECTYPE>H</RECTYPE><BATCHNO>B001</BATCHNO></HDR><PAY><RECTYPE>P</RECTYPE><NAME>John</NAME>"
        + "<AMOUNT>10.50</AMOUNT></PAY></BATCH></DATA>"), xml);
  }

  @Test
  void joinsContinuationRecordsOfFixedPositionText(@TempDir Path dir) throws Exception {
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "INBOUND_FIXED_POSITION_BASED") + row("<RECORD LENGTH>", "6") + "\\pard\\par\n"
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "PAY") + row("<RECORD ID>", "P") + row("<POSITION>", "<LENGTH>", "<DATA>")
        + row("1", "1", "RECTYPE") + row("2", "4", "NAME") + row("6", "4", "MORE") + row("<END LEVEL>", "BATCH") + "\\pard\\par}";
    // This first run serves only to generate gen.xsd from the template.
    process(dir, rtf, "PJohn\n");
    // the schema given a continuation record by hand: a C line carries on the P line before it
    Path xsd = dir.resolve("gen.xsd");
    Files.writeString(xsd, Files.readString(xsd).replace("t2xml:container_def_id=\"P\"",
        "t2xml:container_def_id=\"P\" t2xml:continuation_record=\"PAYC\" t2xml:continuation_record_key=\"C\""));
    // No template this time, so the edited gen.xsd is what the processor reads; the C line must
    // fill MORE.
    String xml = run(setUp(dir, "PJohn\nCRich\n"));
    assertTrue(xml.endsWith("<DATA><BATCH><PAY><RECTYPE>P</RECTYPE><NAME>John</NAME><MORE>Rich</MORE></PAY></BATCH></DATA>"), xml);
  }

  @Test
  void readsRecordOutsideAnyLevel(@TempDir Path dir) throws Exception {
    // No LEVEL rows, so PAY records sit directly under the root.
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "INBOUND_DELIMITER_BASED") + row("<FIELD SEPARATORS>", ",") + "\\pard\\par\n"
        + row("<NEW RECORD>", "PAY") + row("<RECORD ID>", "P") + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>")
        + row("1", "Alpha", "RECTYPE") + row("20", "Alpha", "NAME") + "\\pard\\par}";
    String xml = process(dir, rtf, "P,Ann\nP,Bob\n");
    assertTrue(xml.endsWith("<DATA><PAY><RECTYPE>P</RECTYPE><NAME>Ann</NAME></PAY>"
        + "<PAY><RECTYPE>P</RECTYPE><NAME>Bob</NAME></PAY></DATA>"), xml);
  }

  @Test
  void splitsFieldsAtTheSpaceToken(@TempDir Path dir) throws Exception {
    // The replacement depends on row() emitting "<FIELD SEPARATORS>\cell ,"; os:spacechar makes a
    // space the separator.
    String xml = process(dir, batchTemplate().replace("<FIELD SEPARATORS>\\cell ,", "<FIELD SEPARATORS>\\cell os:spacechar"), "P Ann\n");
    assertTrue(xml.endsWith("<DATA><BATCH><PAY><RECTYPE>P</RECTYPE><NAME>Ann</NAME></PAY></BATCH></DATA>"), xml);
  }

  @Test
  void passesOnTheErrorOfReadingTheText(@TempDir Path dir) throws Exception {
    Path txt = Files.writeString(dir.resolve("in.txt"), "P,Ann\n");
    // Arguments are the text, schema and intermediate XML paths; nothing in the test writes
    // none.xsd.
    Schema2XMLBuilder builder = new Schema2XMLBuilder(txt.toString(), dir.resolve("none.xsd").toString(), dir.resolve("int.xml").toString());
    assertThrows(IOException.class, builder::process);
  }

  @Test
  void readsTextFromAReader(@TempDir Path dir) throws Exception {
    EFTINProcessor p = setUp(dir, "");
    // A Reader replaces the data file given by setUp, and the non-ASCII character must reach the
    // output unchanged.
    p.setData(new java.io.StringReader("P,J\u00f6rg\n"));
    p.setTemplate(Files.writeString(dir.resolve("t.rtf"), batchTemplate()).toString());
    assertTrue(run(p).endsWith("<DATA><BATCH><PAY><RECTYPE>P</RECTYPE><NAME>J\u00f6rg</NAME></PAY></BATCH></DATA>"));
  }

  @Test
  void takesTemplateFromAReader(@TempDir Path dir) throws Exception {
    EFTINProcessor p = setUp(dir, "P,Ann\n");
    p.setTemplate(new java.io.StringReader(batchTemplate()));
    assertTrue(run(p).endsWith("<DATA><BATCH><PAY><RECTYPE>P</RECTYPE><NAME>Ann</NAME></PAY></BATCH></DATA>"));
  }

  @Test
  void takesTemplateAsStreamAndReusesSchemaWithoutTemplate(@TempDir Path dir) throws Exception {
    String rtf = batchTemplate();
    String expected = "<BATCH><PAY><RECTYPE>P</RECTYPE><NAME>Ann</NAME></PAY></BATCH>";
    EFTINProcessor p = setUp(dir, "P,Ann\n");
    p.setTemplate(new java.io.ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
    assertTrue(run(p).contains(expected));
    // A new processor with no template reuses the gen.xsd that the first run wrote.
    assertTrue(run(setUp(dir, "P,Ann\n")).contains(expected));
  }

  @Test
  void readsManyGroupsOfALevel(@TempDir Path dir) throws Exception {
    String rtf = batchTemplate();
    // on a small stack, which 1500 groups would overflow if each group nested a call
    String[] xml = new String[1];
    // Each P line opens its own BATCH group, as the expected count shows.
    Thread t = new Thread(null, () -> {
      try {
        xml[0] = process(dir, rtf, "P,Ann\n".repeat(1500));
      } catch (Exception e) {
        // The wrapped exception ends the thread without reaching the test thread and leaves xml[0]
        // null, which assertNotNull then reports.
        throw new RuntimeException(e);
      }
    }, "eftin", 256 * 1024);
    t.start();
    t.join();
    assertNotNull(xml[0]);
    assertEquals(1500, xml[0].split("<BATCH><PAY><RECTYPE>P</RECTYPE><NAME>Ann</NAME></PAY></BATCH>", -1).length - 1);
  }

  /** a delimited template with one BATCH level of PAY records */
  private static String batchTemplate() {
    // Each P,name line becomes a PAY record in its own BATCH group.
    return "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "INBOUND_DELIMITER_BASED") + row("<FIELD SEPARATORS>", ",") + "\\pard\\par\n"
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "PAY") + row("<RECORD ID>", "P")
        + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>") + row("1", "Alpha", "RECTYPE") + row("20", "Alpha", "NAME")
        + row("<END LEVEL>", "BATCH") + "\\pard\\par}";
  }

  /**
   * Fixed file names mean successive setUp calls in one test overwrite in.txt and share gen.xsd,
   * gen.xsl and int.xml, which the reuse tests depend on.
   */
  private static EFTINProcessor setUp(Path dir, String text) throws Exception {
    EFTINProcessor p = new EFTINProcessor();
    p.setData(Files.writeString(dir.resolve("in.txt"), text).toString());
    p.setSchema(dir.resolve("gen.xsd").toString());
    p.setXSL(dir.resolve("gen.xsl").toString());
    p.setIntXML(dir.resolve("int.xml").toString());
    return p;
  }

  private static String run(EFTINProcessor p) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    // Whitespace between tags and at both ends is removed, so expected strings need no
    // indentation.
    return out.toString("UTF-8").replaceAll(">\\s+<", "><").strip();
  }

  /** Reads the text through the inbound template; the XML it gives, without the space between tags. */
  private static String process(Path dir, String rtf, String text) throws Exception {
    EFTINProcessor p = setUp(dir, text);
    p.setTemplate(Files.writeString(dir.resolve("t.rtf"), rtf).toString());
    return run(p);
  }
}
