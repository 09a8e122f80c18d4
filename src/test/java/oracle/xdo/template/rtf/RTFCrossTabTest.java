/*
 * Checks RTFCrossTab first as an XSL generator and then end to end. The crosstab template is
 * appended to an xsl:stylesheet and checked for its grouping variable, its column grouping by Year
 * and its sum measure. Then main runs that stylesheet on three rows, and the resulting XML is
 * checked for column totals and per-cell sums.
 */
package oracle.xdo.template.rtf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xdo.common.log.Logger;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class RTFCrossTabTest {
  @Test
  void crossTabStylesheetAndResult(@TempDir Path dir) throws Exception {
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

    // the job: the stylesheet (XSLT 2.0, with extension calls) run on the data
    Path data = Files.writeString(dir.resolve("d.xml"), "<ROWSET><ROW><Country>US</Country><Year>2000</Year><Sales>10</Sales></ROW>"
      + "<ROW><Country>US</Country><Year>2000</Year><Sales>1</Sales></ROW><ROW><Country>UK</Country><Year>2001</Year><Sales>5</Sales></ROW></ROWSET>");
    try {
      RTFCrossTab.main(new String[] {data.toString(), dir.resolve("ct.xsl").toString(), dir.resolve("ct.xml").toString(),
        "/ROWSET/ROW", "Country", "Year", "Sales", "sum"});
    } finally {
      // Sets the shared Logger level back to ERROR in finally, however main ended, so later tests
      // log at that level.
      Logger.setLevel(Logger.ERROR);
    }
    // Whitespace between tags is removed, so the expected strings don't depend on how the result
    // is indented.
    String ct = Files.readString(dir.resolve("ct.xml")).replaceAll(">\\s+<", "><");
    // The 2000 total is 10 + 1 = 11, from the two US rows; the 2001 total is 5, from the single UK
    // row.
    assertTrue(ct.contains("<C0><C1><H>2000</H><T1>11</T1></C1><C1><H>2001</H><T1>5</T1></C1></C0>"), ct);
    // US has no 2001 row, so that cell's sum over an empty group is 0, while its 2000 cell and its
    // row total are both 11.
    assertTrue(ct.contains("<R1><H>US</H><T1>11</T1><R1C1><H>2000</H><M1>11</M1></R1C1><R1C1><H>2001</H><M1>0</M1></R1C1></R1>"), ct);
  }
}
