/*
 * Feeds small XML documents to XMLFlattener and XMLFlattenInputStream and checks the flat ROWSET
 * output, or the IOException on truncated input.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XMLFlattenerTest
{
  @Test
  void oneRowPerCombinationOfRepeatingGroups() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XMLFlattener(new ByteArrayInputStream(
      "<INV><NO>7</NO><L><P>a</P></L><L><P>b &amp; c</P></L></INV>".getBytes(StandardCharsets.UTF_8)))
      .outputFlatXML(out);
    // NO occurs once but is copied into both rows, one row per L element, and the & in the second
    // value is written escaped again.
    assertEquals("<ROWSET>\n<ROW>\n<NO>7</NO>\n<P>a</P>\n</ROW>\n" +
                 "<ROW>\n<NO>7</NO>\n<P>b &amp; c</P>\n</ROW>\n</ROWSET>\n", out.toString("UTF-8"));
  }

  @Test
  void everyCombinationOfTwoRepeatingGroups() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XMLFlattener(new ByteArrayInputStream(
      "<INV><L><P>a</P></L><L><P>b</P></L><M><Q>x</Q></M><M><Q>y</Q></M><M><Q>z</Q></M></INV>"
        .getBytes(StandardCharsets.UTF_8))).outputFlatXML(out);
    StringBuilder rows = new StringBuilder("<ROWSET>\n");
    // Six rows, 2 × 3, with P varying slowest: a with x, y and z, then b with x, y and z.
    for (String p : new String[] { "a", "b" })
      for (String q : new String[] { "x", "y", "z" })
        rows.append("<ROW>\n<P>").append(p).append("</P>\n<Q>").append(q).append("</Q>\n</ROW>\n");
    assertEquals(rows.append("</ROWSET>\n").toString(), out.toString("UTF-8"));
  }

  @Test
  void reportsXMLThatEndsTooSoon()
  {
    XMLFlattener flattener = new XMLFlattener(new ByteArrayInputStream(
      "<INV><NO>7</NO><L><P>a</P></L><L><P>b</P".getBytes(StandardCharsets.UTF_8)));
    // The input stops inside the closing tag of P, so the document ends before its elements are
    // closed.
    assertThrows(IOException.class, () -> flattener.outputFlatXML(new ByteArrayOutputStream()));
  }

  @Test
  void flattenInputStreamReportsXMLThatEndsTooSoon()
  {
    XMLFlattenInputStream in = new XMLFlattenInputStream(new ByteArrayInputStream(
      "<INV><NO>7</NO><L><P>a</P></L><L><P>b</P".getBytes(StandardCharsets.UTF_8)));
    // Reads until end of stream; the error has to come from read rather than the loop simply
    // ending.
    assertThrows(IOException.class, () -> { while (in.read(new byte[4096]) >= 0); });
    in.close();
  }
}
