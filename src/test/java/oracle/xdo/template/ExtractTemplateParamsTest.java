/*
 * Feeds an XSL stylesheet with three xsl:param elements to ExtractTemplateParams. It checks that
 * process maps each kept parameter name to its select text, or to an empty string when there is
 * none.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ExtractTemplateParamsTest {
  @Test
  void listsXslParamsWithDefaults() throws Exception {
    ExtractTemplateParams p = new ExtractTemplateParams();
    p.setXSLTemplate(new StringReader("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:param name='Region' select=\"'EMEA'\"/><xsl:param name='Year'/><xsl:param name='_XDOCTX'/>"
        + "<xsl:template match='/'/></xsl:stylesheet>"));
    Hashtable params = p.process();
    assertEquals(2, params.size()); // reserved _XDO params are left out
    assertEquals("'EMEA'", params.get("Region"));
    assertEquals("", params.get("Year"));
  }
}
