/*
 * Resolves font names used by a PDF template to loaded font objects and answers metric, glyph and
 * TrueType subsetting queries for them. Callers register mappings with mapFont and alias/key pairs
 * with addTTFNameInfo, both keyed by the name after reformatToBaseFontName. Lookups pass through
 * getAvailableFontName, which falls back to a mapped "default" entry or to Helvetica.
 * getAvailableFont loads each resolved font once and caches it in baseFontStorage, and getGlyfID
 * builds one subset per resolved name only after that font is loaded. cleanup closes the cached
 * TrueType files, so it belongs after all other calls.
 */
package oracle.xdo.template.pdf.font;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1Font;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.XDOTable;

public class FontController
{

  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/template/pdf/font/FontController.java /main/9 2016/03/25 18:32:46 otheruser Exp $";

  /**
   * The fourteen standard Type 1 names; membership is case-sensitive, and these names resolve
   * without any mapping.
   */
  private Vector type1Font = new Vector(14);
  /**
   * Loaded fonts keyed by resolved name; two keys may hold the same TrueType instance when they
   * point to one file.
   */
  private Hashtable baseFontStorage = null;
  private BaseFont baseFont = null;
  /**
   * Reformatted base font name to FontValue, filled by mapFont.
   */
  private Hashtable mFontMapTable = null;
  /**
   * One subset per resolved TrueType name, created lazily by getGlyfID and handed out by
   * getNewTTFSubsetTable.
   */
  private Hashtable mFontTTFSubsetTable = null;
  /**
   * Reformatted name to FontAlias, filled by addTTFNameInfo; supplies the key each subset is built
   * with.
   */
  private XDOTable mTTFNameTable = null;

  private final String defaultType1Font = "Helvetica";

  private final String DEFAULT_LATIN1_TTF = "ALBANYWT.ttf";
  private final String DEFAULT_KOREAN_TTF = "ALBANWTK.ttf";
  private final String DEFAULT_SCHINESE_TTF = "ALBANWTS.ttf";
  private final String DEFAULT_TCHINESE_TTF = "ALBANWTT.ttf";
  private final String DEFAULT_OTHER_TTF = "ALBANWTJ.ttf";

  /**
   * Locale string that chooses the default TrueType file name; a null argument is replaced by a
   * value built from the JVM default locale.
   */
  private String mLocale = null;

  public FontController()
  {
    mFontMapTable = new Hashtable();
    baseFontStorage = new Hashtable();
    mTTFNameTable = new XDOTable();
    mFontTTFSubsetTable = new Hashtable();

    initialize(null);
  }

  public FontController(String locale)
  {
    mFontMapTable = new Hashtable();
    baseFontStorage = new Hashtable();
    mTTFNameTable = new XDOTable();
    mFontTTFSubsetTable = new Hashtable();

    initialize(locale);
  }

  private void initialize(String locale)
  {
    mLocale = getAvailableLocale(locale);

    // Building the available font list
    type1Font.addElement("Courier");
    type1Font.addElement("Courier-Bold");
    type1Font.addElement("Courier-BoldOblique");
    type1Font.addElement("Courier-Oblique");
    type1Font.addElement("Helvetica");
    type1Font.addElement("Helvetica-Bold");
    type1Font.addElement("Helvetica-BoldOblique");
    type1Font.addElement("Helvetica-Oblique");
    type1Font.addElement("Times-Roman");
    type1Font.addElement("Times-Bold");
    type1Font.addElement("Times-Italic");
    type1Font.addElement("Times-BoldItalic");
    type1Font.addElement("Symbol");
    type1Font.addElement("ZapfDingbats");
  }

  /**
   * Each metric method resolves the name through getAvailableFont, so an unknown name is measured
   * with the mapped default or Helvetica, and the font is loaded on first use.
   */
  public float getAscent(String fontName, float pointSize)
  {
    return this.getAvailableFont(fontName).getAscent(pointSize);
  }

  public float getDescent(String fontName, float pointSize)
  {
    return this.getAvailableFont(fontName).getDescent(pointSize);
  }

  public float getLeading(String fontName, float pointSize)
  {
    return this.getAvailableFont(fontName).getLineGap(pointSize);
  }

  public float getLineHeight(String fontName, float pointSize)
  {
    return this.getAvailableFont(fontName).getLineHeight(pointSize);
  }

