/*
 * Tests CaptureSchema.main, which reads a text file against an XSD whose t2xml annotations
 * describe fixed-length or delimited records and writes the captured XML. Tests also cover
 * SchemaInstance, which writes a sample instance of such a schema. Each capture test writes schema
 * and text to a temporary directory and checks only the end of the output, so whatever precedes
 * the root element does not matter.
 */
package oracle.xdo.t2xml.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.t2xml.parser.schema.SchemaInstance;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureSchemaTest {
  /**
   * Each fixed PAYMENT is 16 characters, the 10 of NAME plus the 6 of AMOUNT, with at most 3 of
   * them, and gets currency USD from the attribute default.
   */
  static final String XSD = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:t2xml='urn:t2xml'>"
      + "<xsd:element name='PAYMENTS'><xsd:complexType><xsd:sequence>"
      + "<xsd:element name='PAYMENT' minOccurs='0' maxOccurs='3'>"
      + "<xsd:annotation t2xml:container='true' t2xml:container_type='fixed' t2xml:container_len='16'/>"
      + "<xsd:complexType><xsd:sequence>"
      + "<xsd:element name='NAME'><xsd:annotation t2xml:object='true' t2xml:object_len='10'/></xsd:element>"
      + "<xsd:element name='AMOUNT'><xsd:annotation t2xml:object='true' t2xml:object_len='6'/></xsd:element>"
      + "</xsd:sequence><xsd:attribute name='currency' default='USD'/></xsd:complexType></xsd:element>"
      + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";

  @Test
  void capturesFixedRecordsIntoXml(@TempDir Path dir) throws Exception {
    Path xsd = Files.writeString(dir.resolve("pay.xsd"), XSD);
    // 32 characters, two records: "JOHN SMITH" and "001250", then "MARY JONES" and "009900".
    Path txt = Files.writeString(dir.resolve("pay.txt"), "JOHN SMITH001250MARY JONES009900");
    Path out = dir.resolve("out.xml");
    // Arguments are the schema, text and output paths, in that order.
    CaptureSchema.main(new String[] {xsd.toString(), txt.toString(), out.toString()});
    assertTrue(Files.readString(out).endsWith("<PAYMENTS><PAYMENT currency=\"USD\"><NAME>JOHN SMITH</NAME>"
        + "<AMOUNT>001250</AMOUNT></PAYMENT><PAYMENT currency=\"USD\"><NAME>MARY JONES</NAME>"
        + "<AMOUNT>009900</AMOUNT></PAYMENT></PAYMENTS>"), Files.readString(out));
  }

  @Test
  void capturesFixedRecordsWithEscapeChar(@TempDir Path dir) throws Exception {
    // Declaring an escape character must not change how records without it are cut.
    Path xsd = Files.writeString(dir.resolve("pay.xsd"), XSD.replace("container_len='16'", "container_len='16' t2xml:escape_char='~'"));
    Path txt = Files.writeString(dir.resolve("pay.txt"), "JOHN SMITH001250MARY JONES009900");
    Path out = dir.resolve("out.xml");
    CaptureSchema.main(new String[] {xsd.toString(), txt.toString(), out.toString()});
    assertTrue(Files.readString(out).endsWith("<NAME>MARY JONES</NAME><AMOUNT>009900</AMOUNT></PAYMENT></PAYMENTS>"),
        Files.readString(out));
  }

  @Test
  void skipsFixedRecordShorterThanTheKeyword(@TempDir Path dir) throws Exception {
    // Still fixed, but records now end at line ends and must begin with JOHN at position 1; the
    // one-character line X is shorter than that keyword, and the test expects it skipped without
    // error.
    Path xsd = Files.writeString(dir.resolve("pay.xsd"), XSD.replace("container_len='16'",
        "container_endtoken='os:linesep' t2xml:container_def_id='JOHN' t2xml:container_position='1'"));
    Path txt = Files.writeString(dir.resolve("pay.txt"), "X\nJOHN SMITH001250\n");
    Path out = dir.resolve("out.xml");
    CaptureSchema.main(new String[] {xsd.toString(), txt.toString(), out.toString()});
    assertTrue(Files.readString(out).endsWith("<PAYMENTS><PAYMENT currency=\"USD\"><NAME>JOHN SMITH</NAME>"
        + "<AMOUNT>001250</AMOUNT></PAYMENT></PAYMENTS>"), Files.readString(out));
  }

  @Test
  void buildsSampleInstanceUpToMaxOccurs() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new SchemaInstance(new ByteArrayInputStream(XSD.getBytes())).generateInstance(out);
    String xml = out.toString("UTF-8");
    // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
    // occurrence; three matches maxOccurs, with the fields left empty.
    assertEquals(3, xml.split("<PAYMENT currency=\"USD\"><NAME/><AMOUNT/></PAYMENT>", -1).length - 1, xml);
  }

  @Test
  void capturesDelimitedRecordsByTheirKeyword(@TempDir Path dir) throws Exception {
    // X,OTHER does not start with the record id P, so only the two P records are expected.
    String xml = captureDelimited(dir, "';'", "P,JOHN SMITH;X,OTHER;P,MARY JONES;");
    assertTrue(xml.endsWith(TWO_PAYMENTS), xml);
  }

  @Test
  void splitsRecordsAtLineEnds(@TempDir Path dir) throws Exception {
    String xml = captureDelimited(dir, "'os:linesep'", "P,JOHN SMITH\nX,OTHER\nP,MARY JONES\n");
    assertTrue(xml.endsWith(TWO_PAYMENTS), xml);
    // The same expectation with CRLF line ends, so os:linesep must cover both.
    xml = captureDelimited(dir, "'os:linesep'", "P,JOHN SMITH\r\nX,OTHER\r\nP,MARY JONES\r\n");
    assertTrue(xml.endsWith(TWO_PAYMENTS), xml);
  }

  /**
   * No currency attribute here, as the delimited schema declares none.
   */
  static final String TWO_PAYMENTS = "<PAYMENTS><PAYMENT><TYPE>P</TYPE><NAME>JOHN SMITH</NAME></PAYMENT>"
      + "<PAYMENT><TYPE>P</TYPE><NAME>MARY JONES</NAME></PAYMENT></PAYMENTS>";

  @Test
  void splitsFieldsAtLineEnds(@TempDir Path dir) throws Exception {
    // Fields split at line ends while records still end at ';'.
    String xml = captureDelimited(dir, "';'", "t2xml:object_sep='os:linesep'", "P\nJOHN SMITH;X\nOTHER;P\nMARY JONES;");
    assertTrue(xml.endsWith(TWO_PAYMENTS), xml);
  }

  @Test
  void findsNoRecordWithoutFieldSeparator(@TempDir Path dir) throws Exception {
    // An empty objectSep leaves out the separator attribute altogether; the expected result is a
    // root with no records.
    String xml = captureDelimited(dir, "';'", "", "P,JOHN SMITH;P,MARY JONES;");
    assertTrue(xml.endsWith("<PAYMENTS/>"), xml);
  }

  @Test
  void capturesTheTrailerThatEndsTheText(@TempDir Path dir) throws Exception {
    // 'R' and 'K' are placeholders, replaced below with the element name and the record id.
    String record = "<xsd:element name='R' maxOccurs='3'><xsd:annotation t2xml:container='true' t2xml:container_type='delimited'"
        + " t2xml:container_endtoken=';' t2xml:object_sep=',' t2xml:container_def_id='K' t2xml:container_position='1'/>"
        + "<xsd:complexType><xsd:sequence><xsd:element name='TYPE'><xsd:annotation t2xml:object='true'/></xsd:element>"
        + "<xsd:element name='VALUE'><xsd:annotation t2xml:object='true'/></xsd:element></xsd:sequence></xsd:complexType></xsd:element>";
    Path xsd = Files.writeString(dir.resolve("pay.xsd"), "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:t2xml='urn:t2xml'><xsd:element name='FILE'><xsd:complexType><xsd:sequence>"
        + record.replace("'R'", "'PAYMENT'").replace("'K'", "'P' t2xml:next_container='T'")
        + record.replace("'R'", "'TRAILER'").replace("'K'", "'T'") + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
    Path txt = Files.writeString(dir.resolve("pay.txt"), "P,ANN;P,BOB;T,2;");
    Path out = dir.resolve("out.xml");
    CaptureSchema.main(new String[] {xsd.toString(), txt.toString(), out.toString()});
    assertTrue(Files.readString(out).endsWith("<PAYMENT><TYPE>P</TYPE><VALUE>BOB</VALUE></PAYMENT>"
        + "<TRAILER><TYPE>T</TYPE><VALUE>2</VALUE></TRAILER></FILE>"), Files.readString(out));
  }

  static String captureDelimited(Path dir, String endToken, String text) throws Exception {
    // Fields default to comma-separated.
    return captureDelimited(dir, endToken, "t2xml:object_sep=','", text);
  }

  /** The XML captured from the text by delimited PAYMENT records, each ended by the given token and split as the separator attribute says. */
  static String captureDelimited(Path dir, String endToken, String objectSep, String text) throws Exception {
    // endToken is spliced in right after the equals sign, so callers pass it with its quotes, as
    // "';'".
    Path xsd = Files.writeString(dir.resolve("pay.xsd"), "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
        + " xmlns:t2xml='urn:t2xml'><xsd:element name='PAYMENTS'><xsd:complexType><xsd:sequence>"
        + "<xsd:element name='PAYMENT' minOccurs='0' maxOccurs='3'><xsd:annotation t2xml:container='true'"
        + " t2xml:container_type='delimited' t2xml:container_endtoken=" + endToken + " " + objectSep
        + " t2xml:container_def_id='P' t2xml:container_position='1'/><xsd:complexType><xsd:sequence>"
        + "<xsd:element name='TYPE'><xsd:annotation t2xml:object='true'/></xsd:element>"
        + "<xsd:element name='NAME'><xsd:annotation t2xml:object='true'/></xsd:element>"
        + "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
    Path txt = Files.writeString(dir.resolve("pay.txt"), text);
    Path out = dir.resolve("out.xml");
    CaptureSchema.main(new String[] {xsd.toString(), txt.toString(), out.toString()});
    return Files.readString(out);
  }
}
