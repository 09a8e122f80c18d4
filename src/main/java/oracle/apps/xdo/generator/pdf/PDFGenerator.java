/*
 * Writes a PDF 1.4 file step by step. open writes the header and registers the catalog, info, page
 * tree and shared resources objects. newPage and the drawing and text methods append operators to
 * the current page's content stream, while fonts, images, links, outlines, shadings and flash
 * annotations become numbered objects held in an ObjectManager list. Each closePage writes the
 * objects flagged writable and records their offsets for the cross-reference table; close writes
 * the rest, then the table and the trailer. Color, line width, font and text mode are cached to
 * skip repeated operators and are written again after Q or on a new page, and SVG is transcoded
 * into commands that are drawn at once or queued by z-order until the page closes.
 */
package oracle.apps.xdo.generator.pdf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.config.ConfigLocation;
import oracle.apps.xdo.common.font.BaseFont;
import oracle.apps.xdo.common.font.CharMap;
import oracle.apps.xdo.common.font.DefaultCharMap;
import oracle.apps.xdo.common.font.Font;
import oracle.apps.xdo.common.font.TrueTypeFont;
import oracle.apps.xdo.common.font.Type1CustomFont;
import oracle.apps.xdo.common.font.Type1Font;
import oracle.apps.xdo.common.font.Type3Font;
import oracle.apps.xdo.common.font.Type3MultiFont;
import oracle.apps.xdo.common.font.subset.PDFTTFSubset;
import oracle.apps.xdo.common.image.ImageReader;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.security.PDFStandardSecurity;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.Image;
import oracle.apps.xdo.generator.nullg.NullImage;
import oracle.apps.xdo.generator.pdf.flash.FlashAction;
import oracle.apps.xdo.generator.pdf.flash.FlashAnnot;
import oracle.apps.xdo.generator.pdf.flash.FlashFilespec;
import oracle.apps.xdo.generator.pdf.flash.FlashMediaClip;
import oracle.apps.xdo.generator.pdf.flash.FlashRendition;
import oracle.apps.xdo.generator.pdf.flash.FlashStream;
import oracle.apps.xdo.generator.pdf.flash.FlashXObject;
import oracle.apps.xdo.svg.PDFCommandString;
import oracle.apps.xdo.svg.PDFDrawingString;
import oracle.apps.xdo.svg.PDFGradientString;
import oracle.apps.xdo.svg.PDFLinkString;
import oracle.apps.xdo.svg.PDFPatternString;
import oracle.apps.xdo.svg.PDFSVGImage;
import oracle.apps.xdo.svg.PDFTextString;
import oracle.apps.xdo.svg.PDFType3SVGFont;
import oracle.apps.xdo.svg.SVGTranscoder;
import oracle.apps.xdo.svg.obj.SVGPDFInfo;
import oracle.apps.xdo.svg.obj.SVGText;

/**
 * A PDF Generator implementation of oracle.apps.xdo.generator.
 * This generator creates a pdf document.
 *
 */

public class PDFGenerator extends Generator {
  public static final String RCS_ID = "$Header: /home/cvs/xdo/java/oracle/apps/xdo/generator/pdf/PDFGenerator.java,v 1.44 2004/11/16 22:40:40 devuser Exp $";
  /**
   * Registers the header string with VersionInfo once, when the class loads; the flag holds
   * whatever recordClassVersion returns.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header: /home/cvs/xdo/java/oracle/apps/xdo/generator/pdf/PDFGenerator.java,v 1.44 2004/11/16 22:40:40 devuser Exp $",
      "oracle.apps.xdo.generator.pdf");

  /**
   * Line end used in the header and the trailer text; writePDFHeader counts its two characters
   * into the starting offset.
   */
  private String EOL = "\r\n";
    
  /**
   * Set only by open(String); createFileID mixes it into the digest input when it is present.
   */
  private String mOutputFilePath;
  private OutputStream mOut;
  /**
   * Byte position of the next write to mOut. It starts at the header length and grows with each
   * object write, so xref entries and startxref point at real file offsets.
   */
  private long mCurOffset;
  /**
   * True only when open(String) created the stream itself; close() then closes it, while a stream
   * passed to open(OutputStream) is only flushed.
   */
  private boolean mCloseStreamWhenDone = false;

  /**
   * Cross-reference table that ObjectManager fills with each written object's number and offset;
   * close() writes it out.
   */
  XRef         mXRef = new XRef();

  private static final int MODE_TEXT = 0;
  private static final int MODE_GRAPHICS = 1;
  /**
   * Whether the content stream is inside a BT text object; setMode writes BT or ET only when this
   * changes.
   */
  private int mMode = MODE_GRAPHICS;
  /**
   * Number of q operators opened by startClip and not yet closed by endClip.
   */
  int mClipNestingCount = 0;

  // PDF user space (origin at bottom-left) is the default coordinate system;
  // any other value flips the y axis from the top of the page.
  private static final int COORDINATE_CARTESIAN = 1;
  /**
   * Read by transY and the rectangle methods; only COORDINATE_CARTESIAN leaves y as given.
   */
  private int mCoordinateSystem = COORDINATE_CARTESIAN;

  // internal variables/constants
  private ObjectManager mObjManager; // PDF objects
  private PDFCatalog    mRoot;
  private PDFInfo       mInfo;
  private PDFPages      mPages;
  private PDFResources  mResources;
  /**
   * Page and content stream that receive drawing operators. Both stay null until the first
   * newPage, which is what the null checks in the drawing methods test.
   */
  private PDFPage       mCurPage;
  protected PDFStream   mCurStream;
  /**
   * PDF fonts already created for this document, keyed by getBaseFontHashKey, so each base font
   * and embedding choice becomes one font object.
   */
  private Hashtable mPDFFonts;
  /**
   * Counter for the /F display names. initDocument does not reset it, so numbering carries on
   * across documents made by one generator.
   */
  private int       mPDFFontSize = 0;
  // graphics state I
  private static final float FONTSIZE_NOT_SET = -1.0f;
  private Font      mCurFont;
  protected PDFFont mCurPDFFont;
  /**
   * Size last written with Tf; together with mCurPDFFont it lets setCurrentFont skip writing the
   * same Tf again.
   */
  private float     mCurPDFFontSize;
  // graphics state II
  private static final float TEXTLINEHEIGHT_NOT_SET = -1.0f;
  private float         mCurTextLineHeight;
  // graphics state III.
  // 0:not set 1:Gray 2:RGB
  private static final int COLORSPACE_NOT_SET = 0;
  private static final int COLORSPACE_GRAY = 1;
  private static final int COLORSPACE_RGB = 2;
  /**
   * Says whether mCurGray or mCurR/G/B is valid; printCurrentStyles replays only the selected one.
   */
  private int mCurColorSpace;
  private float mCurGray; // 0.0 <= mCurGray <= 1.0:Grayscale
  private float mCurR; // 0.0 <= mCurR <= 1.0:RGB ColorSpace
  private float mCurG; // 0.0 <= mCurG <= 1.0:RGB ColorSpace
  private float mCurB; // 0.0 <= mCurB <= 1.0:RGB ColorSpace
  // graphics state III.
  private static final float LINEWIDTH_NOT_SET = -1;
  /**
   * Last width written with w, or LINEWIDTH_NOT_SET; setDashPattern also scales dash lengths by
   * it.
   */
  private float     mCurLineWidth;
  
  /**
   * Images of the current document, keyed by URI or by a memory@ id; the map's size also numbers
   * the /Im names.
   */
  private Hashtable mImageReferences;
  private Hashtable mLinkDests; /* Holds LinkDest */
  /**
   * Digest or configured bytes, written twice in the trailer /ID and handed to the security
   * handler.
   */
  private byte[]    mFileID;
  
  /**
   * Set only when encryption is on; registerObj then hands mSecurity to every object registered
   * afterwards.
   */
  private PDFEncrypt        mPDFEncrypt;
  private PDFStandardSecurity   mSecurity;

  /**
   * Locale used to choose fallback fonts and passed to the SVG transcoder.
   */
  private String mLocale; 

  /**
   * Character mapper applied to text and to fonts when smart-quote replacement is enabled.
   */
  private CharMap   mCharMap = new DefaultCharMap();
  private Hashtable           mOutlines; /* Holds outline items */
  /**
   * Top of the outline tree, created by the first newOutline call of a document and attached to
   * the catalog.
   */
  private PDFOutline          mRootOutline;

  /**
   * Pages started since open; newPage uses it to tell the first page from the later ones.
   */
  private int mTotalPageNum; 
  private PDFProperties mProps = new PDFProperties();
  
  /**
   * Scratch output of appendStream; one formatted operator line must fit in 1024 bytes.
   */
  protected byte[] buffer    = new byte[1024];
  /**
   * f2b writes the digits of one number here from right to left: three decimals, the point, up to
   * eight integer digits and a sign fill at most 13 bytes.
   */
  protected byte[] bufferTmp = new byte[13];
  /**
   * Operands for appendStream, filled by its overloads before the format is expanded.
   */
  protected float[] params = new float[10];

// Pattern
  private PDFFormXObject mCurrentFormXObject = null;
  /**
   * Text or graphics mode saved by startDrawObject and restored by endDrawObject.
   */
  private int         mCurrentMode = MODE_GRAPHICS;
  private PDFPage     mSavedPage;
  /**
   * Shared counter for the /GS graphics-state names.
   */
  private int         mFxoNo = 0;
  /**
   * Page stream saved while drawing goes into a form or a pattern. startDrawObject and
   * createPattern both use this one slot, so the two cannot be nested.
   */
  private PDFStream   mSavedStream;
  private PDFResources   mSavedResources;

  /**
   * SVG images keyed by the uid from the transcoder, so a repeated image reuses one image object
   * within a document; initDocument clears it.
   */
  private Hashtable mCachedSVGImages = new Hashtable(10);
  /**
   * Delayed SVG command lists, kept index for index with mDelayedCommandZOrders, which stays in
   * ascending z-order.
   */
  private Vector    mDelayedCommands = new Vector(10);
  private Vector    mDelayedCommandZOrders = new Vector(10);  
  
  /**
   * Horizontal scale and skew that setTextPosition writes for unrotated text; drawSVGText changes
   * them for one text run and then resets them.
   */
  private float mCurTextHScaling = 1.0f;
  private float mCurTextSkewing = 0.0f;
  /**
   * Counts drawSVG calls; each call passes the next value to the transcoder as _INFO_COUNT.
   */
  private int   mSVGCount = 0;

  /*============================================================
   * Interface methods
   *============================================================*/

  /**
   * Constructor.
   */
  public PDFGenerator() {
      // set default properties
    initProperties();
  }

  // Sets the locale and re-registers the fallback fonts for it.
  public void setLocale(String locale) {
      // A null locale falls back to the default locale string before the fallback fonts are
      // registered again.
      if (locale == null)
          locale = LocaleUtil.getDefaultLocaleString();
      initFallbackFonts(locale);
      initGLFallbackFonts(locale);
      // Stored last, so the debug output and later SVG drawings see the new locale.
      mLocale = locale;
  }
  
  // initializes pre-defined font families(type1 & truetype).
  private void initFonts() {
    // Starts from an empty factory so that fonts registered for an earlier document do not carry
    // over; close() relies on this through initProperties.
    mFontFactory.clear();
    // Pre-defined Type1 Standard Fonts
    registerType1Font("serif",      0,       "Times-Roman");
    registerType1Font("serif",      1,        "Times-Bold");
    registerType1Font("serif",      2,      "Times-Italic");
    registerType1Font("serif",      3,    "Times-BoldItalic");
    registerType1Font("sans-serif", 0,       "Helvetica");
    registerType1Font("sans-serif", 1,        "Helvetica-Bold");
    registerType1Font("sans-serif", 2,      "Helvetica-Oblique");
    registerType1Font("sans-serif", 3,      "Helvetica-BoldOblique");
    registerType1Font("monospace",  0,       "Courier");
    registerType1Font("monospace",  1,        "Courier-Bold");
    registerType1Font("monospace",  2,      "Courier-Oblique");
    registerType1Font("monospace",  3,      "Courier-BoldOblique");
    registerType1Font("Courier",    0,       "Courier");
    registerType1Font("Courier",    1,          "Courier-Bold");
    registerType1Font("Courier",    2,      "Courier-Oblique");
    registerType1Font("Courier",    3,    "Courier-BoldOblique");
    registerType1Font("Helvetica",    0,       "Helvetica");
    registerType1Font("Helvetica",    1,          "Helvetica-Bold");
    registerType1Font("Helvetica",    2,      "Helvetica-Oblique");
    registerType1Font("Helvetica",    3,    "Helvetica-BoldOblique");
    registerType1Font("Times",      0,       "Times-Roman");
    registerType1Font("Times",      1,        "Times-Bold");
    registerType1Font("Times",      2,      "Times-Italic");
    registerType1Font("Times",      3,    "Times-BoldItalic");
    registerType1Font("Symbol",     0,       "Symbol");
    registerType1Font("ZapfDingbats", 0,       "ZapfDingbats");

    // Microsoft Fonts
    registerType1Font("Times New Roman", 0,       "Times-Roman");
    registerType1Font("Times New Roman", 1,        "Times-Bold");
    registerType1Font("Times New Roman", 2,      "Times-Italic");
    registerType1Font("Times New Roman", 3,    "Times-BoldItalic");
    // Mac 
    registerType1Font("CG Times", 0,       "Times-Roman");
    registerType1Font("CG Times", 1,        "Times-Bold");
    registerType1Font("CG Times", 2,      "Times-Italic");
    registerType1Font("CG Times", 3,    "Times-BoldItalic");

    // Microsoft Fonts
    registerType1Font("Courier New", 0,       "Courier");
    registerType1Font("Courier New", 1,        "Courier-Bold");
    registerType1Font("Courier New", 2,      "Courier-Oblique");
    registerType1Font("Courier New", 3,    "Courier-BoldOblique");

    // TrueType Fonts
    String dir = ConfigLocation.getXDOFontDir();
    
    // Oracle BI Publisher Supplied fonts
    // Albany WT J/K/SC/TC
    registerTrueTypeFont("Albany WT", 0,dir+"ALBANYWT.ttf",0);
    // CJK fallbacks
    registerTrueTypeFont("Albany WT J", 0,dir+"ALBANWTJ.ttf",0);
    // Each TrueType family is registered with index 0 inside its file; the path is the configured
    // font directory plus the file name.
    registerTrueTypeFont("Albany WT K", 0,dir+"ALBANWTK.ttf",0);
    registerTrueTypeFont("Albany WT SC", 0,dir+"ALBANWTS.ttf",0);
    registerTrueTypeFont("Albany WT TC", 0,dir+"ALBANWTT.ttf",0);
    // AndaleDuospace WT J/K/SC/TC
    registerTrueTypeFont("Andale Duospace WT", 0,dir+"ADUO.ttf",0);
    registerTrueTypeFont("Andale Duospace WT", 1,dir+"ADUOB.ttf",0);
    registerTrueTypeFont("Andale Duospace WT J", 0,dir+"ADUOJ.ttf",0);
    registerTrueTypeFont("Andale Duospace WT J", 1,dir+"ADUOJB.ttf",0);
    registerTrueTypeFont("Andale Duospace WT K", 0,dir+"ADUOK.ttf",0);
    registerTrueTypeFont("Andale Duospace WT K", 1,dir+"ADUOKB.ttf",0);
    registerTrueTypeFont("Andale Duospace WT SC", 0,dir+"ADUOSC.ttf",0);
    registerTrueTypeFont("Andale Duospace WT SC", 1,dir+"ADUOSCB.ttf",0);
    registerTrueTypeFont("Andale Duospace WT TC", 0,dir+"ADUOTC.ttf",0);
    registerTrueTypeFont("Andale Duospace WT TC", 1,dir+"ADUOTCB.ttf",0);
    
    // Defaults
    mLocale = LocaleUtil.getDefaultLocaleString(); // may be replaced later via setLocale().
    // Sets the Default and GLFallback families for the default locale; setLocale can replace them
    // later.
    initFallbackFonts(mLocale);
    initGLFallbackFonts(mLocale);
  }

