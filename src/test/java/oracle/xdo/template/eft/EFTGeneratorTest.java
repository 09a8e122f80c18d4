package oracle.xdo.template.eft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class EFTGeneratorTest {
  static String row(String... cells) {
    StringBuilder sb = new StringBuilder("\\trowd");
    for (int i = 1; i <= cells.length; i++) sb.append("\\cellx").append(i * 1500);
    sb.append("\\pard\\intbl ");
    for (String c : cells) sb.append(c).append("\\cell ");
    return sb.append("\\row\n").toString();
  }

  @Test
  void writesFixedAndDelimitedRecords() throws Exception {
    String end = "\\pard\\par\\pard\n";
    String rtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\sectd\\pard\\plain\\f0 Setup\\par\n"
        + row("<TEMPLATE TYPE>", "FIXED_POSITION_BASED") + row("<NEW RECORD CHARACTER>", "CRLF") + end
        + row("<LEVEL>", "BATCH") + row("<NEW RECORD>", "HDR") + row("<POSITION>", "<LENGTH>", "<FORMAT>", "<PAD>", "<DATA>")
        + row("1", "1", "Alpha", "", "'H'") + row("2", "6", "Alpha", "", "BATCHNO")
        + row("8", "5", "Number", "L, '0'", "COUNT(PAY)") + end
        + row("<TEMPLATE TYPE>", "DELIMITER_BASED") + end
        + row("<LEVEL>", "PAY") + row("<NEW RECORD>", "PAYREC") + row("<MAXIMUM LENGTH>", "<FORMAT>", "<DATA>")
        + row("1", "Alpha", "'P'") + row("1", "Alpha", "','") + row("4", "Alpha", "NAME") + row("1", "Alpha", "','")
        + row("8", "Number", "AMOUNT") + row("<END LEVEL>", "PAY") + row("<END LEVEL>", "BATCH") + "\\pard\\par}";
    RTF2EFTParser parser = new RTF2EFTParser();
    parser.generateXSL(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    parser.writeFO(xsl);

    EFTGenerator gen = new EFTGenerator();
    gen.loadXSL(new ByteArrayInputStream(xsl.toByteArray()));
    gen.loadXML(new ByteArrayInputStream(("<DATA><BATCH><BATCHNO>b1</BATCHNO><PAY><NAME>Johnny</NAME><AMOUNT>10.5</AMOUNT>"
        + "</PAY><PAY><NAME>Mary</NAME><AMOUNT>20</AMOUNT></PAY></BATCH></DATA>").getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.generate(out);
    assertEquals("HB1    00002\r\nP,JOHN,10.5\r\nP,MARY,20\r\n", out.toString("UTF-8"));
  }
}
