/*
 * Exercises JavascriptEditor two ways. The first test calls its command-line main and expects a
 * named document-level script and a before-close (WC) action to be added while the page text stays
 * intact. The second test gives its API a PDF whose catalog /AA dictionary is its own object,
 * holding a hex script string written with no space after its key. That test reloads the saved
 * output with PDFBox and checks that the WC action's script was replaced.
 */
package oracle.xdo.template.pdf.js;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import oracle.xdo.common.pdf.util.TestPDFs;
import oracle.xdo.template.pdf.PDFParser;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavascriptEditorTest {
  @TempDir File dir;

  @Test
  void addsDocumentScriptsFromCommandLine() throws Exception {
    File out = new File(dir, "out.pdf");
    // main takes the input path and then the output path; the input is a one-page PDF showing
    // "Text", made by TestPDFs.make.
    JavascriptEditor.main(new String[] { TestPDFs.make(new File(dir, "in.pdf"), "Text").getPath(), out.getPath() });
    try (PDDocument d = Loader.loadPDF(out)) {
      assertTrue(d.getDocumentCatalog().getNames().getJavaScript().getNames().get("my_script_name")
          .getAction().contains("printWelcome()"));
      assertTrue(d.getDocumentCatalog().getActions().getWC().getCOSObject().toString().contains("before close"));
    }
    // Adding scripts must leave the page content alone, so the extracted text is still exactly
    // "Text".
    assertEquals("Text", TestPDFs.text(out, ""));
  }

  @Test
  void replacesHexScriptOfActionInIndirectAdditionalActions() throws Exception {
    File in = new File(dir, "aa.pdf");
    try (PDDocument d = Loader.loadPDF(TestPDFs.make(new File(dir, "in.pdf"), "Text"))) {
      COSDictionary js = new COSDictionary();
      js.setName(COSName.S, "JavaScript");
      COSString script = new COSString("app.alert(0)");
      script.setForceHexForm(true);
      js.setItem(COSName.JS, script);
      COSDictionary aa = new COSDictionary(); // written as its own object
      // Wrapping the action in a COSObject makes /WC an indirect reference, so the action is
      // written as a separate object.
      aa.setItem(COSName.getPDFName("WC"), new COSObject(js));
      d.getDocumentCatalog().getCOSObject().setItem(COSName.AA, aa);
      // Without compression the objects are plain text in the file, so the string search below can
      // find and edit the script.
      d.save(in, CompressParameters.NO_COMPRESSION);
    }
    // the hex string right after its key, "/JS<...>", keeping the object's length
    String pdf = new String(Files.readAllBytes(in.toPath()), "ISO-8859-1");
    // "/JS <…>" becomes "/JS<…> ": keeping up to js + 3 keeps "/JS", skipping js + 4 drops the
    // space, and the space re-added after '>' keeps every later byte offset, and so the xref
    // table, valid.
    int js = pdf.indexOf("/JS <"), end = pdf.indexOf('>', js) + 1;
    Files.write(in.toPath(), (pdf.substring(0, js + 3) + pdf.substring(js + 4, end) + " " + pdf.substring(end))
        .getBytes("ISO-8859-1"));
    File out = new File(dir, "out.pdf");
    JavascriptEditor editor = new JavascriptEditor(new PDFParser(in.getPath()));
    editor.putDocumentActionJavascript(JavascriptEditor.DOCUMENT_BEFORE_CLOSE, "app.alert(1)");
    editor.generatePDF(out.getPath());
    try (PDDocument d = Loader.loadPDF(out)) {
      // The parsed WC action must hold only the new script, so the hex form without a space was
      // read and then overwritten.
      assertEquals("app.alert(1)", ((PDActionJavaScript)d.getDocumentCatalog().getActions().getWC()).getAction());
    }
  }
}