  public float getTextWidth(String fontName, String text, float pointSize)
  {
    return this.getAvailableFont(fontName).getWidth(text, pointSize);
  }

  public float getWidth(String fontName, char ch, float pointSize)
  {
    // The single character is measured as a one-character string.
    return this.getAvailableFont(fontName).getWidth(new Character(ch).
                                                   toString(),
                                                   pointSize);
  }

  /**
   * Resolution order is a name registered with mapFont, then a standard Type 1 name, then
   * "default" if that entry was mapped, else Helvetica. The name is compared exactly as given, so
   * callers must pass the reformatted form, for example "Foo,Bold" rather than "Foo Bold".
   */
  private String getAvailableFontName(String fontName)
  {
    String availableFontName = null;

    if(this.mFontMapTable.get(fontName) != null)
    {
      availableFontName = fontName;
    }
    else if(this.type1Font.contains(fontName))
    {
      availableFontName = fontName;
    }
    else if((this.getDefaultTTFName() != null) &&
            (this.mFontMapTable.get("default") != null))
    {
      availableFontName = "default";
    }
    else
    {
      availableFontName = this.defaultType1Font;
    }

    return availableFontName;
  }
  /**
   * Reuses an already loaded TrueType font when another font name points to
   * the same TTF file (e.g. with a different style or weight), so the file is
   * not declared in duplicate in the PDF file.
   */
  private BaseFont getTTF( FontValue fontValue ){
    Enumeration availableFontNames = baseFontStorage.keys();
    while( availableFontNames.hasMoreElements() ){
      String availableFontName = (String)availableFontNames.nextElement();
      // Standard Type 1 keys are skipped; only cached TrueType instances whose own mapping can be
      // compared qualify for reuse.
      if( !type1Font.contains( availableFontName ) ){
        Object baseFont = baseFontStorage.get( availableFontName );
        if( baseFont instanceof TrueTypeFont ){
          FontValue ttfInfo = (FontValue)mFontMapTable.get( availableFontName );
          // the font points to the same TTF file
          if( fontValue.fontPath.trim().equalsIgnoreCase( ttfInfo.fontPath.trim() ) &&
              fontValue.ttcNo == ttfInfo.ttcNo ){
            return (BaseFont)baseFont;
          }
        }
      }
    }

    try{
      Logger.log( fontValue.fontPath + " TTF is instantiated......",
                  1 );
      return new TrueTypeFont(fontValue.fontPath, fontValue.ttcNo); 
    }
    catch(IOException ioe)
    {
      Logger.log(ioe);
      return new Type1Font(defaultType1Font);
    }
  }

  /**
   * Returns the cached font for the resolved name, or loads it: a mapping whose type is "truetype"
   * in any case goes through getTTF, and any other mapping or a standard name becomes a Type 1
   * font of that name.
   */
  private BaseFont getAvailableFont(String fontName)
  {
    String availableFontName = getAvailableFontName(fontName);

    BaseFont baseFont = (BaseFont)baseFontStorage.get(availableFontName);

    if(baseFont != null)
    {
      return baseFont;
    }
    else
    {
      if(mFontMapTable.get(availableFontName) != null)
      {
        FontValue fontValue = (FontValue)mFontMapTable.get(availableFontName);

        if("truetype".equalsIgnoreCase(fontValue.fontType))
        {
          // make sure two fonts with the same name but different styles or weights
          // will not be declared in duplicate
          baseFont = getTTF( fontValue );
        }
        else
        {
          baseFont = new Type1Font(availableFontName);
        }
      }
      else
      {
        baseFont = new Type1Font(availableFontName);
      }

      // Because the font is cached under the resolved name, every later query for that name sees
      // this instance, including getGlyfID and cleanup.
      baseFontStorage.put(availableFontName, baseFont);
    }

    return baseFont;
  }

  public void mapFont(String baseFontName, FontValue fontValue)
  {
    // The key is reformatted, so "Foo Bold" and "Foo,Bold" register the same entry.
    this.mFontMapTable.put(this.reformatToBaseFontName(baseFontName),
                           fontValue);
  }

