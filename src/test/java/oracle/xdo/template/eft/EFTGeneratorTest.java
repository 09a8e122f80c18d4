/*
 * Builds eText templates as RTF tables in memory and checks the records EFTProcessor produces from
 * small XML documents. row writes one table row per call, and concatenated rows form setup tables,
 * levels and record layouts. PAY_TEMPLATE is one such template, which three tests reshape or feed
 * in other forms. Each API test sets the template, the path for the generated stylesheet, the data
 * and the output before calling process, and payRecords wraps those steps. One test instead runs
 * the processor's command line in a child JVM and reads the text file it writes.
 */
package oracle.xdo.template.eft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.template.EFTProcessor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EFTGeneratorTest {
  /**
   * Each call yields a complete RTF row: one \cellx boundary per cell at 1500 twips times its
   * index (three cells end at 1500, 3000 and 4500), then each cell's text followed by \cell, then
   * \row and a newline to close it.
   */
  static String row(String... cells) {
    StringBuilder sb = new StringBuilder("\\trowd");
    for (int i = 1; i <= cells.length; i++) sb.append("\\cellx").append(i * 1500);
    sb.append("\\pard\\intbl ");
    for (String c : cells) sb.append(c).append("\\cell ");
    return sb.append("\\row\n").toString();
  }

  // one payment level: a name padded with '*' and a zero-padded amount
  static final String PAY_TEMPLATE = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
      + row("<LEVEL>", "PAY") + row("<NEW RECORD>", "PAYREC") + row("<POSITION>", "<LENGTH>", "<FORMAT>", "<PAD>", "<DATA>")
      + row("1", "6", "Alpha", "R, '*'", "NAME") + row("7", "4", "Number", "L, '0'", "AMOUNT") + row("<END LEVEL>", "PAY")
      + "\\pard\\par}";

  /**
   * Runs a template against one payment (NAME Ann, AMOUNT 3) and returns the produced records as
   * UTF-8 text; the stylesheet derived from the template is written as t.xsl under dir.
   */
  static String payRecords(String rtf, Path dir) throws Exception {
    EFTProcessor p = new EFTProcessor();
    // The RTF text is passed as ISO-8859-1 bytes, the same encoding the command-line test uses for
    // its template file.
    p.setTemplate(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
    p.setXSL(dir.resolve("t.xsl").toString());
    p.setData(new ByteArrayInputStream("<DATA><PAY><NAME>Ann</NAME><AMOUNT>3</AMOUNT></PAY></DATA>".getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    return out.toString("UTF-8");
  }

  @Test
  void writesFixedAndDelimitedRecords(@TempDir Path dir) throws Exception {
    // An empty paragraph placed between groups of rows, so the setup block, the header level, the
    // template type switch, the filler block start and the payment level each end up as separate
    // tables.
    String end = "\\pard\\par\\pard\n";
    // Setup: fixed positions, CRLF between records, '#' as invalid, J replaced by Y and a sequence
    // SEQ starting at 1. The BATCH header puts 'H' at position 1, BATCHNO in 2 to 7 and the count
    // of amounts, padded with '0', in 8 to 12. The template then switches to delimited records,
    // opens a filler block of 4 records filled with '9', and lays out PAY as 'P', the sequence, a
    // comma, NAME in at most 4 characters, a comma and AMOUNT in at most 8.
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "FIXED_POSITION_BASED") + row("<NEW RECORD CHARACTER>", "CRLF")
        + row("<INVALID CHARACTERS>", "#") + row("<REPLACE CHARACTERS>", "") + row("J", "Y")
        + row("<END REPLACE CHARACTERS>", "") + row("<DEFINE SEQUENCE>", "SEQ") + row("<START AT>", "1")
        + row("<END DEFINE SEQUENCE>", "SEQ") + end
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "HDR") + row("<POSITION>", "<LENGTH>", "<FORMAT>", "<PAD>", "<DATA>")
        + row("1", "1", "Alpha", "", "'H'") + row("2", "6", "Alpha", "", "BATCHNO")
        + row("8", "5", "Number", "L, '0'", "COUNT(.//AMOUNT)") + end
        + row("<TEMPLATE TYPE>", "DELIMITER_BASED") + end
        + row("<BEGIN FILLER BLOCK>", "BLK") + row("<FILLER CHARACTER>", "9") + row("<BLOCK SIZE>", "4") + end
        + row("<LEVEL>", "PAY") + row("<NEW RECORD>", "PAYREC") + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>")
        + row("1", "Alpha", "'P'") + row("1", "Number", "SEQ") + row("1", "Alpha", "','") + row("4", "Alpha", "NAME")
        + row("1", "Alpha", "','")
        + row("8", "Number", "AMOUNT") + row("<END LEVEL>", "PAY") + row("<END LEVEL>", "BATCH")
        + row("<END FILLER BLOCK>", "BLK") + "\\pard\\par}";
    Path rtfFile = Files.write(dir.resolve("t.rtf"), rtf.getBytes("ISO-8859-1"));
    // Two payments in one batch; the second name holds the invalid '#'.
    Path xml = Files.write(dir.resolve("d.xml"), ("<DATA><BATCH><BATCHNO>b1</BATCHNO><PAY><NAME>Johnny</NAME><AMOUNT>10.5</AMOUNT>"
        + "</PAY><PAY><NAME>Ma#ry</NAME><AMOUNT>20.5</AMOUNT></PAY></BATCH></DATA>").getBytes("UTF-8"));
    Path txt = dir.resolve("out.txt");
    // the command line of the eText processor (its main ends the JVM): the template to a stylesheet,
    // then the data through it
    Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), EFTProcessor.class.getName(), "-rtf", rtfFile.toString(),
        "-xml", xml.toString(), "-xsl", dir.resolve("t.xsl").toString(), "-txt", txt.toString())
        .inheritIO().start();
    // The exit status is the only success signal from the child; inheritIO shows its messages in
    // the test output.
    assertEquals(0, java.waitFor());
    // '#' is dropped, J becomes Y, SEQ numbers the payments, the filler block fills up 4 records
    assertEquals("HB1    00002\r\nP1,YOHN,10.5\r\nP2,MAR,20.5\r\n999999999999\r\n999999999999\r\n", new String(Files.readAllBytes(txt), "UTF-8"));
  }

  @Test
  void readsDataFromAReader(@TempDir Path dir) throws Exception {
    EFTProcessor p = new EFTProcessor();
    p.setTemplate(new ByteArrayInputStream(PAY_TEMPLATE.getBytes("ISO-8859-1")));
    p.setXSL(dir.resolve("t.xsl").toString());
    // The data arrives as characters through a Reader instead of bytes.
    p.setData(new java.io.StringReader("<DATA><PAY><NAME>Ann</NAME><AMOUNT>3</AMOUNT></PAY></DATA>"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    // ANN is padded on the right with '*' to 6 characters and 3 on the left with '0' to 4. This
    // template names no new record character, and the record ends in \n.
    assertEquals("ANN***0003\n", out.toString("UTF-8"));
  }

  @Test
  void takesTemplateFromAReader(@TempDir Path dir) throws Exception {
    EFTProcessor p = new EFTProcessor();
    // The template comes from a Reader over the same RTF text rather than from ISO-8859-1 bytes.
    p.setTemplate(new java.io.StringReader(PAY_TEMPLATE));
    p.setXSL(dir.resolve("t.xsl").toString());
    p.setData(new ByteArrayInputStream("<DATA><PAY><NAME>Ann</NAME><AMOUNT>3</AMOUNT></PAY></DATA>".getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    assertEquals("ANN***0003\n", out.toString("UTF-8"));
  }

  @Test
  void readsCellsWrittenInGroups(@TempDir Path dir) throws Exception {
    // each cell's text and its \cell in groups of their own, as word processors save them
    String rtf = PAY_TEMPLATE.replaceAll("(?<=\\\\intbl |\\\\cell )([^\\\\]*)\\\\cell ", "{\\\\insrsid1 $1}{\\\\insrsid1 \\\\cell }");
    assertEquals("ANN***0003\n", payRecords(rtf, dir));
  }

  @Test
  void joinsTheRunsOfOneParagraphInACell(@TempDir Path dir) throws Exception {
    // each cell's text split into two runs after its first character, as edited text is saved;
    // <END and LEVEL> are two paragraphs of one cell, in runs of their own
    String rtf = PAY_TEMPLATE.replaceAll("(?<=\\\\intbl |\\\\cell )([^\\\\])([^\\\\]*)\\\\cell ", "{\\\\insrsid1 $1}{\\\\insrsid2 $2}{\\\\insrsid1 \\\\cell }")
        .replace("END LEVEL>", "END\\par }{\\insrsid3 LEVEL>");
    assertEquals("ANN***0003\n", payRecords(rtf, dir));
  }
}
