/*
 * Turns PDF font dictionaries into java.awt.Font objects and records each font's glyph widths,
 * caching both by the font's PDF object number. convertFont chooses a converter from /Subtype and
 * hands Type0 fonts' first descendant to it. It falls back to a plain Serif font when nothing is
 * produced. getWidthArray reads only from the cache that convertFont fills, so convertFont must
 * have run for that object number first.
 */
package oracle.xdo.pdf2x.pdf2image.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

public class FontHandler
{
	private PDF2ImageFontProps mProps = new PDF2ImageFontProps();
	/**
	 * Both tables are keyed by the Integer object number and are filled together in convertFont.
	 */
	private Hashtable mFontsDefined = new Hashtable();
	private Hashtable mWidthArrays = new Hashtable();

    
    public FontHandler(Properties props)
    {
    	setProperties(props);
    }
    
    public Font convertFont(PDFObject font) throws IOException
    {
    	Font fontObj = null;
    	Integer objNo = new Integer(font.getObjectNo());
    	fontObj = (Font)mFontsDefined.get(objNo);
    	// A cached font returns here, so its width array is not rebuilt either.
    	if (fontObj != null) 
    		return fontObj;
    		
    	PDFObject subFont = font; //Use as default
    	
    	//Type0, Type1, etc
    	String fontType = font.get("/Subtype", true).toString();
    	FontConverter converter = getFontConverter(fontType);
    	
    	if (converter != null)
    	{
    	  //If font is "Type0", need to get the
    	  //descendant font and use that
    	  if (fontType.equals("/Type0"))
    	  {
    		PDFArray subFonts = (PDFArray)font.get("/DescendantFonts", true);
    		subFont = subFonts.elemetAt(0, true);
      	  }
      	  
      	  try
      	  {
    	   // A FontFormatException is logged and leads to the default font below; an IOException
    	   // leaves convertFont before anything is cached.
    	   fontObj = converter.convert(subFont, mProps.mSystemTempDir);
    	  }
    	  catch (FontFormatException ffe)
    	  {
    	  	Logger.log(ffe);
    	  }
    	}
    	
    	if (fontObj == null)
    	{
    		Logger.log("Font not converted correctly.  Using default font.  Fontobj=" + objNo, 5);
    		// Reached for unknown subtypes, for failed conversions and whenever a converter
    		// returns null, as CIDFontConverter does for non-TrueType programs.
    		fontObj = new Font("Serif", Font.PLAIN, 0);
    	}
    	
    	mFontsDefined.put(objNo, fontObj);
    	
    	//Get and save the width arrays for the font
    	WidthArray warray = new WidthArray(font, fontType);
    	mWidthArrays.put(objNo, warray);
    	
    	return fontObj;
    }
    
	public float[] getWidthArray(String text, int fontObjNo)
	{
	  WidthArray warray = (WidthArray)mWidthArrays.get(new Integer(fontObjNo));
	  return warray.getWidthArrayFor(text);	
	}
	
	public float[] getWidthArray(int[] glyphCodes, int fontObjNo)
	{
	  WidthArray warray = (WidthArray)mWidthArrays.get(new Integer(fontObjNo));
	  
	  return warray.getWidthArrayFor(glyphCodes);
	}

    private void setProperties(Properties props)
    {
    	// Of all the keys, PDF2ImageFontProps acts only on system-temp-dir.
    	if (props == null)
    		return;
    	
    	Enumeration keys = props.keys();
    	while (keys.hasMoreElements()) 
    	{
    		String key = (String) keys.nextElement();
    		String val = (String) props.get(key);
    		mProps.setProperty(key, val);
		}    	
    }
    
    /**
     * Creates a new converter on each call; an unknown subtype is logged and yields null, so
     * convertFont skips conversion.
     */
    private FontConverter getFontConverter(String fontType)
    {
    	FontConverter retVal;
    	
    	if (fontType.equals("/Type1"))
    		retVal = new Type1FontConverter();
    	else if (fontType.equals("/Type0"))
    		retVal = new CIDFontConverter();
    	else if (fontType.equals("/TrueType"))
    	    retVal = new TrueTypeFontConverter();
    	else
    	{
    		Logger.log("Unknown font type:" + fontType, 5);
    		retVal = null;
    	}
    	
    	return retVal;
    }
    
}