  /**
   * Registers all four styles of the Default family: standard Type1 faces for Latin-1 locales,
   * otherwise one TrueType file chosen by locale and used for every style.
   */
  private void initFallbackFonts(String lang) {
      String dir = ConfigLocation.getXDOFontDir();
      String file;
      if (LocaleUtil.isLatin1(lang)) {
           registerType1Font("Default", 0, "Helvetica");
           registerType1Font("Default", 1, "Helvetica-Bold");
           registerType1Font("Default", 2, "Helvetica-Oblique");
           registerType1Font("Default", 3, "Helvetica-BoldOblique");
      } else {
        if (LocaleUtil.isKorean(lang)) {
            file = dir+"ALBANWTK.ttf";
        }
        else if (LocaleUtil.isSimplifiedChinese(lang)) {
            file = dir+"ALBANWTS.ttf";
        }
        else if (LocaleUtil.isTraditionalChinese(lang)) {
            file = dir+"ALBANWTT.ttf";
        }
        else {
            file = dir+"ALBANWTJ.ttf";
        }
        // Only a readable file is registered; if it cannot be read, a message is logged and the
        // Latin-1 Type1 faces are used instead.
        if (new File(file).canRead()) {
            registerTrueTypeFont("Default", 0,file,0);
            registerTrueTypeFont("Default", 1,file,0);
            registerTrueTypeFont("Default", 2,file,0);
            registerTrueTypeFont("Default", 3,file,0);
        } 
        else {
            // not found, register just latin-1 fallback
            Logger.log(file+" is not found. Use Helvetica instead for fallback.",1);
            registerType1Font("Default", 0, "Helvetica");
            registerType1Font("Default", 1, "Helvetica-Bold");
            registerType1Font("Default", 2, "Helvetica-Oblique");
            registerType1Font("Default", 3, "Helvetica-BoldOblique");
        }
    }
 }

  // Fallback font for glyph lists
private void initGLFallbackFonts(String lang) {
    // Unlike initFallbackFonts, Latin-1 locales also get a TrueType file here, and nothing is
    // registered when the file cannot be read.
    String dir = ConfigLocation.getXDOFontDir();
    String file;
    // Needs a locale string of at least two characters, because substring(0, 2) throws otherwise.
    String primaryLang = lang.toLowerCase().substring(0, 2);
    if (LocaleUtil.isKorean(lang)) {
        file = dir+"ALBANWTK.ttf";
    }
    else if (LocaleUtil.isSimplifiedChinese(lang)) {
        file = dir+"ALBANWTS.ttf";
    }
    else if (LocaleUtil.isTraditionalChinese(lang)) {
        file = dir+"ALBANWTT.ttf";
    }
    else {
        file = dir+"ALBANWTJ.ttf";
    }
    if (new File(file).canRead()) {
        registerTrueTypeFont("GLFallback", 0,file,0);
    }
}

// creates a link destination. the PDF1.1 named destination is used if usePDFNameDest is true.
  private PDFLinkDest createLinkDest(String aDestName, int usePDFNameDest)
  {
    // Destinations are shared by name, so a link source created before its destination refers to
    // the same object; setDest fills in the page and position later.
    PDFLinkDest linkDest = (PDFLinkDest)mLinkDests.get(aDestName);
    if (linkDest == null) {
        // The number is read just before registerObj, which assigns that same number; see
        // getNewObjNo.
        linkDest = new PDFLinkDest(getNewObjNo(),0, aDestName, usePDFNameDest != 0);
        registerObj(linkDest);
        mLinkDests.put(aDestName, linkDest);
        if (usePDFNameDest != 0)
            mRoot.addLinkDest(linkDest); // add an entry to the catalog
    }
    else {
        // An existing destination takes the latest flag, and when the flag is set it is handed to
        // the catalog again.
        linkDest.setUsePDFNameDest(usePDFNameDest != 0);
        if (usePDFNameDest != 0)
            mRoot.addLinkDest(linkDest); // add an entry to the catalog
    }
    return linkDest;
  }

  //utilities

  /**
   * resets all the fonts and properties to initial state.
   */
  public void initProperties() {
      // Fonts are cleared and registered again before the PDF properties go back to their
      // defaults.
      initFonts();
      mProps.init();
  }
  
  /**
   * Gets the property object attached with this generator.
   * @return the property object attached to this generator
   */
  public Properties getProperties() {
      // The registered fonts form the base set, and mProps adds its own entries to the same
      // Properties object.
      Properties props =  mFontFactory.getRegisteredFonts();
      mProps.getProperties(props);
      return props;
  }

  /**
   * Sets Generator properties.<br>
   * Keys starting with "font." register fonts; other String values
   * are passed to the PDF properties.
   * @param props properties to be used for the generator
   * @see #getProperties()
   */
  public void setProperties(Properties props) {
      Enumeration enum1 = props.keys();
      while(enum1.hasMoreElements()) {
          String key = (String)enum1.nextElement();
          Object val = props.get(key);
          // Font keys are handled whatever the value and skip the general properties; the value is
          // cast to String.
          if (key.startsWith("font.")) {
              setFont(key, (String)val);
              continue;
          }
          // Values of other keys that are not Strings are ignored.
          if (val instanceof String) {
              mProps.setProperty(key, (String)val);
          }
      }
  }

  /**
   * Parses a key such as font.serif.italic.bold into family serif, style italic and weight bold;
   * italic sets bit 2 and bold bit 1, giving fontStyle 3. A * in style or in weight registers both
   * matching style codes, and * in both registers all four.
   */
  private void setFont(String aKey, String aPath) {
      // Ex. "font.serif.bold.normal"
      StringTokenizer st = new StringTokenizer(aKey,".");  
      String family = null;
      String weight = null;
      String style  = null;
      int fontStyle = 0; // 1:bold, 2:italic
      try {
          // The first token is the literal font prefix. Fewer than four tokens raise
          // NoSuchElementException, and the entry is logged and dropped.
          st.nextToken(); // skip "font."
          family = st.nextToken();
          style = st.nextToken(); // italic or normal or *
          weight = st.nextToken(); // bold or normal or *
          // Any style other than italic and any weight other than bold count as normal unless they
          // are *.
          if (style.equals("italic")) fontStyle |= 2;
          if (weight.equals("bold")) fontStyle |= 1;
      } catch (NoSuchElementException e) {
          Logger.log("Invalid font property: "+aKey+"="+aPath, 1); 
          return; // fail
      }

      // Format for aPath : "fonttype.fontname"
      // Possible fonttype:truetype,type3,type1,type1custom
      // truetype.Arial
      // truetype.Arial(2); font index
      // truetype.ALBANWTJ.TTF
      // truetype.ALBANWTJ.TTF(2); font index
      // type1.Helvetica
      // type1custom.pfb=Helvetica.pfb;pfm=Helvetica.afm
      if (aPath.startsWith("type1.")) {
          // Everything after type1. is the font name passed to the factory, so type1.X registers
          // X.
          String font = aPath.substring(6);
          // Ex. "Helvetica"
          if (style.equals("*") && weight.equals("*")) {
              mFontFactory.registerType1Font(family, 0, font);
              mFontFactory.registerType1Font(family, 1, font);
              mFontFactory.registerType1Font(family, 2, font);
              mFontFactory.registerType1Font(family, 3, font);
          }
          else if (style.equals("*")) {
              if (weight.equals("bold")) {
                  mFontFactory.registerType1Font(family, 1, font);
                  mFontFactory.registerType1Font(family, 3, font);
              }
              else {
                  mFontFactory.registerType1Font(family, 0, font);
                  mFontFactory.registerType1Font(family, 2, font);
              }
          }
          else if (weight.equals("*")) {
              if (style.equals("italic")) {
                  mFontFactory.registerType1Font(family, 2, font);
                  mFontFactory.registerType1Font(family, 3, font);
              }
              else {
                  mFontFactory.registerType1Font(family, 0, font);
                  mFontFactory.registerType1Font(family, 1, font);
              }
          }
          else {
              mFontFactory.registerType1Font(family,fontStyle,font);
          }
      } 
      else if (aPath.startsWith("type1custom.")){
          String pfb = null;
          String pfm = null;
          // The value after type1custom. is a semicolon-separated list of pfb= and pfm= parts; a
          // missing part stays null and is passed on as null.
          String font = aPath.substring(12);
          
          StringTokenizer st2 = new StringTokenizer(font,";");
          while(st2.hasMoreElements()) {
              String temp = (String)st2.nextToken();
              if (temp.startsWith("pfb="))
                  pfb = temp.substring("pfb=".length());
              else if (temp.startsWith("pfm="))
                  pfm = temp.substring("pfm=".length());
          } 
          if (style.equals("*") && weight.equals("*")) {
              mFontFactory.registerType1CustomFont(family, 0, pfb, pfm);
              mFontFactory.registerType1CustomFont(family, 1, pfb, pfm);
              mFontFactory.registerType1CustomFont(family, 2, pfb, pfm);
              mFontFactory.registerType1CustomFont(family, 3, pfb, pfm);
          }
          else if (style.equals("*")) {
              if (weight.equals("bold")) {
                  mFontFactory.registerType1CustomFont(family, 1, pfb, pfm);
                  mFontFactory.registerType1CustomFont(family, 3, pfb, pfm);
              }
              else {
                  mFontFactory.registerType1CustomFont(family, 0, pfb, pfm);
                  mFontFactory.registerType1CustomFont(family, 2, pfb, pfm);
              }
          }
          else if (weight.equals("*")) {
              if (style.equals("italic")) {
                  mFontFactory.registerType1CustomFont(family, 2, pfb, pfm);
                  mFontFactory.registerType1CustomFont(family, 3, pfb, pfm);
              }
              else {
                  mFontFactory.registerType1CustomFont(family, 0, pfb, pfm);
                  mFontFactory.registerType1CustomFont(family, 1, pfb, pfm);
              }
          }
          else {
              mFontFactory.registerType1CustomFont(family, fontStyle, pfb, pfm);
          }
      }
      else if (aPath.startsWith("truetype.")) {
          String font = null;
          int fontIdx = 0;
          // truetype.x.ttf(2) splits on the parentheses into x.ttf and index 2. Without
          // parentheses the index stays 0, and a non-numeric index makes parseInt throw out of
          // setProperties.
          String temp = aPath.substring(9);
          StringTokenizer st2 = new StringTokenizer(temp,"()");
          font = st2.nextToken();
          if (st2.hasMoreElements())
              fontIdx = Integer.parseInt(st2.nextToken());
          if (style.equals("*") && weight.equals("*")) {
              mFontFactory.registerTrueTypeFont(family, 0, font, fontIdx);
              mFontFactory.registerTrueTypeFont(family, 1, font, fontIdx);
              mFontFactory.registerTrueTypeFont(family, 2, font, fontIdx);
              mFontFactory.registerTrueTypeFont(family, 3, font, fontIdx);
          }
          else if (style.equals("*")) {
              if (weight.equals("bold")) {
                  mFontFactory.registerTrueTypeFont(family, 1, font, fontIdx);
                  mFontFactory.registerTrueTypeFont(family, 3, font, fontIdx);
              }
              else {
                  mFontFactory.registerTrueTypeFont(family, 0, font, fontIdx);
                  mFontFactory.registerTrueTypeFont(family, 2, font, fontIdx);
              }
          }
          else if (weight.equals("*")) {
              if (style.equals("italic")) {
                  mFontFactory.registerTrueTypeFont(family, 2, font, fontIdx);
                  mFontFactory.registerTrueTypeFont(family, 3, font, fontIdx);
              }
              else {
                  mFontFactory.registerTrueTypeFont(family, 0, font, fontIdx);
                  mFontFactory.registerTrueTypeFont(family, 1, font, fontIdx);
              }
          }
          else {
              mFontFactory.registerTrueTypeFont(family, fontStyle, font, fontIdx);
          }
      }
      else if (aPath.startsWith("type3.")) {
            // ignored
      }
      else {
          // Unknown prefixes are logged and nothing is registered.
          Logger.log("Invalid font property: "+aKey+"="+aPath, 1); 
      }
  }

  // Protected methods
    
  // Assign next object No.
  private int getNewObjNo() {
    // Returns the number the next addObject will assign, without reserving it. A caller must
    // register the object before asking for another number, or register pre-numbered objects in
    // ascending order as the font creators do.
    return mObjManager.mTotal;
  }  

