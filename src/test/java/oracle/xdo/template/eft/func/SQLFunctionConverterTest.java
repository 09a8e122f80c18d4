/*
 * Converts SQL-like field expressions into XSLT named templates and runs them on one fixed record
 * to check fixed-width output. The field helper builds a stylesheet whose template for /R calls
 * the generated template f. It serialises that stylesheet to text and compiles it again, then runs
 * it with text output, so the generated DOM is tested as written XSL.
 */
package oracle.xdo.template.eft.func;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import oracle.xdo.template.eft.EFTFormat;
import oracle.xdo.template.eft.EFTPadding;
import oracle.xml.parser.v2.XMLDocument;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SQLFunctionConverterTest {
  static final String XSL = "http://www.w3.org/1999/XSL/Transform";

  /** Turns the expression into a named template and runs it on one record. */
  static String field(String exp, int width, String pad, String format) throws Exception {
    XMLDocument doc = new XMLDocument();
    Element ss = doc.createElementNS(XSL, "xsl:stylesheet");
    ss.setAttribute("version", "1.0");
    doc.appendChild(ss);
    SQLFunctionConverter c = new SQLFunctionConverter();
    c.setXMLDocument(doc);
    // parse receives the expression, the template name f, the width, and the padding and format
    // built from their text forms. Tests pass null for these where none applies.
    ss.appendChild(c.parse(exp, "f", width, EFTPadding.parsePadding(pad), EFTFormat.parseFormat(format)));
    Element m = doc.createElementNS(XSL, "xsl:template");
    m.setAttribute("match", "/R");
    ((Element) m.appendChild(doc.createElementNS(XSL, "xsl:call-template"))).setAttribute("name", "f");
    ss.appendChild(m);
    StringWriter xsl = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xsl));
    Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl.toString())));
    t.setOutputProperty(OutputKeys.METHOD, "text");
    StringWriter out = new StringWriter();
    t.transform(new StreamSource(new StringReader(
        "<R><NAME>Johnson</NAME><AMOUNT>12.5</AMOUNT><AMOUNT>1</AMOUNT><D>2024-03-07</D></R>")), new StreamResult(out));
    return out.toString();
  }

  @Test
  void fixedWidthFieldsArePaddedFormattedAndCut() throws Exception {
    // 12.5 formatted with two decimals is 12.50, and left padding with '0' fills it to 8
    // characters.
    assertEquals("00012.50", field("AMOUNT", 8, "L, '0'", "Number, 9,999.99"));
    assertEquals("JOHNS", field("NAME", 5, null, "Alpha,UPPER"));
    // SUBSTR gives John, and AMOUNT*2 uses the first AMOUNT, 12.5, giving 25. The 7 characters are
    // then padded with spaces to 10.
    assertEquals("John-25   ", field("SUBSTR(NAME,1,4)||'-'||AMOUNT*2", 10, null, null));
    assertEquals("Jd07/03/2024", field("DECODE(NAME,'Johnson','J','X')||NVL(MISSING,'d')||TO_CHAR(D,'DD/MM/YYYY')", 12, null, null));
    // SUM adds 12.5 and 1 to 13.5 and COUNT finds 2 AMOUNT elements, 15.5 in all. With width -1
    // the result is neither padded nor cut.
    assertEquals("15.5", field("SUM(AMOUNT) + COUNT(AMOUNT)", -1, null, null));
  }

  @Test
  void unknownFunctionFillsTheFieldWithQuestionMarks() throws Exception {
    assertEquals("????", field("NOSUCH(NAME)", 4, null, null));
  }
}
