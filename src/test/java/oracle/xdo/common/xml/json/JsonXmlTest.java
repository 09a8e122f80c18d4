/*
 * Converts JSON to XML with Json2Xml and checks the exact XML text. It then converts that XML back
 * with Xml2Json and checks that the result equals the input JSON, both parsed with Gson.
 */
package oracle.xdo.common.xml.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class JsonXmlTest
{
  /**
   * One DATA root holds a string that needs escaping, a boolean, a null, an array of strings and
   * an array of objects.
   */
  private static final String JSON =
    "{\"DATA\":{\"name\":\"A & B\",\"ok\":true,\"none\":null,\"items\":[\"1\",\"2\"],\"rows\":[{\"x\":\"1\"},{\"x\":\"2\"}]}}";

  private static String json2xml(String json) throws Exception
  {
    Json2Xml j = new Json2Xml();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    j.setData(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    j.setOutput(out);
    j.process();
    return out.toString("UTF-8");
  }

  @Test
  void jsonToXml() throws Exception
  {
    // An array becomes a LIST_ wrapper holding one element per entry, named after the key; a null
    // becomes an empty element.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DATA>\n<name>A &amp; B</name>" +
                 "<ok>true</ok><none/><LIST_items>\n<items>1</items><items>2</items></LIST_items>\n" +
                 "<LIST_rows>\n<rows>\n<x>1</x></rows>\n<rows>\n<x>2</x></rows>\n</LIST_rows>\n</DATA>\n",
                 json2xml(JSON));
  }

  private static void assertRoundTrip(String json) throws Exception
  {
    Xml2Json x = new Xml2Json();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    x.setData(new ByteArrayInputStream(json2xml(json).getBytes(StandardCharsets.UTF_8)));
    x.setOutput(out);
    x.process();
    // Parsed trees are compared, so whitespace and key order in the output don't matter.
    assertEquals(JsonParser.parseString(json), JsonParser.parseString(out.toString("UTF-8")));
  }

  @Test
  void xmlToJsonRoundTrip() throws Exception
  {
    assertRoundTrip(JSON);
  }

  @Test
  void nullArrayEntryRoundTrip() throws Exception
  {
    // A null inside an array must come back as null, not be dropped or turned into an empty
    // string.
    assertRoundTrip("{\"DATA\":{\"items\":[\"1\",null]}}");
  }
}
