package oracle.xdo.common.pdf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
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
    PDFPortfolioCreator.main(new String[] {out.toString(), note.toString()});
    try (PDDocument d = Loader.loadPDF(out.toFile())) {
      assertNotNull(d.getDocumentCatalog().getCOSObject().getDictionaryObject("Collection"));
      PDDocumentNameDictionary names = d.getDocumentCatalog().getNames();
      PDComplexFileSpecification spec = names.getEmbeddedFiles().getNames().values().iterator().next();
      assertArrayEquals(Files.readAllBytes(note), spec.getEmbeddedFile().toByteArray());
    }
  }
}
