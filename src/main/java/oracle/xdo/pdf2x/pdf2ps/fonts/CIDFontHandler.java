package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.common.fonts.CFFFToType1;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Writes a PostScript definition for a PDF Type0 (CID) font. Embedded TrueType glyphs are split
 * into 256-glyph subfonts under a composite font. Other fonts use CFF conversion or fall back to a
 * printer font.
 */
public class CIDFontHandler
{
  public CIDFontHandler(TmpOutputStream out)
  {
    mTmpOut = out;
  }


  /**
   * Convert CID font
   * @param font Font object
   * @param subFont CID Font object
   * @param psFontName Font name in PS file
   * @param convertedFontType PS font type to convert embedded TrueType fonts to (3 or 42)
   */
  public void convert(PDFObject font,
                      PDFObject subFont,
                      String psFontName,
                      int convertedFontType) throws IOException
  {
    boolean identityEncoding = false;

    mTmpOut.println("% Define font " + psFontName);

    //// Check encoding
    String encoding = font.get("/Encoding", true).toString();
    // Only Identity encodings allow the glyph-index-based conversions below. Any other encoding
    // goes to the printer-font fallback.
    if ( encoding.indexOf("Identity") >= 0 )
      identityEncoding = true;

    //// Embedded font
    PDFObject fontDesc = subFont.get("/FontDescriptor", true);
    PDFStream fontData = (PDFStream)fontDesc.get("/FontFile2", true);
    if ( fontData != null && identityEncoding )
    {
      TrueTypeFont tt = new TrueTypeFont(fontData.getDecodedData(), 0);

      String baseFontName = subFont.get("/BaseFont", true).toString();

      int numSubFonts;

      if (convertedFontType==PDF2PSFontProps.PS_CID_FONT_CONVTYPE_3)
      {
        //// Convert TrueType to Type3

        TTFToType3 tt3 = new TTFToType3();

        int numGlyphs = tt.getNumGlyphs();

        // One subfont per 256 glyphs. For example, 600 glyphs give 3 subfonts (256, 256, 88),
        // and 512 glyphs give 2 subfonts (256, 256).
        numSubFonts = (numGlyphs + 255)/256;

        int i;
        for ( i = 0; i < numSubFonts - 1; i++ )
        {
          tt3.convert(tt, baseFontName + "_" + i, 256, i*256, mTmpOut);
        }
        // The last subfont holds the remainder, numGlyphs - (numSubFonts-1)*256, which is not 0.
        tt3.convert(tt, baseFontName + "_" + i, numGlyphs - (numSubFonts-1)*256, i*256, mTmpOut);

      }
      else
      {
        //// Convert to sfnts
        String sfntsName = psFontName + "_sfnts";
        // Names the sfnts array before its contents, so TTFToSfnts' "] readonly def" binds it. All
        // subfonts share one copy.
        mTmpOut.println(sfntsName + " ");
        TTFToSfnts t2s = new TTFToSfnts();
        t2s.convert(tt, mTmpOut);

        //// Define subfonts

        int numGlyphs = tt.getNumGlyphs();
        numSubFonts = (numGlyphs + 255)/256;

        int i;
        for ( i = 0; i < numSubFonts - 1; i++ )
        {
          printType42(tt, baseFontName + "_" + i, sfntsName, 256, 256*i);
        }
        // The last subfont holds the non-empty remainder, so every subfont that printType0 lists
        // in FDepVector is defined.
        printType42(tt, baseFontName + "_" + i, sfntsName, numGlyphs - (numSubFonts-1)*256, 256*i);
      }

      // Runs after the subfonts because the composite font looks each one up with findfont.
      printType0(psFontName, baseFontName, numSubFonts);

    }
    else
    {
      { //// If embedded Type1 CID font.
        //// Note: Use Type 1 font only if encoding is Indentity.
        fontData = (PDFStream)fontDesc.get("/FontFile3", true);
        if ( fontData != null && identityEncoding )
        {
          CFFFToType1 cff = new CFFFToType1(fontData);
          cff.convertToType0(mTmpOut, psFontName);
        }
        else
        {

          //// Output log.
          Logger.log("CID font is not embedded and/or not using Identity encoding. Use printer font instead.", 5);
          Logger.log("Font obj=" + font.getObjectNo() + " " + font.getGenerationNo() + " obj" +
                      "/BaseFont=" + font.get("/BaseFont", true).toString(),
                5);

          // Drops the leading slash of the PDF name, so the encoding can be joined into a
          // PostScript font name such as Name-Encoding.
          if ( encoding.startsWith("/") )
          {
            encoding = encoding.substring(1);
          }

          //// Not embedded
          PDFDictionary cidSystemInfo = (PDFDictionary)subFont.get("/CIDSystemInfo", true);
          String ordering = cidSystemInfo.get("/Ordering", true).toString();
          String fontName = subFont.get("/BaseFont", true).toString().substring(1).trim();

          int flags = new Double(((PDFNumber)fontDesc.get("/Flags", true)).getValue()).intValue();

          if ( ordering.indexOf("GB") >= 0 ) //Simplified chinese
          {
          // Printer font name for chinese is ex BousungEG-Light-GB.
              fontName = "BousungEG-Light-GB";
          }
          else if ( ordering.indexOf("CNS") >= 0 ) //Traditional chinese
          {
              fontName = "MOESung-Regular"; 
          }
          else if ( ordering.indexOf("Japan") >= 0 )
          {
            // Flag bit 2 (value 2) is the PDF serif flag.
            if ( (flags & 0x2) > 0 ) // serif
              fontName = "Ryumin-Light";
            else
              fontName = "GothicBBB-Medium";
          }
          else if ( ordering.indexOf("Korea") >= 0 )
          {
              fontName = "Munhwa-Regular";
          }

          // Copies the printer font's dictionary without FID, so it can be re-registered under
          // psFontName with definefont.
          mTmpOut.println("/" + fontName + "-" + encoding + " findfont dup length dict begin");
          mTmpOut.println("{ 1 index /FID ne {def} {pop pop} ifelse } forall");
          mTmpOut.println("currentdict end");
          mTmpOut.println(psFontName + " exch definefont pop");
        }
      }
    }

  }


