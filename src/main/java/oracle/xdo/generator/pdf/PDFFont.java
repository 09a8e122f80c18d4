package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;

import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.subset.PDFTTFSubset;

/**
 * A font resource: a standard Type 1 font, an embedded Type 1 font, a simple TrueType font
 * (WinAnsi, not embedded), an embedded TrueType subset (Type 0 with its CID font, written by
 * the subset) or a Type 3 font.
 */
public class PDFFont extends PDFObject
{
  /**
   * mKind picks the output branch. Type 0 and CID fonts delegate entirely to the subset object.
   */
  private static final int KIND_TYPE1 = 0, KIND_TYPE1_EMBED = 1, KIND_TRUETYPE = 2,
                           KIND_TYPE0 = 3, KIND_CIDTYPE2 = 4, KIND_TYPE3 = 5;

  private int          mKind;
  private String       mFontName;
  private String       mBaseFontName;
  private String       mEncoding;
  private BaseFont     mBaseFont;
  private int          mFontDescNo;
  private PDFTTFSubset mSub;
  private boolean      mLocal;
  // type 3
  private int          mEncodingNo, mEncodingGen, mCharProcNo, mCharProcGen;
  private PDFStream    mCMap;
  private oracle.xdo.common.font.Type3Font mType3;

  /** A standard Type 1 font. */
  public PDFFont(int objNo, int genNo, String fontName, String baseFontName, String encoding)
  {
    super(objNo, genNo);
    mKind = KIND_TYPE1;
    mFontName = fontName;
    mBaseFontName = baseFontName;
    mEncoding = encoding;
  }

  /** An embedded Type 1 font; its descriptor and font file follow as the next two objects. */
  public PDFFont(int objNo, int genNo, String fontName, BaseFont baseFont)
  {
    super(objNo, genNo);
    mKind = KIND_TYPE1_EMBED;
    mFontName = fontName;
    mBaseFont = baseFont;
    // Spaces become hyphens here. PDFFontDesc builds the same name for a non-TrueType font, so
    // FontName and BaseFont agree only while both formulas match.
    mBaseFontName = "/" + baseFont.getFullName().replace(' ', '-');
    // The descriptor is objNo + 1 and PDFFontDesc points its FontFile at the object after it
    // (objNo + 2). The caller must allocate the three numbers in that order.
    mFontDescNo = objNo + 1;
  }

  /** A simple TrueType font with the given encoding. */
  public PDFFont(int objNo, int genNo, String fontName, String baseFontName, String encoding,
                 TrueTypeFont ttf, int fontDescNo)
  {
    super(objNo, genNo);
    mKind = KIND_TRUETYPE;
    mFontName = fontName;
    mBaseFontName = baseFontName;
    mEncoding = encoding;
    mBaseFont = ttf;
    mFontDescNo = fontDescNo;
  }

  /** The Type 0 font of an embedded TrueType subset. */
  public PDFFont(int objNo, int genNo, String fontName, PDFTTFSubset sub)
  {
    super(objNo, genNo);
    mKind = KIND_TYPE0;
    mFontName = fontName;
    mSub = sub;
  }

  /** The CIDFontType2 descendant of an embedded TrueType subset. */
  public PDFFont(int objNo, int genNo, PDFTTFSubset sub)
  {
    super(objNo, genNo);
    mKind = KIND_CIDTYPE2;
    mSub = sub;
  }

  /** A Type 3 font with its encoding, glyph procedures and ToUnicode map. */
  public PDFFont(int objNo, int genNo, int encodingNo, int encodingGen, int charProcNo, int charProcGen,
                 String fontName, PDFStream cmap, oracle.xdo.common.font.Type3Font baseFont)
  {
    super(objNo, genNo);
    mKind = KIND_TYPE3;
    mFontName = fontName;
    mEncodingNo = encodingNo;
    mEncodingGen = encodingGen;
    mCharProcNo = charProcNo;
    mCharProcGen = charProcGen;
    mCMap = cmap;
    mType3 = baseFont;
  }

  /** The PostScript name of a TrueType font: its full name without spaces. */
  public static String getPDFFontName(TrueTypeFont ttf)
  {
    // Spaces are removed, not hyphenated. PDFFontDesc uses this same method for TrueType, keeping
    // BaseFont and FontName equal.
    return "/" + ttf.getFullName().replace(" ", "");
  }

  /** The resource name used with Tf ("/F1"). */
  public String getFontDisplayName()
  {
    return mFontName;
  }

  /** Fonts made for one document section only (SVG fonts) are dropped after it. */
  public void setLocalFont(boolean local)
  {
    mLocal = local;
  }

  public boolean isLocalFont()
  {
    return mLocal;
  }

  /** Adds the text to an embedded subset and returns the hex glyph string (or TJ array) to show it. */
  public Object addString(String s)
  {
    return mSub.addString(s);
  }

