/*
 * Turns drawing calls for text, lines, rectangles, images, SVG, Flash, links and outlines into a
 * PDF file that is written to an output stream piece by piece. Each PDF object takes its number
 * from ObjectManager when it is registered and waits in a linked list. Objects marked writable are
 * flushed at the end of each page, and their byte offsets go into the XRef; close() then forces
 * out the rest, followed by the cross-reference section and the trailer. A caller must call
 * open(), start a page with newPage() before drawing (most drawing methods return early when there
 * is no current stream), and finish with close(). Graphics and text state (mode, color, line
 * width, font, leading) is cached so repeated operators are skipped, and it is written again after
 * a new page or a restored graphics state. With tagged output, beginArea and endArea build a
 * structure tree whose elements and marked-content IDs are tied to pages through a parent tree.
 */
package oracle.xdo.generator.pdf;

import java.awt.color.ColorSpace;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.CharMap;
import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.SymbolCharMap;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type1Font;
import oracle.xdo.common.font.Type3Font;
import oracle.xdo.common.font.Type3MultiFont;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.image.ImageDecoder;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.image.JPGImageDecoder;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.lang.ScriptUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFStdStructureType;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.nullg.NullImage;
import oracle.xdo.generator.pdf.flash.FlashAction;
import oracle.xdo.generator.pdf.flash.FlashAnnot;
import oracle.xdo.generator.pdf.flash.FlashFilespec;
import oracle.xdo.generator.pdf.flash.FlashMediaClip;
import oracle.xdo.generator.pdf.flash.FlashRendition;
import oracle.xdo.generator.pdf.flash.FlashStream;
import oracle.xdo.generator.pdf.flash.FlashXObject;
import oracle.xdo.svg.PDFCommandString;
import oracle.xdo.svg.PDFDrawingString;
import oracle.xdo.svg.PDFGradientString;
import oracle.xdo.svg.PDFLinkString;
import oracle.xdo.svg.PDFPatternString;
import oracle.xdo.svg.PDFSVGImage;
import oracle.xdo.svg.PDFTextString;
import oracle.xdo.svg.PDFType3SVGFont;
import oracle.xdo.svg.SVGTranscoder;
import oracle.xdo.svg.obj.SVGPDFInfo;
import oracle.xdo.svg.obj.SVGText;

public class PDFGenerator extends Generator
{

  public static final  String RCS_ID = "$Header: xdo/src/oracle/xdo/generator/pdf/PDFGenerator.java /main/46 2017/07/28 12:19:53 devuser Exp $";
  
  /**
   * Line ending used in the header, trailer and xref text. Offsets are counted in bytes, so its
   * length feeds directly into mCurOffset.
   */
  protected String EOL = "\r\n";
  protected String mOutputFilePath;
  protected OutputStream mOut;
  /**
   * Byte position in the output where the next object will start. Every tracked write adds the
   * bytes it wrote, and the xref records these values.
   */
  protected long mCurOffset;
  /**
   * True only when open(String) created the stream itself. close() then closes it; a stream
   * supplied by the caller is only flushed.
   */
  private   boolean mCloseStreamWhenDone = false;

  /**
   * Collects the offset of each object number as ObjectManager writes objects; close() writes it
   * out.
   */
  XRef mXRef = new XRef();

  public final static int MODE_TEXT = 0;
  public final static int MODE_GRAPHICS = 1;
  /**
   * Tells whether the content stream is inside a BT...ET text object. setMode writes BT or ET only
   * when this changes.
   */
  private   int mMode = MODE_GRAPHICS;
  /**
   * Number of q saves opened by startClip and not yet closed by endClip.
   */
  protected int mClipNestingCount = 0;
  /**
   * The value 1 means y values are already bottom-up PDF coordinates and pass through unchanged.
   * Any other value makes transY and the rectangle, clip and link methods flip y against the page
   * height.
   */
  protected int mCoordinateSystem=1;

  private ObjectManager mObjManager;
  protected PDFCatalog mRoot;
  protected PDFInfo mInfo;
  private PDFPages mPages;
  protected PDFResources mResources;
  protected PDFPage mCurPage;
  protected PDFStream mCurStream;
  /**
   * Cache of PDF font objects keyed by getBaseFontHashKey, so each base font with each embedding
   * choice becomes one font resource per document.
   */
  private Hashtable mPDFFonts;
  /**
   * Counter behind the resource names /F1, /F2 and so on that createPDFFont hands out.
   */
  private int mPDFFontSize = 0;
  private static final float FONTSIZE_NOT_SET=-1;
  private Font mCurFont;
  protected PDFFont mCurPDFFont;
  private float mCurPDFFontSize;
  private static final float TEXTLINEHEIGHT_NOT_SET=-1;
  private float mCurTextLineHeight;
  private static final int COLORSPACE_NOT_SET=0;
  private static final int COLORSPACE_GRAY=1;
  private static final int COLORSPACE_RGB=2;
  /**
   * Says which of mCurGray or mCurR/G/B holds the color last written. COLORSPACE_NOT_SET makes the
   * next setColor or setGray write its operators.
   */
  private int mCurColorSpace;
  private float mCurGray;
  private float mCurR;
  private float mCurG;
  private float mCurB;
  /**
   * Optional target color space. When it is set, RGB colors and some images are converted through
   * it before being written. initDocument resets it to null.
   */
  protected ColorSpace mDestCS;
  private static final float LINEWIDTH_NOT_SET=-1;
  protected float mCurLineWidth;
  /**
   * Loaded images keyed by URI or by a generated memory@ key. Its size also numbers the new /Im
   * names.
   */
  private Hashtable mImageReferences;
  /**
   * Link destinations keyed by link ID. Link sources, destinations and outlines that name the same
   * ID share one object.
   */
  private Hashtable mLinkDests;
  /**
   * Document ID bytes. They fill both /ID entries of the trailer and are passed to the security
   * handler.
   */
  protected byte[] mFileID;
  private PDFEncrypt mPDFEncrypt;
  private PDFStandardSecurity mSecurity;
  private String mLocale;

  private CharMap mCharMap = new DefaultCharMap();
  private CharMap mSymbolMap = new SymbolCharMap();

  private Hashtable mOutlines;
  private PDFOutline mRootOutline;
  
  /**
   * Pages started so far in this document. It drives page-tree splitting and the first-page test
   * in newPage.
   */
  private int mTotalPageNum;
  /**
   * Upper limit on kids per PDFPages node. newPage fills a node with 8190 pages and uses the last
   * slot for the next node.
   */
  private static final int MAX_PAGEARRAY_SIZE = 8191;
  /**
   * Page stream set aside while static content is recorded. It is non-null only between
   * startStaticContent and endStaticContent, and inReusableContent relies on that.
   */
  protected PDFStream mCurStreamBak;
  /**
   * Map static content IDs to the form XObject's reference string and to its resource name;
   * startStaticContent fills them.
   */
  protected Hashtable mStaticObjectIDs;
  protected Hashtable mStaticObjectNames;

  /**
   * Flags and replacement character used when building embedded CID fonts in createCIDType2Font.
   * initDocument resets mMissingChar to '?'.
   */
  protected boolean mGenCIDSet = false;
  protected boolean mGenCIDToGIDMap = false;
  protected char mMissingChar;

  /**
   * setProperties clears this when mNoOpacityGradientShading is set, and drawSVGCommand then
   * writes no opacity graphics state.
   */
  protected boolean mTransparencySupported=true;

  /**
   * Error markers that ObjectManager adds when a write fails. Once the list is non-empty, newPage
   * and close stop writing.
   */
  private Vector mErrors;

  /**
   * Next marked-content ID in the current page or form. It restarts at 0 on each page and is set
   * to the parent array's size when a drawn object is entered or left.
   */
  private int mMCID;
  private PDFStructTreeRoot mStructTreeRoot;
  private PDFStructElem     mDocStructElem;
  private PDFNumberTree     mParentTree;
  /**
   * Next free key in the parent number tree. Each page and each annotation element takes one key.
   */
  private int               mParentTreeIdx;
  /**
   * Array for the current page that maps each MCID to the structure element that owns it.
   */
  private PDFArray          mCurParentElem;
  private PDFStructElem     mCurStructElem;
 

  protected PDFProperties mProps;
  /**
   * Page resources set aside while static content uses resources of its own.
   */
  private PDFResources mSavedResourcesSC;
  
  /**
   * Starts from a fresh property set. initProperties registers the default fonts before the
   * properties are initialised.
   */
  public PDFGenerator()
    {
      mProps = new PDFProperties();
      initProperties();
    }

  /**
   * Lets a subclass share an existing property object; the fonts are still registered again.
   */
  protected PDFGenerator( PDFProperties props )
    {
      mProps = props;
      initProperties();
    }
  
  /**
   * A null locale falls back to the JVM's default locale string. Fallback fonts for the locale are
   * registered over the earlier ones. The locale becomes the catalog language only in
   * initDocument, so it must be set before open() to appear there.
   */
  public void setLocale( String locale )
    {
      if ( locale == null )
        {
          locale = LocaleUtil.getDefaultLocaleString();
        }
      initFallbackFonts( locale );
      initGLFallbackFonts(locale );
      mLocale = locale;
    }

  /**
   * Same as initFonts(true), so the built-in Type 1 fonts are included.
   */
  protected void initFonts()
  {
    initFonts(true);
  }
  
  /**
   * Clears every registered font, then registers family aliases, the bundled TrueType files and
   * the fallback fonts. Style numbers follow the bit scheme in setFont: 0 normal, 1 bold, 2
   * italic, 3 bold italic.
   */
  protected void initFonts(boolean useCoreFonts )
    {
      mFontFactory.clear();


      // Generic CSS-style families and common font names map to the standard Type 1 fonts, which
      // need no font file.
      if ( useCoreFonts )
      {
        registerType1Font( "serif", 0,
                           "Times-Roman" );
        registerType1Font( "serif", 1,
                           "Times-Bold" );
        registerType1Font( "serif", 2,
                           "Times-Italic" );
        registerType1Font( "serif", 3,
                           "Times-BoldItalic" );

        registerType1Font( "sans-serif", 0,
                           "Helvetica" );
        registerType1Font( "sans-serif", 1,
                           "Helvetica-Bold" );
        registerType1Font( "sans-serif", 2,
                           "Helvetica-Oblique" );
        registerType1Font( "sans-serif", 3,
                           "Helvetica-BoldOblique" );

        registerType1Font( "monospace", 0,
                           "Courier" );
        registerType1Font( "monospace", 1,
                           "Courier-Bold" );
        registerType1Font( "monospace", 2,
                           "Courier-Oblique" );
        registerType1Font( "monospace", 3,
                           "Courier-BoldOblique" );

        registerType1Font( "Courier", 0,
                           "Courier" );
        registerType1Font( "Courier", 1,
                           "Courier-Bold" );
        registerType1Font( "Courier", 2,
                           "Courier-Oblique" );
        registerType1Font( "Courier", 3,
                           "Courier-BoldOblique" );
        registerType1Font( "Helvetica", 0,
                           "Helvetica" );
        registerType1Font( "Helvetica", 1,
                           "Helvetica-Bold" );
        registerType1Font( "Helvetica", 2,
                           "Helvetica-Oblique" );
        registerType1Font( "Helvetica", 3,
                           "Helvetica-BoldOblique" );
        registerType1Font( "Times", 0,
                           "Times-Roman" );
        registerType1Font( "Times", 1,
                           "Times-Bold" );
        registerType1Font( "Times", 2,
                           "Times-Italic" );
        registerType1Font( "Times", 3,
                           "Times-BoldItalic" );

        registerType1Font( "Symbol", 0,
                           "Symbol" );
        registerType1Font( "ZapfDingbats", 0,
                           "ZapfDingbats" );

        registerType1Font( "Courier New", 0,
                           "Courier" );
        registerType1Font( "Courier New", 1,
                           "Courier-Bold" );
        registerType1Font( "Courier New", 2,
                           "Courier-Oblique" );
        registerType1Font( "Courier New", 3,
                           "Courier-BoldOblique" );

        registerType1Font( "Times New Roman", 0,
                           "Times-Roman" );
        registerType1Font( "Times New Roman", 1,
                           "Times-Bold" );
        registerType1Font( "Times New Roman", 2,
                           "Times-Italic" );
        registerType1Font( "Times New Roman", 3,
                           "Times-BoldItalic" );
        registerType1Font( "CG Times", 0,
                           "Times-Roman" );
        registerType1Font( "CG Times", 1,
                           "Times-Bold" );
        registerType1Font( "CG Times", 2,
                           "Times-Italic" );
        registerType1Font( "CG Times", 3,
                           "Times-BoldItalic" );
      }

      // TrueType files are registered by path under the configured font directory. This method
      // does not check whether each file exists.
      String fontDir = oracle.xdo.common.config.ConfigLocation.getXDOFontDir();

      registerTrueTypeFont( "Albany WT", 0,
                            fontDir + "ALBANYWT.ttf",
                            0);
      registerTrueTypeFont( "Albany WT J", 0,
                            fontDir + "ALBANWTJ.ttf",
                            0);
      registerTrueTypeFont( "Albany WT K", 0,
                            fontDir + "ALBANWTK.ttf",
                            0);
      registerTrueTypeFont( "Albany WT SC", 0,
                            fontDir + "ALBANWTS.ttf",
                            0);
      registerTrueTypeFont( "Albany WT TC", 0,
                            fontDir + "ALBANWTT.ttf",
                            0);

      // The Duospace families get only style 0 and style 1 entries here.
      registerTrueTypeFont( "Andale Duospace WT", 0,
                            fontDir + "ADUO.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT", 1,
                            fontDir + "ADUOB.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT J", 0,
                            fontDir + "ADUOJ.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT J", 1,
                            fontDir + "ADUOJB.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT K", 0,
                            fontDir + "ADUOK.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT K", 1,
                            fontDir + "ADUOKB.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT SC", 0,
                            fontDir + "ADUOSC.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT SC", 1,
                            fontDir + "ADUOSCB.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT TC", 0,
                            fontDir + "ADUOTC.ttf",
                            0);
      registerTrueTypeFont( "Andale Duospace WT TC", 1,
                            fontDir + "ADUOTCB.ttf",
                            0);

      // The fallback fonts are first set up for the JVM default locale; setLocale can replace them
      // later.
      mLocale = LocaleUtil.getDefaultLocaleString();
      initFallbackFonts( mLocale, useCoreFonts );
      initGLFallbackFonts( mLocale );

    }
  /**
   * Same as the two-argument form with the core Type 1 fonts allowed.
   */
  protected void initFallbackFonts( String locale )
  {
    initFallbackFonts(locale,true);
  }
  
  /**
   * Registers the family "Default" for all four styles. A Latin-1 locale with core fonts allowed
   * gets the Helvetica family. Any other case picks one TrueType file by language: Korean,
   * Simplified Chinese, Traditional Chinese, or else the last file in the chain. All four styles
   * then point to that same file.
   */
  protected void initFallbackFonts( String locale, boolean useCoreFonts  )
    {
      String fontDir = oracle.xdo.common.config.ConfigLocation.getXDOFontDir();

      if ( LocaleUtil.isLatin1(locale) && useCoreFonts )
        {
          registerType1Font( "Default", 0,
                             "Helvetica" );
          registerType1Font( "Default", 1,
                             "Helvetica-Bold" );
          registerType1Font( "Default", 2,
                             "Helvetica-Oblique" );
          registerType1Font( "Default", 3,
                             "Helvetica-BoldOblique" );
        }
      else 
        {

          String albany;
          if (LocaleUtil.isKorean(locale) ) 
            {
              albany = fontDir + "ALBANWTK.ttf";
            }
          else if (LocaleUtil.isSimplifiedChinese(locale) )
            {
              albany = fontDir + "ALBANWTS.ttf";
            }
          else if (LocaleUtil.isTraditionalChinese(locale) )
            { 
              albany = fontDir + "ALBANWTT.ttf";
            }
          else 
            { 
              albany = fontDir + "ALBANWTJ.ttf";
            }

          File albanyFont = new File( albany );
          // The TrueType file is used only if it can be read. Otherwise Helvetica is used when
          // core fonts are allowed; with core fonts not allowed, no Default family is registered
          // at all.
          if ( albanyFont.canRead() )
            {
              registerTrueTypeFont( "Default", 0,
                                    albany,
                                    0);
              registerTrueTypeFont( "Default", 1,
                                    albany,
                                    0);
              registerTrueTypeFont( "Default", 2,
                                    albany,
                                    0);
              registerTrueTypeFont( "Default", 3,
                                    albany,
                                    0);

            }
          else
            {
              if ( useCoreFonts ) 
              {
                Logger.log(albany + " is not found. Use Helvetica instead for fallback.",
                           1);

                registerType1Font( "Default", 0,
                                   "Helvetica" );
                registerType1Font( "Default", 1,
                                   "Helvetica-Bold" );
                registerType1Font( "Default", 2,
                                   "Helvetica-Oblique" );
                registerType1Font( "Default", 3,
                                   "Helvetica-BoldOblique" );
              }
            }
        }
      
    }

  /**
   * Registers a single style-0 "GLFallback" family from the same locale-chosen file as
   * initFallbackFonts, and only if that file can be read. There is no Type 1 substitute.
   */
  private void initGLFallbackFonts( String locale )
  {
    String fontDir = oracle.xdo.common.config.ConfigLocation.getXDOFontDir();
    String lang = null;
    if ( locale != null && locale.length() >= 2 )
    {
      lang = locale.toLowerCase().substring( 0,2 );
    }

      
    String albany;
    if (LocaleUtil.isKorean(locale) ) 
    {
      albany = fontDir + "ALBANWTK.ttf";
    }
    else if (LocaleUtil.isSimplifiedChinese(locale) )
    {
      albany = fontDir + "ALBANWTS.ttf";
    }
    else if (LocaleUtil.isTraditionalChinese(locale) )
    { 
      albany = fontDir + "ALBANWTT.ttf";
    }
    else 
    { 
      albany = fontDir + "ALBANWTJ.ttf";
    }
      
    File albanyFont = new File( albany );
    if ( albanyFont.canRead() )
    {
      registerTrueTypeFont( "GLFallback", 0,
                            albany,
                            0);
    }
  }
  
  
  /**
   * Returns one shared destination per link ID, so sources and outlines made before or after the
   * destination point to the same object. A nonzero usePdfNamedDest makes it a named destination
   * and adds it to the catalog. Zero turns the named flag off on a reused destination, so the last
   * caller decides.
   */
  private PDFLinkDest createLinkDest( String linkID, int usePdfNamedDest ) 
  {
    PDFLinkDest dest = (PDFLinkDest)mLinkDests.get(linkID);
    if ( dest == null )
      {
        dest = new PDFLinkDest(getNewObjNo(), 0, 
                               linkID, 
                               ( usePdfNamedDest == 0 ? false: true ) ); 
        registerObj(dest);
        mLinkDests.put( linkID, dest );
        if ( usePdfNamedDest != 0 )
          {
            mRoot.addLinkDest(dest);
          }
      }
    else
      {
        if ( usePdfNamedDest != 0 )
          {
            dest.setUsePDFNameDest( true );
            mRoot.addLinkDest(dest);
          }
        else
          {
            dest.setUsePDFNameDest( false );
          }
      }

    return dest;
  }

