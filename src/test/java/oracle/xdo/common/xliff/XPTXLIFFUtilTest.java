/*
 * Exercises XPTXLIFFUtil on a minimal zipped layout. Extraction turns the layout.xml entry into an
 * XLIFF document, and applying an edited XLIFF to the same zip returns a zip whose layout carries
 * the translations. The first test covers a text box with inline markup, a blank text box and an
 * image alt property. The second test checks that a target whose inline markers don't pair up
 * leaves the source text in place.
 */
package oracle.xdo.common.xliff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import oracle.xml.parser.v2.XMLDocument;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

class XPTXLIFFUtilTest
{
  @Test
  void extractsAndAppliesTranslationUnits() throws Exception
  {
    // There are three elements: t1 has an inline span, t2 holds only a space, and i1 has an alt
    // property, so each extraction case is hit once.
    String layout = "<Layout><TextBox id='t1'><Content>Sales <span>by</span> region</Content></TextBox>"
      + "<TextBox id='t2'><Content> </Content></TextBox>"
      + "<Image id='i1'><Property key='alt' value='Logo'/></Image></Layout>";
    // The XPT input is built in memory as a zip with a single layout.xml entry.
    ByteArrayOutputStream xpt = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(xpt))
    {
      z.putNextEntry(new ZipEntry("layout.xml"));
      z.write(layout.getBytes("UTF-8"));
    }
    XPTXLIFFUtil util = new XPTXLIFFUtil();
    XMLDocument xliff = util.extractXLIFFFromInputStream(new ByteArrayInputStream(xpt.toByteArray()));

    // The datatype attribute of the file element marks the XLIFF as coming from this format.
    assertEquals("bipxpt", ((org.w3c.dom.Element)xliff.getElementsByTagName("file").item(0)).getAttribute("datatype"));
    Hashtable<String, TransUnit> units = CommonXLIFFUtil.XLIFF2TransUnits(xliff);
    assertEquals(2, units.size()); // the blank text box has nothing to translate
    // The span's start and end tags become [&0] markers, so the translator sees "Sales [&0]by[&0]
    // region".
    assertEquals("Sales [&0]by[&0] region", units.get("t1").getSourceValue());
    // A property-based unit is keyed by the element id, an underscore and the property key, here
    // i1_alt.
    assertEquals("Logo", units.get("i1_alt").getSourceValue());

    // The targets come in extraction order: t1's text first, then the alt value.
    NodeList targets = xliff.getElementsByTagName("target");
    // The translation keeps the same pair of markers, and applying it turns them back into the
    // span tags.
    targets.item(0).setTextContent("Ventes [&0]par[&0] région");
    targets.item(1).setTextContent("Logo FR");
    ByteArrayOutputStream xo = new ByteArrayOutputStream();
    xliff.print(xo);
    // The result is read as a zip again, and its first entry holds the translated layout.
    ZipInputStream out = new ZipInputStream(util.applyXLIFFToInputStream(
      new ByteArrayInputStream(xpt.toByteArray()), new ByteArrayInputStream(xo.toByteArray())));
    out.getNextEntry();
    String translated = new String(out.readAllBytes(), "UTF-8");
    // The span is rebuilt around "par" from the paired markers.
    assertEquals(true, translated.contains("<Content>Ventes <span>par</span> région</Content>"), translated);
    assertEquals(true, translated.contains("value=\"Logo FR\""), translated);
  }

  @Test
  void keepsOriginalTextWhenTranslationMarkerIsBroken() throws Exception
  {
    ByteArrayOutputStream xpt = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(xpt))
    {
      z.putNextEntry(new ZipEntry("layout.xml"));
      z.write("<Layout><TextBox id='t1'><Content>Sales <span>by</span> region</Content></TextBox></Layout>"
        .getBytes("UTF-8"));
    }
    XPTXLIFFUtil util = new XPTXLIFFUtil();
    XMLDocument xliff = util.extractXLIFFFromInputStream(new ByteArrayInputStream(xpt.toByteArray()));
    // There is only one [&0] marker, so it does not pair up like the source markers and this
    // target is not applied.
    xliff.getElementsByTagName("target").item(0).setTextContent("Ventes [&0]par région");
    ByteArrayOutputStream xo = new ByteArrayOutputStream();
    xliff.print(xo);
    ZipInputStream out = new ZipInputStream(util.applyXLIFFToInputStream(
      new ByteArrayInputStream(xpt.toByteArray()), new ByteArrayInputStream(xo.toByteArray())));
    out.getNextEntry();
    String translated = new String(out.readAllBytes(), "UTF-8");
    // The content stays the original text, span included.
    assertEquals(true, translated.contains("<Content>Sales <span>by</span> region</Content>"), translated);
  }
}
