package oracle.xdo.pdf2x.common.fonts;

import java.io.IOException;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Makes an embedded CFF font (/FontFile3) available to a PostScript interpreter. The CFF data is
 * written as a FontSet resource read by StartData (PostScript LanguageLevel 3), which defines the
 * font under the name in the CFF Name INDEX; a CID-keyed CFF defines a CIDFont of that name.
 */
public class CFFFToType1
{
  private byte[] mData;
  private String mName;

  public CFFFToType1(PDFStream stream) throws IOException
  {
    mData = stream.getDecodedData();
    mName = readFirstName(mData);
  }

  /** The first name of the CFF Name INDEX. */
  private static String readFirstName(byte[] d)
  {
    // The third byte of the CFF header is its size, so the Name INDEX starts right after it.
    int p = d[2] & 0xff;  // header size
    // The INDEX count is two bytes, big-endian; an empty Name INDEX gets a fixed name.
    int count = ((d[p] & 0xff) << 8) | (d[p + 1] & 0xff);
    if (count == 0) return "CFFFont";
    int offSize = d[p + 2] & 0xff;
    int off0 = offset(d, p + 3, offSize), off1 = offset(d, p + 3 + offSize, offSize);
    // Offsets count from 1, from the byte before the data; e.g. count 1, offSize 1 puts the
    // offsets at p+3 and p+4, base is p+4, and offset 1 is the first data byte at p+5.
    int base = p + 3 + (count + 1) * offSize - 1;
    // ISO-8859-1 maps each byte to one character.
    return new String(d, base + off0, off1 - off0, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  private static int offset(byte[] d, int p, int size)
  {
    int v = 0;
    for (int i = 0; i < size; i++) v = (v << 8) | (d[p + i] & 0xff);
    return v;
  }

  /** The font's name as PostScript that pushes it, for findfont. */
  public PDFName getFontName()
  {
    return new PDFName(psName(mName));
  }

  /** Defines the font under its CFF name. */
  public void convertToType1(TmpOutputStream out) throws IOException
  {
    out.println("/FontSetInit /ProcSet findresource begin");
    // The byte count tells StartData how much binary data follows the single space.
    out.print(psName(mName) + " " + mData.length + " StartData ");
    out.write(mData);
    out.println("");  // StartData ends the FontSetInit dictionary itself
  }

  /**
   * Defines the CIDFont, then psFontName as a Type 0 font over it with the Identity-H CMap, so
   * two-byte codes select CIDs.
   */
  public void convertToType0(TmpOutputStream out, String psFontName) throws IOException
  {
    convertToType1(out);
    out.println(psFontName + " /Identity-H [" + psName(mName) + " /CIDFont findresource] composefont pop");
  }

  /** The name as a PostScript string literal converted to a name object. */
  private static String psName(String s)
  {
    StringBuilder b = new StringBuilder("(");
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Parentheses and backslash are escaped; other non-printing characters become three-digit
      // octal escapes, e.g. tab as \011.
      if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
      else if (c < 32 || c > 126) b.append(String.format("\\%03o", (int) c & 0xff));
      else b.append(c);
    }
    // cvn turns the string into a name, so names with spaces or delimiters still work.
    return b.append(") cvn").toString();
  }
}
