package oracle.xdo.pdf2x.pdf2image.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * TrueType fonts: an embedded /FontFile2 (often a subset) is completed into a loadable font;
 * otherwise the nearest Java logical font stands in.
 */
public class TrueTypeFontConverter implements FontConverter
{
  public Font convert(PDFObject font, String tempDir) throws IOException, FontFormatException
  {
    PDFObject desc = font.get("/FontDescriptor", true);
    PDFObject file = desc == null ? null : desc.get("/FontFile2", true);
    if (file != null && file.isStream())
    {
      // The decoded /FontFile2 data is read from offset 0.
      TrueTypeFont tt = new TrueTypeFont(((PDFStream)file).getDecodedData(), 0);
      // The font is completed first so that Font.createFont can load it.
      byte[] data = new TTFSubsetToTTF(tt).convert();
      return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
    }
    // Without an embedded stream, the font is picked by its /BaseFont name alone.
    return Type1FontConverter.standardFont(font.get("/BaseFont", true));
  }
}