  void registerObj(PDFObject obj) {
    // Security and compression settings are applied before the object joins the output list.
    initObj(obj);
    mObjManager.addObject(obj);

    return ;
  }    
  void initObj(PDFObject obj) {
    if (mProps.mDoEncrypt)
        obj.setSecurity(mSecurity);
    obj.doCompress(mProps.mDoCompress);
  }
  /**
   * Singly linked list of objects waiting for output, headed by a sentinel that holds number 0, so
   * the first real object gets number 1.
   */
  static class ObjectManager {
    private int mTotal; // Number of objects
    private LinkedObject mRoot;
    private LinkedObject mTail;
    private XRef mXRef;
    private OutputStream mOut;
  
    public ObjectManager(XRef aXRef, OutputStream aOut) {
      mTotal = 0;
      // The sentinel takes number 0 and is never written.
      mRoot = mTail = new LinkedObject(null, mTotal++);
      mXRef = aXRef;
      mOut = aOut;
    }

    public int getTotal() { return mTotal; }
    /**
     * Numbers follow insertion order, so the list number equals the object's own number only if
     * the object was built with getNewObjNo just before.
     */
    public int addObject(PDFObject aObj) {
      LinkedObject lobj = new LinkedObject(aObj, mTotal);
      mTail.mNext = lobj;
      mTail = lobj;
      return mTotal++;
    }

    // case: the object re-defined
    public void renewObject(PDFObject aObj) {
      // Appends a second entry under an existing number, for a placeholder whose real content is
      // built later (see startDrawObject); the counter does not advance.
      LinkedObject lobj = new LinkedObject(aObj, aObj.getObjNo());
      mTail.mNext = lobj;
      mTail = lobj;
    }

    /**
     * Final write: every remaining object is written whatever its writable flag.
     */
    public long writeAll(long aCurOffset) {
      return _writeObjects(aCurOffset, true);
    }

    // used for streaming
    public long writeWritable(long aCurOffset) {
      return _writeObjects(aCurOffset, false);
    }

    /**
     * Walks the list once, writing each object and recording its offset; objects it keeps are
     * linked again through prev, so afterwards the list holds only those. Example: A writable, B
     * not, C writable leaves only B after the sentinel, and the returned offset is the old one
     * plus the sizes of A and C.
     */
    private long _writeObjects(long aCurOffset, boolean isFinal) {
      long currentOffset = aCurOffset;
      try {
        LinkedObject prev = mRoot;
        LinkedObject current = prev.mNext;
        while (current != null) {
          PDFObject obj = current.mObj;
          // output if the object is writable at this point or this is the final write;
          // otherwise keep it in the list
          if (obj.isWritable() || isFinal) {
            mXRef.set(current.mNo, currentOffset); 
            currentOffset += obj.output(mOut);
          }
          else {
            prev.mNext = current;
            prev = current;
          }
          current = current.mNext;
        }
        // Cutting the list after the last kept entry drops the written objects at the tail, and
        // addObject then appends after it.
        mTail = prev;
        mTail.mNext = null;
      } catch (Exception e)  {
        Logger.log(e);
      }

      return currentOffset;
    } 
  }

  /**
   * List entry that pairs an object with the number it is written under in the xref table.
   */
  static class LinkedObject {
    public LinkedObject mNext;
    public PDFObject mObj;
    public int mNo;

    public LinkedObject(PDFObject aObj, int aNo) {
      this(aObj, aNo, null);
    }

    public LinkedObject(PDFObject aObj, int aNo, LinkedObject aNext) {
      mObj = aObj;
      mNo = aNo;
      mNext = aNext;
    }
  }

  /**
   * A configured hex ID wins. Otherwise the MD5 digest of the current time plus the output path,
   * or plus a random number for a caller's stream, gives 16 bytes.
   */
  private byte[] createFileID() {
    byte[] tmp1;

    /* If fileID is specified, use it */
    if (mProps.mFileID != null) {
        return fileIDStrToBytes(mProps.mFileID);
    }
    
    // Create from MD5
    MessageDigest digest;
    try {
    	digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
    	Logger.log("Unexpected error!! MD5 does not supported.", 5);

    	// Without MD5 the ID stays null.
    	return null;
    }
    
    String s; 
    if (mOutputFilePath != null) {
        s = System.currentTimeMillis()+"_"+mOutputFilePath;
    } else {
        s = System.currentTimeMillis()+"_"+Math.random();
    }
    tmp1 = digest.digest(s.getBytes());

    return tmp1;
  }

  /**
   * Turns pairs of hex digits into bytes, so 0A1B gives {0x0A, 0x1B}. An odd trailing digit is
   * ignored, and a pair that is not hex throws NumberFormatException.
   */
  private static byte[] fileIDStrToBytes(String fileID) {
      int len = fileID.length();
      byte[] tmp = new byte[len/2];
      for (int i=0; i<len/2; i++) {
        tmp[i] = (byte)Integer.parseInt(fileID.substring(i*2,i*2+2),16);
      }
      return tmp;
  }

  /**
   * Resets per-document state and creates the fixed objects in this order: the optional encrypt
   * object, catalog, info, page tree and shared resources. The file ID is created before the
   * security objects because the security handler is built from it.
   */
  private void initDocument() {
    mMode = MODE_GRAPHICS;
    mObjManager = new ObjectManager(mXRef, mOut);
    mTotalPageNum = 0;
    mRoot       = null;
    mInfo       = null;
    mPages      = null;
    mResources  = null;
    mCurPage    = null;
    mCurStream  = null;
    mPDFFonts   = new Hashtable(); 
    mCurFont    = null;
    mCurPDFFont = null;
    // Graphics state starts as unknown, so the first setColor, setLineWidth or font selection
    // always writes its operator.
    mCurPDFFontSize = FONTSIZE_NOT_SET;
    mCurTextLineHeight = TEXTLINEHEIGHT_NOT_SET;
    mCurColorSpace = COLORSPACE_NOT_SET;
    mCurR = -1.0f;
    mCurG = -1.0f;
    mCurB = -1.0f;
    mCurGray = -1.0f;
    mCurLineWidth = LINEWIDTH_NOT_SET;
    mImageReferences = new Hashtable();
    mCachedSVGImages.clear();
    mLinkDests  = new Hashtable();
    mOutlines   = new Hashtable();
    mFileID     = createFileID();
    mRootOutline = null;
    
    // The encrypt object is registered before the catalog, so when encryption is on it takes
    // number 1.
    if (mProps.mDoEncrypt)
        createSecurityObjects();
    else {
        mPDFEncrypt = null;
        mSecurity = null;
    }

    PDFCatalog lRoot = new PDFCatalog(getNewObjNo(),0);
    registerObj(lRoot);
    lRoot.hideMenubar(mProps.mHideMenubar);
    lRoot.hideToolbar(mProps.mHideToolbar);
    lRoot.setPageMode(mProps.mPageMode);

    PDFInfo lInfo = new PDFInfo(getNewObjNo(),0);
    registerObj(lInfo);

    PDFPages lPages = new PDFPages(getNewObjNo(),0);
    registerObj(lPages);
    lRoot.addPages(lPages);

    // By default, there is 1 resource obj per document.
    // If UseOneResource is false, one resource is created per page.
    // In the later case, newPage creates another resources obj.
    PDFResources lResources = new PDFResources(getNewObjNo(),0);
    registerObj(lResources);

    // The fields are assigned only after all four objects are registered.
    mRoot      = lRoot;
    mInfo      = lInfo;
    mPages     = lPages;
    mResources = lResources;
  }

  /**
   * %PDF-1.4 plus CRLF is 10 bytes, the offset at which the first object starts.
   */
  private void writePDFHeader() {
    String strv = "%PDF-1.4"+EOL;
    
    try {
      mOut.write(strv.getBytes());
      // Assigned rather than added, since only open calls this and the header is the first thing
      // written.
      mCurOffset = strv.length();
    } catch (IOException e) { Logger.log(e); }
  }

  /**
   * Logs the Java environment, configuration paths, font directory, locale, fallback font and the
   * full property set, only when level 1 logging is on.
   */
  private void debugOut()
  {
     if (Logger.isEnabled(1)) {
         String fs = File.separator;
         String jhome = System.getProperty("java.home");
         String jversion = System.getProperty("java.version");
         String xdohome = ConfigLocation.getXDOTOP();
         String configpath = ConfigLocation.getPath(0);
         String debugcfg  = ConfigLocation.getPath(2);
         String fontdir    = ConfigLocation.getXDOFontDir();
         Properties props = getProperties();
         String fallback  = (String)props.get("font.DEFAULT.normal.normal");

         Logger.log("[ PDF GENERATOR ]---------------------------------------------",1);
         Logger.log("XDO version   = Oracle BI Publisher 10.1.3.4.2",1);
         Logger.log("java.home     = "+jhome,1);
         Logger.log("java.version  = "+jversion,1);
         Logger.log("XDO_TOP       = "+xdohome,1);
         Logger.log("Config Path   = "+configpath,1);
         Logger.log("Debug Cfg Path= "+debugcfg,1);
         Logger.log("Font dir      = "+fontdir,1);   
         Logger.log("Locale        = "+mLocale,1);
         Logger.log("Fallback font = " + fallback, 1);
         PropsUtil.log(props, " PDF GENERATOR PROPERTIES ");      
     }
  }

  /*============================================================
   * Public methods
   *============================================================*/
  /**
   * Opens a new output by the given OutputStream object.
   * @param aOut output stream to which the generator writes PDF output.
   */
  public void open(OutputStream aOut) {
    // A stream passed in belongs to the caller: close() flushes it but leaves it open.
    mOut = aOut;
    mCloseStreamWhenDone = false;
    mOutputFilePath = null;
    // The header goes out first, so mCurOffset already counts its bytes when objects are written.
    writePDFHeader();
    initDocument(); // set default properties
    debugOut();
  }

  /**
   * Opens a new document by the given filename.
   * @param name filename of a document to be generated.
   * @throws IOException if an error occurs during output stream creation.
   */
  public void open(String name) throws IOException {
      // Output is buffered and owned by the generator, which closes it in close().
      mOut = new BufferedOutputStream(new FileOutputStream(name));
      mCloseStreamWhenDone = true;
      // The path is kept so that createFileID can mix it into the file ID.
      mOutputFilePath = name;
      writePDFHeader();
      initDocument(); // set default properties
      debugOut();
  }
  
  /**
   * Close the document and the assocciated stream, if appropriate
   */
  public void close() {
    // Without open() there is no object list, so nothing is written.
    if (mObjManager==null)
        return; // open() was not called yet
    // Finishes the current page's stream and its delayed SVG before the final write.
    closePage();
    try {
      // Read before writeAll; writing assigns no numbers, so /Size is this last number plus one,
      // counting object 0. Example: 20 registered objects give /Size 21.
      int lastObjNo = mObjManager.getTotal()-1;
      mCurOffset = mObjManager.writeAll(mCurOffset);
      // startxref is the offset right after the last object, where the xref table begins.
      long startxref = mCurOffset;
      mXRef.output(mOut);
      StringBuffer sb = new StringBuffer();
      sb.append("trailer"+EOL);
      sb.append("<<"+EOL);
      sb.append("/Size "+(lastObjNo+1)+EOL);
      sb.append("/Root "+mRoot.getIDString()+"R"+EOL);
      sb.append("/Info "+mInfo.getIDString()+"R"+EOL);
      // The /Encrypt reference exists only when encryption was set up in initDocument.
      if (mProps.mDoEncrypt)
          sb.append("/Encrypt "+mPDFEncrypt.getIDString()+"R"+EOL);
      // Both halves of the /ID array use the same bytes.
      sb.append("/ID [<"+PDFString.dump(mFileID)+"><"+PDFString.dump(mFileID)+">]"+EOL);
      sb.append(">>"+EOL);
      sb.append("startxref"+EOL);
      sb.append(startxref+EOL);
      sb.append("%%EOF"+EOL);
      mOut.write(sb.toString().getBytes());

      mOut.flush();
      // Only a stream opened from a file name is closed; a caller's stream stays open after the
      // flush.
      if (mCloseStreamWhenDone)
          mOut.close(); 
    } catch (IOException e) { Logger.log(e); }
    // Set the default property at the end of each document
    initProperties();
  }
  
  /**
   * Starts a new page with the same page size of the current one.
   */
  public void newPage() { 
     // Without a current page the default size is 612 by 792 points, US Letter.
     if (mCurPage!=null)
        newPage(mCurPage.getWidth(), mCurPage.getHeight()); 
     else
        newPage(612, 792);
  }
  /**
   * Starts a new page with the specified page size.
   * @param aWidth page width
   * @param aHeight page height
   */
  public void newPage(float aWidth, float aHeight) { 
    // The previous page is finished and flushed before any object is registered for this one.
    closePage();
    // With per-page resources, the old dictionary is flagged writable and a fresh one is made for
    // every page after the first; the first page uses the one from initDocument.
    if (!mProps.mUseOneResources && mTotalPageNum > 0) {
        mResources.setWritable(true);
        mResources = new PDFResources(getNewObjNo(), 0);
        registerObj(mResources);
    }
    mTotalPageNum++;

    // The page refers to the current resources, so fonts and images added while it is open go into
    // that dictionary.
    PDFPage lPage = new PDFPage(getNewObjNo(),0,mPages,mResources);
    registerObj(lPage);
    lPage.setPageSize(aWidth, aHeight);
    mPages.addPage(lPage);

    // Content stream numbered right after the page, which lists it as its contents.
    PDFStream lContent = new PDFStream(getNewObjNo(),0, 0);
    registerObj(lContent);
    lPage.addContents(lContent);
    mCurPage = lPage;
    mCurStream = lContent;
    // A new content stream starts from the default graphics state, so the cached color, width,
    // font and leading are written again to keep the caches true.
    printCurrentStyles();
  }

