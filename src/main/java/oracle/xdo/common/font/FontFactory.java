package oracle.xdo.common.font;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.PDFType3SVGFont;

/**
  FontFactory -- Handle font objects.
  Register font by two ways.
  <UL>
  <LI>Register font definition by logical font name. 
    Fonts by PDF logical font names.
    (e.g. Helvetica, Courier, Times...)
  <LI>Register font files that I provide.
  </UL>
*/
public class FontFactory
{
  public static final String RCS_ID = "$Header$";
  private static final String GLFALLBACK = "GLFALLBACK";
  private static final String DEFAULT = "DEFAULT";
  private static final String UDC = "UDC";
  
  /**
   * Same values as Font.PLAIN, BOLD and ITALIC; the registry and getNearestFontDef mix both sets.
   */
  private static final int PLAIN     = 0x00000000;
  private static final int BOLD      = 0x00000001;
  private static final int ITALIC    = 0x00000002;
  
  private BaseFont mGlyphLevelFallbackFont = null;
  private BaseFont mUDCFont = null; // User defined Character

  // Definition for base font type.
  protected static final int BASETYPE_TYPE1 = 0;
  protected static final int BASETYPE_TYPE1_CUSTOM = 1;
  protected static final int BASETYPE_TRUETYPE = 2;
  protected static final int BASETYPE_TYPE3 = 3;

  private class FontDef
  {
    private String mLogicalName;
    private String mPFBPath;
    private String mPFMPath;
    private String mPath;
    private int mTTCNo;
    private int mType;
    private PDFType3SVGFont mSVGFont;

    public FontDef(String path, int ttcno)
    {
      mType = BASETYPE_TRUETYPE;
      mPath = path;
      mTTCNo = ttcno;
    }

    public FontDef(String logicalName)
    {
      mType = BASETYPE_TYPE1;
      mLogicalName = logicalName;
    }

    public FontDef(String pfbPath, String pfmPath)
    {
      mType = BASETYPE_TYPE1_CUSTOM;
      mPFBPath = pfbPath;
      mPFMPath = pfmPath;
    }

    public FontDef(PDFType3SVGFont font)
    {
      mType = BASETYPE_TYPE3;
      mSVGFont = font;
      mLogicalName = mSVGFont.getFontName();
    }

    private String baseFontString()
    {
    	String key;
      switch(mType)
      {
      case BASETYPE_TYPE1:
        key = "type1." + mLogicalName;
        break;
      case BASETYPE_TYPE1_CUSTOM:
        key = "type1custom.pfb=" + mPFBPath + ";pfm=" + mPFMPath;
        break;
      case BASETYPE_TRUETYPE:
        // TTC index 0 leaves off the suffix, so a plain TTF and face 0 of a collection share a
        // key.
        if (mTTCNo == 0)
          key = "truetype." + mPath;
        else
          key = "truetype." + mPath + "(" + mTTCNo + ")";
        break;
      case BASETYPE_TYPE3:
        key = "type3." + mLogicalName;
        break;
      default:
        key = "Invalid Font";
      }
      return key;
    }

    public String toString()
    {
      return baseFontString();
    }

    public boolean isValid()
    {
    	BaseFont baseFont = getBaseFont();
      if( baseFont != null )
        return true;
      else 
        return false;
    }