  /**
   * Registers the default fonts again and re-runs mProps.init(). close() calls this as well, so
   * font overrides given through setProperties last for one document only.
   */
  public void initProperties()
  {
    initFonts();
    mProps.init();
  }
  
  /**
   * Reports the registered fonts as properties, then lets mProps add its own settings into the
   * same Properties object.
   */
  public Properties getProperties()
    {
      Properties props = mFontFactory.getRegisteredFonts();
      mProps.getProperties(props);
      return props;
    }

    /**
     * Keys starting with "font." register fonts through setFont. Other keys are stored only when
     * their value is a String; values of other types are ignored.
     */
    public void setProperties(Properties props)
    {
      Enumeration e = props.keys();
      while ( e.hasMoreElements() )
      {
        String key = ( String ) e.nextElement();
        Object val = props.get( key );

        if ( key.startsWith("font.") )
        {
          setFont( key, (String)val );
        }
        else
        {
          if(val instanceof String)
            mProps.setProperty(key, (String)val);
        }
      }
      // Turning off gradient opacity also turns off the opacity graphics states used when drawing
      // SVG.
      if(mProps.mNoOpacityGradientShading)
        mTransparencySupported = false;
    }


    /**
     * Null or empty titles are ignored. The title always goes into the catalog's metadata when
     * there is one. It replaces the Info title only when no title was configured and
     * mDisplayDocTitle is set. This needs open() first, because mRoot and mInfo exist only after
     * initDocument.
     */
    public void setDocumentTitle(String title)
    {
      if ( title == null ) return;
      if ( title.length() == 0 ) return;

      PDFMetadata metadata = mRoot.getMetadata();
      if ( metadata != null ) metadata.setDocumentTitle(title);

      if ( mProps.mDocumentTitle == null  && mProps.mDisplayDocTitle )
          mInfo.setTitle(title);
    }

  /**
   * Parses a key of the form font.<family>.<style>.<weight>; for example font.Serif.italic.bold
   * gives styleVal 2|1 = 3. A style or weight of "*" expands to two or four style slots. A key
   * with fewer than four parts is logged and ignored, and the family cannot contain a dot because
   * the tokenizer splits on it.
   */
  private void setFont(String key, String val)
    {
      StringTokenizer st = new StringTokenizer(key, ".");

      int styleVal = 0;
      String family, style, weight;

      try{
        // Skips the leading "font" token.
        st.nextToken();
        family = st.nextToken();
        style = st.nextToken();
        weight = st.nextToken();

        if (style.equals("italic"))styleVal |= 2;
        if (weight.equals("bold"))styleVal |= 1;
      }catch(NoSuchElementException ex)
        {
          Logger.log("Invalid font property: "+key + "=" + val, 1);
          return;
        }

      // type1.<name> names a built-in Type 1 font; substring(6) removes the prefix.
      if (val.startsWith("type1.")) {
          String name = val.substring(6);
          // Wildcards: both "*" fill styles 0-3. Style "*" with weight bold fills 1 and 3; with
          // any other weight it fills 0 and 2. Weight "*" with style italic fills 2 and 3; with
          // any other style it fills 0 and 1.
          if ( style.equals("*") && weight.equals("*") ) {
              mFontFactory.registerType1Font(family, 0, name);
              mFontFactory.registerType1Font(family, 1, name);
              mFontFactory.registerType1Font(family, 2, name);
              mFontFactory.registerType1Font(family, 3, name);
          }
          else if ( style.equals("*") ) {
              if ( weight.equals("bold") ) {
                  mFontFactory.registerType1Font(family, 1, name);
                  mFontFactory.registerType1Font(family, 3, name);
              }
              else {
                  mFontFactory.registerType1Font(family, 0, name);
                  mFontFactory.registerType1Font(family, 2, name);
              }
          }
          else if ( weight.equals("*") ) {
              if ( style.equals("italic") ) {
                  mFontFactory.registerType1Font(family, 2, name);
                  mFontFactory.registerType1Font(family, 3, name);
              }
              else {
                  mFontFactory.registerType1Font(family, 0, name);
                  mFontFactory.registerType1Font(family, 1, name);
              }
          }
          else {
              mFontFactory.registerType1Font(family, styleVal, name);
          }
      }
      else if ( val.startsWith("type1custom.") ) {
              String pfbPath = null, pfmPath = null;
              String str = val.substring(12);
              st = new StringTokenizer(str, ";");
              while ( st.hasMoreElements() ) {
                  str = st.nextToken();
                  if ( str.startsWith("pfb=") )
                      pfbPath = str.substring("pfb=".length());
                  else if ( str.startsWith("pfm=") )
                      pfmPath = str.substring("pfm=".length());
              }
              // Same wildcard expansion as in the type1 branch.
              if ( style.equals("*") && weight.equals("*") ) {
                  mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
                  mFontFactory.registerType1CustomFont(family, 1, pfbPath, pfmPath);
                  mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
                  mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
              }
              else if ( style.equals("*") ) {
                  if ( weight.equals("bold") ) {
                      mFontFactory.registerType1CustomFont(family, 1, pfbPath, pfmPath);
                      mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
                  }
                  else {
                      mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
                      mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
                  }
              }
              else if ( weight.equals("*") ) {
                  if ( style.equals("italic") ) {
                      mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
                      mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
                  }
                  else {
                      mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
                      mFontFactory.registerType1CustomFont(family, 1, pfbPath, pfmPath);
                  }
              }
              else {
                  mFontFactory.registerType1CustomFont(family, styleVal, pfbPath, pfmPath);
              }
      } 
      else if ( val.startsWith("truetype.") )
        {
          // truetype.<path> may end with a collection index in parentheses. For example,
          // truetype./fonts/a.ttc(2) gives path /fonts/a.ttc and ttcno 2; without the suffix,
          // ttcno is 0. A non-numeric index throws NumberFormatException out of this method.
          String path = val.substring(9);
          int ttcno=0;
          st = new StringTokenizer(path, "()");
          path = st.nextToken();
          if ( st.hasMoreElements() )
          {
            ttcno = Integer.parseInt( st.nextToken() );
          }
          // Same wildcard expansion as in the type1 branch.
          if ( style.equals("*") && weight.equals("*") )
          {
              mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
              mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
              mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
              mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
          }
          else if ( style.equals("*") )
          {
              if ( weight.equals("bold") )
              {
                  mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
                  mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
              }
              else
              {
                  mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
                  mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
              }
          }
          else if ( weight.equals("*") )
          {
              if ( style.equals("italic") )
              {
                  mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
                  mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
              }
              else
              {
                  mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
                  mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
              }
          }
          else
          {
              mFontFactory.registerTrueTypeFont(family, styleVal, path, ttcno);
          }
        }
      else if ( val.startsWith("type3.") )
        {
          // type3 entries are accepted but nothing is registered for them here
        }
      else {
          Logger.log("Invalid font property: " + key + "=" + val, 1);
      }
    }

  /**
   * Returns the number the next registerObj call will assign, but does not reserve it. Two calls
   * with no registerObj in between return the same number, so the object built with a number must
   * be registered before another number is requested.
   */
  public int getNewObjNo() {
      return mObjManager.mTotal;
  }

  /**
   * Applies the encryption and compression settings first, then appends the object to the write
   * list under the next number.
   */
  public void registerObj(PDFObject obj) {
      initObj(obj);
      mObjManager.addObject(obj);
  }

  /**
   * Sets security only when encryption is on, so mSecurity must already exist. That is why
   * initDocument creates the security objects before any other object.
   */
  void initObj(PDFObject obj)
  {
      if (mProps.mDoEncrypt) obj.setSecurity(mSecurity);
      obj.doCompress(mProps.mDoCompress);
  }
  
  /**
   * Parses pairs of hex digits into bytes; for example "0AFF" gives {0x0A, (byte)0xFF}. An odd
   * trailing digit is dropped, and a pair that is not hex throws NumberFormatException.
   */
  private static byte[] fileIDStrToBytes( String fileIDStr )
  {
    int len = fileIDStr.length();
    byte[] b = new byte[len/2];

    for (int i =0; i < len/2; i++){
      String s = fileIDStr.substring(i*2,i*2+2);
      b[i] = (byte)Integer.parseInt(s,16);
    }
    return b;
  }
    
  /**
   * A configured hex file ID takes priority. Otherwise the MD5 of the current time plus the output
   * path (or plus a random number when writing to a stream) gives a 16-byte ID. If MD5 is not
   * available, the ID is null.
   */
  private byte[] createFileID()
  {
    if ( mProps.mFileID != null )
    {
      byte[] fileID = fileIDStrToBytes(mProps.mFileID);
      return fileID;
    }

    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } 
    catch(NoSuchAlgorithmException e)
      {
        Logger.log("Unexpected error!! MD5 does not supported.", 5);
        return null;
      }

    String str;
    if ( mOutputFilePath != null )
      str = System.currentTimeMillis() + "_" +  mOutputFilePath;
    else
      str = System.currentTimeMillis() + "_" + Math.random();

