package oracle.xdo.template.rtf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class RTFCrossTabTest {
  @Test
  void crossTabStylesheet() throws Exception {
    XMLDocument doc = new XMLDocument();
    Element root = FOTemplate.createXSLElement(doc, "stylesheet");
    doc.appendChild(root);
    root.appendChild(new RTFCrossTab("/ROWSET/ROW", "Country", "Year", "Sales", "sum").createCrossTab(doc));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.print(out);
    String xsl = out.toString("UTF-8");
    assertTrue(xsl.contains("<xsl:variable name=\"CG\" select=\"/ROWSET/ROW\"/>"), xsl);
    assertTrue(xsl.contains("<C0><xsl:for-each-group group-by=\"./Year\" select=\"$CG\">"), xsl);
    assertTrue(xsl.contains("<M1><xsl:value-of select=\"sum(current-group()[./Year=$C1/C1/H]/Sales[text()!=''])\"/></M1>"), xsl);
  }
}