  /**
   * Writes each cached state value that is set. Example: after setColor(1,0,0) and
   * setLineWidth(2), a new page gets 1 0 0 RG, 1 0 0 rg and 2 w, then BT and the font if one is
   * selected. The font is also added to mResources again, which may be a fresh dictionary.
   */
  private void printCurrentStyles() {
    if (mCurColorSpace == COLORSPACE_GRAY) {
        setMode(MODE_GRAPHICS);
    	appendStream("? G ? g", mCurGray, mCurGray);
    }
    else if (mCurColorSpace == COLORSPACE_RGB) {
        setMode(MODE_GRAPHICS);
        appendStream("? ? ? RG", mCurR, mCurG, mCurB);
        appendStream("? ? ? rg", mCurR, mCurG, mCurB);
    }
    if (mCurLineWidth != LINEWIDTH_NOT_SET) {
        setMode(MODE_GRAPHICS);
        appendStream("? w", mCurLineWidth);
    }
    if (mCurPDFFont != null) {
        setMode(MODE_TEXT);
        mCurStream.append(mCurPDFFont.getFontDisplayName());
        appendStream(" ? Tf", mCurPDFFontSize);
        mResources.addFont(mCurPDFFont);
    }
    if (mCurTextLineHeight != TEXTLINEHEIGHT_NOT_SET) {
        setMode(MODE_TEXT);
        appendStream("? TL", mCurTextLineHeight);
    }
  }

  /**
   * Ends the current page: delayed SVG first, then ET if inside text, then one open clip level is
   * closed. A page holding a placeholder from registerObject is not flagged writable here and is
   * held for a later flush or the final write.
   */
  private void closePage() {
     if (mCurStream == null)
        return; // no pages are created yet
     drawDelayedSVG(); // make sure all previous drawings are finished
     setMode(MODE_GRAPHICS);
     endClip(); // ends the current clipping
     if (!mCurPage.hasPlaceHolder()) // if no object drawn, set the page writable
       mCurPage.setWritable(true);
     // Only objects flagged writable are written now; the others stay in memory for later pages.
     mCurStream.setWritable(true);
     mCurOffset = mObjManager.writeWritable(mCurOffset);
  }

/**
 * PDF streaming appender
 */
  public final void appendStream(String aFormat) {
    // Format with no operands; any ? in it is written as 0.
    appendStream(aFormat, 0);
  }

  public final void appendStream(String aFormat, float aParam1) {
    params[0]=aParam1;
    appendStream(aFormat, 1);
  }

  public final void appendStream(String aFormat, float aParam1, float aParam2) {
    params[0]=aParam1;
    params[1]=aParam2;
    appendStream(aFormat, 2);
  }

  public final void appendStream(String aFormat, float aParam1, float aParam2, float aParam3) {
    params[0]=aParam1;
    params[1]=aParam2;
    params[2]=aParam3;
    appendStream(aFormat, 3);
  }

  public final void appendStream(String aFormat, float aParam1, float aParam2, float aParam3, float aParam4) {
    params[0]=aParam1;
    params[1]=aParam2;
    params[2]=aParam3;
    params[3]=aParam4;
    appendStream(aFormat, 4);
  }

  public final void appendStream(String aFormat, float aParam1, float aParam2, float aParam3, float aParam4, float aParam5, float aParam6) {
    params[0]=aParam1;
    params[1]=aParam2;
    params[2]=aParam3;
    params[3]=aParam4;
    params[4]=aParam5;
    params[5]=aParam6;
    appendStream(aFormat, 6);
  }

  /**
   * format description:<br>
   * ?:0-9(param), others:constant string
   */
  public final void appendStream(String aFormat, int aNumParams) {
    // Copies the format byte by byte into buffer, replacing each ? with the next operand formatted
    // by f2b. Example: appendStream("? ? m", 10, 20.5f) appends 10 20.5 m. A ? beyond aNumParams
    // becomes 0.
    int len = aFormat.length();
    int idx=0;
    int nParams=0;
    for (int i=0; i<len; i++) {
      char ch = aFormat.charAt(i);
      switch (ch) {
        case '?':
          if (nParams<aNumParams) {
            idx += f2b(params[nParams], idx);
            nParams++;
          } else
            buffer[idx++]='0';
          break;
        default:
          buffer[idx++] = (byte)ch;
      }
    }
    // appendL gets only the filled part of the shared buffer.
    mCurStream.appendL(buffer, 0, idx);
  }

  /**
     number formatting, %f will never be used
   */
  public final int f2b(float aValue, int aOffset) {
    // Formats with at most three decimals, truncating toward zero, and strips trailing zeros and a
    // zero integer part. Traces: 1.5 gives 1500 and then 1.5; 2.0 gives 2; 0.25 gives .25; 0 gives
    // 0; 0.0019 gives .001.
    long lval;

    // Magnitudes above 10000000 would need more than bufferTmp's eight integer digits, so they go
    // through Float.toString after truncation to three decimals.
    if (aValue > 10000000 || aValue < -10000000) {
      byte[] tmp = Float.toString((int)(aValue*1000)/1000.0f).getBytes();
      int len = tmp.length;
      System.arraycopy(tmp, 0, buffer, aOffset, len);
    return len;
    }
    // Scaled to a whole number of thousandths; the sign is handled separately so the digit loop
    // works on a positive value.
    lval = (long)(aValue*1000);
    boolean isMinus = false;
    if (lval <0) {
      isMinus = true;
      lval = -lval;
    }
    // p moves left as digits are written; q marks the last byte to keep.
    int p=12, q=12;
    bufferTmp[p--] = (byte)('0'+(lval%10)); lval=lval/10;
    bufferTmp[p--] = (byte)('0'+(lval%10)); lval=lval/10;
    bufferTmp[p--] = (byte)('0'+(lval%10)); lval=lval/10;
    // The three fraction digits come before the point, then integer digits until lval reaches 0; a
    // value below 1 gets no integer digit.
    bufferTmp[p--] = '.';
    while (lval>0) {
      bufferTmp[p--] = (byte)('0'+(lval%10));
      lval=lval/10;
    }
    // Drops trailing zeros: one or two zero decimals shorten the number, and three zeros also drop
    // the point (q-2). If nothing is left, as for 0, a single 0 is written.
    if (bufferTmp[q]=='0') {
      q--;
      if (bufferTmp[q]=='0') {
        q--;
        if (bufferTmp[q]=='0') {
          q=q-2;
          if(q == p) {
            bufferTmp[p--]='0'; 
          }
        }
      }
    }
    if (isMinus) bufferTmp[p--]='-';
    // Bytes p+1 through q are copied to buffer at aOffset and their count is returned, so the
    // caller moves its index on by it.
    System.arraycopy(bufferTmp, p+1, buffer, aOffset, q-p);
    return (q-p);
  }

  /*
   * Graphics
   */
  public void setCoordinateSystem(int aSys) {
    // Any value other than COORDINATE_CARTESIAN makes y count down from the top of the current
    // page.
    mCoordinateSystem = aSys;
  }
  
  /**
   * Example: on a 792-point page in top-down mode, y=100 becomes 692. Needs a current page.
   */
  private float transY(float aY) {
    if (mCoordinateSystem == COORDINATE_CARTESIAN)
      return aY;
    else
      return mCurPage.getHeight()-aY;
  }

  protected void setMode(int aMode) {
     if (mCurStream == null) 
         return; // no pages are created yet
    // BT and ET are written only on a change, so consecutive text calls share one text object.
    if (mMode != aMode) {
      switch (aMode) {
      case MODE_TEXT:
        mCurStream.appendL("BT");
        break;
      case MODE_GRAPHICS:
        mCurStream.appendL("ET");
        break;
      }
      mMode = aMode;
    }
  }
  
  /**
   * Sets the color in RGB format(0.0<=r,g,b<=1.0)
   * @param aR RGB value(red)
   * @param aG RGB value(green)
   * @param aB RGB value(blue)
   */
  public void setColor(float aR, float aG, float aB) {
      if (mCurStream == null) 
          return; // no pages are created yet
    // Components are clamped to 0..1, so setColor(2, -1, 0.5f) writes 1 0 .5.
    if (aR<0) aR=0f; else if (aR>1) aR=1f;
    if (aG<0) aG=0f; else if (aG>1) aG=1f;
    if (aB<0) aB=0f; else if (aB>1) aB=1f;
    // The same RGB as last written is skipped; a switch from gray always writes.
    if (mCurColorSpace == COLORSPACE_RGB &&
        aR == mCurR && aG == mCurG && aB == mCurB)
      return ;
    // Stroke (RG) and fill (rg) colors are set together. Color operators are allowed inside a text
    // object, so no mode switch is made.
    appendStream("? ? ? RG ? ? ? rg", aR, aG, aB, aR, aG, aB);
    mCurColorSpace = COLORSPACE_RGB;
    mCurR = aR;
    mCurG = aG;
    mCurB = aB;
  }

  /**
   * Sets the color in RGB format(0<=r,g,b<=255)
   * @param r RGB value(red)
   * @param g RGB value(green)
   * @param b RGB value(blue)
   */
  public void setColor(int r, int g, int b)
  {
	  // Divides by 255, so 128 becomes about 0.502 and is written as .501 after f2b's truncation.
	  setColor((float)(r/255.0), (float)(g/255.0), (float)(b/255.0));
  }

  /**
   * Sets the color in grayscale
   * @param aColor 0 <= aColor <= 1
   */

  public void setGray(float aColor) {
      if (mCurStream == null) 
          return; // no pages are created yet
    // Clamped like setColor; G and g set the stroke and fill gray together.
    if (aColor<0) aColor=0f; else if (aColor>1) aColor=1f;
    if (mCurColorSpace == COLORSPACE_GRAY &&
        aColor == mCurGray)
      return ;
    appendStream("? G ? g", aColor, aColor);
    mCurColorSpace = COLORSPACE_GRAY;
    mCurGray = aColor;
  }

  /**
   * Sets the line width for the curve drawing
   * @param aWidth line width to be used
   */

  public void setLineWidth(float aWidth) { 
      if (mCurStream == null) 
          return; // no pages are created yet
      // An equal width is not written again; the comparison is exact on floats.
      if (mCurLineWidth == aWidth)
        return;
      setMode(MODE_GRAPHICS);
      appendStream("? w", aWidth);
      mCurLineWidth = aWidth;
  }

  /**
   * Draws a line with current color.
   */
  public void drawLine(float aX1, float aY1, float aX2, float aY2) { 
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    aY1 = transY(aY1);
    aY2 = transY(aY2);
    // Both ends go through transY, and the line is stroked at once.
    appendStream("? ? m ? ? l S", aX1, aY1, aX2, aY2); 
  }

  public void drawPath(float[] aXCoords, float[] aYCoords, int aNpoints) {
    if (mCurStream == null) return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    // Fewer than two points draw nothing, though the mode switch has already been written.
    if (aNpoints<=1) return;
    // Coordinates are written as given, without transY, so callers pass PDF user-space values
    // whatever the coordinate system.
    appendStream("? ? m", aXCoords[0], aYCoords[0]);
    for (int i=1; i<aNpoints; i++) {
      appendStream("? ? l", aXCoords[i], aYCoords[i]);
    }
    // h closes the subpath back to the first point before S strokes it.
    appendStream(" h S");
  }

  /**
   * Draws an empty rectangle with the current color.
   */
  public void drawRect(float aX, float aY, float aLen, float aWidth) { 
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    if (mCoordinateSystem == COORDINATE_CARTESIAN) {
      appendStream("? ? ? ? re S", aX, aY, aLen, aWidth);
    } else {
      // In top-down mode the lower-left corner comes from flipping y and subtracting aWidth, the
      // vertical extent. Example: y=100 and aWidth 50 on a 792-point page give 642.
      appendStream("? ? ? ? re S", aX, transY(aY)-aWidth, aLen, aWidth);
    }
  }
  
  public void fillPath(float[] aXCoords, float[] aYCoords, int aNpoints) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    if (aNpoints<=1) return;
    appendStream("? ? m", aXCoords[0], aYCoords[0]);
    for (int i=1; i<aNpoints; i++) {
        appendStream("? ? l", aXCoords[i], aYCoords[i]);
    }
    // f fills using the nonzero winding rule.
    appendStream(" h f");
  }
  
  public void fillPathEO(float[] aXCoords, float[] aYCoords, int aNpoints) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    if (aNpoints<=1) return;
    appendStream("? ? m", aXCoords[0], aYCoords[0]);
    for (int i=1; i<aNpoints; i++) {
        appendStream("? ? l", aXCoords[i], aYCoords[i]);
    }
    // f* fills using the even-odd rule, so overlapping parts can leave holes.
    appendStream(" h f*");
  }

  /**
   * Fills a rectangle area with the current color.
   */
  public void fillRect(float aX, float aY, float aLen, float aWidth) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    if (mCoordinateSystem == COORDINATE_CARTESIAN) { 
      appendStream("? ? ? ? re f", aX, aY, aLen, aWidth);
    } else {
      appendStream("? ? ? ? re f", aX, transY(aY)-aWidth, aLen, aWidth);
    }
  }
  
  /*
   * Specifies the position for the next drawing operation.
   * the following both methods can be used to specify
   * the position for next drawings.
   * (1)setTextPosition
   * (2)newLine
   */
  public void setTextPosition(float aX, float aY) {
    setTextPosition(aX, aY, 0.0f);
  }
  public void setTextPosition(float aX, float aY, float angle) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_TEXT);
    // A nonzero angle, in radians, writes a rotation matrix; the current horizontal scale and skew
    // are not applied on this path.
    if (angle != 0.0f) {
        float sin = (float)Math.sin(angle);
        float cos = (float)Math.cos(angle);
        // Matrix cos, -sin, sin, cos; an angle of pi/2 gives 0 -1 1 0, followed by x and the
        // transformed y.
        appendStream("? ? ? ? ? ? Tm", cos, -sin, sin, cos, aX, transY(aY));
    } else {
        // Unrotated text gets the matrix hscale 0 skew 1, so a skew of 0.3 slants glyphs by 0.3
        // units per unit of height.
        appendStream("? 0 ? 1 ? ? Tm", mCurTextHScaling, mCurTextSkewing, aX, transY(aY));
    }
  }
  /**
   * Sets line height for the next drawing operation.
   * the following both methods can be used to specify
   * the position for next drawings.
   * (1)setTextPosition
   * (2)newLine
   */
  public void setTextLineHeight(float aLineH) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_TEXT);
    // The leading TL is written only when it changes; the mode switch happens first in any case.
    if (mCurTextLineHeight == aLineH)
      return ;
    appendStream("? TL", aLineH);
    mCurTextLineHeight = aLineH;
  }
  /**
   * Moves to the next line
   */
  public void newLine() { 
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_TEXT);
    // T* moves down by the leading set with TL.
    mCurStream.appendL("T*");
  }

