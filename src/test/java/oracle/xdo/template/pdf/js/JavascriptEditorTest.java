package oracle.xdo.template.pdf.js;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import oracle.xdo.common.pdf.util.TestPDFs;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavascriptEditorTest {
  @TempDir File dir;

  @Test
  void addsDocumentScriptsFromCommandLine() throws Exception {
    File out = new File(dir, "out.pdf");
    JavascriptEditor.main(new String[] { TestPDFs.make(new File(dir, "in.pdf"), "Text").getPath(), out.getPath() });
    try (PDDocument d = Loader.loadPDF(out)) {
      assertTrue(d.getDocumentCatalog().getNames().getJavaScript().getNames().get("my_script_name")
          .getAction().contains("printWelcome()"));
      assertTrue(d.getDocumentCatalog().getActions().getWC().getCOSObject().toString().contains("before close"));
    }
    assertEquals("Text", TestPDFs.text(out, ""));
  }
}
