/*
 * Checks that XMLFilterElement drops each element matching a listed absolute path, together with
 * its whole subtree, while an element of the same name at another path stays.
 */
package oracle.xdo.common.xml.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XMLFilterElementTest
{
  @Test
  void removesListedElements() throws Exception
  {
    XMLFilterElement f = new XMLFilterElement();
    // /ROOT/G/B removes B in both G groups, including B's nested C, but not the B directly under
    // ROOT.
    f.addFilterElement("/ROOT/G/B");
    f.addFilterElement("/ROOT/HDR");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    f.setData(new ByteArrayInputStream(("<ROOT><HDR>h</HDR><G><A>1</A><B>x<C>c</C></B></G>" +
      "<G><A>2</A><B>y</B></G><B>kept</B></ROOT>").getBytes(StandardCharsets.UTF_8)));
    f.setOutput(out);
    f.process();
    String xml = out.toString("UTF-8");
    // The comparison starts at <ROOT>, so whatever declaration comes before it is ignored.
    assertEquals("<ROOT><G><A>1</A></G><G><A>2</A></G><B>kept</B></ROOT>",
                 xml.substring(xml.indexOf("<ROOT>")).trim());
  }
}