/**
 * Selects the PDF font for the given base font and size;
 * the font operator is written only when one of them changes.
 */
  private void setCurrentFont(BaseFont aBaseFont, boolean aEmbed, float aSize) {
    // The first use of a base font and embedding pair creates the font objects.
    PDFFont lCurPDFFont = getPDFFont(aBaseFont, aEmbed);
    // Skips only when both the font and the size match what was last written.
    if (lCurPDFFont == mCurPDFFont) {
      if (aSize == mCurPDFFontSize)
        return ;
    }  
    mCurStream.appendL(lCurPDFFont.getFontDisplayName());
    appendStream(" ? Tf", aSize);
    // The font is added to the current resources so that its /F name resolves on this page.
    mResources.addFont(lCurPDFFont);
    mCurPDFFont = lCurPDFFont;
    mCurPDFFontSize = aSize;
  }

  // non-embedded text
  private void drawTextType1(String aText, int aStart, int aEnd, BaseFont aBaseFont) {
    StringBuffer buff = new StringBuffer(100); 
    setCurrentFont(aBaseFont, false, mCurFont.getSize());
    // Literal string: backslash, ( and ) are escaped, so a(b becomes (a\(b)Tj. Characters are
    // written as Java chars, not re-encoded.
    buff.append("(");
    for (int i=aStart; i<aEnd; i++) {
      char ch = aText.charAt(i);
      if (ch == '(' || ch == ')' || ch == '\\') {
          buff.append("\\");
      }
      buff.append(ch);
    }
    buff.append(")Tj");
    mCurStream.appendL(buff.toString());
  }
  
  private void drawTextType3(String aText, int aStart, int aEnd, BaseFont aBaseFont) {
    String tmp;
    
    if (aBaseFont instanceof Type3MultiFont) {
      Type3MultiFont font = (Type3MultiFont)aBaseFont;

      // The multi-font splits the run across its sub-fonts and returns alternating entries: a
      // sub-font index, then that sub-font's hex string.
      Vector vFids = font.addMultiString(aText.substring(aStart, aEnd));  
      // Vector is a sequence of (fid, multistring) pairs.

      Type3Font[] subfonts = font.getSubFonts();
      // Steps through the pairs by two, switching font before each hex string.
      for (int i=0; i<vFids.size(); i+=2) {
        setCurrentFont(subfonts[((Integer)vFids.elementAt(i)).intValue()], false, mCurFont.getSize());
        tmp = "<"+vFids.elementAt(i+1)+"> Tj";
        mCurStream.appendL(tmp);
      }
    } else {
      tmp = aText.substring(aStart, aEnd);
      setCurrentFont(aBaseFont, false, mCurFont.getSize());
      // addString registers the characters with the Type3 font and returns the hex codes drawn
      // here.
      tmp = "<"+((Type3Font)aBaseFont).addString(tmp)+"> Tj";
      mCurStream.appendL(tmp);
    }
  }

  private void drawTextTrueType(String aText, int aStart, int aEnd, BaseFont aBaseFont) {
    String tmp;
    // With embedding on, the whole run is drawn as hex codes from the embedded font.
    if (mProps.mFontEmbedding) {
      tmp = aText.substring(aStart, aEnd);
      setCurrentFont(aBaseFont, true, mCurFont.getSize());
      tmp = "<"+mCurPDFFont.addString(tmp)+"> Tj";
      mCurStream.appendL(tmp); 
    } else {
      // non-embedded font
      // optimize font substitution;reduce the number of re-setting fonts
      int idx = aStart;
      do {
          StringBuffer buffer = new StringBuffer();
          while(idx < aEnd) {
              char ch = aText.charAt(idx);
              if (!isLatin1(ch))
                  break;
              if (ch == '(' || ch == ')' || ch == '\\') {
                  buffer.append("\\");
             }
             buffer.append(ch);
             idx++;
          }
          if (buffer.length() > 0) {
              setCurrentFont(aBaseFont, false, mCurFont.getSize());
              mCurStream.appendL("("+buffer.toString()+") Tj");
          }
          buffer = new StringBuffer();
          while(idx < aEnd) {
              char ch = aText.charAt(idx);
              if (isLatin1(ch))
                  break;
              buffer.append(ch);
              idx++;
          }
          if (buffer.length() > 0) {
              setCurrentFont(aBaseFont, true, mCurFont.getSize());
              mCurStream.appendL("<"+mCurPDFFont.addString(buffer.toString())+"> Tj");
          }
      } while (idx < aEnd);
    }
  }

  /**
   * Code units below 0x100 count as Latin-1.
   */
  private boolean isLatin1(char ch) {
      if (ch < 0x0100)
          return true;
      return false;
  }

  /**
   * Dispatches on font type: 0 and 3 draw literal strings, 1 TrueType, 4 Type3; any other type
   * draws nothing.
   */
  private void drawText(String aText, int aStart, int aEnd, BaseFont aBaseFont) {
    switch (aBaseFont.getFontType()) {
      case 0: // type1
      case 3: // type1 custom
        drawTextType1(aText, aStart, aEnd, aBaseFont);
        break;
     case 1: // truetype
        drawTextTrueType(aText, aStart, aEnd, aBaseFont);
        break;
     case 4: // type3
        drawTextType3(aText, aStart, aEnd, aBaseFont);
        break;
    }
  }
  

  
  /**
   * Draws a text.Text color is specified by <tt>setColor</tt>.
   * NO graphical text transformation is allowed during this operation.
   */
  public void drawText(String aText) {
     drawText(aText, false);
  }

  /**
   * When mode3 is true the text is wrapped in 1 Tr and 0 Tr, so glyphs are outlined, not filled.
   */
  private void drawText(String aText, boolean mode3) {
    int len = aText.length();
     // Nothing is drawn without a page, a font, or text.
     if (mCurStream == null || mCurFont == null || len == 0) 
        return; // no pages are created yet
    setMode(MODE_TEXT);
    if (mode3) // outline only
        mCurStream.appendL("1 Tr");
    if (mProps.mReplaceSmartQuotes)
        aText = mCharMap.map(aText);
    // Splits the text into runs that share a base font and draws each run on its own. Example:
    // with one face for Latin and another for CJK, AB followed by one CJK character gives runs
    // [0,2) and [2,3).
    BaseFont lBaseFont = mCurFont.getBaseFontFor(aText.codePointAt(0));
    int idx=0, prev=0;
    for (int i=0; i<len; i++) {
        int codePoint = aText.codePointAt(i);
        BaseFont bf = mCurFont.getBaseFontFor(codePoint);
        if (bf != lBaseFont) {
            drawText(aText, prev, i, lBaseFont);
            prev=i;
            lBaseFont = bf;
        }
        // A supplementary code point takes two chars, so the index skips the low surrogate.
        if (Character.isSupplementaryCodePoint(codePoint))
            i=i+1;
    }
    // The last run is drawn after the loop.
    drawText(aText, prev, len, lBaseFont);
    if (mode3)
        mCurStream.appendL("0 Tr");
  }
  
  /**
   * Standard Type1 font: one font object naming the base font and, if present, its encoding, with
   * no embedded data.
   */
  private PDFFont createType1Font(String aDisplay, Type1Font aBaseFont) {
    String basefontName = "/"+aBaseFont.getLogicalName();
    String pdfEncoding = aBaseFont.getPDFEncoding();
    if (pdfEncoding != null) {
        pdfEncoding = "/"+pdfEncoding;
    }
    PDFFont lPDFFont;
    lPDFFont = new PDFFont(getNewObjNo(),0,
       aDisplay, basefontName, pdfEncoding);
    registerObj(lPDFFont);
    return lPDFFont;
  }
  
  /**
   * Reserves three consecutive numbers (font, descriptor, font file); registering in the same
   * order makes each object's number match its list position.
   */
  private PDFFont createType1CustomFont(String aDisplay, Type1CustomFont aBaseFont) {
    int start     = getNewObjNo();
    int currentNo = start;
    PDFFont lPDFFont = new PDFFont(currentNo++, 0, aDisplay, aBaseFont); 
    registerObj(lPDFFont);
    PDFFontDesc lPDFFontDesc = new PDFFontDesc(currentNo++, 0, aBaseFont);
    registerObj(lPDFFontDesc);
    // The font file object reads the custom font's PFB path.
    PDFFontFile2 lPDFFontFile2 = new PDFFontFile2(currentNo++, 0, aBaseFont.getPFBPath());
    registerObj(lPDFFontFile2);
    return lPDFFont;
  }

  /**
   * Non-embedded TrueType: the font refers to its descriptor through the number right after its
   * own.
   */
  private PDFFont createTrueTypeFont(String aDisplay, TrueTypeFont aBaseFont) {
    int start     = getNewObjNo();
    int currentNo = start;
    String basefontName = PDFFont.getPDFFontName(aBaseFont);
    PDFFont lPDFFont = new PDFFont(currentNo++, 0,
       aDisplay, basefontName, "/WinAnsiEncoding", aBaseFont, currentNo+0);
    registerObj(lPDFFont);
    PDFFontDesc lPDFFontDesc = new PDFFontDesc(currentNo++, 0, aBaseFont);
    registerObj(lPDFFontDesc); 
    return lPDFFont;
  }

  /**
   * Embedded TrueType as a composite font: five objects numbered in a row from start (top font,
   * descendant, descriptor, font file, ToUnicode), all sharing one subset built from the base
   * font.
   */
  private PDFFont createCIDType2Font(String aDisplay, TrueTypeFont aBaseFont) {
    int start     = getNewObjNo();
    int currentNo = start;
    // Set well-known Type2CIDFont values
    PDFFont lPDFFont = null;
    PDFTTFSubset font = new PDFTTFSubset(aBaseFont, currentNo);
    // The subset is not registered, so it gets compression and security here instead of through
    // registerObj.
    font.doCompress(mProps.mDoCompress);
    font.setSecurity(mSecurity);
    font.addChar('?');
    lPDFFont = new PDFFont(currentNo++, 0, aDisplay, font);
    registerObj(lPDFFont);
    PDFFont lDescendantPDFFont = new PDFFont(currentNo++, 0, font);
    registerObj(lDescendantPDFFont);
    PDFFontDesc lPDFFontDesc = new PDFFontDesc(currentNo++, 0, font);
    registerObj(lPDFFontDesc);
    PDFFontFile2 lPDFFontFile2 = new PDFFontFile2(currentNo++, 0, font);
    registerObj(lPDFFontFile2);
    PDFToUnicode toUnicode = new PDFToUnicode(currentNo++, 0, font);
    registerObj(toUnicode);
    return lPDFFont;
  }  

  /**
   * Numbers are planned before any object exists: font, encoding, char procs, font stream, an
   * optional missing-glyph stream, then one stream per glyph command. Registration below follows
   * that same order so each object lands on its planned number. Example: starting at 30 with a
   * missing glyph and two commands gives 30 to 36, with glyph streams 35 and 36.
   */
  private PDFFont createType3Font(String aDisplay, Type3Font aBaseFont) {
    int currentNo = getNewObjNo();
    int fontNo = currentNo++;
    int fontEncodingNo = currentNo++;
    int fontCharProcNo = currentNo++;

    int streamFontNo   = currentNo++;
    
    PDFStream lMissingGlyphStream = null;  
    if (aBaseFont.hasMissingGlyph()) {
      lMissingGlyphStream = new PDFStream(currentNo++,0,0);
    }
    
    PDFStream[] lPDFStreams = new PDFStream[aBaseFont.getCommands().length];
    for (int i=0; i<lPDFStreams.length; i++) {
      PDFStream stream = new PDFStream(currentNo++,0,0);
      lPDFStreams[i] = stream;
    }
    
    PDFStream streamFont = new PDFStream(streamFontNo,0,0);
    
    PDFFont lPDFFont = new PDFFont( fontNo, 0,
      fontEncodingNo, 0, fontCharProcNo, 0,
      aDisplay, streamFont, aBaseFont);
    
    // Fonts from SVG are marked local so that removeLocalFonts can drop them after the drawing.
    lPDFFont.setLocalFont(aBaseFont.isSVGFont());
    
    registerObj(lPDFFont);
    
    PDFFontEncoding lPDFFontEncoding = new PDFFontEncoding( fontEncodingNo,0,
       aBaseFont.getSortedChars(), aBaseFont.hasMissingGlyph());
    registerObj(lPDFFontEncoding);
    
    PDFFontCharProc lPDFFontCharProc = new PDFFontCharProc( fontCharProcNo, 0,
       aBaseFont.getWidths(), aBaseFont.getChars(), aBaseFont.getBBox(),
       aBaseFont.getCommands(), aBaseFont.getFirstChar(), lPDFStreams,
       aBaseFont.getMissingGlyphCommand(), lMissingGlyphStream);
    
    registerObj(lPDFFontCharProc);
    registerObj(streamFont);
    
    if (lMissingGlyphStream != null)
      registerObj(lMissingGlyphStream);
    
    for (int i=0; i<lPDFStreams.length; i++) {
      registerObj(lPDFStreams[i]);
    }

    return lPDFFont;
  }
  
  private PDFFont createPDFFont(BaseFont aBaseFont, boolean aEmbed) {
    // Display names count up /F1, /F2, and so on, one for each font created.
    String lDisplay = "/F"+(++mPDFFontSize);
    PDFFont lPDFFont = null;
    switch(aBaseFont.getFontType()) {
        case 0: // standard fonts
            lPDFFont = createType1Font(lDisplay, (Type1Font)aBaseFont);
            break;
        case 1: // truetype
            if (aEmbed) {
                lPDFFont = createCIDType2Font(lDisplay, (TrueTypeFont)aBaseFont);
            } else {
                lPDFFont = createTrueTypeFont(lDisplay, (TrueTypeFont)aBaseFont);
            }
            break;
        case 3: // type1 custom, always embed
            lPDFFont = createType1CustomFont(lDisplay, (Type1CustomFont)aBaseFont);
            break;
        case 4: // type3
            lPDFFont = createType3Font(lDisplay, (Type3Font)aBaseFont);
            break;
    }
    return lPDFFont;
  }

  /**
   * The key joins the type number, the embedding choice and the full name, so one TrueType face
   * used both ways yields two PDF fonts, with keys starting 1_emb_ and 1_noemb_.
   */
  private String getBaseFontHashKey(BaseFont aBaseFont, boolean doEmbed) {
      String strEmbed;
      if (doEmbed) 
          strEmbed = "emb";
      else 
          strEmbed = "noemb";
      return aBaseFont.getFontType()+"_"+strEmbed+"_"+aBaseFont.getFullName();
  }

  /**
   * Creates a font on first use in the document; initDocument resets mPDFFonts, so fonts are not
   * shared across documents.
   */
  private PDFFont getPDFFont(BaseFont aBaseFont, boolean doEmbed) {
    String key = getBaseFontHashKey(aBaseFont, doEmbed);
    PDFFont lPDFFont = (PDFFont)mPDFFonts.get(key);
    if (lPDFFont == null) {
        lPDFFont = createPDFFont(aBaseFont, doEmbed);
        mPDFFonts.put(key,lPDFFont);
    }
    return lPDFFont;
  }


