/*
 * Helpers for PDF tests built on PDFBox. make writes a file with one page per given string, and
 * text reads a file back with a password and joins its lines with '|'.
 */
package oracle.xdo.common.pdf.util;

import java.io.File;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;

/** Makes test PDFs (one page a text) and reads them back, with PDFBox. */
public class TestPDFs {
  /**
   * Each string is drawn on its own page in 24-point Helvetica at (50, 700) from the lower-left
   * corner, so the text stripper can find it; an empty pages array gives a document with no pages.
   */
  public static File make(File f, String... pages) throws Exception {
    try (PDDocument d = new PDDocument()) {
      for (String text : pages) {
        PDPage p = new PDPage();
        d.addPage(p);
        try (PDPageContentStream c = new PDPageContentStream(d, p)) {
          c.beginText();
          c.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
          c.newLineAtOffset(50, 700);
          c.showText(text);
          c.endText();
        }
      }
      d.getDocumentInformation().setTitle("test");
      d.save(f);
    }
    return f;
  }

  /** The text of the pages, one line a page. */
  public static String text(File f, String password) throws Exception {
    try (PDDocument d = Loader.loadPDF(f, password)) {
      // Trims the extracted text and turns each newline, together with the whitespace around it,
      // into one '|'; a two-page file with Alpha and Beta reads back as "Alpha|Beta".
      return new PDFTextStripper().getText(d).trim().replaceAll("\\s*\\n\\s*", "|");
    }
  }
}
