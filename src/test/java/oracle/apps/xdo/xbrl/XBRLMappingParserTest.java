/*
 * Checks that XBRLMappingParser.main turns a mapping file into an XSL stylesheet. Run with
 * Oracle's XSL processor on a source document, the stylesheet must build the mapped output. That
 * output has constant element names, an attribute with a constant value, values copied from source
 * paths and an enumeration lookup.
 */
package oracle.apps.xdo.xbrl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XBRLMappingParserTest {
  @Test
  void mappingFileBecomesStylesheetThatMapsData(@TempDir Path dir) throws Exception {
    // Maps /REPORT/COMPANY and /REPORT/TOTAL to Company and Total, with decimals="2", under the
    // root Report. /REPORT/SEX goes through an enumeration in which F gives Female.
    Path map = Files.writeString(dir.resolve("map.xml"),
        "<xmlmapping><document Id='1' name='src' schema='r.xsd' root='REPORT'/>"
        + "<rootElement><elementName><constant>Report</constant></elementName>"
        + "<element><elementName><constant>Company</constant></elementName><elementValue>"
        + "<sourceElement docId='1'><source>/REPORT/COMPANY</source></sourceElement></elementValue></element>"
        + "<element><elementName><constant>Total</constant></elementName><attribute><attributeName>"
        + "<constant>decimals</constant></attributeName><attributeValue><constant>2</constant>"
        + "</attributeValue></attribute><elementValue><sourceElement docId='1'><source>/REPORT/TOTAL</source>"
        + "</sourceElement></elementValue></element>"
        + "<element><elementName><constant>Gender</constant></elementName><elementValue><sourceElement docId='1'>"
        + "<source>/REPORT/SEX</source><enum sourceDefaultValue='U' exceptionValue='X'>"
        + "<enumerationValue sourceValue='F'>Female</enumerationValue></enum></sourceElement></elementValue></element></rootElement></xmlmapping>");
    Path data = Files.writeString(dir.resolve("data.xml"),
        "<REPORT><COMPANY>Acme</COMPANY><TOTAL>1250.50</TOTAL><SEX>F</SEX></REPORT>");
    Path xsl = dir.resolve("map.xsl");
    // The arguments are the mapping file and the stylesheet file to write.
    XBRLMappingParser.main(new String[] {map.toString(), xsl.toString()});

    // the source document is handed in as the stylesheet's xmlmap:src parameter; enumerations call xdoxslt functions
    XSLProcessor p = new XSLProcessor();
    XSLStylesheet s = p.newXSLStylesheet(xsl.toUri().toURL());
    // The parameter value is an XPath expression, so the apostrophes make the file URI a string
    // literal.
    s.setParam("{http://xmlns.oracle.com/xmlmap}src", "'" + data.toUri() + "'");
    DOMParser d = new DOMParser();
    d.parse(data.toUri().toURL());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.processXSL(s, d.getDocument(), out);
    // Total keeps its source text 1250.50, and endsWith skips anything before the root, such as an
    // XML declaration.
    assertTrue(out.toString().endsWith(
        "<Report><Company>Acme</Company><Total decimals=\"2\">1250.50</Total><Gender>Female</Gender></Report>"), out.toString());
  }
}
