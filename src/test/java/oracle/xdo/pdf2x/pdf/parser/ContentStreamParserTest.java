package oracle.xdo.pdf2x.pdf.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;
import org.junit.jupiter.api.Test;

class ContentStreamParserTest
{
  @Test
  void splitsInstructionsAndSkipsInlineImageData() throws Exception
  {
    String cs = "q 1 0 0 1 5 5 cm [(A) -20 (B)] TJ BI /W 2 /H 1 ID \u0000EI\u00ff EI Q";
    ContentStreamParser p = new ContentStreamParser(cs.getBytes(StandardCharsets.ISO_8859_1));
    StringBuilder ops = new StringBuilder();
    Vector inst;
    while ((inst = p.getNextInstruction()) != null)
      ops.append(inst.size() - 1).append(inst.lastElement()).append(' ');
    assertEquals("0q 6cm 1TJ 0BI 4ID 0EI 0Q ", ops.toString());
  }

  @Test
  void decodesFilterChainAndPngPredictor() throws Exception
  {
    // ASCIIHex of RunLength data: two literal bytes, then one byte repeated 4 times
    PDFParser parser = new PDFParser(("<< /Filter [/AHx /RL] /DecodeParms [null null] >>")
        .getBytes(StandardCharsets.ISO_8859_1), null);
    PDFDictionary dict = (PDFDictionary)parser.nextObject();
    PDFStream s = new PDFStream(dict, "010203FD0780>".getBytes(StandardCharsets.ISO_8859_1));
    assertArrayEquals(new byte[] {2, 3, 7, 7, 7, 7}, s.getDecodedData());

    // 2 rows of 3 bytes with the PNG predictors "Up" (2) and "Sub" (1)
    dict.put("/Filter", "/FlateDecode");
    dict.put("/DecodeParms", "<< /Predictor 12 /Columns 3 >>");
    java.util.zip.Deflater d = new java.util.zip.Deflater();
    d.setInput(new byte[] {2, 10, 20, 30, 1, 1, 1, 1});
    d.finish();
    byte[] z = new byte[64];
    s = new PDFStream(dict, java.util.Arrays.copyOf(z, d.deflate(z)));
    assertArrayEquals(new byte[] {10, 20, 30, 1, 2, 3}, s.getDecodedData());

    assertArrayEquals(new byte[] {'a', '(', 10, 'S'}, new PDFString("(a\\(\\n\\123)").getBinaryString());
    assertArrayEquals(new byte[] {(byte)0xAB, (byte)0xC0}, new PDFString("<ABC>").getBinaryString());
  }
}
