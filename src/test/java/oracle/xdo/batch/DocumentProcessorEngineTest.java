/*
 * Runs DocumentProcessorEngine over batch XML files written to a temporary directory. Each test
 * checks the list of output paths that process() returns and the files it writes. Every request
 * names a filesystem delivery, an optional index file and one or more documents, all rendered from
 * the one-page XSL-FO template shared with ReportsBatchProcessorTest. The index-file tests check
 * that the page and total placeholders are filled in from the merged result.
 */
package oracle.xdo.batch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentProcessorEngineTest {
  /**
   * Builds one xapi:document whose custom contents hold the ${VAR_BEGIN_PAGE} and ${VAR_END_PAGE}
   * placeholders. The name goes both there and into the data row that the template prints.
   */
  static String document(Path template, String name) {
    return "<xapi:document output-type='pdf'><xapi:customcontents><doc><name>" + name + "</name>"
        + "<from>${VAR_BEGIN_PAGE}</from><to>${VAR_END_PAGE}</to></doc></xapi:customcontents>"
        + "<xapi:template type='xslfo' location='" + template + "'><xapi:data><ROW><NAME>" + name
        + "</NAME></ROW></xapi:data></xapi:template></xapi:document>";
  }

  @Test
  void mergesDocumentsAndWritesTheIndexFile(@TempDir Path dir) throws Exception {
    Path t = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE);
    Path out = dir.resolve("all.pdf"), index = dir.resolve("index.xml");
    Path batch = Files.writeString(dir.resolve("batch.xml"), "<xapi:requestset xmlns:xapi='urn:xapi' version='2.0'>"
        + "<xapi:request><xapi:delivery><xapi:filesystem output='" + out + "'/></xapi:delivery>"
        + "<xapi:indexfile output='" + index + "'><total><docs>${VAR_TOTAL_DOCS}</docs>"
        + "<pages>${VAR_TOTAL_PAGES}</pages></total></xapi:indexfile>"
        + document(t, "Alice") + document(t, "Bob") + "</xapi:request></xapi:requestset>");

    // Both documents follow a single delivery, so only the one merged path comes back.
    assertEquals(List.of(out.toString()), new DocumentProcessorEngine(batch.toString(), dir.toString()).process());

    // Whitespace is stripped, so the comparison does not depend on how the index is indented.
    String written = Files.readString(index).replaceAll("\\s", "");
    // Each document renders to one page, so Alice spans pages 1 to 1 and Bob pages 2 to 2, giving
    // totals of 2 documents and 2 pages.
    assertEquals("<?xmlversion=\"1.0\"encoding=\"UTF-8\"?><index><documents>"
        + "<doc><name>Alice</name><from>1</from><to>1</to></doc><doc><name>Bob</name><from>2</from><to>2</to></doc>"
        + "</documents><total><docs>2</docs><pages>2</pages></total></index>", written);
  }

  @Test
  void indexFileKeepsAttributesOfCustomContents(@TempDir Path dir) throws Exception {
    Path t = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE);
    Path out = dir.resolve("all.pdf"), index = dir.resolve("index.xml");
    // This index file has no content of its own, and the custom element carries an attribute with
    // an ampersand and angle brackets.
    Path batch = Files.writeString(dir.resolve("batch.xml"), "<xapi:requestset xmlns:xapi='urn:xapi' version='2.0'>"
        + "<xapi:request><xapi:delivery><xapi:filesystem output='" + out + "'/></xapi:delivery>"
        + "<xapi:indexfile output='" + index + "'/><xapi:document output-type='pdf'><xapi:customcontents>"
        + "<cust id='Zed' note='a&amp;b &lt;c&gt;'>x</cust></xapi:customcontents><xapi:template type='xslfo' location='"
        + t + "'><xapi:data><ROW><NAME>Zed</NAME></ROW></xapi:data></xapi:template></xapi:document></xapi:request></xapi:requestset>");
    new DocumentProcessorEngine(batch.toString(), dir.toString()).process();
    // The special characters must come back as numeric character references, with id written
    // before note. The message prints the whole index when the check fails.
    assertTrue(Files.readString(index).contains("<cust id=\"Zed\" note=\"a&#38;b &#60;c&#62;\">x</cust>"), Files.readString(index));
  }

  @Test
  void writesEveryOutputOfARequest(@TempDir Path dir) throws Exception {
    Path t = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE);
    Path a = dir.resolve("a.pdf"), b = dir.resolve("b.pdf");
    // A delivery placed before each document sends that document to its own file.
    Path batch = Files.writeString(dir.resolve("batch.xml"), "<xapi:requestset xmlns:xapi='urn:xapi' version='2.0'><xapi:request>"
        + "<xapi:delivery><xapi:filesystem output='" + a + "'/></xapi:delivery>" + ReportsBatchProcessorTest.document(t, "Alice")
        + "<xapi:delivery><xapi:filesystem output='" + b + "'/></xapi:delivery>" + ReportsBatchProcessorTest.document(t, "Bob")
        + "</xapi:request></xapi:requestset>");

    // One path comes back per delivery, in the order the deliveries appear.
    assertEquals(List.of(a.toString(), b.toString()), new DocumentProcessorEngine(batch.toString(), dir.toString()).process());
    assertTrue(Files.size(a) > 0 && Files.size(b) > 0);
  }
}