    public BaseFont getBaseFont()
    {
    	String key = baseFontString();
      // Base fonts are cached by key, so definitions with the same key share one instance.
      BaseFont font = (BaseFont)mBaseFonts.get(key);
      if( font != null )
        // Reuse existing font instance
        return font;

      switch(mType)
      {
      case BASETYPE_TYPE1:
        font = (BaseFont)new Type1Font(mLogicalName);
        Logger.log(this,"Type1 font created: " + mLogicalName, 1);
        break;
      case BASETYPE_TYPE1_CUSTOM:
        try{
          font = new Type1CustomFont(mPFBPath, mPFMPath);
         Logger.log(this, "Type1 custom font created: " + mPFBPath + "(" + mPFMPath + ")", 1);
        }catch(IOException e){
          Logger.log(this, "Failed to open Type1 custom font: " + mPFBPath + "(" + mPFMPath + ")", 5);
          font = null;
        }
        break;
      case BASETYPE_TRUETYPE:
        try{
          font = new TrueTypeFont(mPath, mTTCNo);
          Logger.log(this, "TrueType font created: " + mPath + "(" + mTTCNo + ")", 1);
        }catch(IOException e){
          Logger.log(this, "Failed to open TrueType font: " + mPath + "(" + mTTCNo + ")", 5);
          font = null;
        }
        break;
      case BASETYPE_TYPE3:				
        try{
          if (mSVGFont == null)
            throw new IOException("Invalid SVG embedded font");
					
          // Fonts with fewer than 256 glyphs fit a single Type3 font; larger ones need the
          // multi-font form.
          if (mSVGFont.getUnicodes().length < 256) 
            font = new Type3Font(mSVGFont);					
          else
            font = new Type3MultiFont(mSVGFont);
					
          Logger.log(this, "Type3 font created: " + mSVGFont.getFontName(), 1);
        }catch(IOException e){
          Logger.log(this, "Failed to open Type3 font (SVG embedded): " + mLogicalName, 5);
          font = null;
        }
      }
      // Failed loads are not cached, so each later call tries to load again.
      if (font != null)
        mBaseFonts.put(key, font);
      return font;
    }
  }


  private Hashtable mFonts = null; // fonts
  private Hashtable mRegistry = null; // Font registry
  private Hashtable mBaseFonts = null; // The same base fonts can be used for the same definition

  /**
   * Starts true so the first getFont runs the default, fallback and UDC checks.
   */
  private boolean mRegistryChanged = true;


  public FontFactory()
  {
    mFonts = new Hashtable();  
    mRegistry = new Hashtable();
    mBaseFonts = new Hashtable();
    // Makes sure a DEFAULT plain entry always exists; checkDefault restores it if it becomes
    // invalid.
    registerType1Font(DEFAULT, PLAIN, "Helvetica");
  }

  /**
    Close all fonts.
    Some fonts can get pointer to a file. Closing is a better behavior.
  */
  private void closeFonts()
  {
    if( mBaseFonts == null )
      return;
    Enumeration e = mBaseFonts.keys();
    while( e.hasMoreElements() )
    {
    	String key = (String)e.nextElement();
    	BaseFont font = (BaseFont)mBaseFonts.get(key);
      try{
      // Entries are never null because getBaseFont only caches non-null fonts.
      font.close();
      Logger.log(this,key + " closed.", 1);
      }
      catch( IOException exp )
      {
        Logger.log(exp);
      }
    }
  }

  public void clear()
  {
    closeFonts();
    // The maps are replaced after closing, and the UDC and fallback fields are reset so the next
    // getFont runs the default, fallback and UDC checks again.
    mFonts = new Hashtable();
    mRegistry = new Hashtable();
    mBaseFonts = new Hashtable();
    mUDCFont = null;
    mGlyphLevelFallbackFont = null;
    mRegistryChanged = true;
  }

  /**
    Set font regisration definition.
    @param family font family name
    @param style font style number
    @param def font definition
  */
  private void putFontDef(String family, int style, FontDef def)
  {
    // Families are stored upper-cased, so lookups ignore case.
    String familyU = family.toUpperCase();
    mRegistry.put(familyU + "." + style, def);
    mRegistryChanged = true;
  }

  /**
    Get font registraion definition.
    @param family font family name
    @param style font style number
    @return Font definition. Can return null if not exist.
  */
  private FontDef getFontDef(String family, int style)
  {
    String familyU = family.toUpperCase();
    // Accepts a CSS-like list, e.g. "'Arial', Helvetica": each name is tried in order after
    // stripping one pair of quotes, and the first registered one wins.
    String[] fArray = familyU.split(",");
    String fName;
    
    for(int i = 0; i < fArray.length; i++) {
      fName = fArray[i].trim();
      if(fName.matches("'.*'|\".*\"")) 
        fName = fName.substring(1, fName.length() - 1);
      FontDef def = (FontDef)mRegistry.get(fName + "." + style);
      if( def != null)
        return def;
    }
    return null;
  }