  /**
   * Joins the space-separated tokens and inserts one comma before the first "Bold" or "Italic":
   * "Foo Bold Italic" becomes "Foo,BoldItalic" and "Foo Sans" becomes "FooSans". Standard Type 1
   * names are returned unchanged.
   */
  public String reformatToBaseFontName(String adobeAcrobatFontName)
  {
    if(type1Font.contains(adobeAcrobatFontName))
    {
      return adobeAcrobatFontName;
    }

    StringBuffer nameBuffer = new StringBuffer();
    StringTokenizer fontToken = new StringTokenizer(adobeAcrobatFontName);
    boolean includeWeightStyle = false;

    while (fontToken.hasMoreTokens()) {

      String token = fontToken.nextToken();

      if(("Bold".equals(token) || "Italic".equals(token)) &&
         !includeWeightStyle)
      {
        nameBuffer.append(",");
        includeWeightStyle = true;
      }

      nameBuffer.append(token);
    }

    return nameBuffer.toString();
  }

  public boolean isAdobeType1Font(String baseFontName)
  {
    // Exact, case-sensitive match against the fourteen standard names.
    if(type1Font.indexOf(baseFontName) != -1)
    {
      return true;
    }

    return false;
  }

  /**
   * Only a TrueType font already loaded into the cache is subsetted. Otherwise the text is
   * returned unchanged, and that includes a font that was never queried through getAvailableFont.
   */
  public Object getGlyfID(String baseFontName, String text) {

    String availableFontName = this.getAvailableFontName(baseFontName);

    BaseFont baseFont = (BaseFont)baseFontStorage.get(availableFontName);

    if((baseFont != null) && (baseFont instanceof TrueTypeFont))
    {
      PDFTTFSubset ttfSubset =
        (PDFTTFSubset)mFontTTFSubsetTable.get(availableFontName);

      // The first use of this name builds the subset with the key registered by addTTFNameInfo, so
      // that registration must come first.
      if(ttfSubset == null)
      {
        FontAlias fontAlias =
          (FontAlias)mTTFNameTable.getObject(availableFontName);

        ttfSubset =
          new PDFTTFSubset((TrueTypeFont)baseFont, fontAlias.fontKey.intValue());

        // always include '?' in the subset
        ttfSubset.addChar('?');

        mFontTTFSubsetTable.put(availableFontName, ttfSubset);
      }

      // Adds the text's characters to the subset and returns what the subset yields for them, in
      // place of the text.
      return ttfSubset.addString(text);
    }

    return text;
  }

  /**
   * Alias info for the resolved name, or null when none was registered.
   */
  public FontAlias getNewFontInfo(String baseFontName) {

    return (FontAlias)this.mTTFNameTable
      .getObject(this.getAvailableFontName(baseFontName));
  }

  public void addTTFNameInfo(String availableFontName, String fontAliasName,
                             Integer fontKey) {
    FontAlias fontAlias = new FontAlias();
    fontAlias.fontAliasName = fontAliasName;
    fontAlias.fontKey = fontKey;

    // Stored under the reformatted name so it lines up with the keys made by mapFont and resolved
    // by getAvailableFontName.
    this.mTTFNameTable.put(this.reformatToBaseFontName(availableFontName),
                           fontAlias);
  }

  /**
   * Null when no alias was registered for the resolved name.
   */
  public Integer getTTFKey(String baseFontName) {

    String availableFontName = this.getAvailableFontName(baseFontName);

    FontAlias alias =
      (FontAlias)this.mTTFNameTable.getObject(availableFontName);

    if(alias != null)
    {
      return alias.fontKey;
    }
    else
    {
      return null;
    }
  }

  public String getTTFAliasName(String baseFontName) {

    String availableFontName = this.getAvailableFontName(baseFontName);

    return ((FontAlias)this.mTTFNameTable.getObject(availableFontName))
      .fontAliasName;
  }

  /**
   * Returns null when no "default" alias exists, because the field access on the missing entry
   * throws and the catch turns that into null. Otherwise it returns a three-entry table with the
   * base name "default" and that alias's name and key.
   */
  public Hashtable getDefaultTTFTable() {

    try {
      FontAlias fontAlias =
        (FontAlias)this.mTTFNameTable.getObject("default");

      Hashtable fontTable = new Hashtable(3);
      fontTable.put("BaseFontName", "default");
      fontTable.put("FontName", fontAlias.fontAliasName);
      fontTable.put("FontKey", fontAlias.fontKey);

      return fontTable;
    }
    catch(NullPointerException npe)
    {
      // Nothing has to be done
      return null;
    }
  }

