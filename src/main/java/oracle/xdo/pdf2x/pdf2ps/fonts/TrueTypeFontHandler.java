/*
 * Writes a PostScript definition of a PDF TrueType font to the shared temporary output stream.
 * When the font descriptor embeds a FontFile2 stream, convert parses it, writes the sfnts data
 * under a name derived from BaseFont, and then calls printType42 to build a Type 42 font that
 * refers to that data. When no font is embedded, it picks a standard Times or Helvetica face from
 * the BaseFont name and re-encodes it with PDFWinAnsiEncoding. In both cases the result is
 * registered under the caller's PostScript font name.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

public class TrueTypeFontHandler {

  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf2ps/fonts/TrueTypeFontHandler.java,v 1.4 2007/08/08 21:46:04 jsmith Exp $";

  /**
   * Receives every line this handler writes; the caller owns it and reads the definitions back in
   * the order they were written.
   */
  private TmpOutputStream mTmpOut;

  public TrueTypeFontHandler(TmpOutputStream out) {
    mTmpOut = out;
  }

  public void convert(PDFObject font, String psFontName) throws IOException {

    // Used when the font dictionary has no /FirstChar or /LastChar, so the encoding and
    // CharStrings then cover all 256 single-byte codes.
    int firstChar = 0;
    int lastChar = 255;

    mTmpOut.println("% Define font " + psFontName);

    PDFNumber firstCharObj = (PDFNumber)font.get("/FirstChar", true);
    if( firstCharObj != null ) {
      firstChar = (int)firstCharObj.getValue();
    }

    PDFNumber lastCharObj = (PDFNumber)font.get("/LastChar", true);
    if( lastCharObj != null ) {
      lastChar = (int)lastCharObj.getValue();
    }

    PDFStream ttfStream = null;
    PDFObject fontDesc = font.get("/FontDescriptor", true);
    if( fontDesc != null ) {
      ttfStream = (PDFStream)fontDesc.get("/FontFile2", true);
    }

    if( ttfStream != null ) {
      // Parses the decoded FontFile2 bytes; printType42 later reads the bounding box and the
      // code-to-glyph mapping from this object.
      TrueTypeFont tt = new TrueTypeFont(ttfStream.getDecodedData(), 0);

      String baseFontName = font.get("/BaseFont", true).toString();
      String sfntsName = baseFontName + "_sfnts";
      // The name is written first so the sfnts data that TTFToSfnts writes next follows it, and
      // printType42 can later refer to that data by this name.
      mTmpOut.println(sfntsName + " ");

      TTFToSfnts t2s = new TTFToSfnts();
      t2s.convert(tt, mTmpOut);

      // Print Type42 font
      printType42(tt, psFontName, sfntsName, firstChar, lastChar);

    } else {

      // No embedded font. Use built-in font instead.
      Logger.log("TrueType font is not embedded. Use built-in font instead.", 5);
      Logger.log("Font obj=" + font.getObjectNo() + " " + font.getGenerationNo() + " obj" + "/BaseFont=" + font.get("/BaseFont", true).toString(), 5);

      String fontName = font.get("/BaseFont", true).toString();
      String newFont;
      // The name is searched for substrings, and any name without "Times" falls back to Helvetica;
      // for example "/Arial,BoldItalic" becomes /Helvetica-BoldOblique and "/TimesNewRoman,Italic"
      // becomes /Times-Italic.
      if( fontName.indexOf("Times") >= 0 ) {
        if( fontName.indexOf("Bold") >= 0 ) {
          if( fontName.indexOf("Italic") >= 0 || fontName.indexOf("Oblique") >= 0 ) {
            newFont = "/Times-BoldItalic";
          } else {
            newFont = "/Times-Bold";
          }
        } else {
          if( fontName.indexOf("Italic") >= 0 || fontName.indexOf("Oblique") >= 0 ) {
            newFont = "/Times-Italic";
          } else {
            newFont = "/Times-Roman";
          }
        }
      } else {
        if( fontName.indexOf("Bold") >= 0 ) {
          if( fontName.indexOf("Italic") >= 0 || fontName.indexOf("Oblique") >= 0 ) {
            newFont = "/Helvetica-BoldOblique";
          } else {
            newFont = "/Helvetica-Bold";
          }
        } else {
          if( fontName.indexOf("Italic") >= 0 || fontName.indexOf("Oblique") >= 0 ) {
            newFont = "/Helvetica-Oblique";
          } else {
            newFont = "/Helvetica";
          }
        }
      }
    
      // Copies every entry of the standard font except FID into a new dictionary, so that
      // definefont can accept the copy with a replaced Encoding.
      mTmpOut.println(newFont + " findfont dup length dict begin");
      mTmpOut.println("{ 1 index /FID ne {def} {pop pop} ifelse } forall");
      mTmpOut.println("/Encoding PDFWinAnsiEncoding def");
      mTmpOut.println("currentdict end");

      // Leaves the new font dictionary on the stack, then swaps it under the PostScript name so
      // definefont receives the name and the dictionary in the order it expects.
      mTmpOut.println(psFontName + " exch definefont pop");
    }
  }

  private void printType42(TrueTypeFont tt, String fontName, String sfntsName, int firstChar, int lastChar) throws IOException {
    int i;
    TrueTypeFont.BoundingBox bb = tt.getBoundingBox();
    mTmpOut.println("11 dict begin");
    mTmpOut.println("/FontName " + fontName + " def");
    mTmpOut.println("/FontType 42 def");
    mTmpOut.println("/PaintType 0 def");
    mTmpOut.println("/FontMatrix [1 0 0 1 0 0] def");
    mTmpOut.println("/FontBBox [" + bb.mXMin + " " + bb.mYMin + " " + bb.mXMax + " " + bb.mYMax + "] def");
    // Drops the first character of the name written before the sfnts data (the leading slash of a
    // PDF name), so PostScript looks the name up and binds its value rather than storing a literal
    // name.
    mTmpOut.println("/sfnts " + sfntsName.substring(1) + " def");
    mTmpOut.println("/Encoding 256 array");
    // Fills all 256 slots with /.notdef, so codes outside firstChar..lastChar have a defined glyph
    // name.
    mTmpOut.println("0 1 255 {1 index exch/.notdef put}for");

    for( i = firstChar; i <= lastChar; i++) {
      // Names each code /c<code>; for example, code 65 gets /c65, which the CharStrings loop below
      // maps to a glyph index.
      mTmpOut.println("dup " + i + " /c" + i + " put");
    }

    mTmpOut.println("readonly def");
    mTmpOut.println("/CharStrings 256 dict dup begin");
    mTmpOut.println("/.notdef 0 def");

    for( i = firstChar; i <= lastChar; i++) {
      // Maps the character code through the font's own character mapping, so /c65 def receives
      // whatever glyph index code 65 has in this font.
      int gid = tt.charToIndex(i);
      // Glyph index 0 gets no CharStrings entry.
      if( gid != 0 ) {
        mTmpOut.println("/c" +i + " " + gid + " def");
      }
    }

    mTmpOut.println("end readonly def");
    mTmpOut.println("FontName currentdict end definefont pop");
  }
  
}
