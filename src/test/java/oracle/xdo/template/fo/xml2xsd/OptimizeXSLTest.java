/*
 * Builds a DataModel from a sample XML document or its root element. OptimizeXSL then rewrites //
 * searches in a stylesheet's match and select attributes into absolute paths where the model finds
 * a single element for them.
 */
package oracle.xdo.template.fo.xml2xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OptimizeXSLTest
{
  private static Document parse(String s) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void uniqueSearchesBecomeAbsolutePaths() throws Exception
  {
    DataModel model = new DataModel(parse("<R><G><NAME/><ID/></G><H><ID/></H></R>"));
    Document xsl = parse("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" +
      "<xsl:template match='//NAME'><xsl:value-of select=\"concat(//NAME, '//NAME', //ID, sum(//G/ID))\"/>" +
      "</xsl:template></xsl:stylesheet>");

    // //NAME and //G/ID each resolve to one element and become /R/G/NAME and /R/G/ID. //ID matches
    // ID under both G and H and stays as it is, and '//NAME' in quotes is a string literal and is
    // left alone.
    assertEquals(2, new OptimizeXSL(model).optimize(xsl));
    Element v = (Element)xsl.getElementsByTagNameNS("*", "value-of").item(0);
    assertEquals("/R/G/NAME", ((Element)v.getParentNode()).getAttribute("match"));
    assertEquals("concat(/R/G/NAME, '//NAME', //ID, sum(/R/G/ID))", v.getAttribute("select"));
  }

  @Test
  void modelOfRootElementKeepsRootInPaths() throws Exception
  {
    // Handing over the root element instead of the document must still give paths that start at
    // /R.
    DataModel model = new DataModel(parse("<R><G><NAME/></G></R>").getDocumentElement());
    Document xsl = parse("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" +
      "<xsl:template match='/'><xsl:value-of select='//NAME'/></xsl:template></xsl:stylesheet>");

    new OptimizeXSL(model).optimize(xsl);
    assertEquals("/R/G/NAME", ((Element)xsl.getElementsByTagNameNS("*", "value-of").item(0)).getAttribute("select"));
  }
}
