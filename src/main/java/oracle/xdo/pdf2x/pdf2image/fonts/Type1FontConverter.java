/*
 * Turns a PDF Type 1 font into an AWT font. convert repacks an embedded font file into PFB
 * segments that Font.createFont reads. Without one, standardFont picks a logical font from the
 * /BaseFont name; TrueTypeFontConverter uses the same method as its fallback.
 */
package oracle.xdo.pdf2x.pdf2image.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Type 1 fonts: an embedded /FontFile is loaded as a PFB font; other fonts get the Java logical
 * font nearest to their /BaseFont name (Courier: Monospaced, Times: Serif, else SansSerif, with
 * the bold and italic styles the name tells).
 */
public class Type1FontConverter implements FontConverter
{
  public Font convert(PDFObject font, String tempDir) throws IOException, FontFormatException
  {
    PDFObject desc = font.get("/FontDescriptor", true);
    PDFObject file = desc == null ? null : desc.get("/FontFile", true);
    if (file != null && file.isStream())
    {
      byte[] data = ((PDFStream)file).getDecodedData();
      // /Length1 is the clear-text part and /Length2 the binary part, and the rest goes into a
      // third text segment. len2 is clamped to what is left, e.g. 1000 bytes with len1 400 and
      // len2 700 give len2 600 and an empty third segment.
      int len1 = ((PDFNumber)file.get("/Length1", true)).getIntValue();
      int len2 = ((PDFNumber)file.get("/Length2", true)).getIntValue();
      len2 = Math.min(len2, data.length - len1);
      ByteArrayOutputStream pfb = new ByteArrayOutputStream();
      segment(pfb, 1, data, 0, len1);
      segment(pfb, 2, data, len1, len2);
      segment(pfb, 1, data, len1 + len2, data.length - len1 - len2);
      // The bytes 0x80 03 end the PFB.
      pfb.write(0x80);
      pfb.write(3);
      return Font.createFont(Font.TYPE1_FONT, new ByteArrayInputStream(pfb.toByteArray()));
    }
    return standardFont(font.get("/BaseFont", true));
  }

  /**
   * Writes one PFB segment: 0x80, the type (1 text, 2 binary), the length as four little-endian
   * bytes, then the data; write(int) keeps only the low byte of each shift.
   */
  private static void segment(ByteArrayOutputStream out, int type, byte[] data, int off, int len)
  {
    out.write(0x80);
    out.write(type);
    for (int i = 0; i < 4; i++) out.write(len >> (8 * i));
    out.write(data, off, len);
  }

  static Font standardFont(PDFObject baseFont)
  {
    String name = baseFont == null ? "" : baseFont.toString();
    // The family tests run in order, so "Courier" or "Mono" wins over "Serif". For example,
    // /Times-BoldItalic gives Serif bold italic, and a null name gives plain SansSerif.
    String family = name.indexOf("Courier") >= 0 || name.indexOf("Mono") >= 0 ? Font.MONOSPACED
                  : name.indexOf("Times") >= 0 || name.indexOf("Serif") >= 0 ? Font.SERIF
                  : Font.SANS_SERIF;
    int style = (name.indexOf("Bold") >= 0 ? Font.BOLD : 0)
                | (name.indexOf("Italic") >= 0 || name.indexOf("Oblique") >= 0 ? Font.ITALIC : 0);
    return new Font(family, style, 1);
  }
}
