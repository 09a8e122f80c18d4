package oracle.xdo.generator.pdf;

import java.lang.reflect.Array;

/** The encoding of a Type 3 font: codes from the first character name the glyphs g0, g1, ... */
public class PDFFontEncoding extends PDFDict
{
  private Object  mChars;
  private boolean mMissingGlyph;

  /** @param sortedChars the characters of the font in code order (a char or int array) */
  public PDFFontEncoding(int objNo, int genNo, Object sortedChars, boolean hasMissingGlyph)
  {
    super(objNo, genNo);
    mChars = sortedChars;
    mMissingGlyph = hasMissingGlyph;
  }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/Encoding/Differences[");
    int n = Array.getLength(mChars);
    if(n > 0)
    {
      Object c0 = Array.get(mChars, 0);
      // Accepts char arrays (Character) and int arrays (Integer).
      int first = c0 instanceof Character ? ((Character)c0).charValue() : ((Number)c0).intValue();
      sb.append(first);
      // Differences gives consecutive codes from the first char: glyph i gets first + i. This
      // matches FirstChar and the ToUnicode codes in PDFFont. Example: "A","B" gives [65/g0/g1].
      for(int i = 0; i < n; i++) sb.append("/g" + i);
    }
    // The missing glyph always takes code 0. With no chars the array is just [ 0/mg].
    if(mMissingGlyph) sb.append(" 0/mg");
    return sb.append("]").toString();
  }
}
