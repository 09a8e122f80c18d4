/*
 * Checks that PDFDocMerger, configured through setConfig keys, encrypts its merged output at both
 * encryption levels. The output must have an open password, a permissions password and a
 * no-printing flag, and must still carry page numbers and a watermark. Each output is reopened
 * with PDFBox under the user password, the owner password and a wrong password.
 */
package oracle.xdo.common.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.pdf.util.TestPDFs;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFStandardSecurityTest {
  @TempDir File dir;

  /** Merges with page numbers and a watermark, encrypted at the level given ("1" RC4, "2" AES). */
  private File encrypt(String level) throws Exception {
    // The file name includes the level, so each level writes its own output in the shared temp
    // directory.
    File out = new File(dir, "out" + level + ".pdf");
    // The source PDF has two pages, Alpha and Beta, and the assertions look for both after
    // decryption.
    try (InputStream a = new FileInputStream(TestPDFs.make(new File(dir, "a.pdf"), "Alpha", "Beta"));
         OutputStream o = new FileOutputStream(out)) {
      PDFDocMerger m = new PDFDocMerger(new InputStream[] { a }, o);
      m.setConfig("pdf-security", "true");
      m.setConfig("pdf-encryption-level", level);
      m.setConfig("pdf-open-password", "user");
      m.setConfig("pdf-permissions-password", "owner");
      m.setConfig("pdf-no-printing", "true");
      // Page numbers are drawn at (300, 20) starting from 1, so the two pages should show "1" and
      // "2".
      m.setPageNumberCoordinates(300, 20);
      m.setPageNumberValue(1);
      m.setTextDefaultWatermark("DRAFT");
      m.process();
    }
    return out;
  }

  @Test
  void encryptsWithPasswordAndPermissions() throws Exception {
    for (String level : new String[] { "1", "2" }) {
      File f = encrypt(level);
      // Opening with the user password succeeds, but printing must be denied because
      // pdf-no-printing was set.
      try (PDDocument d = Loader.loadPDF(f, "user")) {
        assertTrue(d.isEncrypted());
        assertFalse(d.getCurrentAccessPermission().canPrint());
      }
      String text = TestPDFs.text(f, "user");
      assertTrue(text.contains("Alpha") && text.contains("Beta"), text);
      // The '|' separators are removed before looking for DRAFT, so the check passes even if the
      // watermark text is extracted across line breaks.
      assertTrue(text.contains("1") && text.contains("2") && text.replace("|", "").contains("DRAFT"), text);
      try (PDDocument d = Loader.loadPDF(f, "owner")) {
        // Unlike the user password, the owner password must give full owner rights.
        assertTrue(d.getCurrentAccessPermission().isOwnerPermission());
      }
      // A password that matches neither the user nor the owner password must be rejected.
      assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(f, "wrong"));
    }
  }
}
