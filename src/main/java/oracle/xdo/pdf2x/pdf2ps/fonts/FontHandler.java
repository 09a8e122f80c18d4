/*
 * Writes each PDF font into a numbered insertion section of a PostScript stream, at most once per
 * PostScript font name. It picks a converter from the font's /Subtype and keeps a width table per
 * name, which getWidthArray later reads. Of the constructor properties, only the CID conversion
 * setting has any effect, and it applies to Type0 fonts.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

public class FontHandler
{
  /**
   * Constructor
   */
  public FontHandler(
    TmpOutputStream out,
    int    fontSectionNo,
    Properties props)
  {
    mOut = out;
    mFontSectionNo = fontSectionNo;

    setProperties(props);
  }


  /**
   * Print font definition
   */
  public void printFontDef(PDFObject font,
                           String psFontName)throws IOException
  {
    //// Check if the same font already defined or not
    Object obj = mPSFontsDefined.get(psFontName);
    // A name already recorded returns before anything is written, even if a different font object
    // is passed under that name.
    if ( obj != null )
    {
      return; //// Already defined
    }

    mOut.startInsert(mFontSectionNo);

    //// Convert font
    String fontType = font.get("/Subtype", true).toString();

    if ( fontType.equals("/Type1") )
    {
      Type1FontHandler type1 = new Type1FontHandler(mOut);
      type1.convert(font, psFontName);
    }
    else if ( fontType.equals("/Type0") )
    {
      // Only for CID fonts.
      PDFArray subFonts = (PDFArray)font.get("/DescendantFonts", true);

      // Only the first descendant font is converted.
      PDFObject subFont = subFonts.elemetAt(0, true);

      CIDFontHandler type0 = new CIDFontHandler(mOut);
      type0.convert(font, subFont, psFontName, mProps.mCIDFontConvType);
    }
    else if ( fontType.equals("/TrueType") )
    {
      TrueTypeFontHandler tth = new TrueTypeFontHandler(mOut);
      tth.convert(font, psFontName);
    }
    else if ( fontType.equals("/Type3") )
    {
      Type3FontHandler type3 = new Type3FontHandler(mOut);
      type3.convert(font, psFontName);
    }
    else
    {
      //// font type error
      Logger.log("Unknown font type:" + fontType, 5);
    }

    mOut.endInsert();

    //// Get widths
    WidthArray warray = new WidthArray(font, fontType);

    // The width table is recorded even for an unknown subtype, so that name counts as defined and
    // a later call does not retry it.
    mPSFontsDefined.put(psFontName, warray);

  }


  /**
   * Get width array for the input string.
   */
  public String getWidthArray(String text, String psFontName)
  {
    // printFontDef must already have run for psFontName; otherwise the lookup gives null and this
    // line throws NullPointerException.
    WidthArray warray = (WidthArray)mPSFontsDefined.get(psFontName);
    return warray.getWidthArrayFor(text);
  }


  private void setProperties(Properties props)
  {
    if ( props == null )
      return;

    Enumeration e = props.keys();
    while ( e.hasMoreElements() )
    {
      // Keys and values are cast to String, so a Properties holding other object types throws
      // ClassCastException.
      String key = (String)e.nextElement();
      String val = (String)props.get(key);
      mProps.setProperty(key, val);
    }
  }


  /**
   * Print stream
   */
  private TmpOutputStream mOut;
  private int mFontSectionNo;
  private Hashtable mPSFontsDefined = new Hashtable();

  private PDF2PSFontProps mProps = new PDF2PSFontProps();
}