  /**
    Register Type1 font by logical name.
    @param family font family name
    @param style font style
    @param logicalName font logical name 
    (If you set the name mapped to a type1 font file, you can use it.)
  */
  public void registerType1Font(String family, int style, String logicalName)
  {
    FontDef def = new FontDef(logicalName);
    putFontDef(family, style, def);
  }

  /**
    Register Type1 font by custom.
    @param family font family name
    @param style font style
    @param pfbPath Pfb file path
    @param pfmPath Pfm file path
  */
  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath)
  {
    FontDef def = new FontDef(pfbPath, pfmPath);
    putFontDef(family, style, def);
  }
	
	/**
		Register Type3 font from SVG
	  @param svgfont Type3 embedded SVG Font
	*/
	public void registerType3Font(PDFType3SVGFont svgfont) {
		
		String fname = svgfont.getFontName().toUpperCase();
		int style = svgfont.getStyle();
		// Re-registering the same SVG font drops the cached Font and base font built from the old
		// definition.
		if(isRegistered(fname, style)) {
			//remove old ones -- remove all entries in mBaseFonts and mFonts
			Enumeration enu = mFonts.keys();
			// Matches the family.style.size keys made by getFont.
			String fk = fname+"."+style+".";
			while(enu.hasMoreElements()) {
				String k = (String)enu.nextElement();
				if(k.startsWith(fk)) {
					mFonts.remove(k);
				}
			}
			enu = mBaseFonts.keys();
			fk = "type3."+fname;
			while(enu.hasMoreElements()) {
				String k = (String)enu.nextElement();
				if(k.equalsIgnoreCase(fk)) {
					mBaseFonts.remove(k);
				}
			}
		}
		FontDef def = new FontDef(svgfont);
    putFontDef(svgfont.getFontName(), svgfont.getStyle(), def);
	}
	

  /**
    Register TrueType font.
    @param family font family name
    @param style font style
    @param path font file path
    @param ttcno font number of TTC file. Start with 0. Not TTC is 0.
  */
  public void registerTrueTypeFont(String family, int style, String path, int ttcno)
  {
    FontDef def = new FontDef(path, ttcno);
    putFontDef(family, style, def);
  }