  /** A PDF array of the numbers in a Java array (int[], float[] or double[]). */
  static String arr(Object a)
  {
    // Array.get boxes each element, so any primitive number array works. A char[] yields
    // Character, not Number, and throws ClassCastException.
    StringBuffer sb = new StringBuffer("[");
    for(int i = 0; i < Array.getLength(a); i++)
      sb.append((i > 0 ? " " : "") + f2s(((Number)Array.get(a, i)).floatValue()));
    return sb.append("]").toString();
  }

  /**
   * One width per code from first to last, in 1000 units per em, rounded. For 32..255 that is 224
   * entries.
   */
  private String widths(int first, int last)
  {
    StringBuffer sb = new StringBuffer("[");
    for(int c = first; c <= last; c++)
    {
      int cc = c;
      // In WinAnsi, codes 128..159 are not the Latin-1 characters, so the width is looked up by
      // the table's Unicode value instead.
      if(mKind == KIND_TRUETYPE && c >= 128 && c < 160) cc = WIN_ANSI_80[c - 128];
      sb.append(Math.round(mBaseFont.getWidth(cc, 1000f)) + " ");
    }
    return sb.append("]").toString();
  }

  /** Unicode values of WinAnsiEncoding codes 128 to 159. */
  static final int[] WIN_ANSI_80 = {
    0x20AC, 0x2022, 0x201A, 0x0192, 0x201E, 0x2026, 0x2020, 0x2021, 0x02C6, 0x2030, 0x0160,
    0x2039, 0x0152, 0x2022, 0x017D, 0x2022, 0x2022, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022,
    0x2013, 0x2014, 0x02DC, 0x2122, 0x0161, 0x203A, 0x0153, 0x2022, 0x017E, 0x0178 };

  public long output(OutputStream out) throws IOException
  {
    // Type 0, CID and Type 3 return from the switch. Only the simple Type 1 and TrueType kinds
    // fall through to the dictionary built below.
    switch(mKind)
    {
      case KIND_TYPE0:
        return mSub.writeType0(out);
      case KIND_CIDTYPE2:
        return mSub.writeCIDType2(out);
      case KIND_TYPE3:
        Object w = mType3.getWidths();
        int first = mType3.getFirstChar();
        // The width array defines the code range: codes first .. first + n - 1. Example: first 65
        // and 3 widths give LastChar 67.
        int n = Array.getLength(w);
        // The codespace is one byte (00..FF), so first + n - 1 must not exceed 255.
        StringBuffer cmap = new StringBuffer("/CIDInit/ProcSet findresource begin 12 dict begin begincmap"
          + " /CMapName/T3 def 1 begincodespacerange <00><FF> endcodespacerange " + n + " beginbfchar\n");
        Object chars = mType3.getChars();
        // Extra widths without a character get no ToUnicode entry. Each entry maps code first + i
        // to its character.
        for(int i = 0; i < n && i < Array.getLength(chars); i++)
          cmap.append(String.format("<%02X><%04X>%n", first + i, (int)((Character)Array.get(chars, i)).charValue()));
        cmap.append("endbfchar endcmap CMapName currentdict/CMap defineresource pop end end");
        // The map text is appended to the stream on every call.
        mCMap.append(cmap.toString());
        // FontMatrix 0.001 scales glyph units so the widths and d1 values are in 1000 units per
        // em, the same as other fonts.
        return outputDict(out, "/Type/Font/Subtype/Type3/FontBBox" + arr(mType3.getBBox())
                          + "/FontMatrix[0.001 0 0 0.001 0 0]/Encoding " + mEncodingNo + " " + mEncodingGen
                          + " R/CharProcs " + mCharProcNo + " " + mCharProcGen + " R/FirstChar " + first
                          + "/LastChar " + (first + n - 1) + "/Widths" + arr(w) + "/ToUnicode "
                          + mCMap.getIDString() + "R/Resources<<>>");
    }
    StringBuffer sb = new StringBuffer();
    if(mKind == KIND_TYPE1)
    {
      sb.append("/Type/Font/Subtype/Type1/BaseFont" + mBaseFontName);
      if(mEncoding != null) sb.append("/Encoding" + mEncoding);
    }
    else if(mKind == KIND_TYPE1_EMBED)
    {
      // Fixed range 32..255 must match widths(32, 255). The descriptor is always referenced with
      // generation 0.
      sb.append("/Type/Font/Subtype/Type1/BaseFont" + mBaseFontName + "/FirstChar 32/LastChar 255/Widths"
                + widths(32, 255) + "/FontDescriptor " + mFontDescNo + " 0 R");
    }
    else
    {
      // A TrueType font always has a descriptor, even when not embedded.
      sb.append("/Type/Font/Subtype/TrueType/BaseFont" + mBaseFontName + "/FirstChar 32/LastChar 255/Widths"
                + widths(32, 255) + "/FontDescriptor " + mFontDescNo + " 0 R");
      if(mEncoding != null) sb.append("/Encoding" + mEncoding);
    }
    return outputDict(out, sb.toString());
  }
}