/**
 * Sets the current font.
 */
  public void setFont(Font aFont) { 
    // Only records the font; the PDF font operator is written when text is drawn.
    mCurFont = aFont;
  }  
  public Font getFont(String aFamily, int aStyle, float aSize) { 
      // When smart-quote replacement is on, the returned font also gets the character map.
      Font font = mFontFactory.getFont(aFamily, aStyle, aSize);
      if (mProps.mReplaceSmartQuotes)
          font.setCharMap(mCharMap);
      return font; 
  }
  
  
  /**
     Object manipulation methods : used to insert object manually  
     
     procedure:
     (1)The caller calls registerObject.
     (2)This method returns an Object No.
     (3)Draws using the given object No.
   */
  public boolean isObjectSupported() {
      return true;
  }
  /**
   * Reserves a number with a placeholder object, names it in the current resources and draws it
   * with Do, so the page shows content that is supplied later through startDrawObject with the
   * returned number.
   */
  public int registerObject(String aName, Object[] aObject) {
    Vector ret = new Vector(10);
    int lObjNo = getNewObjNo();
    PDFDummyObject obj = new PDFDummyObject(lObjNo, 0);
    registerObj(obj);
    obj.setWritable(true);
    // The current page is handed back through aObject[0]; startDrawObject takes the form size from
    // it.
    aObject[0] = (Object)mCurPage;
    String name = "/"+aName;
    mResources.addXObject(obj.getIDString(), name);
    setMode(MODE_GRAPHICS);
    mCurStream.appendL(name+" Do");
    // Marks the page as holding a placeholder, which stops closePage from flagging it writable.
    mCurPage.setPlaceHolder(true);
    return lObjNo;
  }
  
  public void startDrawObject(String aName, Object[] aObject, int aObjNo) {
      
     // Swaps in the page saved by registerObject and a fresh stream; the caller draws with the
     // usual methods and then calls endDrawObject.
     mSavedPage = mCurPage; 
     mCurPage = (PDFPage)aObject[0];
     mCurrentMode = mMode;
     mMode = MODE_GRAPHICS;
     // Clearing the cached font makes the first text inside the form write its own Tf.
     mCurPDFFont = null;
     
     mCurrentFormXObject =
        new PDFFormXObject(aObjNo, 0, "/"+aName,
            mCurPage.getWidth(), mCurPage.getHeight(), "", null);
     // initObj gives the form security and compression, since registerObj is not used for it.
     initObj(mCurrentFormXObject);
     // The form takes the placeholder's number through renewObject, so the Do on the earlier page
     // names it.
     mObjManager.renewObject(mCurrentFormXObject); 
     
     mSavedStream = mCurStream;
     // The stream only collects bytes under the placeholder's number; endDrawObject copies them
     // into the form.
     mCurStream = new PDFStream(aObjNo,0,0);
     
     // Writes the cached state again so the form starts with the same color, width and font.
     printCurrentStyles();
  }
  
  public void endDrawObject() {
     setMode(MODE_GRAPHICS);

     // The drawn bytes move into the form, which is then flagged writable for the next flush.
     mCurrentFormXObject.append(mCurStream.getStreamAsBytes());
     mCurStream = mSavedStream;

     mCurrentFormXObject.setWritable(true);
     mCurrentFormXObject = null;
     
     mCurPDFFont = null;
     
     // Mode and page go back to what startDrawObject saved, and the cached font is cleared again
     // after the form.
     mMode = mCurrentMode;
     mCurPage = mSavedPage;
  }
  
  /**
   * Creates a new ExtGState with the given opacities on each call, named /GS plus the shared
   * counter, and returns its gs operator; equal opacities do not reuse an earlier state.
   */
  protected String createGraphState(float aStrokeOpacity, float aFillOpacity) {
    String no = "/GS"+(++mFxoNo);
    PDFExtGState ext = new PDFExtGState(getNewObjNo(), 0);
    ext.setOpacity(aFillOpacity);
    ext.setStrokeOpacity(aStrokeOpacity); 
    ext.setName(no);
    registerObj(ext);
    mResources.addExtGState(ext); 
    return no+" gs";
  }

  private String createFormXObject(float aStrokeOpacity,
        float aFillOpacity, String aContent,
        Vector vPatterns, Vector vShadings) {
    PDFFormXObject lObj;
    String xo="/fxo"+(++mFxoNo);

    String exgstate = "/GS"+mFxoNo;
    PDFExtGState ext = new PDFExtGState(getNewObjNo(),0);
    ext.setOpacity(aFillOpacity);
    ext.setStrokeOpacity(aStrokeOpacity); 
    ext.setName(exgstate);
    registerObj(ext);

    int lResourcesNo = getNewObjNo();
    PDFResources lResources = new PDFResources(lResourcesNo, 0);
    lResources.addExtGState(ext);
    lResources.setForXObject(true); // used for xo. Some resources are limited to use.

    for (int i=0; i<vPatterns.size(); i++) {
        String name = (String)vPatterns.elementAt(i);
        String id = mResources.getPatternIDByName(name);
        if (id != null)
            lResources.addPattern(id, name);
    }
    for (int i=0; i<vShadings.size(); i++) {
        String name = (String)vShadings.elementAt(i);
        String id = mResources.getShadingIDByName(name);
        if (id != null)
            lResources.addShading(id, name);
    }
    registerObj(lResources);
    
    int lFormXObjectNo = getNewObjNo();
    String content = exgstate+" gs "+aContent;

    lObj = new PDFFormXObject(
        lFormXObjectNo, 0, xo,
        mCurPage.getWidth(), mCurPage.getHeight(), content, lResources);
    lObj.setIsGroup(true);
    registerObj(lObj);
    mResources.addFormXObject(lObj);
    return xo+" Do";
  }
  
  /**
   * Sends drawing into a tiling pattern: a resources object and the pattern get fresh numbers,
   * then mCurStream and mResources are swapped for the pattern's own until finalizePattern. The
   * stream reuses the pattern's number but is not registered; its bytes are copied into the
   * pattern.
   */
  private PDFPattern createPattern(String aName, float aWidth, float aHeight, String aTransform) {
    int lPatternNo = getNewObjNo();
    PDFResources lPatternResources = new PDFResources(lPatternNo, 0);
    registerObj(lPatternResources);

    PDFPattern lPattern = null; 
    lPatternNo = getNewObjNo();
    lPattern = new PDFPattern(lPatternNo, 0, aName, aWidth, aHeight, lPatternResources, aTransform);
    registerObj(lPattern);
    mResources.addPattern(lPattern);
    PDFStream stream = new PDFStream(lPatternNo, 0, 0);
    
    mSavedStream = mCurStream;
    mSavedResources = mResources;
    
    mCurStream = stream;
    mResources = lPatternResources;
    
    return lPattern;
  }
  
  /**
   * Must pair with createPattern, since only one saved stream and one saved resources object are
   * kept.
   */
  private void finalizePattern(PDFPattern aPattern) {
    aPattern.setData(mCurStream.getStreamAsBytes());
    mCurStream = mSavedStream;
    mResources = mSavedResources;
    aPattern.setWritable(true);
  }
  
  /**
   * Exponent-1 (linear) interpolation from the start RGB color to the end one over 0..1, along the
   * axis from (aX1,aY1) to (aX2,aY2), with neither end extended. The parameters come in the order
   * x1, x2, y1, y2, which drawSVGGradient follows.
   */
  private void createAxialShading(String aName, double[] aFromColor,
        double[] aToColor, double aX1, final double aX2,
        double aY1, double aY2) {
    int no = getNewObjNo();
    PDFExpInterpolationFunction function = new PDFExpInterpolationFunction(no,0,
        new float[] {0.0f, 1.0f}, null,
        new float[] {(float)aFromColor[0],(float)aFromColor[1],
            (float)aFromColor[2]},
        new float[] {(float)aToColor[0],(float)aToColor[1],(float)aToColor[2]},        
        1.0f);
    registerObj(function);
    
    int shadingNo = getNewObjNo();
    PDFAxialShading shading = new PDFAxialShading(shadingNo, 0,
        function,
         new float[] {0, 1.0f},
          new float[] {(float)aX1, (float)aY1,(float)aX2, (float)aY2},
          new boolean[] {false, false});
    
    registerObj(shading);
    // The shading is named in whatever resources are current, which is the pattern's while a
    // pattern is open.
    mResources.addShading(shading.getIDString(), aName);
  }

  /**
   * Same interpolation as the axial case, between the circles (x1,y1,r1) and (x2,y2,r2), extended
   * past both ends.
   */
  private void createRadialShading(String aName, double[] aFromColor,
        double[] aToColor, double aX1,
        double aY1, double aR1, double aX2,
        double aY2, double aR2) {
    int no = getNewObjNo();
    PDFExpInterpolationFunction function = new PDFExpInterpolationFunction(no,0,
        new float[] {0, 1.0f}, null,
        new float[] {(float)aFromColor[0],(float)aFromColor[1],
        (float)aFromColor[2]},
        new float[] {(float)aToColor[0],(float)aToColor[1],(float)aToColor[2]},        
        1.0f);
    registerObj(function);
    
    int shadingNo = getNewObjNo();
    PDFRadialShading shading = new PDFRadialShading(shadingNo, 0,
        function,
         new float[] {0, 1.0f},
        new float[] {(float)aX1, (float)aY1, (float)aR1,
            (float)aX2, (float)aY2, (float)aR2},
        new boolean[] {true, true});
    
    registerObj(shading);
    mResources.addShading(shading.getIDString(), aName);
  }
  
  private ImageReference getCachedImage(String aUid) {
    return (ImageReference)mCachedSVGImages.get(aUid);
  }

  /**
   * A failed load is not cached, so the same uid is tried again later; the first reference cached
   * for a uid is kept.
   */
  private void cacheImage(String aUid, ImageReference ref) {
    if (ref != null && !mCachedSVGImages.containsKey(aUid))
      mCachedSVGImages.put(aUid, ref);
  }

  /**
   * Inserts a new command list keeping z-orders ascending; an equal z-order goes after the
   * existing ones. Example: with [1,5], z-order 5 goes to index 2 and z-order 3 to index 1.
   */
  private Vector newDelayedCommand(int aZOrder) {
    Vector newVector = null;
    int i=0, maxCommands=0;
    
    newVector = new Vector(20);
    maxCommands = 0;
    
    int idx=0;
    for (idx=0; idx<mDelayedCommandZOrders.size(); idx++) {
      if (aZOrder < ((Integer)mDelayedCommandZOrders.elementAt(idx)).intValue())
        break;
    }
    mDelayedCommandZOrders.insertElementAt(new Integer(aZOrder), idx);
    mDelayedCommands.insertElementAt(newVector, idx);
    
    return   newVector;
  }
  public void drawSVG(float aX, float aY, float aWidth, float aHeight, String aXMLText) {
  
    // Nothing is drawn without a page or text; the counter still advances for an empty string.
    if (mCurStream == null || aXMLText == null)  
        return; // no pages are created yet 
    Properties props = new Properties();
    mProps.getProperties(props);
    props.put("_INFO_COUNT", new Integer(mSVGCount++));

    // The info object tells the transcoder the page size, the target box, whether y runs downward,
    // and the locale.
    SVGPDFInfo info = new SVGPDFInfo(this, mCurPage.getWidth(), mCurPage.getHeight(), 
                aX, aY, aWidth, aHeight, mCoordinateSystem != COORDINATE_CARTESIAN, mLocale, props);

    String xmlText = (String)aXMLText;
    
    if (xmlText.length() == 0) return;
    
    // Finds the end of the first svg start tag and inserts the xlink, extension and default SVG
    // namespace declarations just before its >, each only if it is not already declared before
    // that point.
    int svgIdx = xmlText.indexOf("<svg");
    if (svgIdx >= 0) {
      svgIdx = xmlText.indexOf(">", svgIdx);
    }
    int xlinkNSIdx = xmlText.indexOf("xmlns:xlink");  
    int xlinkNSIdx2 = xmlText.indexOf("xmlns:xdofo");
    int xlinkNSIdx3 = xmlText.indexOf("xmlns=");
    if (svgIdx >= 0) {
      StringBuffer sb = new StringBuffer(xmlText.length()+100);
      sb.append(xmlText.substring(0, svgIdx));
      if (xlinkNSIdx < 0 || xlinkNSIdx > svgIdx)
        sb.append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
      if (xlinkNSIdx2 < 0 || xlinkNSIdx2 > svgIdx)
        sb.append(" xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\"");
      if (xlinkNSIdx3 < 0 || xlinkNSIdx3 > svgIdx)
        sb.append(" xmlns=\"http://www.w3.org/2000/svg\"");
      sb.append(xmlText.substring(svgIdx, xmlText.length()));
      xmlText = sb.toString();
    }
    // Transcoding yields a list of command strings and objects that drawSVGObjects writes, with
    // delayed blocks going to the z-order lists.
    Vector vResult = SVGTranscoder.transcode(new StringReader(xmlText), info);
    
    drawSVGObjects(vResult, true);
    // local (SVG) fonts are dropped so that they are not reused by later drawings.
    removeLocalFonts();
  }
  private void removeLocalFonts()
  {
    Enumeration en = mPDFFonts.keys();
    while(en.hasMoreElements()) {
        String key = (String)en.nextElement();
        if (((PDFFont)mPDFFonts.get(key)).isLocalFont()) {
            mPDFFonts.remove(key); // remove an item so that it would not be output to the resources.
        }
    }
  }
  /**
   * Runs from closePage: each queued list is drawn in ascending z-order with delays off, so any
   * markers inside are ignored, and the lists are then cleared for the next page.
   */
  private void drawDelayedSVG()
  {
    Vector vResult;
    for (int i=0; i<mDelayedCommands.size(); i++) {
      vResult = (Vector)mDelayedCommands.elementAt(i);
      drawSVGObjects(vResult, false);
    }
    
    // Clear to Re-Use
    mDelayedCommands.removeAllElements();
    mDelayedCommandZOrders.removeAllElements();
  }
  /**
   * Handles one command string. A string starting with # opens or closes a delayed list when
   * delays are allowed and is ignored otherwise; #ds:3 opens a list with z-order 3. Other strings
   * go to the open list or straight into the stream. Returns the list that later items should go
   * to.
   */
  private Vector drawSVGString(String aCmdString, boolean aAllowDelay, Vector aPut) {
    if (aCmdString.startsWith("#")) {
        if (aAllowDelay) {
            String cmdstring = (String)aCmdString;
            if (cmdstring.startsWith("#ds")) {
                // start of a delayed sequence with the given z-order
                aPut = newDelayedCommand(Integer.parseInt(cmdstring.substring(cmdstring.indexOf(":")+1, cmdstring.length())));
            } else if (cmdstring.startsWith("#de")) {
                // end of the delayed sequence
                aPut = null;
            }
        }       
    } else if (aPut != null) {
        aPut.addElement(aCmdString);
    } else { 
        mCurStream.appendL(aCmdString.toString());
    }
    return aPut;
  }

  private void drawSVGCommand(PDFDrawingString aDS)  {
    // An opacity below 1 needs its own graphics state before the drawing commands.
    if (aDS.getStrokeOpacity() < 1.0 || aDS.getFillOpacity() < 1.0)
        mCurStream.appendL(createGraphState(aDS.getStrokeOpacity(), aDS.getFillOpacity()));
    mCurStream.appendL(aDS.getCommands());
  }
  /**
   * Links starting with # go to the named internal destination without the #; anything else
   * becomes a URI annotation.
   */
  private void drawSVGLink(PDFLinkString aLS) {
    String lLink = aLS.getLink();
    if (lLink.startsWith("#")) {
      setLinkSrc(lLink.substring(1, lLink.length()), (float)aLS.getX1(), (float)aLS.getY1(), (float)aLS.getWidth(), (float)aLS.getHeight(), 0);
    } else {
      setLinkURI((float)aLS.getX1(), (float)aLS.getY1(), (float)aLS.getWidth(), (float)aLS.getHeight(), lLink);
    }
  }
  /**
   * Writes one SVG text run in its own text object: optional opacity and transform, fill color,
   * render mode, and simulated bold or italic for TrueType faces that lack them.
   */
  private void drawSVGText(PDFTextString aTS) {
    setMode(MODE_TEXT);
     
    String transform = aTS.getTransform();
    if (aTS.getStrokeOpacity() < 1.0 || aTS.getFillOpacity() < 1.0)
      mCurStream.appendL(createGraphState(aTS.getStrokeOpacity(), aTS.getFillOpacity()));
    if (transform != null)
      mCurStream.appendL(transform);

    
    mCurStream.appendL(aTS.getColorString());

    
    Font f = aTS.getFont();

    int mode = aTS.getMode();
    int ftype = 0;
    boolean isTrueType = (f.getBaseFont().getFontType() == 1);
      
    // Mode 2 (fill and stroke) simulates bold only for a TrueType face without a bold variant; in
    // every other case it drops back to 0.
    if (mode == 2) {
        if (isTrueType && !((TrueTypeFont)f.getBaseFont()).isBoldFont()) {
            // has no bold face - handle by simulating bolding
            String tmp = (String)aTS.getColorString();
            // The stroke color is made equal to the fill by turning rg into RG, so 1 0 0 rg
            // becomes 1 0 0 RG; the color string must contain " rg".
            int i=tmp.indexOf(" rg");
            String tmp2 = tmp.substring(0, i)+" RG"+tmp.substring(i+3, tmp.length());
            mCurStream.appendL(tmp2);
        } else mode = 0;
    }

    float oldHScale = mCurTextHScaling;
    mCurTextHScaling = aTS.getHScaling();

    // Style bit 2 means italic; a TrueType face without italic is slanted with a skew of 0.3
    // through setTextPosition.
    if ((aTS.getStyle() & 2) > 0) {
        if (isTrueType) {
            // no italic face - simulate it by skewing
            if (!((TrueTypeFont)f.getBaseFont()).isItalicFont()) {
                mCurTextSkewing = 0.3f;
            }
        }
    }
    
    // The position is set after the scale and skew change, because setTextPosition writes them
    // into the text matrix.
    setTextPosition((float)aTS.getX(), (float)aTS.getY(), (float)aTS.getAngle());
    setFont(f);
    /* force the PDF font to be selected again */
    mCurPDFFont = null;
    if (mode != 0) mCurStream.appendL(mode + " Tr");
    drawText(aTS.getText(), false);
    if (mode != 0) mCurStream.appendL("0 Tr");
    
    // The scale is restored and the skew reset so later text is not affected.
    mCurTextHScaling = oldHScale;
    mCurTextSkewing = 0.0f;
    setMode(MODE_GRAPHICS);
  }
  /**
   * Inside a pattern the image is loaded fresh with the mask colors and drawn at the pattern's
   * size without q/Q. Otherwise an image with a uid is loaded once per document and reused.
   */
  private void drawSVGImage(PDFSVGImage aSI, PDFPatternString aFillString, PDFPattern aPattern) {

    if (aPattern != null) {
      Image si = (Image)getImage(aSI.getData(), aFillString.getMaskColors());
      drawImage((float)aSI.getX(), (float)aSI.getY(), (float)aSI.getW(), (float)aSI.getH(), si, true,
          aPattern.getWidth(), aPattern.getHeight());
    } else {
      Image si;
      String uid = aSI.getUid();

      if (uid != null) {
          si = getCachedImage(uid);
          if (si == null) {
              if (aSI.getData() != null)
                  si = getImage(aSI.getData());
              else
                  si = getImage(aSI.getUri());
              cacheImage(uid, (ImageReference)si);
          }
      } else {
          if (aSI.getData() != null)
              si = getImage(aSI.getData());
          else
              si = getImage(aSI.getUri());
      }
      drawImage((float)aSI.getX(), (float)aSI.getY(), (float)aSI.getW(), (float)aSI.getH(), si, false,
          (float)aSI.getW(), (float)aSI.getH());
    }
   
  }
  /**
   * Gradient type 2 makes an axial shading and type 3 a radial one; other types add nothing.
   */
  private void drawSVGGradient(PDFGradientString aSI) {
    int gradientType = aSI.getGradientType();
      switch (gradientType) {
      case 2: // axial
        createAxialShading(aSI.getName(), 
            aSI.getStartColor().getColorAsArray(),
            aSI.getEndColor().getColorAsArray(),
          aSI.getX1(), aSI.getX2(), aSI.getY1(), aSI.getY2());
        break;
      case 3: // radial
        createRadialShading(aSI.getName(), 
            aSI.getStartColor().getColorAsArray(),
            aSI.getEndColor().getColorAsArray(),
          aSI.getX1(), aSI.getY1(), aSI.getR1(), aSI.getX2(), aSI.getY2(), aSI.getR2());
        break;
    }
  }

  private void drawSVGObjects(Vector aObjects, boolean aAllowDelay) {
      drawSVGObjects(aObjects, aAllowDelay, null);
  }
  /**
   * Walks the transcoded list in order. SVGText entries recurse into their content, strings go
   * through drawSVGString, and while a delayed list is open other objects are queued as well. A
   * pattern entry with status 1 opens a pattern that later images draw into, and status 2 closes
   * it. The cached PDF font saved on entry is put back at the end.
   */
  private void drawSVGObjects(Vector aObjects, boolean aAllowDelay, Vector aPut) {
    PDFFont lCurPDFFont     = mCurPDFFont;

    PDFPattern fillPattern = null;
    PDFPatternString fillString = null;
    
    Object obj;
    
    // Starts outside any text object, so raw SVG commands are written in graphics mode.
    setMode(MODE_GRAPHICS);
    
    if (aObjects == null)
      return;
    
    for (int i=0; i<aObjects.size(); i++) {
      obj = (Object)aObjects.elementAt(i);

      if (obj instanceof SVGText) {
        // insert raw commands to text.
        drawSVGObjects(((SVGText)obj).getRealTranscodedObject(), aAllowDelay, aPut);
      } else if (obj instanceof String) {
        aPut = drawSVGString((String)obj, aAllowDelay, aPut);
      } else if (aPut != null) {
        aPut.addElement(obj);
      } else if (obj instanceof PDFCommandString) {
        switch (((PDFCommandString)obj).getType()) {
          // Raw command string data 
          case 1:
            drawSVGCommand((PDFDrawingString)obj);
            break;
          case 2: // text
            drawSVGText((PDFTextString)obj);
            break;
          case 3: // image
            PDFSVGImage si = (PDFSVGImage)obj;
            drawSVGImage(si, fillString, fillPattern);
            break;
          case 4: // pattern
            PDFPatternString fs = (PDFPatternString)obj;
            fillString = fs;
            if (fillString.getStatus() == 1) {
              fillPattern = createPattern(fs.getName(),
                  (float)fs.getWidth(), (float)fs.getHeight(),
                  fs.getTransform());
            } else if (fillString.getStatus() == 2
              && fillPattern != null) {
              finalizePattern(fillPattern);
              fillPattern = null;
              fillString = null;
            }
            break;
          case 5: // gradient
            drawSVGGradient((PDFGradientString)obj);
            break;
          case 6: // link
            drawSVGLink((PDFLinkString)obj);
            break;
          case 7: // type3 svg font
              PDFType3SVGFont font = null;
              font = (PDFType3SVGFont)obj; 
              // Type 7 only registers the SVG font with the factory; its characters are drawn by
              // later text entries.
              mFontFactory.registerType3Font(font);
            break;
        }
      }
    }
    mCurPDFFont = lCurPDFFont;
  }


 /**
  * Draws a flash object specified as a byte array
  */
  
  public void drawFlash(float aX, float aY, float aWidth, float aHeight, byte[] aFlashData) { 
       // Builds the object chain for embedded flash data: stream, file spec, media clip,
       // rendition, action, appearance XObject and annotation. Each number is read just before its
       // registerObj.
       int lObjectNo = getNewObjNo();
       FlashStream     lItem4 = new FlashStream(lObjectNo, 0, aFlashData); 
       lItem4.setWritable(true);
       registerObj(lItem4);
       
       // The media name is the stream's object number plus .swf, so object 42 gives 42.swf.
       String lPlayerURI = lItem4.getObjNo()+".swf";
       
       lObjectNo     = getNewObjNo();
       FlashFilespec   lItem5 = new FlashFilespec(lObjectNo, 0, lItem4, lPlayerURI);
       lItem5.setWritable(true);
       registerObj(lItem5);
       
       lObjectNo     = getNewObjNo();
       FlashMediaClip  lItem6 = new FlashMediaClip(lObjectNo, 0, lItem5, lPlayerURI);
       lItem6.setWritable(true);
       registerObj(lItem6);
       
       lObjectNo     = getNewObjNo();
       FlashRendition  lItem7 = new FlashRendition(lObjectNo, 0, lItem6, lPlayerURI);
       lItem7.setWritable(true);
       registerObj(lItem7);
       
       lObjectNo     = getNewObjNo();
       FlashAction     lItem8 = new FlashAction(lObjectNo, 0, lItem7);
       // The action is held back as not writable until setAnnotation links it to the annotation
       // below, after which it is flagged writable.
       lItem8.setWritable(false);
       registerObj(lItem8);
       
     
       // The appearance box is the annotation's size placed at the origin.
       float[] lItem9Rect = new float[4];
       lItem9Rect[0] = 0f;
       lItem9Rect[1] = 0f;
       lItem9Rect[2] = aWidth;
       lItem9Rect[3] = aHeight;
       lObjectNo     = getNewObjNo();    
       FlashXObject    lItem9 = new FlashXObject(lObjectNo, 0, lItem9Rect); // XObject
       lItem9.setWritable(true);
       registerObj(lItem9);

       // Page rectangle built from transY of the top and bottom edges; in top-down mode on a
       // 792-point page, y=100 and height 50 give y values 692 and 642.
       float[] lItem10Rect = new float[4];
       lItem10Rect[0] = aX;
       lItem10Rect[1] = transY(aY);
       lItem10Rect[2] = aX + aWidth;
       lItem10Rect[3] =  transY(aY + aHeight);

       lObjectNo     = getNewObjNo();
       FlashAnnot      lItem10 = new FlashAnnot(lObjectNo, 0, mCurPage, lItem9, lItem8, lPlayerURI, lItem10Rect); // Annotation
       lItem10.setWritable(true);
       registerObj(lItem10);
       lItem8.setAnnotation(lItem10);
       lItem8.setWritable(true);
       mCurPage.addAnnot(lItem10);
    }


