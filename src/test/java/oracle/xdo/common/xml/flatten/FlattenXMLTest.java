/*
 * Runs FlattenXML over nested invoice XML and checks its XML and CSV outputs. Each innermost group
 * becomes one row, with the ancestor values repeated on every row. A second case checks that text
 * placed in a parent before its child elements does not end up in any row.
 */
package oracle.xdo.common.xml.flatten;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlattenXMLTest
{
  @TempDir
  Path dir;

  /**
   * Invoice 7 has two lines and invoice 8 has one, so three rows are expected; the value "b & c"
   * tests escaping.
   */
  private String flatten(int type) throws Exception
  {
    return flatten(type, "<INVOICES><INVOICE><NO>7</NO><LINE><P>a</P></LINE>" +
      "<LINE><P>b &amp; c</P></LINE></INVOICE><INVOICE><NO>8</NO><LINE><P>d</P></LINE></INVOICE>" +
      "</INVOICES>");
  }

  private String flatten(int type, String xml) throws Exception
  {
    Properties props = new Properties();
    // The system-temp-dir property points FlattenXML at the test's own temporary folder.
    props.setProperty("system-temp-dir", dir.toString());
    FlattenXML f = new FlattenXML();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    f.setConfig(props);
    f.setData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    f.setOutput(out);
    f.setOutputType(type);
    f.process();
    // Carriage returns are removed so the comparisons hold whatever line separator the output
    // uses.
    return out.toString("UTF-8").replace("\r", "");
  }

  @Test
  void oneRowPerLeafGroup() throws Exception
  {
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWSET>\n<ROW><NO>7</NO><P>a</P></ROW>\n" +
                 "<ROW><NO>7</NO><P>b &amp; c</P></ROW>\n<ROW><NO>8</NO><P>d</P></ROW>\n</ROWSET>\n",
                 flatten(FlattenXML.OUT_TYPE_XML));
    // The CSV starts with a byte-order mark and a header row; the value with a space and '&' comes
    // out quoted, with the entity resolved.
    assertEquals("\ufeffNO,P\n7,a\n7,\"b & c\"\n8,d\n", flatten(FlattenXML.OUT_TYPE_CSV));
  }

  @Test
  void parentTextBeforeChildStaysOutOfChild() throws Exception
  {
    // The text "note" before NO in invoice 7 appears in no row, and there is still one row per
    // LINE.
    assertEquals("\ufeffNO,P\n7,a\n8,d\n",
                 flatten(FlattenXML.OUT_TYPE_CSV, "<INVOICES><INVOICE>note<NO>7</NO><LINE><P>a</P></LINE></INVOICE>" +
                   "<INVOICE><NO>8</NO><LINE><P>d</P></LINE></INVOICE></INVOICES>"));
  }
}
