package oracle.xdo.generator.pdf;

import java.lang.reflect.Array;

/** The CharProcs dictionary of a Type 3 font: one content stream per glyph. */
public class PDFFontCharProc extends PDFDict
{
  /**
   * Glyph i is named /g<i>. PDFFontEncoding assigns the same names to codes, so the two lists must
   * stay in the same order.
   */
  private PDFStream[] mGlyphs;
  private PDFStream   mMissing;

  /**
   * Fills the glyph streams with "width 0 bbox d1" and the glyph drawing commands.
   * widths and bbox are number arrays, chars the characters of the glyphs.
   */
  public PDFFontCharProc(int objNo, int genNo, Object widths, Object chars, Object bbox,
                         Object[] commands, int firstChar, PDFStream[] glyphs,
                         String missingCommand, PDFStream missing)
  {
    super(objNo, genNo);
    mGlyphs = glyphs;
    mMissing = missing;
    String box = PDFFont.arr(bbox);
    // Strips the brackets so the four bbox numbers can follow "w 0" in the d1 operator.
    box = box.substring(1, box.length() - 1);
    for(int i = 0; i < glyphs.length; i++)
    {
      // Glyphs beyond the width array get width 0.
      float w = i < Array.getLength(widths) ? ((Number)Array.get(widths, i)).floatValue() : 0;
      glyphs[i].appendL(f2s(w) + " 0 " + box + " d1");
      glyphs[i].appendL(String.valueOf(commands[i]));
    }
    if(missing != null)
    {
      // The missing glyph always has zero width. A null command leaves it empty.
      missing.appendL("0 0 " + box + " d1");
      missing.appendL(missingCommand == null ? "" : missingCommand);
    }
  }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < mGlyphs.length; i++) sb.append("/g" + i + " " + ref(mGlyphs[i]));
    // "mg" is the name PDFFontEncoding maps to code 0.
    if(mMissing != null) sb.append("/mg " + ref(mMissing));
    return sb.toString();
  }
}