  public boolean glyphExists(String baseFontName, String text) {
    
    // Empty strings need no glyph check.
    if((text == null) || "".equals(text))
    {
      return true;
    }

    // Loading through getAvailableFont means a check on an unmapped name tests the fallback font's
    // glyphs.
    BaseFont baseFont = getAvailableFont(baseFontName);

    for(int i = 0, textLength = text.length();
        i < textLength; i++)
    {
      // Walks by code point: a supplementary character takes two chars, so the extra increment
      // skips its low surrogate. For "a" followed by one emoji (length 3), i visits only 0 and 1.
      int ch = text.codePointAt(i);

      if(!baseFont.glyphExists(ch))
      {
        return false;
      }

      if(Character.isSupplementaryCodePoint(ch))
      {
        i++;
      }
    }

    return true;
  }

  /**
   * Both getters hand out the live internal tables, so changes made by the caller affect later
   * lookups and subsetting.
   */
  public XDOTable getNewTTFTable() {
    return this.mTTFNameTable;
  }

  public Hashtable getNewTTFSubsetTable() {

    return this.mFontTTFSubsetTable;
  }

  /**
   * Also loads and caches the resolved font if it was not loaded yet.
   */
  public boolean isTTFUsed(String baseFontName) {

    BaseFont baseFont = this.getAvailableFont(baseFontName);

    if(baseFont instanceof TrueTypeFont)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Closes every cached TrueType file; a failure is logged and the loop moves on to the next font.
   */
  public void cleanup()
  {
    if(baseFontStorage != null)
    {
      Enumeration fontList = baseFontStorage.elements();

      while(fontList.hasMoreElements())
      {
        Object font = fontList.nextElement();

        if(font instanceof TrueTypeFont)
        {
          try
          {
            ((TrueTypeFont)font).close();
          }
          catch(IOException ioe)
          {
            Logger.log(ioe);
          }
        }
      }
    }
  }

  /**
   * Picks the default TrueType file name from the lower-cased locale; any locale that is not
   * Korean or Chinese gets the last name.
   */
  private String getDefaultTTFName() {
    String locale = mLocale.toLowerCase();

    if(LocaleUtil.isKorean(locale)) {
      return DEFAULT_KOREAN_TTF;
    } else if(LocaleUtil.isSimplifiedChinese(locale)) {
      return DEFAULT_SCHINESE_TTF;
    } else if(LocaleUtil.isTraditionalChinese(locale)) {
      return DEFAULT_TCHINESE_TTF;
    } else {
      return DEFAULT_OTHER_TTF;
    }
  }

  /**
   * Joins the font directory and the default file name by plain concatenation, so the directory
   * value must end with a separator. Returns null when the directory is unset or the file is
   * missing, otherwise the path prefixed with "truetype.": for example "/fonts/" gives
   * "truetype./fonts/ALBANWTJ.ttf" for a non-Korean, non-Chinese locale.
   */
  public String getDefaultTTFPath() {
    StringBuffer ttfPathBuf = new StringBuffer();

    String ttfPath = ConfigLocation.getXDOFontDir();

    if(ttfPath == null) {
      return null;
    } else {
      ttfPathBuf.append(ttfPath);
    }

    String defaultTTFName = this.getDefaultTTFName();

    if(defaultTTFName == null) {
      return null;
    } else {
      ttfPathBuf.append(defaultTTFName);
    }

    String defaultTTFPath = ttfPathBuf.toString();

    if(!(new File(defaultTTFPath)).exists()) {
      return null;
    } else {
      ttfPathBuf.insert(0, "truetype.");
    }

    return ttfPathBuf.toString();
  }

  public void setLocale(String locale) {
    mLocale = getAvailableLocale(locale);
  }

  public String getLocale(){
    return mLocale;
  }

  /**
   * A non-null locale is returned unchanged, and null is built from the JVM default. For example,
   * language "ko" with country "KR" gives "ko-KR", and an empty country gives just the language.
   */
  private String getAvailableLocale(String locale) {
    if(locale == null) {
      Locale defaultLocale = Locale.getDefault();

      String language = defaultLocale.getLanguage();
      String country = defaultLocale.getCountry();

      String availableLocale = null;

      if(("".equals(country))) {

        // language is always specified
        availableLocale = language;
      } else if (("".equals(language))) {

        // if only country is specified, english is used
        availableLocale = "en";
      } else {

        availableLocale = language + "-" + country;
      }

      return availableLocale;
    } else {
      return locale;
    }

  }
}
