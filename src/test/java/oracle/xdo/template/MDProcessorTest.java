/*
 * Runs MDProcessor on in-memory template and data streams with its temporary directory set to a
 * JUnit folder and asks for SVG output. It checks that the output names the data's root element
 * and that the folder is empty afterwards.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MDProcessorTest {
  @Test
  void rendersStreamsThroughTempFiles(@TempDir Path dir) throws Exception {
    MDProcessor p = new MDProcessor();
    p.setConfig("system-temp-dir", dir.toString());
    p.setTemplate(new ByteArrayInputStream("template".getBytes()));
    p.setData(new ByteArrayInputStream("<sales><q>1</q></sales>".getBytes()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setOutputFormat(MDProcessor.FORMAT_SVG);
    p.process();
    assertTrue(out.toString("UTF-8").contains(": sales</text>"));
    try (var s = Files.list(dir)) {
      assertEquals(0, s.count()); // temp files removed
    }
  }
}
