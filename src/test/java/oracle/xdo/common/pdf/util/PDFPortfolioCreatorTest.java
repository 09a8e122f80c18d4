/*
 * Runs PDFPortfolioCreator's command-line entry point and reopens the written PDF with PDFBox to
 * check it. One test passes a single text file, then checks that the catalog has a Collection
 * entry and that the embedded bytes match the input. The other test passes a directory holding two
 * files, both named note.txt, in different subfolders, and checks that both contents come back as
 * separate embedded files.
 */
package oracle.xdo.common.pdf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFPortfolioCreatorTest {
  @Test
  void bindsFilesIntoAPortfolio(@TempDir Path dir) throws Exception {
    Path note = Files.write(dir.resolve("note.txt"), "hello portfolio".getBytes("UTF-8"));
    Path out = dir.resolve("out.pdf");
    // The first argument is the output PDF and the remaining arguments are inputs.
    PDFPortfolioCreator.main(new String[] {out.toString(), note.toString()});
    try (PDDocument d = Loader.loadPDF(out.toFile())) {
      // A Collection entry in the document catalog is what marks a PDF as a portfolio, so the raw
      // COS dictionary is checked for it.
      assertNotNull(d.getDocumentCatalog().getCOSObject().getDictionaryObject("Collection"));
      PDDocumentNameDictionary names = d.getDocumentCatalog().getNames();
      // Only one file went in, so the first embedded-file entry must be the note.
      PDComplexFileSpecification spec = names.getEmbeddedFiles().getNames().values().iterator().next();
      assertArrayEquals(Files.readAllBytes(note), spec.getEmbeddedFile().toByteArray());
    }
  }

  @Test
  void keepsFilesOfTheSameNameInDifferentFolders(@TempDir Path dir) throws Exception {
    Path in = dir.resolve("in");
    Files.createDirectories(in.resolve("a"));
    Files.createDirectories(in.resolve("b"));
    Files.write(in.resolve("a/note.txt"), "first".getBytes("UTF-8"));
    Files.write(in.resolve("b/note.txt"), "second".getBytes("UTF-8"));
    Path out = dir.resolve("out.pdf");
    // The input is a directory, so the files in both subfolders are expected inside the portfolio
    // even though their bare names are the same.
    PDFPortfolioCreator.main(new String[] {out.toString(), in.toString()});
    try (PDDocument d = Loader.loadPDF(out.toFile())) {
      Set<String> texts = new HashSet<>();
      for (PDComplexFileSpecification spec : d.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().values()) {
        texts.add(new String(spec.getEmbeddedFile().toByteArray(), "UTF-8"));
      }
      // The contents are compared as a set, which shows that neither file replaced the other,
      // whatever names or order the entries got.
      assertEquals(new HashSet<>(Arrays.asList("first", "second")), texts);
    }
  }
}