  /**
   * Output Type 0 font definition
   */
  private void printType0(String fontName, String baseFontName, int numSubFonts)
  {
      mTmpOut.println("%Begin define composite font");
      mTmpOut.println("11 dict begin" );
      mTmpOut.println("/FontName " + fontName + " def");
      mTmpOut.println("/FontType 0 def");
      mTmpOut.println("/WMode 0 def");
      mTmpOut.println("/FontMatrix [1 0 0 1 0 0] def");

      mTmpOut.print("/Encoding [ ");
      int i;
      for ( i = 0; i < numSubFonts; i++ )
      {
        mTmpOut.print(i + " ");
      }
      mTmpOut.println("] def");
      // FMapType 2 uses 8/8 mapping: the first byte of each code picks a subfont from Encoding,
      // and the second byte picks a glyph in it.
      mTmpOut.println("/FMapType 2 def");
      mTmpOut.println("/FDepVector [");
      for ( i = 0; i < numSubFonts; i++ )
        mTmpOut.println("  " + baseFontName + "_" + i + " findfont");
      mTmpOut.println("] def");
      mTmpOut.println("FontName currentdict end definefont pop");
      mTmpOut.println("%End define composite font");
  }


  /**
   * Output Type 42 font definition
   */
  private void printType42(TrueTypeFont tt,
                    String fontName,
                    String sfntsName,
                    int numChars, /* Number of characters in this font (1-256) */
                    int startGID) /* Starting GID in original TrueType file */
                                  throws IOException
  {
    // A zero count defines no font.
    if ( numChars == 0 ) return;

    TrueTypeFont.BoundingBox bb = tt.getBoundingBox();
    mTmpOut.println("11 dict begin");
    mTmpOut.println("/FontName " + fontName + " def");
    mTmpOut.println("/FontType 42 def");
    mTmpOut.println("/PaintType 0 def");
    mTmpOut.println("/FontMatrix [1 0 0 1 0 0] def");
    mTmpOut.println("/FontBBox [" + bb.mXMin + " " + bb.mYMin + " " + bb.mXMax + " " + bb.mYMax + "] def");
    //// print sfnts definition
    mTmpOut.println("/sfnts " + sfntsName.substring(1) + " def");
    //// Encoding
    mTmpOut.println("/Encoding 256 array");
    // Fills every slot with .notdef first, so unused codes map to glyph 0.
    mTmpOut.println("0 1 255 {1 index exch/.notdef put}for");

    int i;
    for ( i = 0; i < numChars; i++ )
    {
      mTmpOut.println("dup " + i + " /c" + i + " put");
    }
    mTmpOut.println("readonly def");
    //// Charstrings
    mTmpOut.println("/CharStrings 256 dict dup begin");
    mTmpOut.println("/.notdef 0 def");

    for ( i = 0; i < numChars; i++ )
    {
      // Glyph name c<i> maps to the original glyph id startGID+i. For example, subfont 1, code 5
      // gives GID 261.
      mTmpOut.println("/c" + i + " " + (startGID + i) + " def");
    }
    mTmpOut.println("end readonly def");

    mTmpOut.println("FontName currentdict end definefont pop");
  }


  private TmpOutputStream mTmpOut;
}
