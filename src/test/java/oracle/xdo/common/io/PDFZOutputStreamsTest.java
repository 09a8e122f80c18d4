/*
 * Writes two small documents through PDFZOutputStreams into a zip file and checks the entries it
 * creates. There is one Doc000n.pdf per createDoc call, plus an index.xml of the page numbers and
 * catalog values recorded for each document. The temporary directory is passed as system-temp-dir
 * in the properties.
 */
package oracle.xdo.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFZOutputStreamsTest {
  @TempDir File dir;

  @Test
  void writesDocumentsAndIndexIntoZip() throws Exception {
    Properties props = new Properties();
    props.setProperty("system-temp-dir", dir.getPath());
    File zip = new File(dir, "out.zip");
    PDFZOutputStreams z = new PDFZOutputStreams(new FileOutputStream(zip), props);
    // Each createDoc starts the next numbered document, and the writes that follow become its
    // bytes.
    z.createDoc();
    z.write("%PDF-first".getBytes());
    z.setPageNumber("1");
    z.addCatalogIndexInfo("Customer", "Alice");
    // Each setPageNumber sets the page that the following addCatalogIndexInfo is recorded against.
    z.setPageNumber("2");
    z.addCatalogIndexInfo("Customer", "Bob");
    z.createDoc();
    z.write("%PDF-second".getBytes());
    z.setPageNumber("3");
    z.addCatalogIndexInfo("Customer", "Carol");
    z.close();
    try (ZipFile f = new ZipFile(zip)) {
      assertEquals("%PDF-first", new String(f.getInputStream(f.getEntry("Doc0001.pdf")).readAllBytes()));
      assertEquals("%PDF-second", new String(f.getInputStream(f.getEntry("Doc0002.pdf")).readAllBytes()));
      // Whitespace is removed so the checks do not depend on indentation.
      String index = new String(f.getInputStream(f.getEntry("index.xml")).readAllBytes(), "UTF-8")
          .replaceAll("\\s", "");
      // A document's first record is typed First and its last is typed Last, so Alice at page 1
      // and Bob at page 2 bound Doc0001.pdf.
      assertTrue(index.contains("<file-name>Doc0001.pdf</file-name><index-record><record-type>First</record-type>"
          + "<page-number>1</page-number>"), index);
      assertTrue(index.contains("<record-type>Last</record-type><page-number>2</page-number>"
          + "<record-property><name>Customer</name><value>Bob</value>"), index);
      assertTrue(index.contains("<file-name>Doc0002.pdf</file-name>"), index);
    }
  }
}
