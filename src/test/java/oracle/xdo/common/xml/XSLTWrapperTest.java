/*
 * Runs XSLTWrapper with the xslt-xdoparser property set to "true" and then "false", which selects
 * between two engines, and checks that both give the same text output. It also checks that
 * XSLTProfiler.addProfile4Layout inserts stopwatch calls around for-each loops. Finally, it checks
 * that a profiled stylesheet transforms to the same result as the original on each engine.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class XSLTWrapperTest
{
  /**
   * The text output is the title, a colon, then each A value followed by a comma, so the sample
   * data gives "T:1,2,".
   */
  private static final String XSL =
    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>\n" +
    "<xsl:output method='text'/><xsl:param name='title'/>\n" +
    "<xsl:template match='/'><xsl:value-of select='$title'/>:<xsl:for-each select='//A'>" +
    "<xsl:value-of select='.'/>,</xsl:for-each></xsl:template>\n</xsl:stylesheet>";

  private static String run(String engine, String xsl) throws Exception
  {
    Properties props = new Properties();
    props.setProperty("xslt-xdoparser", engine);
    // Parameters are passed as xslt.<name> properties and the value is an XPath expression, so the
    // quotes make T a string literal.
    props.setProperty("xslt.title", "'T'");
    XSLTWrapper w = new XSLTWrapper(props);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // //A matches both the top-level A and the A nested inside B.
    w.transform(new ByteArrayInputStream("<R><A>1</A><B><A>2</A></B></R>".getBytes(StandardCharsets.UTF_8)),
                new StringReader(xsl), out);
    return out.toString("UTF-8");
  }

  @Test
  void transformsWithBothEngines() throws Exception
  {
    assertEquals("T:1,2,", run("true", XSL));
    assertEquals("T:1,2,", run("false", XSL));
  }

  @Test
  void profilerWrapsLoops()
  {
    String prf = new XSLTProfiler().addProfile4Layout(
      "<xsl:stylesheet>\n<fo:root>\n<xsl:for-each select=\"G\">\n<x/>\n</xsl:for-each>\n</fo:root>\n</xsl:stylesheet>");
    // The loop gets the label "001: loop: G", taken from its select. Its start call is inserted
    // before a stop of the HEADER timer, and both come before the for-each.
    assertTrue(prf.contains("stopwatch_start($_XDOCTX, '001: loop: G')\"/>\n" +
      "<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, 'HEADER')\"/>\n<xsl:for-each"), prf);
    // After the loop closes, its own timer is stopped.
    assertTrue(prf.contains("</xsl:for-each>\n<xsl:value-of select=\"xdoxslt:stopwatch_stop($_XDOCTX, '001: loop: G')\"/>"), prf);
  }

  @Test
  void profiledStylesheetGivesTheSameOutput() throws Exception
  {
    String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
      + " xmlns:xdoxslt='http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions'>\n"
      + "<xsl:output method='text'/><xsl:param name='_XDOCTX'>#</xsl:param>\n<xsl:template match='/'>\n"
      + "<xsl:for-each select='//A'>\n<xsl:value-of select='.'/>,</xsl:for-each>\n</xsl:template>\n</xsl:stylesheet>";
    String prf = new XSLTProfiler().addProfile4Layout(xsl);
    // The profiler also adds a stopwatch_print call.
    assertTrue(prf.contains("stopwatch_print"), prf);
    // Profiling must not change the output on either engine.
    assertEquals(run("true", xsl), run("true", prf));
    assertEquals(run("false", xsl), run("false", prf));
  }
}