/**
 * draws an image at the specified location.The image is resized 
 * with aWidth,aHeight if required.
 */
  public void drawImage(float aX, float aY, float aWidth, float aHeight, Image aImage) {
    drawImage(aX, aY, aWidth, aHeight, aImage, false, aWidth, aHeight);
  }

  protected ImageReference drawImage(float aX, float aY, float aWidth, float aHeight, final Image aImage,
     boolean writePattern, float oWidth, float oHeight) {
    // Needs a page and an image; aImage must be an ImageReference.
    if (mCurStream == null || aImage == null) 
      return null; // no pages are created yet
    setMode(MODE_GRAPHICS);
    ImageReference lImageReference;
    lImageReference = (ImageReference)aImage;
    String imageID = lImageReference.getIDString();
    String name = lImageReference.getName();

    // The image is named in the current resources, which are the pattern's while a pattern is
    // open.
    mResources.addXObject(imageID, name);
    if (name != null) { 
        
      // Normal drawing scales the unit image square to width by height at x,y inside q/Q; top-down
      // mode uses the lower-left corner, transY(y) minus height.
      if (writePattern == false) {
        if (mCoordinateSystem == COORDINATE_CARTESIAN)  
          appendStream("q ? 0 0 ? ? ? cm "+name+" Do Q",aWidth,aHeight,aX,aY);
        else  
          appendStream("q ? 0 0 ? ? ? cm "+name+" Do Q",aWidth,aHeight,aX,transY(aY)-aHeight);
      } else {
        // Pattern drawing scales to the pattern size at the origin, and the matrix stays in effect
        // for the rest of the pattern stream.
        appendStream("? 0 0 ? 0 0 cm "+name+" Do", oWidth, oHeight);
      }
    } else {
      // A reference without a name draws nothing and returns null.
      Logger.log("drawImage: wrong Image object is specified.",5);
      return null;
    }
    return lImageReference;
  }

  private ImageReference createPDFImageReference(String aUri, byte[] aData) {
      return createPDFImageReference(aUri, aData, null);
  }

  /**
   * Loads from the URI when no bytes are given. The /Im name comes from the current map size, so
   * the third entry stored gives /Im2; the URI path also stores failed loads, which keeps later
   * names distinct.
   */
  private ImageReference createPDFImageReference(String aUri, byte[] aData, int[] transparentColors) {
    String id = "/Im"+mImageReferences.size();
    ImageReader reader = new ImageReader();
    boolean ret;
    if (aData == null) {
        ret = reader.load(aUri);
    } else {
        ret = reader.load(aData, transparentColors);
    }
    if (!ret) {
       return null;
    }
    int pixelHint = reader.getFormat();
    PDFImage lPDFImage = new PDFImage(getNewObjNo(),0,id,reader.getWidth(), reader.getHeight(), pixelHint);
    lPDFImage.setTransparentColors(reader.getTransparentColors());
    registerObj(lPDFImage);
    // Format 0 keeps the JPEG data as it is for DCT decoding; other formats are stored as decoded
    // gray or RGB samples.
    switch (pixelHint) {
    case 0: // jpeg
        lPDFImage.setDCTData(reader.getBytes(), reader.getNumberOfComponents());
        break;
    default:
        if (reader.getNumberOfComponents() == 1)
            lPDFImage.setGrayData(reader.getGrayData());
        else
            lPDFImage.setRGBData(reader.getRGBData());
    }
  
    ImageReference lImageReference =
        new ImageReference(aUri, pixelHint, reader.getWidth(), reader.getHeight(), reader.getXResolution(), reader.getYResolution(), lPDFImage);
    // The image data is complete, so the object may go out at the next flush.
    lPDFImage.setWritable(true);
  
    return lImageReference;
  }

  /**
   * returns the image from the uri specified
   */
  public Image getImage(String aUri) {
    Image image;
    if (aUri == null) {
      Logger.log("getImage(): Null uri specified.", 5);
      return null;
    }
    // Cached per URI; a failed load is stored as MISSING_IMAGE, so the file is not read again and
    // null is returned each time.
    image = (Image)mImageReferences.get(aUri);
    if (image != null) {
      if (image == NullImage.MISSING_IMAGE) image = null;
    } else {
      image = createPDFImageReference(aUri, null);
      if (image == null) {
        Logger.log("Failed to load the image: " + aUri, 5);
        mImageReferences.put(aUri, NullImage.MISSING_IMAGE);
      } else
        mImageReferences.put(aUri, image);
    }
    return image;
  }


  public Image getImage(byte[] aData) {
      return getImage(aData, null);
  }

  /**
   * Byte images are never deduplicated: each call loads the data and stores it under a new memory@
   * id.
   */
  private Image getImage(byte[] aData, int[] aMaskColors) {
    String id = "memory@"+mImageReferences.size();
    ImageReference rt;

    // Always load; the result is stored under a new id.
    rt = createPDFImageReference(id, aData, aMaskColors);

    if (rt == null) {
      Logger.log("Failed to load the image: "+id, 5);
      return null;
    } else {
      mImageReferences.put(id, rt);
      return rt;
    }
  }
  
  /**
   * Sets a link's destination at the specified coordinate
   * @param aName name of the link's destination
   * @param aX x-coordinate
   * @param aY y-coordinate
   * @param usePDFNameDestination name dest will be used
   */
  public void setLinkDest(String aName, float aX, float aY, int usePDFNameDestination) {
    // The destination is the current page at x and the transformed y, so it must be called after
    // newPage.
    PDFPage lPage = mCurPage;
    createLinkDest(aName, usePDFNameDestination).setDest(lPage,aX,transY(aY));
  }

  /**
   * Sets a link's source
   * @param aName name of the link's destination
   * @param aX x-coordinate of the source rectangle
   * @param aY y-coordinate of the source rectangle
   * @param aWidth width of the source rectangle
   * @param aHeight height of the source rectangle
   * @param usePDFNameDestination name dest will be used
   */
  public void setLinkSrc(String aName, float aX, float aY, float aWidth, float aHeight, int usePDFNameDestination) {
    float lx, ly;

    // In top-down mode the source rectangle's lower-left corner is transY(y) minus height, as in
    // drawRect.
    if (mCoordinateSystem == COORDINATE_CARTESIAN) {
      lx = aX; ly = aY;
    } else {
      lx = aX; ly = transY(aY)-aHeight;
    }
    // Creating or fetching the destination by name lets a source be placed before its destination
    // is known.
    PDFLinkDest lLinkDest = createLinkDest(aName, usePDFNameDestination);
    PDFLinkSrc lLinkSrc =
        new PDFLinkSrc(getNewObjNo(),0,lx,ly,aWidth,aHeight,lLinkDest);
    registerObj(lLinkSrc);
    mCurPage.addAnnot(lLinkSrc);
    // The annotation is complete at once and may go out at the next flush.
    lLinkSrc.setWritable(true);
  }

  /**
   * Same rectangle conversion as setLinkSrc, with a URI target instead of a named destination.
   */
  public void setLinkURI(float aX, float aY, float aWidth, float aHeight, String aURI) {
    float lx, ly;

    if (mCoordinateSystem == COORDINATE_CARTESIAN) {
      lx = aX; ly = aY;
    } else {
      lx = aX; ly = transY(aY)-aHeight;
    }
    PDFLinkURI lLinkURI =
      new PDFLinkURI(getNewObjNo(),0,lx,ly,aWidth,aHeight,aURI);
    registerObj(lLinkURI);
    mCurPage.addAnnot(lLinkURI);
    lLinkURI.setWritable(true);
  }

  /**
   * Clears the two lowest permission bits and sets the reserved high bits: for revision 2 every
   * bit from the seventh up, for later revisions bits seven and eight and every bit from the
   * thirteenth up.
   */
  private int checkPermissions(int aPermissions, int aKeyRevision) {
          // clear the two lowest bits
          aPermissions &= (~3);
    if (aKeyRevision == 2)
        aPermissions |= 0xFFFFFFC0; // make sure reserved bits are set properly
    else
        aPermissions |= 0xFFFFF0C0; // make sure reserved bits are set properly
    return aPermissions;
  }

  /**
   * Maps the encryption level to a revision, key length and cipher: 0 gives revision 2 with 40-bit
   * RC4, 1 gives revision 3 with 128-bit RC4, 2 gives revision 4 with 128-bit AES, and any other
   * level is logged and treated like 0. It reads mFileID, so it must run after createFileID.
   */
  private void createSecurityObjects()
  {
    String userName = mProps.mUserPass;
    String ownerName = mProps.mOwnerPass;
    int permissions = mProps.getPermissions();
    byte[] fileID = mFileID;
    
    int rev;
    int len;
    int alg;
    switch (mProps.mEncryptionLevel) {
    case 0: // 40 bit RC4
        rev = 2;
        len = 40;
        alg = PDFStandardSecurity.ALGORITHM_RC4;
        break;
    case 1: // 128 bit RC4
        rev = 3;
        len = 128;
        alg = PDFStandardSecurity.ALGORITHM_RC4;
        break;
    case 2: // 128 bit AES
        rev = 4;
        len = 128;
        alg = PDFStandardSecurity.ALGORITHM_AES;
        break;
    default:
        Logger.log("Unsupported encryption level",5);
        rev = 2;
        len = 40;
        alg = PDFStandardSecurity.ALGORITHM_RC4;
    }

    permissions = checkPermissions(permissions, rev);

    // Set encryption flag
    mProps.mDoEncrypt = true;
    
    // The handler is created before the encrypt object, so that object and every object registered
    // later receive it through initObj.
    mSecurity = new PDFStandardSecurity(userName, ownerName, fileID, rev, permissions, len, true, alg);
    mPDFEncrypt = new PDFEncrypt(getNewObjNo(), 0, mSecurity, mProps.mEncryptionLevel);
    registerObj(mPDFEncrypt);
  }

  /**
   * End section of the clipping areas.(Do not forget to call this)
   */
  public void endClip() {
      // Each call closes one level opened by startClip; with none open it does nothing.
      if (mClipNestingCount <= 0) return;
      if (mCurStream == null) 
          return; // no pages are created yet
      setMode(MODE_GRAPHICS); 
      // Q restores the state saved by the clip's q, so the cached color, width and font are
      // written again to match.
      mCurStream.appendL("Q");
      mClipNestingCount--;
      printCurrentStyles();
  }

  /**
   * clipping path is set to the rectangle area.
   */
  public void startClip(float aMinX, float aMinY, float aWidth, float aHeight) {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS); 
    if (mCoordinateSystem == COORDINATE_CARTESIAN) {
      // q saves the state, and re with W n sets the clip without painting; endClip's Q removes it.
      appendStream("q ? ? ? ? re W n", aMinX, aMinY, aWidth, aHeight); 
    } else {
      appendStream("q ? ? ? ? re W n", aMinX, transY(aMinY)-aHeight, aWidth, aHeight); 
    }
    mClipNestingCount++;
  }

  /**
   * Sets dash pattern in the use space unit
   */
  public void setDashPattern(int[] aPattern, int aPhase) {
      if (mCurStream == null) 
          return; // no pages are created yet
    setMode(MODE_GRAPHICS); 

    // Dash lengths are multiples of the current line width; a width under 0.1, including the unset
    // -1, counts as 0.5. Example: pattern {3,1} with phase 0 at width 2 gives dash lengths 6 and 2
    // and phase 0.
    float lLineWidth = mCurLineWidth;
    if (lLineWidth < 0.1) lLineWidth = 0.5f;

    String tmp = "";
    appendStream("[");
    if (aPattern != null) {
        for (int i=0; i<aPattern.length; i++) {
            appendStream("? ", lLineWidth*aPattern[i]);
        }
    }
    appendStream("] ? d", lLineWidth*aPhase);
  }

  /**
     Creates an outline item under the outline with the given parent id,
     or under the root outline when no parent id is given.
  */
  public void newOutline(String aOutlineID, String aParentID, String aTitle, int aFontStyle, int aTitleColor,
     String aDestName, String aURI, int aCountitem, int usePDFNameDestination) {
    // Root
    if (mRootOutline == null) {
        // The root outline is created on first use and linked into the catalog once per document.
        mRootOutline = new PDFOutline(getNewObjNo(), 0, null, null, null, null);
        registerObj(mRootOutline);
        mRoot.addOutline(mRootOutline);
    }
    // Current object
    PDFOutline lParent;
    PDFLinkDest lDest = null;
    String lDestName;

    // A null or empty destination name leaves the item without a destination; aURI is passed on as
    // given.
    if (aDestName != null && aDestName.length() > 0) {
        lDestName = aDestName;
        lDest = createLinkDest(lDestName,  usePDFNameDestination);
    }
    
    lParent = null;
    // A parent ID that is not registered yet yields a null parent; a null or empty ID puts the
    // item under the root.
    if (aParentID != null && aParentID.length() > 0)
        lParent = (PDFOutline)mOutlines.get(aParentID);
    else
        lParent = mRootOutline;
    
    PDFOutline lOutline =
        new PDFOutline(getNewObjNo(),0,aTitle, lDest, aURI, lParent);
    registerObj(lOutline);
    // Stored under its ID so later items can name it as parent; a repeated ID replaces the earlier
    // map entry.
    mOutlines.put(aOutlineID, lOutline);

    lOutline.setShowContent(aCountitem);
    lOutline.setFontStyle(aFontStyle);
    lOutline.setTitleColor(aTitleColor);
  }

  /**
   * Set rotation 
   */
  public void startRotation(float aAngle, float aOriginX, float aOriginY, float aTransX, float aTransY) {
      if (mCurStream == null) 
          return; // rotation only takes effect in the page content
    setMode(MODE_GRAPHICS); 
    // Degrees are converted to radians, so 90 gives cos of about 0 and sin of 1.
    double rad = Math.PI * aAngle / 180; // radian from deg
    float lCosA = (float)Math.cos(rad);
    float lSinA = (float)Math.sin(rad);
    float lOrgX = aOriginX;
    float lOrgY = transY(aOriginY);
    float lTrnX = aTransX;
    // In top-down mode the y translation is negated because y grows downward there.
    float lTrnY;
    if (mCoordinateSystem != COORDINATE_CARTESIAN)
      lTrnY = -aTransY;
    else
      lTrnY = aTransY;
    // Translate relative to (OrgX, OrgY)
    appendStream("q");
    // The matrices are applied in this order: translate by the offset, move to the origin, rotate,
    // move back, so the rotation turns around the origin point with its y transformed. Pair with
    // endRotation, whose Q undoes all four.
    appendStream("1 0 0 1 ? ? cm", lTrnX, lTrnY);
    appendStream("1 0 0 1 ? ? cm", lOrgX, lOrgY);  
    appendStream("? ? ? ? 0 0 cm", lCosA, lSinA, -lSinA, lCosA);
    // Translate relative to (-OrgX, -OrgY)
    appendStream("1 0 0 1 ? ? cm", -lOrgX, -lOrgY);
  }

  public void endRotation() {
     if (mCurStream == null) 
        return; // no pages are created yet
    setMode(MODE_GRAPHICS);

    // Q restores the state from startRotation's q, and the cached styles are then written again.
    appendStream("Q");

    printCurrentStyles();
  }

  public int getTotalPageNumber() {
      return mTotalPageNum;
  }
}