/**
    Get nearest font definition.
    Sometimes use alternative font definition that is near to the original style.
    @param family font family name
    @param style font style
    @return found font definition. The definition surly defined at least "default"
*/
  private FontDef getNearestFontDef(String family, int style)
  {
    FontDef def;
    switch( style )
    {
    case Font.PLAIN:
      // isValid loads the font, so looking up a definition can open font files.
      if( ((def = getFontDef(family, Font.PLAIN)) != null)
          && def.isValid() )
        return def;
      else
        return getFontDef(DEFAULT, Font.PLAIN);

    case Font.BOLD:
      if( ((def = getFontDef(family, Font.BOLD)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(family, Font.PLAIN)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(DEFAULT, Font.BOLD)) != null)
          && def.isValid() )
        return def;
      else
        return getFontDef(DEFAULT, Font.PLAIN);

    case Font.ITALIC:
      if( ((def = getFontDef(family, Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(family, Font.PLAIN)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(DEFAULT, Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      else
        return getFontDef(DEFAULT, Font.PLAIN);

    case Font.BOLD + Font.ITALIC:
      if( ((def = getFontDef(family, Font.BOLD + Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(family, Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(family, Font.BOLD)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(family, Font.PLAIN)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(DEFAULT, Font.BOLD + Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(DEFAULT, Font.ITALIC)) != null)
          && def.isValid() )
        return def;
      if( ((def = getFontDef(DEFAULT, Font.BOLD)) != null)
          && def.isValid() )
        return def;
      else
        return getFontDef(DEFAULT, Font.PLAIN);

    default:
      return getFontDef(DEFAULT, PLAIN);
    }
  }

  /**
    Check if default font definition is valid.
  */
  private void checkDefault()
  {
    FontDef def = getFontDef(DEFAULT, PLAIN);
    if( (def == null) 
        || (!def.isValid()) )
    {
      Logger.log("Default.normal.normal is invalid. Set it to Helvetica", 4);
      registerType1Font(DEFAULT, PLAIN, "Helvetica");
    }
  }

  /**
    Save base font for glyph level fallback 
  */
  private void checkGlyphLevelFallbackFont()
  {
    FontDef def = getFontDef(GLFALLBACK, PLAIN);
    if( def != null )
      mGlyphLevelFallbackFont = def.getBaseFont();
  }

  private void checkUDCFont()
  {
    FontDef def = getFontDef(UDC, PLAIN);
    if( def != null )
      mUDCFont= def.getBaseFont();
  }

  /**
    Get font with the name.
    @param family font family name
    @param style font style
    @param size font size
    @return found font. If not found, return reasonable font.
  */
  public Font getFont(String family, int style, float size)
  {
    String familyU = family.toUpperCase();
    // Cache key uses the float size, e.g. "ARIAL.1.12.0".
    String key = familyU + "." + style + "." + size;


    // User defined character set is added to the base font
    if( mRegistryChanged )
    {
      // Any registry change throws away every cached Font, because UDC and fallback fonts change
      // their metrics.
      mFonts = new Hashtable();
      mRegistryChanged = false;
      checkDefault();
      checkGlyphLevelFallbackFont();
      checkUDCFont();
    }

    Font font = (Font)mFonts.get(key);
    if( font != null )
      return font;

    FontDef def = getNearestFontDef(familyU, style);
    // If DEFAULT plain fails to load as well, this is null and the Font constructor throws.
    BaseFont baseFont = def.getBaseFont();
    font = new Font(familyU, style, size, baseFont);

    // Add UDC font
    if( mUDCFont != null )
      font.addUDCFont(mUDCFont);

    // Add Glyph level fallback font
    if( mGlyphLevelFallbackFont != null )
      font.addGlyphLevelFallbackFont(mGlyphLevelFallbackFont);

    mFonts.put(key, font);
    return font;
  }

/**
    Check if font is already registered with styleE.g. normal/plain, italic/bold...
*/
  public boolean isRegistered(String family, int style)
  {
    FontDef def = getFontDef(family, style);
    if( def != null )
      return true;
    else
      return false;
  }

  private String style2Str(int style)
  {
    switch(style)
    {
    case PLAIN:
      return ".normal.normal";
    case BOLD: 
      return ".normal.bold";
    case ITALIC:
      return ".italic.normal";
    case BOLD+ITALIC:
      return ".italic.bold";
    default:
      Logger.log("Something wrong. style=" + style, 1);
    }
    return ".normal.normal";
  }

  /**
    Get registered fonts. This method returns font registration definitions
    that can be reused to make the same font.
   */
  public Properties getRegisteredFonts()
  {
    Properties props = new Properties();
    Enumeration e = mRegistry.keys();
    while( e.hasMoreElements() )
    {
    	String key = (String)e.nextElement();
      FontDef def = (FontDef)mRegistry.get(key);
    	String family = "";
    	int style = 0;
      try{
        // Keys are family.style; a family name containing '.' splits wrongly. A parse failure
        // falls back to style 0.
        StringTokenizer st = new StringTokenizer(key, ".");
        family = st.nextToken();
        style = Integer.parseInt(st.nextToken());
      }
      catch(Exception ex)
      {
      }
      // Produces entries such as font.ARIAL.normal.bold = truetype.path, which describe the same
      // definitions again.
      props.put("font." + family + style2Str(style), def.toString());
    }
    return props;
  }
}