    byte[] fileID = md5.digest(str.getBytes());
    return fileID;
  }
  
  /**
   * Resets all per-document state and builds the fixed objects in this order: the encryption
   * dictionary if enabled, catalog, info, root page-tree node and shared resources. With tagged
   * output it then adds mark info, the structure tree root, the parent tree and the Document
   * element. Object numbers follow registration order, so reordering these calls changes the
   * numbering.
   */
  protected void initDocument()
    {
      mErrors = new Vector();
      mMode = MODE_GRAPHICS;
      mObjManager = new ObjectManager(mXRef, mOut, mErrors);
      mTotalPageNum = 0;
      mRoot = null;
      mInfo = null;

      mPages = null;
      mResources = null;
      mCurPage = null;
      mCurStream = null;
      mPDFFonts = new Hashtable();
      mCurFont = null;
      mCurPDFFont = null;
      mCurPDFFontSize = FONTSIZE_NOT_SET;
      mCurTextLineHeight = TEXTLINEHEIGHT_NOT_SET;
      mCurColorSpace = COLORSPACE_NOT_SET;
      mCurR = -1;
      mCurG = -1;
      mCurB = -1;
      mCurGray = -1;
      mCurLineWidth = LINEWIDTH_NOT_SET;
      
      mImageReferences = new Hashtable();
      mCachedSVGImages.clear();
      mLinkDests = new Hashtable();

      mOutlines = new Hashtable();
      // The file ID must exist before createSecurityObjects runs, because that method passes it to
      // the security handler.
      mFileID = createFileID();
      mRootOutline = null;
      mStaticObjectIDs = new Hashtable();
      mStaticObjectNames = new Hashtable();
      mDestCS = null;
      mMissingChar = '?';
      mMCID = 0;
      mStructTreeRoot = null;
      mDocStructElem = null;
      mParentTree = null;
      mParentTreeIdx = 0;
      mCurParentElem = null;
      mCurStructElem = null;
      mCurTagStack = null;
      mArtifactObjs = null;

      // Security is created before the catalog so that initObj can attach it to every object
      // registered afterwards.
      if (mProps.mDoEncrypt)
          createSecurityObjects();
      else {
          mPDFEncrypt = null;
          mSecurity = null;
      }
      
      PDFCatalog catalog = new PDFCatalog(getNewObjNo(), 0);
      registerObj(catalog);
      catalog.setViewerPreferences( mProps );
      catalog.setPageMode( mProps.mPageMode );


      PDFInfo info = new PDFInfo(getNewObjNo(), 0);
      // Sets a fixed producer string, with or without its version part depending on
      // mHideVersionNumber.
      if ( mProps.mHideVersionNumber )
        {
          info.setProducer("Oracle BI Publisher");
        }
      else
        {
          info.setProducer("Oracle BI Publisher 12.2.1.4.0");
        }
      info.includeCreationAndModDate(mProps.mIncludeCreationAndModDate);
      info.setTitle( mProps.mDocumentTitle );
      registerObj(info);

      PDFPages pages = new PDFPages(getNewObjNo(), 0);
      registerObj(pages);

      catalog.addPages(pages);

      PDFResources resources = new PDFResources(getNewObjNo(), 0);
      registerObj(resources);
     
      // Tagged output: marks the document as tagged and builds a structure root. Its parent tree
      // maps page and annotation keys back to structure elements, and every later structure
      // element descends from the Document element.
      if ( mProps.mTaggedOutput )
      { 
          PDFMarkInfo markinfo = new PDFMarkInfo(getNewObjNo(), 0);

          registerObj( markinfo );
          markinfo.setMarked( true );
          catalog.setMarkInfo( markinfo );

          PDFStructTreeRoot treeroot = new PDFStructTreeRoot(getNewObjNo(), 0);
          registerObj( treeroot );
          catalog.setStructTreeRoot( treeroot );
  
          PDFNumberTree parentTree = new PDFNumberTree(getNewObjNo(), 0); 
          registerObj( parentTree );
          treeroot.setParentTree( parentTree );

          mStructTreeRoot = treeroot;
          mParentTree = parentTree;

          PDFStructElem elem = new PDFStructElem( getNewObjNo(), 0, PDFStdStructureType.Document);
          elem.setPage( mCurPage );
          elem.setParent( mStructTreeRoot );
          mStructTreeRoot.addElement( elem );
          mDocStructElem = elem ;
          mCurStructElem = mDocStructElem;
          registerObj( elem );
          catalog.setLang( mLocale );

          // The stack records the marked-content tags open in the current stream. It exists only
          // with tagged output, so the code that uses it checks mTaggedOutput or a non-null
          // structure element first.
          mCurTagStack = new Stack<PDFStdStructureType>();
      }

      mRoot = catalog;
      mInfo = info;
      mPages = pages;
      mResources = resources;
    }

  /**
   * Picks the header version: 1.7 when mPDFVersion is at least 1.7, else 1.6 when mEncryptionLevel
   * is 2 or more, else 1.4. The offset starts at the header's length; for example "%PDF-1.4\r\n"
   * is 10 bytes. This works because ISO-8859-1 writes one byte per character.
   */
  protected void writePDFHeader()
    {
      String header;
      if ( mProps.mPDFVersion >= 1.7 )
        {
          header = "%PDF-1.7" + EOL;
        }
      else if ( mProps.mEncryptionLevel >= 2 )
        {
          header = "%PDF-1.6" + EOL;
        }
      else 
        {
          header = "%PDF-1.4" + EOL;
        }
      try {
        mOut.write(header.getBytes("ISO-8859-1"));
        mCurOffset = header.length();
      } catch (IOException e) {
        Logger.log(e);
      }
    }

  /**
   * At log level 1, logs the Java runtime, configuration paths, font directory, locale, fallback
   * font and all generator properties.
   */
  private void debugOut()
    {
      if ( Logger.isEnabled( 1 ) ) 
        {
          String sep = File.separator;
          String javaHome = System.getProperty("java.home");
          String javaVersion = System.getProperty("java.version");
          String XDO_TOP = ConfigLocation.getXDOTOP();
          String cfgPath = ConfigLocation.getPath(0);
          String dbgPath = ConfigLocation.getPath(2);
          String fontDir = ConfigLocation.getXDOFontDir();

          Properties props = getProperties();
          String fallback = (String)props.get("font.DEFAULT.normal.normal");

          Logger.log("[ PDF GENERATOR ]---------------------------------------------", 1);
          Logger.log("XDO version   = Oracle BI Publisher 12.2.1.4.0", 1);
          Logger.log("java.home     = " +  javaHome, 1);
          Logger.log("java.version  = " +  javaVersion, 1);
          Logger.log("XDO_TOP       = " +  XDO_TOP, 1);
          Logger.log("Config Path   = " +  cfgPath, 1);
          Logger.log("Debug Cfg Path= " +  dbgPath, 1);
          Logger.log("Font dir      = " +  fontDir, 1);
          Logger.log("Locale        = " +  mLocale, 1);
          Logger.log("Fallback font = " +  fallback, 1);

          PropsUtil.log( props, " PDF GENERATOR PROPERTIES " );
        }

    }


    /**
     * Starts a document on a stream the caller owns; close() flushes it but does not close it. The
     * header is written before initDocument, so mCurOffset already counts it when the first
     * objects are written.
     */
    public void open(OutputStream out)
    {
      mOut = out;
      mCloseStreamWhenDone = false;
      mOutputFilePath = null;
      writePDFHeader();
      initDocument();
      
      debugOut();
    }

  /**
   * Starts a document in a new buffered file at filepath, which close() will close. If the path
   * cannot be opened, IOException is thrown before any state changes.
   */
  public void open(String filepath) throws IOException
  {
    mOut = new BufferedOutputStream(new FileOutputStream (filepath));
    mCloseStreamWhenDone = true;
    mOutputFilePath = filepath;

    writePDFHeader();
    initDocument();

    debugOut();
  }

  /**
   * Finishes the current page, then writes every queued object (writable or not), the
   * cross-reference section and the trailer. If a write error was recorded, it stops after the
   * page and writes no trailer. It does nothing if no document was ever opened.
   */
  public void close() {

    if ( mObjManager == null)
        return;

    closePage();

    if ( mErrors.size() != 0)
      return;
    
    try
      {
        // After writeAll, mCurOffset is where the cross-reference section begins, and the
        // trailer's startxref points there.
        mCurOffset = mObjManager.writeAll(mCurOffset);

        if ( mProps.mPDFVersion >= 1.7)
          {
            writeXRef17();
          }
        else
          {
            writeXRef14();
          }

        mOut.flush();

        if (mCloseStreamWhenDone)
            mOut.close();
      }
    catch (IOException e)
      {
        Logger.log(e);
      }

    // Registers the default fonts again, so a reused generator needs setProperties again for
    // custom fonts.
    initProperties();
  }

  /**
   * Writes a classic xref table and trailer dictionary. /Size is the object total including the
   * reserved object 0: with objects 1 to 9 registered, getTotal() is 10, numObjects is 9 and /Size
   * is 10.
   */
  private void writeXRef14() throws IOException
  {
      int numObjects = mObjManager.getTotal() - 1;
      long xref_offset = mCurOffset;
      mXRef.output(mOut);
            
      StringBuffer trailer = new StringBuffer();
      trailer.append("trailer" + EOL);
      trailer.append("<<" + EOL);
      trailer.append("/Size " + (numObjects + 1) + EOL);
      trailer.append("/Root " + mRoot.getIDString() + "R" + EOL);
      trailer.append("/Info " + mInfo.getIDString() + "R" + EOL);
      if ( mProps.mDoEncrypt ) 
          trailer.append( "/Encrypt " + mPDFEncrypt.getIDString() + "R" + EOL);
      // The same ID bytes fill both /ID entries.
      trailer.append( "/ID [<" + PDFString.dump(mFileID) + "><" + PDFString.dump(mFileID) + ">]" + EOL);
      trailer.append(">>" + EOL);
      trailer.append("startxref" + EOL);
      trailer.append(xref_offset + EOL);
      trailer.append("%%EOF" + EOL);
      mOut.write(trailer.toString().getBytes("ISO-8859-1"));
  }


  /**
   * Writes the cross-reference data as a stream object with the next free number. That object
   * carries the Info, Root, Encrypt and ID entries a 1.4 trailer would hold, so only startxref and
   * %%EOF follow in plain text.
   */
  private void writeXRef17() throws IOException
  {
      long xref_offset = mCurOffset;

      // The xref stream is an object too, so it gets the same compression and encryption settings
      // as the others.
      initObj( mXRef );
      mXRef.setXRefObjectInfo( getNewObjNo(), 0,
                               mInfo, mRoot, mPDFEncrypt, mFileID,
                               mCurOffset
                               );

      mXRef.output(mOut);

      StringBuffer trailer = new StringBuffer();
      trailer.append("startxref" + EOL);
      trailer.append(xref_offset + EOL);
      trailer.append("%%EOF" + EOL);
      mOut.write(trailer.toString().getBytes("ISO-8859-1"));
  }


  public float getCurPageWidth(){
    return mCurPage.getWidth();
  }

  public float getCurPageHeight(){
    return mCurPage.getHeight();
  }

  /**
   * Repeats the current page size, or uses 612 by 792 points for the first page.
   */
  public void newPage(){
    if ( mCurPage != null ) newPage( mCurPage.getWidth(), mCurPage.getHeight() );
    else newPage( 612, 792 );
  }
        
  public void newPage(float width, float height){
      newPage(width, height, false);
  }

  /**
   * Closes and flushes the previous page, then creates the new page, its content stream and, for
   * tagged output, its parent array. It returns silently if an earlier write failed.
   */
  protected void newPage(float width, float height, boolean trim){
    closePage();
    if ( mErrors.size() != 0) return;

    // Unless one shared resources object is configured, each page after the first gets its own.
    // The previous one is marked writable here so the next flush writes it.
    if ( !mProps.mUseOneResources && mTotalPageNum > 0 ) {

      mResources.setWritable( true );
      mResources = new PDFResources(getNewObjNo(), 0);
      registerObj(mResources);
    }

    // Every 8190 pages, a child PDFPages node is added to the current node and becomes the target
    // for new pages. For example, with 8190 pages already made, page 8191 goes into a new node,
    // and the old node ends with 8190 pages plus the child, 8191 kids in all.
    if ( mTotalPageNum > 0 && ((mTotalPageNum % (MAX_PAGEARRAY_SIZE - 1)) == 0 ) ) {
      PDFPages nextPages = new PDFPages(getNewObjNo(), 0);
      registerObj(nextPages);

      nextPages.setParent( mPages );
      mPages.addPage(nextPages);
      mPages = nextPages;
    }

    mTotalPageNum++;
    PDFPage page = new PDFPage(getNewObjNo(), 0, mPages, mResources);
    registerObj(page);

    page.setPageSize(width, height);
    if (trim)
            page.setTrimSize(width, height);
    mPages.addPage(page);  

    // The page takes the current parent-tree key as its StructParents entry, and the key counter
    // moves on. Marked-content numbering and the per-page tagging flags start over.
    if  ( mStructTreeRoot != null )
    {
        PDFArray curParentElem = new PDFArray(getNewObjNo(), 0);
        registerObj( curParentElem );
        mParentTree.addToNums( mParentTreeIdx, curParentElem.getIDString() + "R" );

        page.setStructParent( mParentTreeIdx );
        page.setParentTree( curParentElem );


        mStructTreeRoot.setParentTreeNextKey( ++mParentTreeIdx );

        mCurParentElem = curParentElem;

        mMCID = 0;

        mTableHeader = false;
        mCurListLevel = 0;
        mHeaderArea = false;
        mFooterArea = false;
        mHeadingLevel = null;
        mArtifactArea = false;

        mCurTagStack.clear();

        page.setTabs( 2 );
    }

    PDFStream stream = new PDFStream(getNewObjNo(), 0, 0);
    registerObj(stream);
    page.addContents(stream);

    mCurPage = page;
    mCurStream = stream;


    // A new content stream starts from the default graphics state, so the cached color, width,
    // font and leading are written again to keep the cache accurate.
    printCurrentStyles();
  }
  /**
   * Writes the cached state into the current stream without checking what the stream already
   * holds; it is used after a new page, a Q restore or entering a form. When mDestCS is set, RGB
   * goes through it: 1 component gives gray, 3 give RGB and 4 give CMYK, and any other count falls
   * back to plain RGB.
   */
  protected void printCurrentStyles(){
    if(mCurColorSpace == COLORSPACE_GRAY) {
      setMode(MODE_GRAPHICS);
      appendStream("? G ? g", mCurGray, mCurGray);
    } else if (mCurColorSpace == COLORSPACE_RGB) {
      setMode(MODE_GRAPHICS);
      if ( mDestCS != null )
        {
          float[] c = mDestCS.fromRGB(new float[]{mCurR, mCurG, mCurB});
          switch( c.length )
            {
            case 1:
              appendStream("? G", c[0] );
              appendStream("? g", c[0] );
              break;
            case 3:
              appendStream("? ? ? RG", c[0], c[1], c[2] );
              appendStream("? ? ? rg", c[0], c[1], c[2] );
              break;
            case 4:
              appendStream("? ? ? ? K", c[0], c[1], c[2], c[3] );
              appendStream("? ? ? ? k", c[0], c[1], c[2], c[3] );
              break;
            default:
              appendStream("? ? ? RG", mCurR, mCurG, mCurB );
              appendStream("? ? ? rg", mCurR, mCurG, mCurB );
              break;
            }
        }
      else
        {
          appendStream("? ? ? RG", mCurR, mCurG, mCurB );
          appendStream("? ? ? rg", mCurR, mCurG, mCurB );
        }
    }
    if ( mCurLineWidth != LINEWIDTH_NOT_SET )
      {
        setMode(MODE_GRAPHICS);
        appendStream("? w", mCurLineWidth );
      }

    // The font is selected again inside a text object and added to the current resources, since a
    // new page may have a new resources object.
    if ( mCurPDFFont != null )
      {
        setMode(MODE_TEXT);
        mCurStream.append( mCurPDFFont.getFontDisplayName() );
        
        appendStream(" ? Tf", mCurPDFFontSize );

        mResources.addFont(mCurPDFFont);
      }
    if ( mCurTextLineHeight !=  TEXTLINEHEIGHT_NOT_SET )
    {
        setMode(MODE_TEXT);
        appendStream("? TL", mCurTextLineHeight );
    }
  }
    
  /**
   * Forgets the cached color space, line width, font and leading so the next setters write their
   * operators again. The gray and RGB values stay, but they no longer match because the color
   * space is unset.
   */
  protected void clearCurrentStyles(){
    mCurColorSpace = 0;
    mCurLineWidth = LINEWIDTH_NOT_SET;
    mCurPDFFont = null;
    mCurTextLineHeight = TEXTLINEHEIGHT_NOT_SET;
  }

  /**
   * Ends the page: closes an open tagged element, draws delayed SVG layers, leaves text mode,
   * closes one clip level, then flushes writable objects. A page holding a placeholder from
   * registerObject is not marked writable, so it stays queued until close() forces it out.
   */
  private void closePage()
    {
      if (mCurStream == null) return;

      // An element still open at the end of the page is closed here, so its tags do not cross into
      // the next page's stream.
      if ( mProps.mTaggedOutput && !atStructRootLevel() )
      {
          endMarkedContent( mCurStructElem.getType() );
          endStructureElement( mCurStructElem.getType() );
      }
      // Delayed SVG layers are drawn last, on top of the page's other content, before the flush.
      drawDelayedSVG();

      setMode(MODE_GRAPHICS);
      endClip();

      if (!mCurPage.hasPlaceHolder())
      {
        mCurPage.setWritable(true);
      }
      mCurStream.setWritable(true);

      mCurOffset = mObjManager.writeWritable(mCurOffset);

      // The page's parent array is marked writable only after the flush, so it is written by a
      // later flush rather than this one.
      if  ( mCurParentElem != null && !mCurPage.hasPlaceHolder() )
      {
          mCurParentElem.setWritable( true );
      }

    }

  /**
   * Sends drawing into a page-sized form XObject named /sc<objNo> with resources of its own;
   * drawStaticContent later draws it with one Do per use. It must be ended by endStaticContent
   * before another static block starts, because only one stream and one resource set are saved.
   */
  public void startStaticContent( String staticContentID )
  {
    mCurStreamBak = mCurStream;

    setMode(MODE_GRAPHICS);
    // Inside the form the graphics state starts from defaults, so the cache is dropped to make the
    // setters write again.
    clearCurrentStyles();
    
    int objId = getNewObjNo();
    String formName = "/sc" + objId;
    PDFFormXObject xobj =  new PDFFormXObject( objId, 0, formName,
                                               mCurPage.getWidth(), 
                                               mCurPage.getHeight(),"", null );

    registerObj( xobj );
    mSavedResourcesSC = mResources;
    mResources = new PDFResources( getNewObjNo(), 0 );
    registerObj( mResources );
    xobj.setResources( mResources );

    mCurStream = xobj;
    
    mStaticObjectIDs.put(staticContentID, xobj.getIDString()); 
    mStaticObjectNames.put(staticContentID, formName); 
  }

  /**
   * True as soon as startStaticContent has been called with this ID, even before endStaticContent.
   */
  public boolean isStaticContentAvailable( String staticContentID )
  {
    if ( mStaticObjectIDs.get( staticContentID ) != null ) return true;
    return false;
  }
  
  /**
   * Marks the form and its resources writable and returns to the page stream and page resources.
   * The cached styles are cleared again because they described the form's state.
   */
  public void endStaticContent()
  {
    setMode(MODE_GRAPHICS);
    mCurStream.setWritable(true);

    mCurStream = mCurStreamBak;
    mCurStreamBak = null;
    mResources.setWritable(true);
    mResources = mSavedResourcesSC;

    clearCurrentStyles();
  }

  /**
   * Draws a recorded static block by name; an unknown ID draws nothing. With tagging, inside
   * headers and footers the form's reference is recorded as an artifact object. Elsewhere any open
   * element is closed and the Do is wrapped in its own P element.
   */
  public void drawStaticContent( String staticContentID )
  {
    String formID = (String)mStaticObjectIDs.get( staticContentID );
    String formName = (String)mStaticObjectNames.get( staticContentID );

    if ( formName != null )
      {
        mResources.addXObject( formID, formName );
        setMode( MODE_GRAPHICS );

        if (mCurStructElem != null)
        {
            if ( inHeaderOrFooterArea() )
            {
                mArtifactObjs.add( formID );
            }
            else 
            {
                if ( !atStructRootLevel() )
                {
                    endMarkedContent( mCurStructElem.getType() );
                    endStructureElement( mCurStructElem.getType() );
                }
                
                beginStructureElement( PDFStdStructureType.P, null );
                beginMarkedContent( PDFStdStructureType.P );
            }
        }

        mCurStream.appendL( formName + " Do" );

        if (mCurStructElem != null && !inHeaderOrFooterArea() )
        {
            endMarkedContent( mCurStructElem.getType() );
            endStructureElement( mCurStructElem.getType() );
        }
      }
  }


  /**
   * Embeds SWF data as a chain of objects: the data stream, a file spec named <objNo>.swf, a media
   * clip, a rendition, an action, an appearance XObject of width by height, and a page annotation
   * whose rectangle goes through transY. The file name uses the data stream's number, so object 57
   * gives 57.swf.
   */
  public void drawFlash(float x, float y, float width, float height, byte[] swf) 
  {
    int objNo = getNewObjNo();
    FlashStream s = new FlashStream(objNo, 0, swf);
    s.setWritable(true);
    registerObj(s);
    
    String filename = "" + s.getObjNo() + ".swf";
    objNo = getNewObjNo();
    FlashFilespec filespec = new FlashFilespec(objNo, 0, s, filename);
    filespec.setWritable(true);
    registerObj(filespec);

    objNo = getNewObjNo();
    FlashMediaClip mediaClip = new FlashMediaClip(objNo, 0, filespec,filename);
    mediaClip.setWritable(true);
    registerObj(mediaClip);

    objNo = getNewObjNo();
    FlashRendition rendition = new FlashRendition(objNo, 0, mediaClip, filename);
    rendition.setWritable(true);
    registerObj(rendition);


    objNo = getNewObjNo();
    FlashAction action = new FlashAction(objNo, 0, rendition);
    // The action stays unwritten until the annotation exists and has been attached to it below.
    action.setWritable(false);
    registerObj(action);

    float[] bbox = new float[4];
    bbox[0] = 0; bbox[1] = 0; bbox[2] = width; bbox[3] = height;
    objNo = getNewObjNo();
    FlashXObject xobject = new FlashXObject(objNo, 0, bbox);
    xobject.setWritable(true);
    registerObj(xobject);

    float[] rect = new float[4];
    rect[0] = x;
    rect[1] = transY(y);
    rect[2] = x+width;
    rect[3] = transY(y+height);
    objNo = getNewObjNo();
    FlashAnnot annot = new FlashAnnot(objNo, 0, mCurPage, xobject, action, filename, rect);
    registerObj(annot);

    // With tagging, the annotation is linked into the current structure element through an object
    // reference. It takes the parent-tree key added most recently by beginAnnotationElement, which
    // is mParentTreeIdx-1.
    if (mCurStructElem != null)
    {
        PDFObjectReference ref = new PDFObjectReference( getNewObjNo(), 0, annot.getIDString() );
        ref.setPageID( mCurPage.getIDString() );
        registerObj( ref );
        ref.setWritable( true );
    
        annot.setStructParent( mParentTreeIdx-1 );
        mCurStructElem.addElement( ref );
    }

    annot.setWritable(true);

    action.setAnnotation(annot);
    action.setWritable(true);

    mCurPage.addAnnot(annot);

  }



  /**
   * Shared scratch space for appendStream and f2b: mBuffer holds one formatted operator string,
   * bufferTmp one number built right to left, and params the numbers for the ? placeholders.
   */
  protected byte[] mBuffer = new byte[1024];
  protected byte[] bufferTmp = new byte[13];
  protected float[] params = new float[10];

  
  /**
   * These overloads put their numbers into params and hand off to appendStream(String, int).
   */
  public final void appendStream(String s) {
      appendStream(s, 0);
  }
  public final void appendStream(String s, float f1) {
      params[0] = f1;
      appendStream(s, 1);
  }
  public final void appendStream(String s, float f1, float f2) {
      params[0] = f1;
      params[1] = f2;
      appendStream(s, 2);
  }
  public final void appendStream(String s, float f1, float f2, float f3) {
      params[0] = f1;
      params[1] = f2;
      params[2] = f3;
      appendStream(s, 3);
  }
  public final void appendStream(String s, float f1, float f2, float f3, float f4) {
      params[0] = f1;
      params[1] = f2;
      params[2] = f3;
      params[3] = f4;
      appendStream(s, 4);
  }
  public final void appendStream(String s, float f1, float f2, float f3, float f4,
                                 float f5, float f6) {
      params[0] = f1;
      params[1] = f2;
      params[2] = f3;
      params[3] = f4;
      params[4] = f5;
      params[5] = f6;
      appendStream(s, 6);
  }
  // Each '?' in s is replaced by the next of the first n params; missing ones become '0'.
  public final void appendStream(String s, int n) {
      char c;
      int l = s.length();
      int p1 = 0, p2 = 0;

      // Example: appendStream("? ? m", 10, 20.5f) writes "10 20.5 m". With n=1, the second ? would
      // become 0.
      for (int i=0; i< l; i++) {
          switch(c = s.charAt(i)) {
          case '?':
              if (p2 < n) {
                  p1 += f2b(params[p2++], p1);
              }
              else {
                  mBuffer[p1++] = '0';
              }
              break;
          default:
              mBuffer[p1++] = (byte)c;
          }
      }
      mCurStream.appendL(mBuffer, 0, p1);
      
  }

  // Writes f with up to three decimals into mBuffer at p, dropping trailing zeros;
  // returns the number of bytes written.
  public final int f2b(float f, int p)
  {
      // Values beyond ±10,000,000 are formatted with Float.toString after truncating to three
      // decimals, because the fixed-point path below has only 13 bytes of room.
      if (f>10000000 || f < -10000000) {
          byte[] b = null;
          try {
              b = (Float.toString((float) (int) (f * 1000) / 1000)).getBytes("ISO-8859-1");
          } catch (java.io.UnsupportedEncodingException e) {
              b =  (Float.toString((float) (int) (f * 1000) / 1000)).getBytes();
          }
          int l = b.length;
          System.arraycopy(b, 0, mBuffer, p, l);
          return l;
      }

      // The fixed-point path truncates toward zero to thousandths, so 1.2345 gives j=1234 and
      // prints 1.234. Digits are written from index 12 downward: three fraction digits, the point,
      // then up to 8 integer digits and a sign, which fit the 13 bytes.
      long j = (long)(f * 1000);
      boolean neg = false;
      int p1 = 12;
      int p2 = p1;
      if (j<0) {
          j = -j;
          neg = true;
      }
      bufferTmp[p1--] = (byte) (48 + (j%10));
      j /= 10;
      bufferTmp[p1--] = (byte) (48 + (j%10));
      j /= 10;
      bufferTmp[p1--] = (byte) (48 + (j%10));
      j /= 10;
      bufferTmp[p1--] = (byte) (46);
      while(j>0) {
          bufferTmp[p1--] = (byte) (48 + (j%10));
          j /= 10;
      }
      
      // Trailing fraction zeros are dropped: 12.500 becomes 12.5, and 3.000 becomes 3 with p2 also
      // skipping the point. For 0 only ".000" remains, p2 meets p1, and a single 0 is written.
      // Values below one keep no leading zero, so 0.5 prints as .5 and -0.25 as -.25.
      if (bufferTmp[p2]=='0') {
          p2--;
          if (bufferTmp[p2]=='0') {
              p2--;
              if (bufferTmp[p2]=='0') {
                  p2 -= 2;
                  if (p2 == p1) {
                      bufferTmp[p1--] = (byte) (48);
                  }
              }
          }
      }
      if (neg) bufferTmp[p1--] = (byte) (45);
      System.arraycopy(bufferTmp, p1+1, mBuffer, p, p2 - p1);
      return p2 - p1;
  }

  /**
   * Only the value 1 keeps y unchanged; any other value turns on flipping in every later y
   * conversion.
   */
  public void setCoordinateSystem ( int coordinateSyetem )
    {
      mCoordinateSystem = coordinateSyetem;
    }

  /**
   * Example with a 792-point page and top-down input: y=100 becomes 692.
   */
  protected float transY( float y )
    {
      if ( mCoordinateSystem == 1 ) return y;
      else return mCurPage.getHeight() - y;
    }

  /**
   * Writes BT when entering text mode and ET when leaving it, only on a change. A new page starts
   * in graphics mode because closePage switches to graphics first. Before the first page this does
   * nothing.
   */
  public void setMode(int newMode)
    {

      if (mCurStream == null) return;
      if (mMode != newMode) {
        switch (newMode)
          {
          case MODE_TEXT:
            mCurStream.appendL("BT");
            break;
          case MODE_GRAPHICS:
            mCurStream.appendL("ET");
            break;
          }
        mMode = newMode;
      }
    }


  /**
   * Clamps each component to 0..1 and sets both the stroke and the fill color. Nothing is written
   * if the same RGB color is already current. When mDestCS is set, the color is converted first
   * and gives gray, RGB or CMYK operators depending on the number of components.
   */
  public void setColor(float r, float g, float b){

      
    if (mCurStream == null) return;


    if ( r < 0 ) r = 0; else if ( r > 1 ) r = 1;
    if ( g < 0 ) g = 0; else if ( g > 1 ) g = 1;
    if ( b < 0 ) b = 0; else if ( b > 1 ) b = 1;

    if (mCurColorSpace == COLORSPACE_RGB && r == mCurR
        && g == mCurG && b == mCurB) {
      return;
    }
    if ( mDestCS != null )
      {
        float[] c = mDestCS.fromRGB(new float[]{r, g, b});
        switch( c.length )
          {
          case 1:
            appendStream("? g ? G", c[0], c[0] );
            break;
          case 3:
            appendStream("? ? ? RG ? ? ? rg", c[0], c[1], c[2], c[0], c[1], c[2] );
            break;
          case 4:
            appendStream("? ? ? ? K", c[0], c[1], c[2], c[3] );
            appendStream("? ? ? ? k", c[0], c[1], c[2], c[3] );
            break;
          default:
            appendStream("? ? ? RG ? ? ? rg", r, g, b, r, g, b );
            break;
          }
      }
    else
      {
        appendStream("? ? ? RG ? ? ? rg", r, g, b, r, g, b );
      }

    mCurColorSpace = COLORSPACE_RGB;
    mCurR = r; mCurG = g; mCurB = b;
  }


  /**
   * Scales components from 0..255; for example 255,128,0 becomes 1, 0.50196, 0 before the float
   * overload, which clamps any value out of range.
   */
  public void setColor(int r, int g, int b){
    float dr = (float)(r/255.0);
    float dg = (float)(g/255.0);
    float db = (float)(b/255.0);
    setColor(dr, dg, db);
  }

  /**
   * Clamps to 0..1 and sets stroke and fill gray; nothing is written when that gray is already
   * current.
   */
  public void setGray(float level){

    if (mCurStream == null) return;

    if ( level < 0 ) level = 0; else if ( level > 1 ) level = 1;

    if (mCurColorSpace == COLORSPACE_GRAY && level == mCurGray) {
      return;
    }

    appendStream("? G ? g", level, level );
    mCurColorSpace = COLORSPACE_GRAY;
    mCurGray = level;
  }

  /**
   * Writes only when the width differs from the cached one. The cache starts at -1, so the first
   * call always writes.
   */
  public void setLineWidth(float width){
    if (mCurStream == null) return;

    if ( mCurLineWidth == width ) return;
    
    setMode(MODE_GRAPHICS);

    appendStream("? w", width );

    mCurLineWidth = width;
    
  }

  /**
   * Strokes a single segment, with both y values passed through transY.
   */
  public void drawLine(float x0, float y0, float x1, float y1){

    if (mCurStream == null) return;

    setMode(MODE_GRAPHICS);
    appendStream("? ? m ? ? l S", x0, transY(y0), x1, transY(y1) );
  }

  /**
   * Strokes a closed polygon; fewer than two points draws nothing. Points are written as given,
   * without transY.
   */
  public void drawPath(float[] x, float[] y, int numPoints){
      

    if (mCurStream == null) return;

    setMode( MODE_GRAPHICS );

    if ( numPoints <= 1 )  return;

    appendStream("? ? m", x[0], y[0] );
    for(int i = 1; i < numPoints ; i++){
        appendStream("? ? l", x[i], y[i] );
    }

    appendStream(" h S" );
  }

    /**
     * With top-down input, y is the top edge, so the lower-left corner is at transY(y) - height.
     * On a 792-point page, y=100 and height 50 give 642.
     */
    public void drawRect(float x, float y, float width, float height){

        if (mCurStream == null) return;
      
        setMode( MODE_GRAPHICS );

        if(mCoordinateSystem == 1){
            appendStream("? ? ? ? re S", x, y, width, height);
        }else{
            appendStream("? ? ? ? re S", x, transY(y) - height, width, height);
        }
    }

  /**
   * Fills a closed polygon with the nonzero winding rule (f). Coordinates are not passed through
   * transY.
   */
  public void fillPath(float[] x, float[] y, int numPoints){

    if (mCurStream == null) return;

    setMode( MODE_GRAPHICS );

    if ( numPoints <= 1 ) return;

    appendStream("? ? m", x[0], y[0] );
    for(int i=1; i < numPoints; i++) {
        appendStream("? ? l", x[i], y[i] );
    }

    appendStream(" h f");
  }

  /**
   * Same as fillPath but with the even-odd rule (f*), so areas that a self-crossing outline
   * encloses twice stay unfilled.
   */
  public void fillPathEO(float[] x, float[] y, int numPoints)
  {
      if (mCurStream == null) return;

      setMode( MODE_GRAPHICS );
      
      if ( numPoints <= 1 ) return;

      appendStream("? ? m", x[0], y[0] );
      for(int i=1; i < numPoints; i++) {
          appendStream("? ? l", x[i], y[i] );
      }
      
      appendStream(" h f*");
  }

    /**
     * Filled version of drawRect, with the same corner conversion.
     */
    public void fillRect(float x, float y, float width, float height){

        if (mCurStream == null) return;
      
        setMode( MODE_GRAPHICS );

        if(mCoordinateSystem == 1){
            appendStream("? ? ? ? re f", x, y, width, height);
        }else{
            appendStream("? ? ? ? re f", x, transY(y) - height, width, height);
        }
    }


  public void setTextPosition(float x, float y)
  {
    setTextPosition(x, y, 0);
  }

  /**
   * Sets the text matrix directly with Tm. A nonzero angle, in radians, gives a pure rotation and
   * ignores horizontal scaling and skew. A zero angle uses the matrix [hscale 0 skew 1 x y].
   */
  public void setTextPosition(float x, float y, float ang)
    {
      if (mCurStream == null) return;

      setMode(MODE_TEXT);

      if (ang !=0)
        {
          float sa = (float) Math.sin(ang);
          float ca = (float) Math.cos(ang);
          appendStream("? ? ? ? ? ? Tm", ca, -sa, sa, ca, x, transY(y) );
        } 
      else
        {
          appendStream("? 0 ? 1 ? ? Tm", mCurTextHScaling,  mCurTextSkewing, x, transY(y) );
        }
    }

  /**
   * Switches to text mode even when the leading is unchanged, and writes TL only on a change.
   */
  public void setTextLineHeight(float lineheight)
    {
      if (mCurStream == null) return;

      setMode(MODE_TEXT);

      if ( mCurTextLineHeight == lineheight ) return;

      appendStream("? TL", lineheight );

      mCurTextLineHeight = lineheight;
    }


  /**
   * T* moves to the next line by the leading last set with TL.
   */
  public void newLine(){
    if (mCurStream == null) return;
    
    setMode(MODE_TEXT);

    mCurStream.appendL("T*");
  }

  /**
   * Looks up or creates the PDF font and writes Tf only when the font or size has changed; the
   * font is added to the current resources at the same time. It needs text mode and a current
   * stream.
   */
  private void setCurrentFont(BaseFont baseFont, boolean doEmbedding, float size){
    PDFFont pdfFont = getPDFFont( baseFont, doEmbedding );

    if( pdfFont == mCurPDFFont && size == mCurPDFFontSize ) return;

    mCurStream.appendL( pdfFont.getFontDisplayName() );
        
    appendStream(" ? Tf", size );

    mResources.addFont(pdfFont);

    mCurPDFFont = pdfFont;
    mCurPDFFontSize = size;
  }

  /**
   * Writes the range as a literal string, escaping parentheses and backslash; for example a(b)
   * becomes (a\(b\))Tj. Characters are not re-encoded here.
   */
  private void drawTextType1(String str, int start, int end, BaseFont baseFont) 
  {
    StringBuffer buf = new StringBuffer(Math.max(end-start, 8) + 16);

    setCurrentFont( baseFont, false, mCurFont.getSize() );
    buf.append("(");
    for( int i=start; i < end; i++ ) {
      char c =  str.charAt(i);
      if ( c == '(' || c == ')' || c == '\\' )
        {
          buf.append("\\");
        }
      buf.append(c);
    }
    buf.append(")Tj");
        
    mCurStream.appendL( buf.toString() );
  }

  /**
   * A Type3MultiFont spreads the text over sub-fonts. The returned vector alternates sub-font
   * index and hex string, so each pair selects that sub-font and shows its hex glyph codes. A
   * single Type 3 font turns the whole range into hex codes in one Tj.
   */
  private void drawTextType3(String str, int start, int end, BaseFont baseFont) 
  {
    if( baseFont instanceof Type3MultiFont )
    {
      Type3MultiFont mf = (Type3MultiFont)baseFont;
      Vector segs = mf.addMultiString( str.substring(start, end) );
      Type3Font[] subFonts = mf.getSubFonts();
      for( int i=0; i<segs.size(); i+=2 ) 
      {
        setCurrentFont( subFonts[((Integer)segs.elementAt(i)).intValue()],
                        false, 
                        mCurFont.getSize() );


        mCurStream.appendL( "<"+segs.elementAt(i+1) + "> Tj" );
      }
    }
    else
    {
      String ss = str.substring( start, end );
      setCurrentFont( baseFont, false, mCurFont.getSize() );
      mCurStream.appendL( "<" + ((Type3Font)baseFont).addString(ss) + "> Tj");
    }
  }

  /**
   * With embedding on, the range goes through the embedded subset font, which returns either one
   * hex string or an array mixing hex strings, other entries and positioning pairs. With embedding
   * off, the text alternates between literal runs of characters below 256, using the non-embedded
   * font, and hex runs using the embedded one.
   */
  private void drawTextTrueType(String str, int start, int end, BaseFont baseFont) 
  {
    // The symbol map is applied to the whole string before the start..end slice is taken.
    if( mCurFont.getFamilyName().equals( "SYMBOL" ) )
      {
        str = mSymbolMap.map(str);
      }

    if ( mProps.mFontEmbedding )
    {
      String ss = str.substring( start, end );

      setCurrentFont( baseFont, true, mCurFont.getSize() );
      Object val = mCurPDFFont.addString(ss);

      boolean span = false;
      // For tagged output, text containing complex-script characters is wrapped in a Span whose
      // ActualText holds the original characters, so they travel with the glyph codes.
      if ( mProps.mTaggedOutput && ScriptUtil.hasComplexBlock(str) )
      {
          span = true;
          mCurStream.appendL("/Span <</ActualText("+encodeString( ss, mCurStream.getObjNo(), mCurStream.getGenNo())+")>>");
          mCurStream.appendL("BDC");
      }
      
      if ( val instanceof String ) 
      {
        mCurStream.appendL("<" + val + "> Tj");
      }
      else if ( val.getClass().isArray() )
      {
          Object[] vals = (Object[])val;
        
          mCurStream.append("[");
          for (Object elem : vals)  
          {
              if (elem instanceof String) 
              {
                  mCurStream.append("<" + elem + ">");
              }
              else if ( elem instanceof Integer[])
              {
                  // An Integer[] pair ends the current TJ, moves the text position right by
                  // pair[0]/1000 of the font size and down by pair[1]/1000 of it, then opens a new
                  // array. For example, {100, 50} at 12 points moves 1.2 right and 0.6 down.
                  mCurStream.appendL("] TJ");
                  mCurStream.append(((Integer[])elem)[0] / 1000.0f *  mCurFont.getSize() + " " );
                  mCurStream.append( -((Integer[])elem)[1] / 1000.0f * mCurFont.getSize()+ " " );
                  mCurStream.appendL("Td");
                  mCurStream.append("[");

              }
              else 
              {
                  mCurStream.append( elem.toString() );
              }
          }
          mCurStream.appendL("] TJ");
      }
      if( span )
      {
          mCurStream.appendL("EMC");
      }
    }
    else
    {
      // Latin-1 runs go out as plain text, other runs through the embedded font.
      int pos = start;
      do
      {

        StringBuffer buf = new StringBuffer();
        char c;
        // Example: "abc日本" gives (abc) Tj with the non-embedded font, then one hex run for the two
        // CJK characters with the embedded font. Each change of run kind switches Tf through
        // setCurrentFont.
        while( pos < end && isLatin1(c=str.charAt(pos)) ) 
        {
          if ( c == '(' || c == ')' || c == '\\' )
          {
            buf.append("\\");
          }
          buf.append(c);
          pos++;
        }
        if (buf.length() > 0 ) 
        {
            setCurrentFont( baseFont, false, mCurFont.getSize() );
            mCurStream.appendL("(" + buf.toString() + ") Tj");
        }

        buf = new StringBuffer();
        char c1;
        while( pos < end && !isLatin1(c1=str.charAt(pos)) ) 
        {
          buf.append(c1);
          pos++;
        }
        if( buf.length() > 0 ) 
        {
          setCurrentFont( baseFont, true, mCurFont.getSize() );

          Object anyobject = mCurPDFFont.addString(buf.toString());
          if ( anyobject instanceof String ) 
          {
              mCurStream.appendL("<" + anyobject + "> Tj");
          }
          else if ( anyobject.getClass().isArray() )
          {
              Object[] vals = (Object[])anyobject;
              mCurStream.append("[");
              for( Object val : vals ) 
              {
                  if (val instanceof String) 
                  {
                      mCurStream.append("<" + val + ">");
                  }
                  else if( val instanceof Integer[] )
                  {
                      // Same positioning-pair handling as in the embedded branch above.
                      mCurStream.appendL("] TJ");
                      mCurStream.append(((Integer[])val)[0] / 1000.0f * mCurFont.getSize() + " " );
                      mCurStream.append( -((Integer[])val)[1] / 1000.0f *  mCurFont.getSize() + " " );
                      mCurStream.appendL("Td");
                      mCurStream.append("[");

                  }
                  else 
                  {
                      mCurStream.append( val.toString() );
                  }
              }
              mCurStream.appendL("] TJ");
          }
        }
      } while (pos < end);

    }
  }
  /**
   * Any char below 256 counts, so the literal path covers the first 256 UTF-16 code units.
   */
  private boolean isLatin1(char c)
    {
      if ( c < 256 ) return true;
      return false;
    }

  /**
   * Dispatches on font type: 0 (Type1Font) and 3 (Type1CustomFont) as literal strings, 1
   * (TrueTypeFont) through drawTextTrueType, and 4 (Type3Font) as hex codes. Any other type draws
   * nothing.
   */
  private void drawText(String str, int start, int end, BaseFont baseFont) {
    switch( baseFont.getFontType() ) {
    case 0:
    case 3:
      drawTextType1( str, start, end, baseFont );
      break;
    case 1:
      drawTextTrueType(str, start, end, baseFont);
      break;
    case 4:
      drawTextType3(str, start, end, baseFont);
      break;
    }
  }

  /**
   * Draws at the current text position with the current font, so setFont must have been called
   * first.
   */
  public void drawText(String str) {
    drawText(str, false);
  }

  /**
   * An empty string, a missing stream or a missing font draws nothing. Character spacing and
   * outline mode (Tr 1) are set around the text and reset to 0 afterwards, so they do not carry
   * over to later text.
   */
  private void drawText(String str, boolean outline)
    {
      int len = str.length();


      if (mCurStream == null || mCurFont == null || len ==0 ) return;

      setMode(MODE_TEXT);
      float charSpace = mCurFont.getCharacterSpacing();
      if( charSpace != 0 ) mCurStream.appendL( charSpace + " Tc" ); 
      if( outline ) mCurStream.appendL( "1 Tr" );

      int start=0, end=0;

      // Smart-quote replacement runs on the whole string before it is split into runs.
      if( mProps.mReplaceSmartQuotes ) 
      {
        str = mCharMap.map( str );
      }

      // Split the string into runs that share the same base font.
      int ch = str.codePointAt(end);
      BaseFont baseFont = mCurFont.getBaseFontFor( ch );      
      BaseFont curBaseFont = baseFont;
      // Each change of base font flushes the run so far; with a font whose Latin and CJK glyphs
      // come from different base fonts, "ab漢c" is drawn as three runs. A supplementary code point
      // takes two chars, so end skips its low surrogate.
      for( ; end<len ; end++ ) 
      {
        ch = str.codePointAt(end);
        baseFont = mCurFont.getBaseFontFor( ch );      
        if( baseFont != curBaseFont ) 
        {
          drawText( str, start, end, curBaseFont );
          start = end;
          curBaseFont = baseFont;
        }
        if( Character.isSupplementaryCodePoint(ch) )
        {
          end++;
        }
      }

      drawText( str, start, end, curBaseFont );


      if( outline ) mCurStream.appendL( "0 Tr" );
      if( charSpace != 0 ) mCurStream.appendL( "0 Tc" ); 
    }


  /**
   * Builds a simple font dictionary naming the built-in font and its encoding, when the base font
   * gives one. No font file is embedded.
   */
  private PDFFont createType1Font(String fontName, Type1Font baseFont)
  {
    String baseFontName = "/" + baseFont.getLogicalName();
    String encoding = baseFont.getPDFEncoding();
    if ( encoding != null ) encoding = "/" + encoding;
    PDFFont type1 = new PDFFont(getNewObjNo(), 0, fontName, 
                                baseFontName, encoding);
    registerObj(type1);

    return type1;
  }

  /**
   * Uses three consecutive numbers for the font, its descriptor and the PFB font file, and
   * registers them in that order so the precomputed numbers stay correct.
   */
  private PDFFont createType1CustomFont(String fontName, 
                                                    Type1CustomFont baseFont){
    int type1No = getNewObjNo();
    int fontDescNo = type1No + 1;
    int fontFile2No = type1No + 2;

    

    PDFFont type1 = new PDFFont(type1No, 0, fontName, baseFont);
    registerObj(type1);
    PDFFontDesc fontDesc = new PDFFontDesc( fontDescNo, 0, baseFont);
    registerObj(fontDesc);
    PDFFontFile2 fontFile2 = new PDFFontFile2(fontFile2No, 0, 
                                              baseFont.getPFBPath() );
    registerObj(fontFile2);


    return type1;
  }

  /**
   * Non-embedded TrueType: a WinAnsiEncoding simple font plus a descriptor numbered right after
   * it. No font file object is created.
   */
  private PDFFont createTrueTypeFont(String fontName, TrueTypeFont ttf){
    int ttfFontNo = getNewObjNo();
    int fontDescNo = ttfFontNo + 1;

    String baseFontName = PDFFont.getPDFFontName(ttf);
    String encoding = "/WinAnsiEncoding";

    PDFFont font = new PDFFont(ttfFontNo, 0, fontName, baseFontName, encoding,
                               ttf, fontDescNo);
    registerObj(font);

    PDFFontDesc fontDesc = new PDFFontDesc( fontDescNo, 0, ttf );
    registerObj(fontDesc);

    return font;
  }

  /**
   * Embedded TrueType becomes a Type 0 font over a CIDFontType2 subset. Numbers type0No to
   * type0No+5 go to the Type 0 font, CID font, descriptor, font file, ToUnicode map and optional
   * CIDSet. They are registered in that same order, so they match the number the subset was given;
   * without a CIDSet the sixth number is left for the next object.
   */
  protected PDFFont createCIDType2Font(String fontName, 
                                                    TrueTypeFont baseFont){
    int type0No = getNewObjNo();
    int cidType2No = type0No + 1;
    int fontDescNo = type0No + 2;
    int fontFile2No = type0No + 3;
    int toUnicodeNo = type0No + 4;
    int cidSetNo = type0No + 5;

    PDFTTFSubset sub = new PDFTTFSubset( baseFont, type0No );
    sub.doCompress( mProps.mDoCompress );
    sub.setSecurity( this.mSecurity );
    sub.generateCIDSet( mGenCIDSet  );
    sub.generateCIDToGIDMap( mGenCIDToGIDMap  );

    // The missing-character substitute is added to the subset first. If it is not '?', a '?' glyph
    // is added too and becomes the missing-char index.
    sub.addChar(mMissingChar);

    if ( mMissingChar !=  '?' )
      {
        sub.setMissingCharIdx( sub.addChar('?') );
      }

    PDFFont type0 = new PDFFont(type0No, 0, fontName, sub);
    registerObj(type0);

    PDFFont cidType2 = new PDFFont(cidType2No, 0, sub );
    registerObj(cidType2);

    PDFFontDesc fontDesc = new PDFFontDesc( fontDescNo, 0, sub );
    registerObj(fontDesc);

    PDFFontFile2 fontFile2 = new PDFFontFile2( fontFile2No, 0, sub );
    registerObj(fontFile2);

    PDFToUnicode toUnicode = new PDFToUnicode( toUnicodeNo, 0, sub );
    registerObj( toUnicode );

    if (mGenCIDSet )
      {
        PDFCIDSet cidSet = new PDFCIDSet( cidSetNo, 0, sub );
        registerObj( cidSet );        
      }

    return type0;
  }
  
  /**
   * Numbers run font, encoding, CharProcs, cmap stream, then an optional missing-glyph stream and
   * one stream per glyph. For example, type3No 40 with a missing glyph and two glyphs gives 41,
   * 42, 43, then 44, then 45-46. The registrations below follow the same order, so each object
   * gets the number it was built with.
   */
  protected PDFFont createType3Font(String fontName, Type3Font baseFont) {

    int type3No = getNewObjNo();
    int encodingNo = type3No + 1;
    int charProcNo = encodingNo + 1;
    int cmapNo = charProcNo + 1;
    int glyphStartNo = cmapNo + 1;

    PDFStream mgStream = null;
    if ( baseFont.hasMissingGlyph() )
    {
      mgStream = new PDFStream(glyphStartNo++, 0, 0); 
    }

    PDFStream[] glyphs = new PDFStream[baseFont.getCommands().length];
    for (int i = 0; i < glyphs.length; i++) {
      glyphs[i] = new PDFStream(glyphStartNo++, 0, 0);
    }

    PDFStream cmapStream = new PDFStream(cmapNo, 0, 0);
    
    PDFFont type3 = new PDFFont(type3No, 0, encodingNo, 0, charProcNo, 0,
                                fontName, cmapStream, baseFont);
    // Fonts built from SVG are flagged local, so removeLocalFonts drops them from the cache once
    // the SVG has been drawn.
    type3.setLocalFont( baseFont.isSVGFont() );
    registerObj(type3);
    PDFFontEncoding encoding = new PDFFontEncoding(encodingNo, 0,
                                baseFont.getSortedChars(),
                                baseFont.hasMissingGlyph() );
    registerObj(encoding);      
    PDFFontCharProc charProc = new PDFFontCharProc(charProcNo, 0,
                                baseFont.getWidths(),
                                baseFont.getChars(),
                                baseFont.getBBox(),
                                baseFont.getCommands(),
                                baseFont.getFirstChar(),
                                glyphs,
                                baseFont.getMissingGlyphCommand(),
                                mgStream
                                );
    registerObj(charProc);
    registerObj(cmapStream);
    if ( mgStream != null )
    {
      registerObj(mgStream);
    }
    for (int i = 0; i < glyphs.length; i++) {
      registerObj(glyphs[i]);
    }
    
    
    return type3;
  }


  /**
   * Names fonts /F1, /F2 and so on in creation order. TrueType becomes a CID font when embedded
   * and a simple WinAnsi font otherwise. An unknown type returns null.
   */
  private PDFFont createPDFFont(BaseFont baseFont, boolean doEmbedding) {

    String fontName = "/F" + (++mPDFFontSize);
    PDFFont pdfFont  = null;

    
    switch (baseFont.getFontType() ) {
    case 0:
      pdfFont = createType1Font(fontName, (Type1Font)baseFont);
      break;
    case 1:
      if ( doEmbedding )
        {
          pdfFont =createCIDType2Font(fontName, (TrueTypeFont)baseFont);
        }
      else
        {
          pdfFont = createTrueTypeFont(fontName, (TrueTypeFont)baseFont);
        }
      break;
    case 3:
      pdfFont = createType1CustomFont(fontName, (Type1CustomFont)baseFont);
      break;
    case 4:
      pdfFont = createType3Font(fontName, (Type3Font)baseFont);
      break;
    }

    return pdfFont;
  }
  
  /**
   * Builds a key such as 1_emb_<full name>, so one TrueType font can exist both embedded and
   * non-embedded in the same document.
   */
  private String getBaseFontHashKey( BaseFont baseFont, boolean doEmbedding)
  {
    String embStr; 

    if ( doEmbedding )
      {
        embStr= "emb";
      }
    else
      {
        embStr= "noemb";
      }

    String hashStr = baseFont.getFontType() + "_" + embStr + "_" + baseFont.getFullName(); 

    return hashStr;
  }

  /**
   * Creates the PDF font on first use and reuses it for all later text in the document.
   */
  private PDFFont getPDFFont(BaseFont baseFont, boolean doEmbedding) {

    String key = getBaseFontHashKey( baseFont, doEmbedding );

    PDFFont pdfFont = (PDFFont)mPDFFonts.get(key);

    if (pdfFont == null) {
      pdfFont = createPDFFont( baseFont, doEmbedding );
      mPDFFonts.put(key, pdfFont);
    }

    return pdfFont;
  }


  /**
   * Only records the font; setCurrentFont writes the Tf operator later, when text is drawn.
   */
  public void setFont(Font font)
    {
      mCurFont = font;
    }

  /**
   * Gets the font from the font factory and attaches the smart-quote map when that option is on. A
   * SYMBOL family backed by TrueType gets the symbol map instead, which replaces the smart-quote
   * map.
   */
  public Font getFont(String familyName, int style, float size)
    {
      Font font = mFontFactory.getFont(familyName, style, size);
      if (mProps.mReplaceSmartQuotes)
        {
          font.setCharMap(mCharMap);
        }
      if (font.getFamilyName().equals("SYMBOL") 
          && font.getBaseFont() instanceof TrueTypeFont)
        {
          font.setCharMap(mSymbolMap);
        }

      return font;
    }



  /**
   * State held while a deferred object is drawn: the form being filled, plus the mode and page
   * that endDrawObject restores.
   */
  protected PDFFormXObject mCurrentFormXObject = null;
  private int mCurrentMode = MODE_GRAPHICS;
  private PDFPage mSavedPage;

  public boolean isObjectSupported() { return true; }

  /**
   * Reserves an object number for content drawn later. The current stream gets /<handle> Do now,
   * the page is stored in obj[0] for startDrawObject, and the page is flagged as holding a
   * placeholder so closePage keeps it queued. The returned number must be passed to
   * startDrawObject.
   */
  public int registerObject( String handle, Object[] obj)
  {
    new Vector(10);

    int objNo = getNewObjNo();
    
    // The writable dummy holds the reserved number in the write list. The form built in
    // startDrawObject is later queued under the same number.
    PDFDummyObject dummy = new PDFDummyObject(objNo, 0);
    registerObj(dummy);
    dummy.setWritable(true);
    obj[0] = mCurPage;

    String fxoName = "/" + handle;
    mResources.addXObject(dummy.getIDString(), fxoName);

    setMode( MODE_GRAPHICS );

    // In header or footer areas, the reserved form is remembered as an artifact so startDrawObject
    // can mark its content that way.
    if ( mDocStructElem != null && inHeaderOrFooterArea() )
    {
      mArtifactObjs.add( dummy.getIDString() );
    }

    mCurStream.appendL(fxoName + " Do");

    mCurPage.setPlaceHolder(true);
    return objNo;
  }


  /**
   * Sends drawing into a form XObject with the reserved number, on the page saved by
   * registerObject, after saving the current page, mode and stream for endDrawObject. The font
   * cache is dropped so the first text in the form writes Tf. With tagging, content goes into a
   * new P element whose MCIDs continue after those already used on that page.
   */
  public void startDrawObject(String handle, Object[] pageObj, int objNo) {
      mSavedPage = mCurPage;
      mCurPage = (PDFPage)pageObj[0];

      mCurrentMode = mMode;
      mMode = MODE_GRAPHICS;
      mCurPDFFont = null;

      mCurrentFormXObject = new PDFFormXObject( objNo, 0, "/" + handle,
                                                mCurPage.getWidth(),
                                                mCurPage.getHeight(), "", null );
      initObj(mCurrentFormXObject);

      // renewObject queues the form under its existing number without taking a new one.
      mObjManager.renewObject( mCurrentFormXObject );

      mSavedStream = mCurStream;
      mCurStream = mCurrentFormXObject;

      if ( mDocStructElem != null )
      {
          PDFStructElem para = new PDFStructElem( getNewObjNo(), 0, PDFStdStructureType.P );
          para.setParent( mDocStructElem );
          para.setPage( mCurPage );
          registerObj( para );
          mCurStructElem = para;
          mCurParentElem = mCurPage.getParentTree();

          mMCID = mCurParentElem.size();

          if ( mArtifactObjs != null && mArtifactObjs.contains( mCurrentFormXObject.getIDString() ) )
          {
            mArtifactArea = true;
          }
      }
      printCurrentStyles();
  }

  /**
   * Closes open tags, goes back to the page stream and flushes the finished form at once. Page,
   * mode and tagging state return to what startDrawObject saved. mCurPDFFont is cleared again so
   * the page's next text writes Tf.
   */
  public void endDrawObject() {
      setMode( MODE_GRAPHICS );

      if ( mCurStructElem != null && !atStructRootLevel() )
      {
        endMarkedContent( mCurStructElem.getType() );
        endStructureElement( mCurStructElem.getType() );
      }

      mCurStream = mSavedStream;
      mCurrentFormXObject.setWritable(true);

      mCurOffset = mObjManager.writeWritable(mCurOffset);
      
      mCurrentFormXObject = null;
      mCurPDFFont = null;

      mMode = mCurrentMode;
      mCurPage = mSavedPage;
      if ( mDocStructElem != null )
      {
          mCurStructElem = mDocStructElem;
          mCurParentElem = mCurPage.getParentTree();

          mMCID = mCurParentElem.size();
          mArtifactArea = false;
      }
  }

  private int mFxoNo = 0;
  private PDFStream mSavedStream;
  private PDFResources mSavedResources;

  /**
   * Images from SVG keyed by uid, so an SVG image that repeats is embedded once per document.
   */
  private Hashtable mCachedSVGImages = new Hashtable(10);

  /**
   * Delayed SVG command lists and their z-orders, kept in parallel and sorted by z-order; they are
   * drawn when the page closes.
   */
  private Vector mDelayedCommands = new Vector(10);
  private Vector mDelayedCommandZOrders = new Vector(10);

  /**
   * Horizontal scaling and skew that setTextPosition uses when the angle is 0. They stay in force
   * until set again.
   */
  private float mCurTextHScaling = 1.0f;
  private float mCurTextSkewing  = 0.0f;

  /**
   * Counts SVG drawings over the generator's whole life; the count is passed to the transcoder as
   * _INFO_COUNT.
   */
  private int mSVGCount = 0;

  public void setTextSkewing( float v ) { mCurTextSkewing = v; }
  public void setTextHScaling( float v ) { mCurTextHScaling = v; }
  public float getTextSkewing() { return mCurTextSkewing; }
  public float getTextHScaling() { return mCurTextHScaling; }

  /**
   * Creates an ExtGState with the given opacities, names it /GS<n>, adds it to the current
   * resources and returns the operator text that selects it, such as "/GS3 gs". Each call makes a
   * new object, even when the opacities repeat.
   */
  public String createGraphState(float strokeOpacity, float fillOpacity) {
      String gsName = "/GS" + (++mFxoNo);
      PDFExtGState state = new PDFExtGState(getNewObjNo(), 0);
      
      state.setFillOpacity(fillOpacity);
      state.setStrokeOpacity(strokeOpacity);
      state.setName(gsName);

      registerObj(state);
      mResources.addExtGState(state);

      return gsName + " gs";
    }

  private String createFormXObject(float strokeOpacity, float fillOpacity, String command, 
                                   Vector patterns, Vector shadings) {
    if ( Logger.isDebugMode() )
    {
      Logger.log("PDFGenerator.createFormXObject is removed", 1);
    }
    return null;
  }

  /**
   * Starts a tiling pattern. The pattern and its own resources are registered and added to the
   * current resources; drawing then goes to a scratch stream and the pattern's resources until
   * finalizePattern. Only one level is saved, so patterns cannot nest.
   */
  private PDFPattern createPattern(String patternName, float width, float height, String tm) {
      

    int resNo = getNewObjNo();
    PDFResources patres = new PDFResources(resNo, 0);
    registerObj(patres);


    int patternNo = getNewObjNo();
    PDFPattern pattern = new PDFPattern(patternNo, 0, patternName, width, height, patres, tm);
    registerObj(pattern);
    
    mResources.addPattern(pattern);

    // The scratch stream shares the pattern's number but is never registered; only its bytes are
    // copied into the pattern.
    PDFStream stream = new PDFStream(patternNo, 0, 0);
    mSavedStream = mCurStream;
    mSavedResources = mResources;
    mCurStream = stream;
    mResources = patres;

    return pattern;
  }

  /**
   * Copies the recorded bytes into the pattern, restores the stream and resources, and marks the
   * pattern for writing.
   */
  private void finalizePattern(PDFPattern pattern )
  {
      pattern.setData( mCurStream.getStreamAsBytes() );
    mCurStream = mSavedStream;
    mResources = mSavedResources;
      pattern.setWritable( true );
   }

  private void createAxialShading( String shadeName, double[] startColor, double[] endColor,
                                       double x1, double x2, double y1, double y2,
                                       boolean startExtend, boolean endExtend) {
    if ( Logger.isDebugMode() )
    {
      Logger.log("PDFGenerator.createAxialShading moved to PDFGradientString", 1);
    }
  }


  private void createRadialShading(String shadeName, double[] startColor, 
                         double[] endColor, double x0, double y0, double r0,
                         double x1, double y1, double r1,
                         boolean startExtend, boolean endExtend)
  {
    if ( Logger.isDebugMode() )
    {
      Logger.log("PDFGenerator.createRadialShading moved to PDFGradientString", 1);
    }
  }

  private ImageReference getCachedImage(String uid) {
    return (ImageReference)mCachedSVGImages.get(uid);
  }

  /**
   * Keeps the first image stored for a uid; later images with the same uid are ignored.
   */
  private void cacheImage(String uid, ImageReference ref) {
    if (!mCachedSVGImages.containsKey(uid)) {
      mCachedSVGImages.put(uid, ref);
    }
  }

  // Inserts a new command list, keeping the lists ordered by z-order.
  private Vector newDelayedCommand(int zorder) {
    Vector cmd = new Vector(20);
    int i;
    boolean inserted = false;

    // The scan stops at the first larger z-order, so equal z-orders keep their call order. With
    // [1, 3], a new 3 goes after the existing 3 and a 2 goes between them.
    for (i = 0; i < mDelayedCommandZOrders.size(); i++) {
        if (zorder < ((Integer)mDelayedCommandZOrders.elementAt(i)).intValue()) 
            break;
    }
    mDelayedCommandZOrders.insertElementAt(new Integer(zorder), i);
    mDelayedCommands.insertElementAt(cmd, i);
    return cmd;
  }


  /**
   * Adds namespace declarations and a size to the root <svg> tag when they are missing, transcodes
   * the SVG, draws the result and drops local fonts. An attribute counts as present only if it
   * appears before the tag's closing >. A missing width or height is the box size in points times
   * 96/72, so 72 points gives 96.
   */
  public void drawSVG(float x, float y, float width, float height, String svg) 
  {
    if (mCurStream == null || svg == null) return;

    Properties props = new Properties();
    mProps.getProperties( props );

    // _INFO_COUNT gives each SVG drawing its own number.
    int cnt = mSVGCount++;
    props.put( "_INFO_COUNT", new Integer(cnt) );

    SVGPDFInfo info = new SVGPDFInfo(this,
                                     mCurPage.getWidth(), mCurPage.getHeight(),
                                     x, y, width, height, 
                                     (mCoordinateSystem != 1), 
                                     mLocale, mDestCS, props);
    // An empty SVG draws nothing, although the counter has already moved on.
    if( svg.length() == 0 ) return;

    // i ends at the > that closes the <svg start tag, and new attributes are inserted just before
    // it. Without an <svg tag the text is passed on unchanged.
    int i = svg.indexOf( "<svg" );
    if (i >= 0) 
      i = svg.indexOf( ">", i );
    int j = svg.indexOf( "xmlns:xlink" );
    int k = svg.indexOf( "xmlns:xdofo" );
    int l = svg.indexOf( "xmlns=" );
    if ( i >= 0 )
    {
      int w;
      int h;

      StringBuffer sb = new StringBuffer( svg.length() + 100 );
      sb.append( svg.substring(0,i) ); 
      if ( j < 0 || j > i )
          sb.append( " xmlns:xlink=\"http://www.w3.org/1999/xlink\"" ); 
      if ( k < 0 || k > i )
          sb.append( " xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\"" ); 
      if ( l < 0 || l > i )
          sb.append( " xmlns=\"http://www.w3.org/2000/svg\"" ); 

      w = svg.indexOf( "width=" );
      if ( w < 0 || w > i )
          sb.append( " width=\"" + width * 96.0f / 72.0f +"\""); 
      h = svg.indexOf( "height=" );
      if ( h < 0 || h > i )
          sb.append( " height=\""+height * 96.0f / 72.0f +"\""); 
      sb.append( svg.substring( i, svg.length() ) );
      svg = sb.toString();
    } 
    // Escape directives are honoured for this top-level draw; delayed groups collected here are
    // drawn when the page closes.
    drawSVGObjects( SVGTranscoder.transcode( new StringReader(svg), info ), true, null );
    removeLocalFonts();
  }

  /**
   * Local fonts built from SVG are dropped after each SVG, so the next SVG builds its own font
   * objects even for the same name.
   */
  private void removeLocalFonts()
    {
      Enumeration enu = mPDFFonts.keys();
      while( enu.hasMoreElements() )
        {
          String k = (String)enu.nextElement();
          if ( ((PDFFont)mPDFFonts.get(k)).isLocalFont() ) mPDFFonts.remove(k);
        }
    }

  /**
   * Draws the delayed SVG groups in rising z-order, then clears them; with tagging they are marked
   * as one artifact. They are replayed with hasEscape false, so any # directive inside them is
   * dropped.
   */
  private void drawDelayedSVG()
    {
      if ( mDocStructElem != null && mDelayedCommands.size() > 0 )
      {
          beginArtifact();
      }

      for (int i = 0; i < mDelayedCommands.size(); i++) {
          drawSVGObjects((Vector)mDelayedCommands.elementAt(i), false, null);
      }

      mDelayedCommands.removeAllElements();
      mDelayedCommandZOrders.removeAllElements();

      if ( mDocStructElem != null )
      {
          endArtifact();
      }
    }

  /**
   * "#ds:<z>" opens a delayed group with that z-order ("#ds:5" gives 5), and "#de" closes it.
   * Other # strings, and all directives when hasEscape is false, are dropped. Plain strings go to
   * the open group, or straight into the stream when none is open. Returns the group left open.
   */
  private Vector drawSVGString( String cmd, boolean hasEscape, Vector currentDelayedCommand)
    {
      if (cmd.startsWith( "#" )) 
        {
          if (hasEscape) 
            {
              String directive = cmd;
              if (directive.startsWith( "#ds" ))
                {
                  int zorder = Integer.parseInt( 
                                                directive.substring(
                                                                    directive.indexOf( ":" ) + 1, 
                                                                    directive.length() ) );
                  currentDelayedCommand = newDelayedCommand( zorder );
                } 
              else if (directive.startsWith( "#de" ))
                {
                  currentDelayedCommand = null;
                }
            }
        } 
      else if (currentDelayedCommand != null) 
        {
          currentDelayedCommand.addElement( cmd );
        }
      else
        {
          mCurStream.appendL( cmd.toString() );
        }

      return currentDelayedCommand;
    } 

  /**
   * Adds an opacity graphics state before the path only when transparency is supported and at
   * least one opacity is below 1.
   */
  private void drawSVGCommand( PDFDrawingString str )
    {
      if ( isTransparencySupported() && 
           (str.getStrokeOpacity() < 1.0f || str.getFillOpacity() < 1.0f) )
        {
          mCurStream.appendL( createGraphState( str.getStrokeOpacity(), str.getFillOpacity() ) );
        } 
      mCurStream.appendL( str.getCommands() );
    }

  /**
   * A link starting with # is an internal link to the ID after it; anything else becomes a URI
   * link. With tagging, the annotation is wrapped in its own Link element.
   */
  private void drawSVGLink( PDFLinkString link )
    {
      if ( mDocStructElem != null )
      {
            beginAnnotationElement( PDFStdStructureType.Link, null );
            beginLinkContent();
      }

      String uri = link.getLink();
      if ( uri.startsWith("#") )
        {
          setLinkSrc( uri.substring(1, uri.length() ), 
                      (float)link.getX1(), (float)link.getY1(), 
                      (float)link.getWidth(), (float)link.getHeight(), 0);
        }
      else
        {
          setLinkURI( (float)link.getX1(), (float)link.getY1(), 
                      (float)link.getWidth(), (float)link.getHeight(), uri);
        }

      if ( mDocStructElem != null )
      {
          endMarkedContent( PDFStdStructureType.Link );
          endStructureElement( PDFStdStructureType.Link );
      }
    }


  /**
   * Makes the next text write Tf, for callers that changed the font outside setCurrentFont.
   */
  public void resetCurPDFFont()
    {
      mCurPDFFont = null;
    }

  /**
   * Inside a pattern, the image is loaded with the pattern's mask colors and drawn at the
   * pattern's size. Otherwise, embedded data with a uid is cached by uid, data without a uid is
   * loaded every time, and an image with no data is fetched by URI through the URI cache.
   */
  private void drawSVGImage( PDFSVGImage svgImage, 
                             PDFPatternString currentPatternString, PDFPattern currentPattern)
    {
      if (currentPattern != null) 
        {
          drawImage( (float)svgImage.getX(), (float)svgImage.getY(), 
                     (float)svgImage.getW(), (float)svgImage.getH(),
                     getImage(svgImage.getData(),
                              currentPatternString.getMaskColors()), true,
                     currentPattern.getWidth(),currentPattern.getHeight() );
        } 
      else 
        {
          String uid = svgImage.getUid();
          ImageReference ref = null;

          if( uid != null && svgImage.getData() != null ) 
           {
             ref = getCachedImage(uid);
             if( ref == null ) 
             {
               ref = (ImageReference)getImage(svgImage.getData());
               if( ref != null ) cacheImage(uid, ref);
             }
           } 
          else if( svgImage.getData() != null ) 
             ref = (ImageReference)getImage(svgImage.getData());
          else
             ref = (ImageReference)getImage(svgImage.getUri());

          drawImage((float)svgImage.getX(), (float)svgImage.getY(), 
                    (float)svgImage.getW(), (float)svgImage.getH(), 
                    ref, false,
                    (float) svgImage.getW(), (float) svgImage.getH());
        }
    }
  
  private void drawSVGGradient( PDFGradientString gradient )
      {
        if ( Logger.isDebugMode() )
        {
          Logger.log("PDFGenerator.drawSVGGradient moved to PDFGradientString.draw()", 1);
        }
    }

  private void drawSVGObjects(Vector objects, boolean hasEscape) {
    drawSVGObjects(objects, hasEscape, null);
  }

  /**
   * Walks the transcoded SVG items. Text wrappers recurse, strings go through drawSVGString, and
   * while a delayed group is open every other item is stored in it instead of being drawn. Command
   * types 1-7 select drawing, text, image, pattern start or end, gradient, link and Type 3 font
   * registration. The cached PDF font is restored at the end, so items drawn here leave the font
   * cache as it was.
   */
  private void drawSVGObjects(Vector objects, boolean hasEscape, Vector delayCommands) {
    PDFFont savedFont = mCurPDFFont;

    PDFPattern currentPattern = null;
    PDFPatternString currentPatternString = null;

    Vector currentDelayedCommand = delayCommands;

    setMode(MODE_GRAPHICS);
    if (objects == null) return;
    for(int i = 0; i < objects.size(); i++) {
      Object cmd = objects.elementAt(i);
      if( cmd instanceof SVGText ) {
          // Nested text objects share the delayed group that is open here, but a group they open
          // is not handed back to this level.
          drawSVGObjects( ((SVGText)cmd).getRealTranscodedObject(), hasEscape, currentDelayedCommand );
      } else if ( cmd instanceof String ) 
        {
             currentDelayedCommand
                   = drawSVGString((String)cmd, hasEscape, currentDelayedCommand );
        } 
      else if (currentDelayedCommand != null) 
        {
          currentDelayedCommand.addElement(cmd);
        } 
      else 
        {
          if ( cmd instanceof PDFCommandString ) 
            {
              int type = ((PDFCommandString) cmd).getType();

              switch (type)
                {
                case 1:
                  drawSVGCommand( (PDFDrawingString)cmd );
                  break;
                case 2:
                  ((PDFTextString)cmd).draw(this);
                  break;
                case 3:
                  drawSVGImage( (PDFSVGImage)cmd, currentPatternString, currentPattern);
                  break;
                case 4:
                  {
                    currentPatternString = (PDFPatternString)cmd;
                    // Status 1 opens a pattern and status 2 closes the open one; a close with no
                    // open pattern is ignored.
                    if (currentPatternString.getStatus() == 1 ) 
                    {
                      currentPattern
                          = createPattern( currentPatternString.getName(),
                                           (float) currentPatternString.getWidth(), 
                                           (float) currentPatternString.getHeight(), 
                                           currentPatternString.getTransform());
                    } else if (currentPatternString.getStatus() == 2
                               && currentPattern != null) 
                    {
                      finalizePattern(currentPattern);
                      currentPattern = null;
                      currentPatternString = null;
                    }
                  }
                  break;
                case 5:
                  ((PDFGradientString)cmd).draw(this);
                  break;
                case 6:
                  drawSVGLink((PDFLinkString) cmd);
                  break;
                case 7:
                  {
                    PDFType3SVGFont font = (PDFType3SVGFont)cmd;
                    mFontFactory.registerType3Font(font);
                  }
                  break;
                }
            }
        }
    }
    mCurPDFFont = savedFont;
  }



  /**
   * Resources of whatever is being drawn at the moment: the page, a static-content form or a
   * pattern.
   */
  public PDFResources getPDFResourcesObject()
    {
      return mResources;
    }


  public void drawImage(float x, float y, float width, float height, Image image)
    {
      drawImage(x, y, width, height, image, false, width, height);
    }

  /**
   * Images are unit-square XObjects scaled with cm inside q/Q. A 100 by 50 image at x=10 and
   * top-down y=20 on a 792-point page gives "q 100 0 0 50 10 722 cm /Im0 Do Q". In a pattern, the
   * image is drawn at the origin at tile size, without q/Q.
   */
  protected ImageReference drawImage(float x, float y, float width, float height, Image image,
                                    boolean inPattern, float twidth, float theight)   {

    if (mCurStream == null || image == null) return null;

    setMode( MODE_GRAPHICS );

    ImageReference ref = (ImageReference)image;
    String imageID = ref.getIDString();
    String imageName = ref.getName();

    mResources.addXObject(imageID, imageName );
    if (imageName == null) { 
      Logger.log("drawImage: wrong Image object is specified.", 5);
      return null;
    }
    if (!inPattern) {
          if(mCoordinateSystem == 1){
              appendStream("q ? 0 0 ? ? ? cm " + imageName + " Do Q", width, height, x, y);
          } else {
              appendStream("q ? 0 0 ? ? ? cm " + imageName + " Do Q", width, height, x, transY(y) - height);

          }
    }
    else {
        appendStream("? 0 0 ? 0 0 cm " + imageName + " Do", twidth, theight);
    }

    return ref;
  }

  protected ImageReference createPDFImageReference(String uri, byte[] data)
    {
      return createPDFImageReference(uri, data, null);
    }

  /**
   * Loads from the data, or from the URI when there is no data, and returns null for unreadable
   * input and for SVG. The name /Im<n> uses the current number of cached references. JPEG is
   * embedded as-is unless a target color space is set and the image has three components; then it
   * is converted through that color space. One-component images are stored as gray.
   */
  protected ImageReference createPDFImageReference(String uri, byte[] data ,
                                                   int[]  maskColors)  {


    String imageName = "/Im" + mImageReferences.size();
    ImageReader im = new ImageReader();
    boolean ret;
    if (data == null)
        ret = im.load(uri);
    else
        ret = im.load(data, maskColors);

    // an SVG is no raster image: it is drawn by drawSVG
    if (ret == false || im.getFormat() == ImageReader.FORMAT_SVG) {
        return null;
    }

    int format = im.getFormat();

    if (format == ImageReader.FORMAT_JPEG && mDestCS != null && 
        im.getNumberOfComponents() == 3) format = 6;

    PDFImage pdfImage = new PDFImage(getNewObjNo(), 0, imageName, im.getWidth(), im.getHeight(), format);
    pdfImage.setTransparentColors( im.getTransparentColors() );

    registerObj(pdfImage);

    switch (format) {
    case ImageReader.FORMAT_JPEG:
        if (mDestCS != null && im.getNumberOfComponents() == 3) 
        {
            ImageDecoder decoder 
            = new JPGImageDecoder(new ByteArrayInputStream(im.getBytes()));
            try {
                pdfImage.setRGBData(decoder.decodeAsByteArray(), mDestCS);
            } catch (java.io.IOException ioe) {
                Logger.log("Failed to decode JPEG image", ioe, 4);
            }
        }
        else
        {
            pdfImage.setDCTData(im.getBytes(), im.getNumberOfComponents());
        }
      break;
    default:
      if (im.getNumberOfComponents() == 1)
        pdfImage.setGrayData(im.getGrayData());
      else
          if (mDestCS != null) {
              pdfImage.setRGBData(im.getRGBData(), mDestCS);
          }
          else {
            pdfImage.setRGBData(im.getRGBData());
          }
      break;
    }
    ImageReference imageRef = new ImageReference(uri, format, 
                                                 im.getWidth(), im.getHeight(), 
                                                 im.getXResolution(), im.getYResolution(), 
                                                 pdfImage);
    pdfImage.setWritable(true);
    return imageRef;
  }
  
  /**
   * Loads each URI once. A failed load is remembered as MISSING_IMAGE, so later calls return null
   * at once, with no retry and no second log entry.
   */
  public Image getImage(String uri)
    {
        if (uri == null) {
            Logger.log("getImage(): Null uri specified.", 5);
            return null;
        }

        Image imageRef = (Image)mImageReferences.get(uri);
        if (imageRef == null) {
            imageRef = createPDFImageReference(uri, null);
           
            if (imageRef == null) {
                Logger.log("Failed to load the image: " + uri, 
                           5);
                mImageReferences.put(uri, NullImage.MISSING_IMAGE);
            }
            else
                mImageReferences.put(uri, imageRef);
        } else if (imageRef == NullImage.MISSING_IMAGE) 
            imageRef = null;

        return imageRef;
    }

    public Image getImage(byte[] data)
    {
      return getImage( data, null );
    }

  /**
   * In-memory images are never shared: each call adds a new memory@<n> entry, where n is the cache
   * size at that moment.
   */
  protected Image getImage(byte[] data, int[] maskColors )
    {
        String uri = "memory@" + mImageReferences.size();
        ImageReference imageRef = createPDFImageReference(uri, data, maskColors);
        if (imageRef == null) {
            Logger.log("Failed to load the image: " + uri, 5);
            return null;
        }
        mImageReferences.put(uri, imageRef);

        return imageRef;
   }

    /**
     * Points the destination for linkID at the current page and position. y goes through transY,
     * while x is kept.
     */
    public void setLinkDest(String linkID, float x, float y, int usePdfNamedDest) 
    {
      PDFLinkDest dest = createLinkDest(linkID, usePdfNamedDest);
      dest.setDest(mCurPage, x, transY(y));
    }


    public void setLinkSrc(String linkID, float x, float y, float width, float height, int usePdfNamedDest)
    {
        setLinkSrc(linkID, x, y, width, height, usePdfNamedDest, 0);
    }

    /**
     * Adds a clickable rectangle on the current page that targets the shared destination for
     * linkID. With top-down input, y is the top edge, so the bottom is at transY(y) - height. A
     * nonzero flag is set on the annotation.
     */
    protected void setLinkSrc(String linkID, float x, float y, float width, float height, int usePdfNamedDest, int flag)
    {
      float nx,ny;
      if(mCoordinateSystem == 1){
        nx = x;
        ny = y;
      }
      else{
        nx = x;
        ny = transY(y) - height;
      }
      PDFLinkDest dest = createLinkDest(linkID, usePdfNamedDest);
      PDFLinkSrc src = new PDFLinkSrc(getNewObjNo(), 0, nx, ny, width, height, dest);
      if(flag != 0){
        src.setFlag(flag);
      }
      registerObj(src);

      mCurPage.addAnnot(src);

      // The annotation is tied to the structure only when the current element is a Link opened by
      // beginAnnotationElement. It then uses the parent-tree key that element took, and linkID
      // becomes the annotation's contents.
      if ( mCurStructElem != null && mCurStructElem.getType() == PDFStdStructureType.Link )
      {

          PDFObjectReference objR = new PDFObjectReference( getNewObjNo(), 0, src.getIDString() );
          objR.setPageID( mCurPage.getIDString() );
          registerObj( objR );
          objR.setWritable( true );

          src.setStructParent( mParentTreeIdx-1 );
          mCurStructElem.addElement( objR );

          src.setContents( linkID );
      }

      src.setWritable(true);

    }

    public void setLinkURI(float x, float y, float width, float height, String uri)
    {
        setLinkURI(x, y, width, height, uri, 0);
    }

    /**
     * Handles the rectangle and tagging like setLinkSrc, but the annotation opens a URI and its
     * contents are that URI.
     */
    protected void setLinkURI(float x, float y, float width, float height, String uri, int flag)
    {
      float nx, ny;
      if(mCoordinateSystem == 1){
        nx = x;
        ny = y;
      }else{
        nx = x;
        ny = transY(y) - height;
      }
      PDFLinkURI linkURI = new PDFLinkURI(getNewObjNo(), 0, nx, ny, width, height, uri);
      if(flag != 0){
        linkURI.setFlag(flag);
      }
      registerObj(linkURI);

      mCurPage.addAnnot(linkURI);

      if ( mCurStructElem != null && mCurStructElem.getType() == PDFStdStructureType.Link )
      {

          PDFObjectReference objR = new PDFObjectReference( getNewObjNo(), 0, linkURI.getIDString() );
          objR.setPageID( mCurPage.getIDString() );
          registerObj( objR );
          objR.setWritable( true );

          linkURI.setStructParent( mParentTreeIdx-1 );
          mCurStructElem.addElement( objR );

          linkURI.setContents( uri );
      }

      linkURI.setWritable(true);
    }
   

    /**
     * Clears the two lowest bits and sets the high bits the revision needs: for revision 2, every
     * bit from the 7th up (0xFFFFFFC0); otherwise bits 7-8 and 13-32 (0xFFFFF0C0). For example, 4
     * with revision 3 gives 0xFFFFF0C4.
     */
    private int checkPermissions(int permissions, int revision)
    {
        permissions &= ~3;

        if(revision == 2){
            permissions |= 0xFFFFFFC0;
        }
        else{
            permissions |= 0xFFFFF0C0;
        }

        return permissions;
    }
  
  /**
   * Maps encryption level 0 to revision 2 with a 40-bit RC4 key, 1 to revision 3 with 128-bit RC4,
   * and 2 to revision 4 with 128-bit AES. Any other level is logged and gets the level 0 settings.
   * The handler is built from the passwords, the file ID and the adjusted permissions, and the
   * encryption dictionary becomes object 1.
   */
  private void createSecurityObjects()
    {
      String userPass,ownerPass;
      int keyLen, revision;
      int permissions;
      int algorithm;
      byte[] fileID = this.mFileID;

      permissions = mProps.getPermissions();
      userPass = mProps.mUserPass;
      ownerPass = mProps.mOwnerPass;
      

      switch(mProps.mEncryptionLevel)
        {
        case 0:
          revision = 2;
          keyLen = 40;
          algorithm = PDFStandardSecurity.ALGORITHM_RC4;
          break;
        case 1:
          revision = 3;
          keyLen = 128;
          algorithm = PDFStandardSecurity.ALGORITHM_RC4;
          break;
        case 2:
          revision = 4;
          keyLen = 128;
          algorithm = PDFStandardSecurity.ALGORITHM_AES;
          break;
        default:
          Logger.log("Unsupported encryption level", 5);
          revision = 2;
          keyLen = 40;
          algorithm = PDFStandardSecurity.ALGORITHM_RC4;
        }

        permissions =  checkPermissions(permissions, revision);

      mProps.mDoEncrypt = true;

      mSecurity = new PDFStandardSecurity(userPass, ownerPass, fileID, 
                                          revision, 
                                          permissions, keyLen, 
                                          true, algorithm);


      
      mPDFEncrypt = new PDFEncrypt(getNewObjNo(), 0, 
                                   mSecurity, mProps.mEncryptionLevel);
      registerObj( mPDFEncrypt );
    }

  
    /**
     * Closes the most recent clip with Q and writes the cached styles again, because Q throws away
     * any state set inside the clip. Does nothing when no clip is open.
     */
    public void endClip() {
        if (mClipNestingCount <= 0) return;
        if (mCurStream == null) return;
        
        setMode(MODE_GRAPHICS);
        mCurStream.appendL("Q");
        mClipNestingCount--;
        
        printCurrentStyles();
    }

    /**
     * Saves the graphics state and clips to the rectangle. Each call must be paired with endClip;
     * closePage ends only one open level.
     */
    public void startClip(float x, float y, float width, float height) {
        if (mCurStream == null) return;

        setMode(MODE_GRAPHICS);
      
        if(mCoordinateSystem == 1){
            appendStream("q ? ? ? ? re W n", x, y, width, height);
        }else{
            appendStream("q ? ? ? ? re W n", x, transY(y) - height, width, height);
        }
      
        mClipNestingCount++;
    }

    /**
     * Dash lengths and phase are multiples of the line width, and a width below 0.1 (including
     * unset) counts as 0.5. For example, width 2 with array {3, 1} and phase 0 writes "[6 2 ] 0
     * d", and a null array gives a solid line, "[] 0 d".
     */
    public void setDashPattern(int[] dashArray, int dashPhase) {
        if (mCurStream == null) return;

        setMode(MODE_GRAPHICS);
      
        float width = mCurLineWidth;
        if ( width < 0.1f ) width = 0.5f;

        String arrayString = "";
        appendStream("[");
        if(dashArray != null){
            for(int i = 0; i < dashArray.length ; i++){
                float tmp =  width * dashArray[i];
                appendStream("? ", tmp);
            }
        }
        float tmp = width * dashPhase;
        appendStream("] ? d", tmp);
        
    }

    /**
     * Adds a bookmark under parentID, or under the root outline when parentID is empty; the root
     * is created on the first call. Parents are looked up by ID among earlier outlines, so a
     * parent must be added before its children. A non-empty internalLink reuses the shared link
     * destination.
     */
    public void newOutline(String thisID, String parentID, String title,
                           int titleStyle, int titleColor,
                           String internalLink, String externalLink,
                           int showContent, int usePdfNamedDest
                           )
    {

        if ( mRootOutline == null )
        {
            mRootOutline 
                = new PDFOutline( getNewObjNo(), 0, null, null, null, null );
            registerObj( mRootOutline );
            mRoot.addOutline( mRootOutline );
        }

        PDFLinkDest dest=null;
        if ( internalLink != null && internalLink.length() > 0  )
        {
            dest = createLinkDest(internalLink, usePdfNamedDest);
        }

        PDFOutline outlineParent = null;
        if ( parentID == null || parentID.length() == 0 )
        {
            outlineParent = mRootOutline;
        }
        else 
        {
            outlineParent = (PDFOutline)mOutlines.get(parentID);
        }
    
        PDFOutline outline
            = new PDFOutline( getNewObjNo(), 0, 
                              title, 
                              dest, externalLink, 
                              outlineParent );
        registerObj( outline );
        mOutlines.put( thisID, outline );
        outline.setShowContent( showContent );

        outline.setFontStyle( titleStyle );
        outline.setTitleColor( titleColor );
    }

    /**
     * Converts degrees to radians. Each point is moved by minus the center, rotated, moved back to
     * the center and then shifted by (moveX, moveY), so the rotation turns about the center. With
     * top-down input, the center's y goes through transY and moveY is negated. Must be paired with
     * endRotation, which pops the q.
     */
    public void startRotation(float angle, float centerX, float centerY, 
                              float moveX, float moveY) {
        if (mCurStream == null) return;
        setMode(MODE_GRAPHICS);
      
        double radAngle = angle * Math.PI / 180d;
        float a = (float) Math.cos(radAngle),
            b = (float) Math.sin(radAngle),
            c = -b,
            d = a;
        float e = centerX, dx = moveX;
        float f = transY(centerY);
        float dy;
        if(mCoordinateSystem == 1){
            dy = moveY;
        }else{
            dy = -moveY;
        }
        appendStream("q");
        appendStream("1 0 0 1 ? ? cm", dx, dy);
        appendStream("1 0 0 1 ? ? cm", e, f);
        appendStream("? ? ? ? 0 0 cm", a, b, c, d);
        appendStream("1 0 0 1 ? ? cm", -e, -f);
    }

    /**
     * Q removes the rotation and any state set while it was active, so the cached styles are
     * written again.
     */
    public void endRotation() {
        if (mCurStream == null) return;

        setMode(MODE_GRAPHICS);
        appendStream("Q");
        printCurrentStyles();
    }

    /**
     * Pages started so far in the current document.
     */
    public int getTotalPageNumber()
    {
      return mTotalPageNum;
    }

  /**
   * The error list for the current document; it holds one marker for each failed write.
   */
  public Vector getErrors()
  {
    return mErrors;
  }

  public ColorSpace getColorSpace()
    {
      return mDestCS;
    }
  public boolean isTransparencySupported() 
    {
      return mTransparencySupported;
    }

  /**
   * Assigns object numbers and keeps objects that are not yet written in a singly linked list with
   * a head node that owns number 0. Numbers follow registration order. write() prints writable
   * objects in list order and keeps the rest, so an object marked writable late is written in a
   * later pass.
   */
  static class ObjectManager
  {
    private int mTotal = 0;
    private LinkedObject mRoot;
    private LinkedObject mTail;
    private XRef mXRef;
    private OutputStream mOut;
    private Vector mErrors;

    public ObjectManager( XRef xref, OutputStream out, Vector errors )
    {
      // The head node takes number 0, so the first real object is 1.
      mRoot = mTail = new LinkedObject( null, mTotal++); 
      mXRef = xref;
      mOut=out;
      mErrors = errors;
    }
    public int getTotal() {
      return mTotal;
    }
    /**
     * Appends obj, gives it the next number and returns that number.
     */
    public int addObject(PDFObject obj) {
      LinkedObject newTail = new LinkedObject( obj, mTotal );
      mTail.mNext = newTail; 
      mTail = newTail;
      return mTotal++;
    }
    /**
     * Appends obj under its existing number without advancing the counter; it fills a number
     * reserved earlier.
     */
    public void renewObject(PDFObject obj) {
      LinkedObject newTail = new LinkedObject( obj, obj.getObjNo() );
      mTail.mNext = newTail; 
      mTail = newTail;
    }
 
    public long writeAll( long currentOffset )
    {
      return write( currentOffset, true );
    }
    public long writeWritable( long currentOffset )
    {
      return write( currentOffset, false );
    }

    // Writes writable objects (or all when forced) and keeps the rest in the list.
    private long write( long currentOffset, boolean force )
    {
      long offset = currentOffset;
      try
        {
          LinkedObject last = mRoot;
          LinkedObject cur  = last.mNext;
          for( ; cur != null; cur = cur.mNext ) {
              PDFObject obj = cur.mObj;
            // Objects not yet written are relinked behind the last one kept, so the list shrinks
            // to only the kept objects. Each written object's number is mapped to its start
            // offset, and offset grows by the byte count that output returns.
            if ( !obj.isWritable() && !force ) {
              last.mNext = cur;
              last = cur;
            } else {
              mXRef.set( cur.mNo, offset);
              offset += obj.output(mOut);
            }
          }
          // The tail is reset to the last kept object, or to the head when everything was written,
          // so later appends land in the right place.
          mTail = last;
          mTail.mNext = null;
        }
      catch (Exception e)
        {
          // A failure is logged and recorded in the shared error list, which makes newPage and
          // close stop writing. The returned offset covers only the objects written before the
          // failure.
          Logger.log( e );
          mErrors.addElement( new Integer(2) );
        }
        return offset;

    }
  }

  /**
   * List node that pairs an object with its number; the head node has a null object.
   */
  static class LinkedObject {
    public LinkedObject mNext;
    public PDFObject mObj;
    public int mNo;
    
    public LinkedObject( PDFObject obj, int no )
    {
      this( obj, no, null );
    }
    public LinkedObject( PDFObject obj, int no, LinkedObject next )
    {
      mObj = obj;
      mNo = no;
      mNext = next;
    }
  }









  /**
   * Tagging state for the current page: whether cells are header cells, the list nesting depth,
   * whether drawing is inside a header or footer region, the heading level from the last block,
   * and whether the current drawn object is an artifact. newPage resets all of these.
   */
  private boolean mTableHeader = false;
  private int     mCurListLevel = 0;
  private boolean mHeaderArea = false;
  private boolean mFooterArea = false;
  private String mHeadingLevel = null;
  private boolean mArtifactArea = false;
  /**
   * References of forms drawn in header or footer areas. The set is created at the first header or
   * footer area, and startDrawObject checks it.
   */
  private HashSet<String> mArtifactObjs = null;

  /**
   * Marked-content tags open in the current stream, innermost on top. Only Artifact and the types
   * that beginMarkedContent accepts are pushed.
   */
  private Stack<PDFStdStructureType> mCurTagStack = null;

  /**
   * Maps the start of a layout area to structure elements and marked-content tags; it does nothing
   * without tagged output. Regions before and after the body turn on header and footer mode, where
   * content becomes pagination artifacts. Tables, lists, figures and links open matching elements,
   * and area kinds not listed here open a plain artifact.
   */
  public void beginArea( LayoutArea area, Properties attrs )
  {
    if ( !mProps.mTaggedOutput ) return;

    Logger.log("Begin " + (area!=null?area.name():"null"), 1);
    switch( area ) 
    {
      case AFTER_REGION:
      {
        mFooterArea = true;
        if ( mArtifactObjs == null )
        {
          mArtifactObjs = new HashSet<String>();
        }
        break;
      }
      // A link opens an annotation element, then closes any open paragraph tag before tagging the
      // link text.
      case BASIC_LINK:
      {
        beginAnnotationElement( PDFStdStructureType.Link, attrs );
        beginLinkContent();
        break;
      }
      case BEFORE_REGION:
      {
        mHeaderArea = true;
        if ( mArtifactObjs == null )
        {
          mArtifactObjs = new HashSet<String>();
        }
        break;
      }
      case BLOCK:
      {
        // Remembers the block's heading level, which makes later paragraphs H1-H6 instead of P.
        if ( attrs != null  )
        {
          mHeadingLevel = (String)attrs.get(LayoutAttributes.HEADER_LEVEL);
        }
        break;
      }
      case BLOCK_CONTAINER:
      case BODY_REGION:
      case END_REGION:
      case INLINE:
      case LEADER:
      case MAIN_REFERENCE:
      case NORMAL_FLOW_REFERENCE:
      case PAGE:
      case PAGE_NUMBER_CITATION:
      case RETRIEVE_MARKER:
      case SPACE:
      case SPAN_REFERENCE:
      case START_REGION:
      case TABLE_BODY:
      case TABLE_FOOTER:
        break;
      case GLYPH:
      case PAGE_NUMBER:
      {
        // Opens marked content for text. Inside a cell element without its tag, it opens TD or TH;
        // under an open paragraph-like tag, it adds nothing; otherwise it opens the paragraph or
        // heading type, which only takes effect if the current element has that type.
        if ( isCurrentElem( PDFStdStructureType.TD ) && !isCurrentTag( PDFStdStructureType.TD ) )
        {
          beginMarkedContent( PDFStdStructureType.TD );
        }
        else if ( isCurrentElem( PDFStdStructureType.TH ) && !isCurrentTag( PDFStdStructureType.TH ) )
        {
          beginMarkedContent( PDFStdStructureType.TH );
        }
        else if ( !mCurTagStack.empty() && isParagraphLikeElement( mCurTagStack.peek() ) )
        {
          // already inside a paragraph-like tag
        }
        else
        {
          beginMarkedContent( getPargaraphTypeForCurrentLevel() );
        }
        break;
      }
      case GRAPHIC:
      case INSTREAM_FOREIGN_OBJECT:
      {
        if ( attrs == null )
        {
          attrs = new Properties();
        }
        // A figure without alternate text gets the current MCID as its Alt text, such as "7".
        if ( attrs.get( LayoutAttributes.ALT ) == null ) 
        {
          attrs.put( LayoutAttributes.ALT, (mMCID + ""));
        }
        LA_ISFOType type = (LA_ISFOType)attrs.get( LayoutAttributes.ISFOTYPE );
        // Flash objects are annotations, so they get an annotation element instead of a Figure
        // with marked content.
        if( type == LA_ISFOType.Flash )
        {
          beginAnnotationElement( PDFStdStructureType.Annot, attrs );
        }
        else 
        {
          beginStructureElement( PDFStdStructureType.Figure, attrs );
          beginMarkedContent( PDFStdStructureType.Figure );
        }
        break;
      }
      case LINE:
      {
          // A line at root level starts a new paragraph or heading element; a line inside one
          // reuses it.
          if ( atStructRootLevel() )
          {
            beginStructureElement( getPargaraphTypeForCurrentLevel(), attrs );
          }
          break;
      }
      case LIST_BLOCK:
      {
          mCurListLevel = 0;
         beginStructureElement( PDFStdStructureType.L, attrs );
         break;
      }
      case LIST_ITEM:
      {
          // A list item at level n first opens or closes L elements until n levels are nested, so
          // going from level 0 to level 2 opens two L elements; then the LI opens.
          int listLevel = 0;
          if ( attrs != null && attrs.get( LayoutAttributes.LIST_LEVEL ) != null )
          {
              listLevel = (Integer)attrs.get( LayoutAttributes.LIST_LEVEL );
          }

          while ( listLevel > mCurListLevel )
          {
              beginStructureElement( PDFStdStructureType.L, attrs );
              mCurListLevel++;
          }
          while ( listLevel < mCurListLevel )
          {
              endStructureElement( PDFStdStructureType.L );
              mCurListLevel--;
          }

          beginStructureElement( PDFStdStructureType.LI, attrs );
          
          break;
      }
      case LIST_ITEM_BODY:
      {
          beginStructureElement( PDFStdStructureType.LBody, attrs );
          beginMarkedContent( PDFStdStructureType.LBody );
          break;
      }
      case LIST_ITEM_LABEL:
      {
          beginStructureElement( PDFStdStructureType.Lbl, attrs );
          beginMarkedContent( PDFStdStructureType.Lbl );
          break;
      }
      case TABLE:
      {
          beginStructureElement( PDFStdStructureType.Table, attrs );
          break;
      }
      case TABLE_CELL:
      {
          // Cells inside a table header become TH; all other cells become TD.
          if ( mTableHeader )
          {
              beginStructureElement( PDFStdStructureType.TH, attrs );
          }
          else
          {
              beginStructureElement( PDFStdStructureType.TD, attrs );
          }
          break;
      }
      case TABLE_HEADER:
      {
          // Only sets a flag: cells opened until the header ends become TH.
          mTableHeader = true;
          break;
      }
      case TABLE_ROW:
      {
          beginStructureElement( PDFStdStructureType.TR, attrs );
          break;
      }
      default:
      {
        // Any other area is an artifact, unless drawing is already in a header, a footer, an
        // artifact form or static content.
        if ( !inHeaderOrFooterArea() && !mArtifactArea && !inReusableContent() )
        {
          beginArtifact();
        }
      }
    }
  }
  /**
   * Mirrors beginArea. Most cases close a tag or element only when it is the innermost one of the
   * expected type, so ends that do not match are ignored.
   */
  public void endArea( LayoutArea area )
  {
    if ( !mProps.mTaggedOutput ) return;

    Logger.log("End " + (area!=null?area.name():"null"), 1);
    switch( area ) {
      case AFTER_REGION:
      {
        endArtifact();
        mFooterArea = false;
        break;
      }
      case BASIC_LINK:
      {
        endMarkedContent( PDFStdStructureType.Link );
        endStructureElement( PDFStdStructureType.Link );
        break;
      }
      case BEFORE_REGION:
      {
        endArtifact();
        mHeaderArea = false;
        break;
      }
      case BLOCK:
      {
        // Closes the paragraph or heading started inside the block, if it is still the current
        // element.
        if ( mCurStructElem != null && isParagraphLikeElement( mCurStructElem.getType() ) )
        {
          endMarkedContent( mCurStructElem.getType() );
          endStructureElement( mCurStructElem.getType() );
        }
        break;
      }
      case BLOCK_CONTAINER:
      case BODY_REGION:
      case END_REGION:
      case GLYPH:
      case INLINE:
      case LEADER:
      case LINE:
      case MAIN_REFERENCE:
      case NORMAL_FLOW_REFERENCE:
      case PAGE:
      case PAGE_NUMBER:
      case PAGE_NUMBER_CITATION:
      case RETRIEVE_MARKER:
      case SPACE:
      case SPAN_REFERENCE:
      case START_REGION:
      case TABLE_BODY:
      case TABLE_FOOTER:
        break;
      case GRAPHIC:  
      case INSTREAM_FOREIGN_OBJECT:
      {
        if ( mCurStructElem.getType() == PDFStdStructureType.Figure )
        {
          endMarkedContent( PDFStdStructureType.Figure );
          endStructureElement( PDFStdStructureType.Figure );
        }
        break;
      }
      case LIST_BLOCK:
      {
          // Closes mCurListLevel+1 L elements, the list's own plus each nested one; that is three
          // when the last item was at level 2.
          while ( mCurListLevel>=0 )
          {
              endStructureElement( PDFStdStructureType.L );
              mCurListLevel--;
          }
          break;
      }
      case LIST_ITEM:
      {
          endStructureElement( PDFStdStructureType.LI );
          break;
      }
      case LIST_ITEM_BODY:
      {
          endMarkedContent( PDFStdStructureType.LBody );
          endStructureElement( PDFStdStructureType.LBody );
          break;
      }
      case LIST_ITEM_LABEL:
      {
          endMarkedContent( PDFStdStructureType.Lbl );
          endStructureElement( PDFStdStructureType.Lbl );
          break;
      }
      case TABLE:
      {
          endStructureElement( PDFStdStructureType.Table );
          break;
      }
      case TABLE_CELL:
      {
          setMode(MODE_GRAPHICS);

          if ( mTableHeader )
          {
              endMarkedContent( PDFStdStructureType.TH );
              endStructureElement( PDFStdStructureType.TH );
          }
          else
          {
              endMarkedContent( PDFStdStructureType.TD );
              endStructureElement( PDFStdStructureType.TD );
          }
          break;
      }
      case TABLE_HEADER:
      {
          mTableHeader = false;
          break;
      }
      case TABLE_ROW:
      {
          endStructureElement( PDFStdStructureType.TR );
          break;
      }
      default:
      {
        if ( !inHeaderOrFooterArea() && !mArtifactArea )
        {
          endArtifact();
        }
      }
    }
  }
  
  /**
   * Creates a child of the current element and makes it current. Non-annotation elements are
   * skipped in artifact forms, header or footer areas and static content. Paragraph-like elements
   * are not added to the parent yet: PDFParagraphLikeElem adds itself once content arrives, so
   * empty paragraphs stay out of the tree.
   */
  private void beginStructureElement( PDFStdStructureType type, Properties attrs )
  {
      if ( type == null ) return;
      // inHeaderOrFooterArea also opens a pagination artifact when no tag is open, so this check
      // can write to the stream.
      if ( !isAnnotationElement( type ) && (mArtifactArea ||inHeaderOrFooterArea() || inReusableContent() ) ) return ;
      
      if ( mCurStructElem != null )
      {
          PDFStructElem elem = null;
          if ( isParagraphLikeElement( type ) )
          {
              elem = new PDFParagraphLikeElem( getNewObjNo(), 0, type );
          }
          else
          {
              elem = new PDFStructElem( getNewObjNo(), 0, type );
          }

          elem.setPage( mCurPage );
          
          elem.setParent( mCurStructElem );

          // paragraph-like elements attach themselves to the parent once they get content
          if ( !isParagraphLikeElement( type ) ) {
              mCurStructElem.addElement( elem );
          }

          if ( attrs != null && attrs.size()>0 ) {
              processLayoutAttributes( elem, attrs );
          }
          
          registerObj( elem );

          Logger.log("Element: "+type.getName()+", elementObj="+elem.getIDString(), 1);

          mCurStructElem = elem;
      }
  }
    
  private boolean isAnnotationElement( PDFStdStructureType type )
  {
      if( type == null ) return false;

      switch( type ) {
        case Link:
        case Annot:
          return true;
        default:
          return false;
      }
  }

  private boolean isParagraphLikeElement( PDFStdStructureType type )
  {
    if( type == null ) return false;

    switch( type ) {
      case P:
      case H1:
      case H2:
      case H3:
      case H4:
      case H5:
      case H6:
        return true;
      default:
        return false;
    }
  }

  /**
   * A heading level of "2" gives H2. A value with no matching type, such as "7", or a non-number
   * gives P, because valueOf or parseInt throws and the exception is caught.
   */
  private PDFStdStructureType getPargaraphTypeForCurrentLevel()
  {
    if ( mHeadingLevel != null && mHeadingLevel.length() > 0 )
    {
      try
      {
        Integer i = Integer.parseInt( mHeadingLevel );
        PDFStdStructureType type = PDFStdStructureType.valueOf("H"+i);
        if ( type != null )
        {
          return type;
        }
      }
      catch( Exception e )
      {
        return PDFStdStructureType.P;
      }
      return PDFStdStructureType.P;
    }

    return PDFStdStructureType.P;
  }


  /**
   * Opens a BDC tag for type with the next MCID, but only when the current element has the same
   * type and the content is not header, footer, artifact or static content. The MCID is linked
   * both ways: added to the element, and mapped to the element in the page's parent array. In a
   * form XObject, the element gets a marked-content reference naming the page and the form stream,
   * since a bare MCID would refer to the page's own content.
   */
  private void beginMarkedContent(PDFStdStructureType type)
  {
      if ( mCurStream == null || mCurStructElem == null ) {
          return;
      }
      if ( type == null || !isCurrentElem( type ) )
      {
          return;
      }

      if ( inHeaderOrFooterArea() || mArtifactArea || inReusableContent() )
      {
          return;
      }

      setMode( MODE_GRAPHICS );

      if ( ! inXObjectStream() ) {
          mCurStructElem.addElement( mMCID );
      }
      else
      {
          mCurStructElem.addElement( "<</Type/MCR/Pg "+mCurPage.getIDString()+"R"+
                                     "/Stm "+mCurStream.getIDString()+"R"+
                                     "/MCID "+mMCID+">>");
      }

      mCurParentElem.addElement( mMCID, mCurStructElem.getIDString()+"R" );
      
      mCurStream.appendL("/"+type.getName()+" <</MCID "+mMCID+">>");
      mCurStream.appendL("BDC");
      mCurTagStack.push( type );

      Logger.log("Tag: "+type.getName()+", MCID="+mMCID+", elementObj="+mCurStructElem.getIDString(), 1);

      mMCID++;
    }

    /**
     * Builds the element's attribute array with one dictionary per owner: Layout, List and Table.
     * Any key of a group that is present opens that owner's dictionary, even if no entry follows.
     * For example, TEXT_ALIGN CENTER and TABLE_COLSPAN 2 give "[
     * <</O/Layout/TextAlign/Center>><</O/Table/ColSpan 2>> ]". Alt, ActualText and Title are set
     * on the element itself.
     */
    private void processLayoutAttributes(PDFStructElem elem, Properties attrs )
    {
        StringBuffer layoutBuf = new StringBuffer();
        StringBuffer listBuf   = new StringBuffer();
        StringBuffer tableBuf  = new StringBuffer();

        for (LayoutAttributes name : LayoutAttributes.values()) 
        {
            Object value = attrs.get(name);
            if (value != null) 
            {
                switch( name )
                {
                    case PLACEMENT:
                    case WRITING_MODE:
                    case BACKGROUND_COLOR:
                    case BORDER_COLOR:
                    case BORDER_STYLE:
                    case BORDER_THICKNESS:
                    case PADDING:
                    case COLOR:
                    case SPACE_BEFORE:
                    case SPACE_AFTER:
                    case START_INDENT:
                    case END_INDENT:
                    case TEXT_INDENT:
                    case TEXT_ALIGN:
                    case BBOX:
                    case WIDTH:
                    case HEIGHT:
                    case BLOCK_ALIGN:
                    case INLINE_ALIGN:
                    case TBORDER_STYLE:
                    case TPADDING:
                    case BASELINE_SHIFT:
                    case LINE_HEIGHT:
                    case TEXT_DECORATION_COLOR:
                    case TEXT_DECORATION_THICKNESS:
                    case TEXT_DECORATION_TYPE:
                    case RUBY_ALIGN:
                    case RUBY_POSITION:
                    case GLYPH_ORIENTATION_VERTICAL:
                    case COLUMN_COUNT:
                    case COLUMN_GAP:
                    case COLUMN_WIDTHS:
                    {
                        if ( layoutBuf.length() == 0 )
                        {
                            layoutBuf.append("<</O/Layout");
                        }
                        break;
                    }
                    case LIST_NUMBERING:
                    {
                        if ( listBuf.length() == 0 )
                        {
                            listBuf.append("<</O/List");
                        }
                        break;
                    }
                    case TABLE_ROWSPAN:
                    case TABLE_COLSPAN:
                    case TABLE_HEADERS:
                    case TABLE_SCOPE:
                    case TABLE_SUMMARY:
                    {
                        if ( tableBuf.length() == 0  )
                        {
                            tableBuf.append("<</O/Table" );
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                switch( name )
                {
                    case WRITING_MODE:
                    {
                        if ( value instanceof LA_WritingMode )
                        {
                            LA_WritingMode mode = (LA_WritingMode)value;
                            switch ( mode )
                            {
                                case TB_LR:
                                {
                                    layoutBuf.append("/WritingMode/LrTb");
                                    break;
                                }
                                case TB_RL:
                                {
                                    layoutBuf.append("/WritingMode/RlTb");
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case TEXT_ALIGN:
                    {
                        if ( value instanceof LA_Align )
                        {
                            LA_Align align = (LA_Align)value;
                            switch( align )
                            {
                                // RIGHT and END both map to End; alignments not listed add no
                                // entry.
                                case RIGHT:
                                case END:
                                {
                                    layoutBuf.append("/TextAlign/End");
                                    break;
                                }
                                case CENTER:
                                {
                                    layoutBuf.append("/TextAlign/Center");
                                    break;
                                }
                                case JUSTIFY:
                                {
                                    layoutBuf.append("/TextAlign/Justify");
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case BBOX:
                    {
                        if ( value instanceof float[] )
                        {
                            float[] bbox = (float[])value;
                            // For top-down input the box's y values are flipped, and they swap
                            // roles: the bottom is page height minus bbox[3] and the top is page
                            // height minus bbox[1].
                            if ( mCoordinateSystem != 1 )
                            {
                                layoutBuf.append("/BBox [ "+PDFObject.f2s(bbox[0])+" "+PDFObject.f2s(getCurPageHeight()-bbox[3])+" "+
                                                 PDFObject.f2s(bbox[2])+" "+PDFObject.f2s(getCurPageHeight()-bbox[1])+" ]");
                            }
                            else
                            {
                                layoutBuf.append("/BBox [ "+PDFObject.f2s(bbox[0])+" "+PDFObject.f2s(bbox[1])+" "+
                                                 PDFObject.f2s(bbox[2])+" "+PDFObject.f2s(bbox[3])+" ]");
                            }
                        }
                        break;
                    }
                    case TABLE_ROWSPAN:
                    {
                        tableBuf.append("/RowSpan "+value);
                        break;
                    }
                    case TABLE_COLSPAN:
                    {
                        tableBuf.append("/ColSpan "+value);
                        break;
                    }
                    case TABLE_SUMMARY:
                    {
                        // The summary is encrypted with the element's own object and generation
                        // numbers, as each string in that object must be.
                        tableBuf.append("/Summary ("+encodeString( (String)value, elem.getObjNo(), elem.getGenNo() )+")");
                        break;
                    }
                    case ALT:
                    {
                      if ( value !=null && value instanceof String )
                      {
                        elem.setAlt( (String)value );
                      }
                      break;
                    }
                    case ACTUAL_TEXT:
                    {
                      if ( value !=null && value instanceof String )
                      {
                        elem.setActualText( (String)value );
                      }
                      break;
                    }
                    case TITLE:
                    {
                      if ( value !=null && value instanceof String )
                      {
                        elem.setTitle( (String)value );
                      }
                      break;
                    }
                    case LANG:
                    {
                      if ( value !=null && value instanceof String )
                      {
                        elem.setTitle( (String)value );
                      }
                      break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }

        if ( layoutBuf.length() > 0 )
        {
            layoutBuf.append(">>");
        }
        if ( listBuf.length() > 0 )
        {
            listBuf.append(">>");
        }
        if ( tableBuf.length() > 0 )
        {
            tableBuf.append(">>");
        }
        if ( layoutBuf.length() > 0 || listBuf.length() > 0 || tableBuf.length() > 0 )
        {
            elem.setAttributes( "[ "+layoutBuf.toString()+listBuf.toString()+tableBuf.toString()+" ]" );
        }
    }
    
    /**
     * Converts text to PDF text bytes, encrypts them with the given object and generation numbers
     * when encryption is on, escapes them for a literal string, and maps bytes to chars one to one
     * through ISO-8859-1. The caller places the result between parentheses. Null or empty input
     * gives an empty string.
     */
    private String encodeString( String value, int objNo, int genNo )
    {
        if ( value == null || value.length() == 0 )
        {
            return "";
        }

        byte[] bval = PDFString.convertToPDFText( value );
        if (mProps.mDoEncrypt) 
        {
            bval = mSecurity.encrypt( bval, objNo, genNo );
        }
        
        try
        {
            return new String( PDFString.escape( bval ), "iso8859-1" );
        }
        catch( UnsupportedEncodingException e )
        {
            return "";
        }
    }

    /**
     * Paragraph or heading element that joins its parent only when it receives its first child.
     */
    private class PDFParagraphLikeElem extends PDFStructElem
    {
        public PDFParagraphLikeElem( int objNo, int genNo, PDFStdStructureType type )
        {
            super( objNo, genNo, type );
        }

        @Override
        public void addElement( Object elem )
        {
            // On the first content, the element attaches itself to its parent before storing the
            // content.
            if ( getNumberOfElements() == 0 )
            {
                ((PDFStructElem)getParent()).addElement(this);
            }
            super.addElement( elem );
        }
    }

    /**
     * Not a pure check: inside a header or footer area it also opens a pagination artifact with a
     * Header or Footer subtype, unless a tag is already open.
     */
    private boolean inHeaderOrFooterArea()
    {
        if ( mHeaderArea )
        {
            beginArtifact("<</Type/PageNation/Subtype/Header>>");
            return true;
        }
        
        if ( mFooterArea )
        {
            beginArtifact("<</Type/PageNation/Subtype/Footer>>");
            return true;
        }
        
        return false;
    }
    
    /**
     * Opens a Link or Annot element and gives it a new parent-tree key. The annotation created
     * next uses that key as mParentTreeIdx-1.
     */
    private void beginAnnotationElement( PDFStdStructureType type, Properties attr )
    {
        if ( mCurStructElem == null )
        {
            return;
        }
         
        beginStructureElement( type, attr );
         
        mParentTree.addToNums( mParentTreeIdx, mCurStructElem.getIDString()+"R" );
        mStructTreeRoot.setParentTreeNextKey( ++mParentTreeIdx );
    }
    
    /**
     * An open paragraph tag is closed first, so the link's content gets its own Link tag.
     */
    private void beginLinkContent()
    {
        if ( !mCurTagStack.isEmpty() && isParagraphLikeElement( mCurTagStack.peek() )  )
        {
            endMarkedContent( mCurTagStack.peek() );
        }
        
        beginMarkedContent( PDFStdStructureType.Link );
    }
    
    private void beginArtifact()
    {
        beginArtifact( null );
    }
    
    /**
     * Opens an artifact only when no tag is open and drawing is not in an artifact form, so
     * artifacts never nest inside other tags. It writes BMC when no attribute dictionary is given
     * and BDC with the dictionary otherwise.
     */
    private void beginArtifact( String attrDict )
    {
        if ( mCurTagStack.empty() && !mArtifactArea )
        {
            Logger.log("Tag: Artifact, dict="+attrDict, 1);
                
            setMode( MODE_GRAPHICS );

            mCurStream.appendL("/Artifact");
            
            if ( attrDict == null )
            {
                mCurStream.appendL("BMC" );
            }
            else
            {
                mCurStream.appendL( attrDict+" BDC" );
            }

            mCurTagStack.push( PDFStdStructureType.Artifact );
        }
    }
    
    /**
     * Closes the artifact only when it is the innermost open tag.
     */
    private void endArtifact()
    {
        if ( isCurrentTag( PDFStdStructureType.Artifact )  )
        {
            Logger.log("End tag: Artifact", 1);

            setMode( MODE_GRAPHICS );

            mCurStream.appendL("EMC");

            mCurTagStack.pop();
        }
    }

    /**
     * Writes EMC only when type is the innermost open tag, which keeps BDC and EMC balanced.
     */
    private void endMarkedContent( PDFStdStructureType type )
    {
        if( isCurrentTag( type ) )
        {
            Logger.log("End tag: "+type+", MCID="+mMCID, 1);

            setMode ( MODE_GRAPHICS );
            
            mCurStream.appendL("EMC");
            
            mCurTagStack.pop();
        }
    }

    /**
     * Marks the current element writable and moves to its parent, but only if the element has the
     * given type.
     */
    private void endStructureElement( PDFStdStructureType type )
    {
        if ( isCurrentElem( type )  )
        {
            Logger.log("End element: "+mCurStructElem.getType().getName()+", elementObj="+mCurStructElem.getIDString()+
                       ", new currrent element="+((PDFStructElem)mCurStructElem.getParent()).getType().getName()+
                       ", obj="+((PDFStructElem)mCurStructElem.getParent()).getIDString(), 1);
            
            mCurStructElem.setWritable(true);
            mCurStructElem = (PDFStructElem)mCurStructElem.getParent();
        }
    }
    
    /**
     * True when no element is open below Document and no tag is open.
     */
    private boolean atStructRootLevel()
    {
        return mCurStructElem!=null && mCurStructElem == mDocStructElem && mCurTagStack.empty();
    }



    private boolean isCurrentElem( PDFStdStructureType type )
    {
        if ( mCurStructElem != null && mCurStructElem.getType() == type )
        {
            return true;
        }

        return false;
    }

    private boolean isCurrentTag( PDFStdStructureType type )
    {
        return !mCurTagStack.empty() && mCurTagStack.peek() == type;
    }

    /**
     * mSavedStream is set by startDrawObject and createPattern; a current stream different from it
     * counts as a form stream.
     */
    private boolean inXObjectStream() 
    {
        if ( mCurStream == null ) 
        {
            return false;
        }

        if ( mSavedStream != null && mSavedStream != mCurStream ) 
        {
            return true;
        }

        return false;
    }

        
    /**
     * True while static content is being recorded, which is when mCurStreamBak holds the page
     * stream.
     */
    private boolean inReusableContent()
    {
        if ( mCurStream == null ) 
        {
            return false;
        }

        if ( mCurStreamBak != null && mCurStreamBak != mCurStream ) 
        {
            return true;
        }

        return false;
    }
  }
