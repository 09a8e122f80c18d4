/*
 * Builds the disk-backed document model from small XML inputs with SDReadFromXML and queries it
 * through XPathEngine under its flexible, BigDecimal and double calculation options. A cursor over
 * the LINE table supplies the context row, and the results of paths, arithmetic and comparisons
 * are checked as strings or booleans. Two tests instead write the document back as XML and read it
 * with the JDK parser to check nesting and escaping. Each ScalableContext works in a JUnit
 * temporary folder and is closed after its document.
 */
package oracle.xdo.common.scalable.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.dom.SDReadFromXML;
import oracle.xdo.common.scalable.xpath.comp.CompNumValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XPathEngineTest
{
  /**
   * Two LINE rows: DR holds whole numbers and CR decimals, so expressions mix integer and double
   * values.
   */
  private static final String XML = "<ROOT>"
    + "<LINE><NAME>a</NAME><DR>10</DR><CR>1.5</CR></LINE>"
    + "<LINE><NAME>b</NAME><DR>20</DR><CR>2.5</CR></LINE></ROOT>";

  @Test
  void buildsTheDiskBackedDomAndQueriesIt(@TempDir Path dir) throws Exception
  {
    ScalableContext context = new ScalableContext(null, null, dir.toFile(), null);
    SDReadFromXML reader = new SDReadFromXML(context);
    reader.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    // through the binary file and back, as the document is kept on disk
    File bin = dir.resolve("doc.bin").toFile();
    reader.getDocument().saveToBinFile(bin, true);
    reader.getDocument().close();
    SDDocument doc = new SDDocument(new ScalableContext(null, null, dir.toFile(), null));
    // The reloaded document has its own context, so the queries below see only what the binary
    // file kept.
    doc.loadFromBinFile(bin);

    XPathEngine engine = new XPathEngine(doc, NumericCalc.CalcOption.CO_FLEXIBLE);
    // The location starts at the first table named LINE, so relative paths resolve against its
    // first row.
    SDCursor cursor = new SDCursor(engine, doc.createCursor(engine),
                                   new SDLocation(doc.findTables("LINE", null)[0]));
    assertEquals("10", engine.process(cursor, engine.parse("DR"), XPathEngine.ObjType.OT_STR));
    assertEquals("1.5", engine.process(cursor, engine.parse("node()/CR"), XPathEngine.ObjType.OT_STR));
    // (2 + 3) * 4 = 20 holds, and 7 div 2 is 3.5, which is above 3.0, so both sides are true.
    assertEquals(Boolean.TRUE,
                 engine.process(cursor, engine.parse("(2 + 3) * 4 = 20 and 7 div 2 > 3.0"),
                                XPathEngine.ObjType.OT_BOOL));
    // from the root table, arithmetic and comparisons on path values, Long against Double
    assertEquals("10", engine.process(cursor, engine.parse("/ROOT/LINE/DR"), XPathEngine.ObjType.OT_STR));
    // 10 * 1.5 = 15, and because one operand is a double the string form is 15.0.
    assertEquals("15.0", engine.process(cursor, engine.parse("DR * CR"), XPathEngine.ObjType.OT_STR));
    // 1.5 > 1, the whole 10 equals the double 10.0, and DR + 1 = 11 > 10.
    assertEquals(Boolean.TRUE, engine.process(cursor, engine.parse("CR > 1 and 10 = 10.0 and DR + 1 > 10"),
                                              XPathEngine.ObjType.OT_BOOL));
    // Only the last comparison is false, and the whole chain must still come out false.
    assertEquals(Boolean.FALSE, engine.process(cursor, engine.parse("1 = 1 and 1 = 1 and 1 = 2"),
                                               XPathEngine.ObjType.OT_BOOL));
    // Moves the cursor's current location to the second LINE row.
    cursor.getCurrent().gotoNext();
    assertEquals("b", engine.process(cursor, engine.parse("child::NAME"), XPathEngine.ObjType.OT_STR));
    // From the parent, LINE/NAME gives the first LINE in document order, so the result is a, not
    // the current row's b.
    assertEquals("a", engine.process(cursor, engine.parse("../LINE/NAME"), XPathEngine.ObjType.OT_STR));
    // A binary operator with no right operand is rejected at parse time.
    assertThrows(ParseException.class, () -> engine.parse("DR +"));
    doc.close();
    context.close();
  }

  @Test
  void dividesExactlyInBigDecimalMode(@TempDir Path dir) throws Exception
  {
    ScalableContext context = new ScalableContext(null, null, dir.toFile(), null);
    SDReadFromXML reader = new SDReadFromXML(context);
    reader.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    SDDocument doc = reader.getDocument();
    XPathEngine engine = new XPathEngine(doc, NumericCalc.CalcOption.CO_BIGDECIMAL);
    SDCursor cursor = new SDCursor(engine, doc.createCursor(engine),
                                   new SDLocation(doc.findTables("LINE", null)[0]));
    // The first row's DR is 10, and 10 divided by 4 gives 2.5.
    assertEquals("2.5", engine.process(cursor, engine.parse("DR div 4"), XPathEngine.ObjType.OT_STR));
    doc.close();
    context.close();
  }

  @Test
  void appliesTheOperatorCodeOfArithmatic() throws Exception
  {
    XPathEngine engine = new XPathEngine(null, NumericCalc.CalcOption.CO_DOUBLE);
    // XPathParser.MINUS selects subtraction, 7.0 - 2.0 = 5.0, with no document or cursor involved.
    assertEquals(5.0, StdFunc.arithmatic(engine, null, XPathParser.MINUS,
                                         new Object[]{new CompNumValue(7.0), new CompNumValue(2.0)}));
  }

  @Test
  void keepsARepeatedNameInItsOwnTable(@TempDir Path dir) throws Exception
  {
    ScalableContext context = new ScalableContext(null, null, dir.toFile(), null);
    SDReadFromXML reader = new SDReadFromXML(context);
    // G occurs both inside A and directly under ROOT, each with its own X value.
    reader.parse(new ByteArrayInputStream(
      "<ROOT><A><G><X>1</X></G></A><G><X>2</X></G></ROOT>".getBytes("UTF-8")));
    File xml = dir.resolve("out.xml").toFile();
    reader.getDocument().saveToXMLFile(xml, true);
    reader.getDocument().close();
    context.close();
    Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
    // Each X must come back under its own parent: 1 below A/G and 2 below the top-level G.
    assertEquals("1", XPathFactory.newInstance().newXPath().evaluate("/ROOT/A/G/X", out));
    assertEquals("2", XPathFactory.newInstance().newXPath().evaluate("/ROOT/G/X", out));
  }

  @Test
  void writesTextValuesEscaped(@TempDir Path dir) throws Exception
  {
    ScalableContext context = new ScalableContext(null, null, dir.toFile(), null);
    SDReadFromXML reader = new SDReadFromXML(context);
    reader.parse(new ByteArrayInputStream("<ROOT><LINE><ACCOUNT>Rent &amp; Fees &lt;2&gt;</ACCOUNT></LINE></ROOT>".getBytes("UTF-8")));
    File xml = dir.resolve("out.xml").toFile();
    reader.getDocument().saveToXMLFile(xml, true);
    reader.getDocument().close();
    context.close();
    // The parser decodes &amp;, &lt; and &gt; on input, so the written file must escape them again
    // for this text to read back unchanged.
    assertEquals("Rent & Fees <2>", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                 .getElementsByTagName("ACCOUNT").item(0).getTextContent());
  }
}
