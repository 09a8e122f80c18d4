/*
 * Merges several PDF documents into one by folding each later document's objects into the first
 * document's object storage. It can then stamp page numbers, watermarks and security settings on
 * the result before writing it. The public class collects inputs and string configuration, first
 * from the default system configuration and then from callers. A merge builds a PDFUtility from
 * the stored arguments, runs its merge, decorates the consolidated parser and writes it, and clean
 * then blocks further merges on the instance. PDFUtility parses the first input up front and each
 * later input one at a time, renumbering it by the first document's object count, then joining its
 * page tree, form fields and named destinations and copying its objects across.
 */
package oracle.xdo.common.pdf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.XDOException;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.FormInfoCollector;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Catalog;
import oracle.xdo.template.pdf.object.FPAnnot;
import oracle.xdo.template.pdf.object.FPFormField;
import oracle.xdo.template.pdf.object.Pages;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/** PDFDocMerger, you can merge several PDF documents.
 */

public class PDFDocMerger
{
  public static final String RCS_ID =
    "$Header$";

  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.common.pdf.util");

  private OutputStream extraTemplate = null;

  private PDFUtility pdfConcat = null;
  private Hashtable pageNumberTable = null;
  /**
   * Set when a constructor hits an unexpected non-null exception, and by clean. While set,
   * mergeDocs only logs and returns, and processAndGetPDFParser throws.
   */
  private boolean needInit = false;
  private int fontPostfix = 0;
  /**
   * Page-number settings. It stays null until a page-number setter runs or setBackground finds a
   * field, and page numbers are drawn only when it is non-null and posX is not the literal string
   * "0".
   */
  private FontStruct fontStruct = null;
  private Type1FontDef type1FontDef = null;
  private FontController fontFactory = null;


  /**
   * Single watermark built by the set*Watermark* setters, keyed by the bg.* and font strings
   * below; drawn only when mWatermarkTables is null and at least one entry was added.
   */
  private Hashtable mWatermarkTable = null;

  /**
   * Several watermarks whose values may arrive as strings; convertTypes turns them into arrays and
   * Integers before drawing, and when this is set it takes precedence over mWatermarkTable.
   */
  private Hashtable [] mWatermarkTables = null;

  /**
   * Encryption properties gathered by setConfig; applied after watermarks unless pdf-security
   * holds something other than true.
   */
  private Properties mSecurityTable = null;

  /**
   * Temp directory from system-temp-dir; passed to PDFUtility only if the path exists, and reset
   * by clean.
   */
  private String mTmpDir = null;

  /**
   * False when remove-pdf-fields or pdf-document-no-field is true; later documents are then only
   * renumbered and their form fields are not merged into the first document's.
   */
  private boolean mAreFields = true;
  protected ArgumentStorage mArgs = null;
  /**
   * font-substitute* properties handed to FPUtil.mapFontFromConfig when watermarks are drawn.
   */
  private Properties mFontSubProps = null;
  /**
   * pdf-tempfile-max-size, passed through PDFUtility to PDFParser.defragment; -1 unless
   * configured.
   */
  private long mTempFileLimit = -1L;

  /**
   * Keys shared with the tables given to setWatermarks; the single-watermark setters write the
   * same literal strings.
   */
  static public String WATERMARK_TEXT_DEFAULT = "bg.text.default.value";
  static public String WATERMARK_TEXT = "bg.text.value";
  static public String WATERMARK_POSITION = "bg.text.start.pos";
  static public String WATERMARK_ANGLE = "bg.text.angle";
  static public String WATERMARK_COLOR = "bg.text.color";
  static public String WATERMARK_TO = "bg.where";
  static public String WATERMARK_FONT = "BaseFontName";
  static public String WATERMARK_FONT_SIZE = "FontSize";

  /**
   * remove-existing-outlines: after all documents are merged, strip /Outlines from the first
   * document's catalog.
   */
  private boolean mRemoveExistingOutlines = false;
  /**
   * pdf_merge_dests: copy named destinations from later catalogs into the first catalog's /Dests.
   */
  private boolean mMergeCatalogDests = false;

  //Default Constructor
  protected PDFDocMerger()
  {
    // Every public constructor chains here, so each instance gets its own font controller and
    // argument storage and has the default system configuration applied before any caller
    // setConfig can override it.
    Logger.init();

    mWatermarkTable = new Hashtable(10);  // we set initial capacity as 10
    fontFactory = new FontController();
    type1FontDef = new Type1FontDef();
    mArgs = new ArgumentStorage();
    applyDefaultConfig();
  }

  /** PDFDocMerger constructor.
   *
   *      @param inputStreams The array of PDF InputStreams to be merged
   *      @param outputStream The result of PDF after merging
   *      @exception NullPointerException Thrown when null is passed to inputStreams argument.
   *
   */
  public PDFDocMerger(InputStream [] inputStreams,
                      OutputStream outputStream) throws NullPointerException
  {
    this();

    // Elements are checked before anything is stored, so a null element leaves mArgs empty. The
    // NullPointerException is rethrown, while any other exception is logged and sets needInit.
    try
    {
      int length = inputStreams.length;

      for (int i = 0; i < length; i++)
      {
        if (inputStreams[i] == null)
        {
          throw new NullPointerException(i+"th inputStream is null");
        }
      }

      if (outputStream == null)
        throw new NullPointerException("OuputStream is null");

      mArgs.inputStreams = inputStreams;
      mArgs.outputStream = outputStream;
    }
    catch (NullPointerException ne)
    {
      throw ne;
    }
    catch (Exception e)
    {
      Logger.log(e);
      needInit = true;
    }
  }

  /**
   * Elements are expected to be URL or File objects; PDFUtility opens URLs with openStream and
   * Files with FileInputStream, and other types are not opened.
   */
  public PDFDocMerger(Object [] inputObjs,
                      OutputStream outputStream) throws NullPointerException
  {
    this();

    try
    {
      int length = inputObjs.length;

      for (int i = 0; i < length; i++)
      {
        if (inputObjs[i] == null)
        {
          throw new NullPointerException(i+"th input object is null");
        }
      }

      if (outputStream == null)
        throw new NullPointerException("OuputStream is null");

      mArgs.inputObjs = inputObjs;
      mArgs.outputStream = outputStream;
    }
    catch (NullPointerException ne)
    {
      throw ne;
    }
    catch (Exception e)
    {
      Logger.log(e);
      needInit = true;
    }
  }

  /** PDFDocMerger constructor.
   *
   *   @param inputFiles The array of PDF files to be merged
   *   @param outputFile The result PDFDocument
   *   @exception NullPointerException Thrown when null is passed to inputFiles argument.
   *
   */
  public PDFDocMerger(File [] inputFiles,
                      File outputFile) throws NullPointerException
  {
    this();

    try
    {
      int length = inputFiles.length;

      for (int i = 0; i < length; i++)
      {
        if (inputFiles[i] == null)
        {
          throw new NullPointerException("The inputStreams["+i+"] is null");
        }
      }

      if (outputFile == null)
        throw new NullPointerException("outputFile is null");

      mArgs.inputFiles = inputFiles;
      mArgs.outputFile = outputFile;
    }
    catch (NullPointerException ne)
    {
      throw ne;
    }
    catch (Exception e)
    {
      Logger.log(e);
      needInit = true;
    }
  }

  /** PDFDocMerger constructor.
   *
   *   @param inputObjs The URL or File objects to be merged
   *   @exception NullPointerException Thrown when null is passed to inputObjs argument.
   *
   */
  public PDFDocMerger(Object [] inputObjs) throws NullPointerException
  {
    this();
    // With no output set, getPDFUtility takes the input-only branch, so the merged result is for
    // processAndGetPDFParser; writeOutput would write nothing.
    for (int i = 0; i < inputObjs.length; i++)
    {
      if (inputObjs[i] == null)
        throw new NullPointerException("Input Object #" + i + "is null.");
    }

    mArgs.inputObjs = inputObjs;
  }

  public PDFDocMerger(PDFParser [] pdfParsers) throws NullPointerException
  {
    // The parsers are merged as given, and the first one becomes the merge target.
    this();
    for (int i = 0; i < pdfParsers.length; i++)
    {
      if (pdfParsers[i] == null)
        throw new NullPointerException("Input PDFParser #" + i + "is null.");
    }

    mArgs.pdfParsers = pdfParsers;
  }

  /**
   * Reads the properties at ConfigLocation.getPath(0) using the font controller's locale. Returns
   * null when no path is configured or reading fails; exceptions are logged and other throwables
   * are dropped.
   */
  private Properties getDefaultSystemConfig()
  {
    Properties defaultSystemConfig = null;
    try
    {
      // get default configuration info
      String loc = ConfigLocation.getPath(0);

      // appication has no default parameters
      if (loc == null || "".equals(loc))
      {
        defaultSystemConfig = null;
      }
      else
      {
        defaultSystemConfig = ConfigReader.read(loc, fontFactory.getLocale());
      }
    }
    catch (Exception n)
    {
      Logger.log(n);
    }
    catch (Throwable t)
    {
      defaultSystemConfig = null;
    }
    return defaultSystemConfig;
  }

  protected String getTempDir()
  {
    return this.mTmpDir;
  }

  /**
   *  Apply the default system configuration information
   */
  protected void applyDefaultConfig()
  {
    // Passing true marks these values as defaults, so a default system-temp-dir never replaces one
    // already set.
    setConfig(getDefaultSystemConfig(), true);
    return ;
  }

  /**
   * Runs the merge and decoration without writing output or calling clean, so the returned parser
   * still holds the merged objects; writeOutput would clean every parser. Any failure, including a
   * blocked instance, surfaces as XDOException carrying the cause's toString.
   */
  public PDFParser processAndGetPDFParser() throws XDOException
  {
    try
    {
      if (needInit)
      {
        String msg = "PDFDocMerger needs to be initialized before calling processAndGetPDFParser()";
        Logger.log(msg, 5);
        throw new XDOException(msg);
      }

      getPDFUtility();

      generateMergedPDF();

      return pdfConcat.getConsolidatedDoc();
    }
    catch (Exception e)
    {
      Logger.log(e, 1);

      throw new XDOException(e.toString());
    }
  }

  /**
   * Same merge as mergePDFDocs, but failures reach the caller wrapped in XDOException.
   */
  public void process() throws XDOException
  {
    try
    {
      mergeDocs();
    }
    catch(Exception e)
    {
      throw new XDOException(e.toString());
    }
  }

  /**
   * Merge PDFDocuments.
   *
   */
  public void mergePDFDocs()throws NullPointerException
  {
    // Exceptions are logged and swallowed here, so a caller cannot tell a failed merge from a
    // successful one.
    try
    {
      mergeDocs();
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
  }

  /**
   * Order matters: the utility must exist before generateMergedPDF, and output is written only
   * after decoration. clean runs in finally on success or failure, leaving needInit set so a later
   * call only logs and returns.
   */
  protected void mergeDocs() throws Exception
  {
    if (needInit)
    {
      Logger.log("PDFDocMerger needs to be initialized before calling mergePDFDocs()",
                 5);

      return;
    }

    try
    {
      getPDFUtility();

      generateMergedPDF();
      // Written after decoration so page numbers, watermarks and security are in the output.
      pdfConcat.writeOutput();
    }
    catch(Exception e)
    {
      Logger.log(e, 1);
      throw (e);
    }
    finally
    {
      clean();
    }
  }

  /**
   * Picks the PDFUtility constructor from whichever arguments were stored: streams with an output,
   * files with an output file, objects with an output, objects alone, then parsers. With no match
   * pdfConcat stays null and generateMergedPDF throws. The temp directory is passed only when it
   * names an existing path; otherwise null goes in and PDFUtility falls back to java.io.tmpdir.
   */
  private void getPDFUtility() throws Exception
  {
    if (mTmpDir != null && new File(mTmpDir).exists())
    {
      if (mArgs.inputStreams != null && mArgs.outputStream != null)
      {
        pdfConcat =
          new PDFUtility(mArgs.inputStreams, mArgs.outputStream, mTmpDir, mTempFileLimit);
      }
      else if (mArgs.inputFiles != null && mArgs.outputFile != null)
      {
        pdfConcat =
          new PDFUtility(mArgs.inputFiles, mArgs.outputFile, mTmpDir, mTempFileLimit);
      }
      else if (mArgs.inputObjs != null && mArgs.outputStream != null)
      {
        pdfConcat =
          new PDFUtility(mArgs.inputObjs, mArgs.outputStream, mTmpDir, mTempFileLimit);
      }
      else if (mArgs.inputObjs != null)
      {
        pdfConcat = new PDFUtility(mArgs.inputObjs, null, mTmpDir, mTempFileLimit);
      }
      else if (mArgs.pdfParsers != null)
      {
        pdfConcat = new PDFUtility(mArgs.pdfParsers);
      }
    }
    else
    {
      if (mArgs.inputStreams != null && mArgs.outputStream != null)
      {
        pdfConcat = new PDFUtility(mArgs.inputStreams, mArgs.outputStream, null, mTempFileLimit);
      }
      else if (mArgs.inputFiles != null && mArgs.outputFile != null)
      {
        pdfConcat = new PDFUtility(mArgs.inputFiles, mArgs.outputFile, null, mTempFileLimit);
      }
      else if (mArgs.inputObjs != null && mArgs.outputStream != null)
      {
        pdfConcat = new PDFUtility(mArgs.inputObjs, mArgs.outputStream, null, mTempFileLimit);
      }
      else if (mArgs.inputObjs != null)
      {
        pdfConcat = new PDFUtility(mArgs.inputObjs, null, null, mTempFileLimit);
      }
      else if (mArgs.pdfParsers != null)
      {
        pdfConcat = new PDFUtility(mArgs.pdfParsers);
      }
    }
  }

  /**
   * Hands the field and destination flags to the utility before processWithNoOut, since that merge
   * reads them. It then decorates parser 0 with producer info, page numbers, watermarks and
   * security, in that order. pdfConcat is null when getPDFUtility found no usable arguments.
   */
  private void generateMergedPDF() throws Exception
  {
    if (pdfConcat != null)
    {
      pdfConcat.mergeCatalogDests(mMergeCatalogDests);

      pdfConcat.processFields(mAreFields);

      pdfConcat.processWithNoOut();

      // The consolidated parser is the first input's, now holding every merged object; a fixed
      // producer string is then written into its document information through its Info key.
      PDFParser parser = pdfConcat.getConsolidatedDoc();

      // add Producer
      FormUtil.modifyDocSummary (
        parser.getInfoKey (),
        parser.getObjectStorage (),
        "Oracle BI Publisher 10.1.3.4.2");

      // process the pageNumberField.
      if (fontStruct != null && !"0".equals(fontStruct.posX))
      {
        // Reached only when page-number settings exist and posX is not the literal "0";
        // setPageNumberCoordinates(0, 0) stores "0.0" and so still enables numbering.
        PDFObjectDictionary dictionary = new PDFObjectDictionary(parser);
        if (parser != null)
        {
          String baseFontName = fontStruct.adobeType1FontName;
          String fontName = FPUtil.getAvailableFontName(parser);

          // Add the encoding dictionary
          Vector objNumbers = parser.getObjectNumbers ();
          // Two fresh object numbers are taken from the merged number list, one for the Type 1
          // encoding dictionary and one for the font definition; fontKey is passed to
          // addPageNumbers.
          Integer encodingKey = FormUtil.getNextObjectNo (objNumbers);
          FormUtil.addNewObject (type1FontDef.getEncodingDef (encodingKey.toString ()),
            dictionary);

          // Add the Font Object.
          Integer fontKey = FormUtil.getNextObjectNo (objNumbers);
          FormUtil.addNewObject (type1FontDef.getFontDef (baseFontName,
                                                          fontName,
                                                          fontKey.toString ()),
            dictionary);

          // Keys read by ContentsUtil.addPageNumbers: base and resource font names, size as Float,
          // first printed value and zero-based start page as strings, the font object key, and the
          // lower-left position as a string pair.
          Hashtable pageNumberHashtable = new Hashtable();

          pageNumberHashtable.put ("BaseFontName", baseFontName);
          pageNumberHashtable.put ("FontName", fontName);
          pageNumberHashtable.put ("FontSize", new Float(fontStruct.fontSize));
          pageNumberHashtable.put ("FieldValue", fontStruct.initialValue);
          pageNumberHashtable.put ("pageNumberStartIdx", fontStruct.startPageIdx);
          pageNumberHashtable.put ("FontKey", fontKey);

          String [] posPair = new String[2];
          posPair[0] = "0";
          posPair[1] = "0";
          posPair[0] = fontStruct.posX;
          posPair[1] = fontStruct.posY;

          pageNumberHashtable.put ("pageNumberStartPos", posPair);

          ContentsUtil cUtil = parser.getContentsUtil();
          cUtil.addPageNumbers (pageNumberHashtable);
        }
      }

      /* WaterMark Feature */
      ContentsUtil cUtil = parser.getContentsUtil();

      // Tagged watermarks win over the single table. Font substitutions are mapped before drawing,
      // TrueType subsets held by the font controller are embedded afterwards, and tables nulled by
      // convertTypes are skipped.
      if (mWatermarkTables != null)
      {
        // convertTypes rewrites the array's elements in place and returns the same array.
        mWatermarkTables = convertTypes(mWatermarkTables);
        Vector fontInfos =
          FPUtil.mapFontFromConfig(mFontSubProps, this.fontFactory, parser);
        cUtil.setFontController(this.fontFactory);

        for (int i=0, len=mWatermarkTables.length; i<len; i++)
        {
          if (mWatermarkTables[i] != null)
            cUtil.setWaterMark(mWatermarkTables[i], fontInfos);
        }
        FPUtil.embedSubsetTTF(parser.getPDFObjectDictionary(),
                              this.fontFactory);
      }
      else if (this.mWatermarkTable.size() > 0)
      {
        // Reached only when no tagged tables were set and a setter added at least one
        // single-watermark entry.
        Vector fontInfos =
          FPUtil.mapFontFromConfig(mFontSubProps, this.fontFactory, parser);

        cUtil.setFontController(this.fontFactory);
        cUtil.setWaterMark (mWatermarkTable, fontInfos);
        FPUtil.embedSubsetTTF(parser.getPDFObjectDictionary(),
                              this.fontFactory);
      }

      if (mSecurityTable != null && mSecurityTable.size() > 0)
      {
        // check pdf-security
        String sec = (String)mSecurityTable.get("pdf-security");
        // Security applies when pdf-security is absent or equals true in any case; any other value
        // disables it even though encryption properties were given.
        if ("true".equalsIgnoreCase(sec) || sec == null)
        {
          cUtil.setSecurity(this.mSecurityTable);
        }
      }
    }
    else
    {
      throw new NullPointerException("You can't call mergePDFDocs() twice without re-initialization");
    }
  }

  /**
   * Clean all mergePDFDocs procedure.
   *
   */
  public void clean()
  {
    // Releases font resources and resets per-merge state. fontFactory becomes null, so locale and
    // font setters fail afterwards, and nothing in the class clears needInit again, so later
    // merges on this instance only log or throw.
    try
    {
      // Cleanup failures are ignored so the remaining fields are still reset.
      fontFactory.cleanup();
    }
    catch (Exception e)
    {}

    /* clean vars */
    this.fontFactory = null;
    this.pageNumberTable = null;
    this.pdfConcat = null;

    /* Must set needInit for reuse this instance */

    this.needInit = true;

    /* reset tmp directory */

    this.mTmpDir = null;

    this.mSecurityTable = null;
  }

  /** Set coordinates of the pageNumber field.
   *
   *  This method is an alternative method to setBackground.
   *
   *  @param x A X coordinate of the left bottom of pageNumber rectangle.
   *  @param y A Y coordinate of the left bottom of pageNumber rectangle.
   */
  public void setPageNumberCoordinates(float x, float y)
  {
    // Coordinates are stored as Float.toString text, for example "72.0" and "36.0" for (72, 36). A
    // later setBackground that finds a field replaces the whole FontStruct and discards these
    // values.
    if (fontStruct == null)
      fontStruct = new FontStruct();

    fontStruct.posX = Float.toString(x);
    fontStruct.posY = Float.toString(y);
  }

  /** Set page number font info in case of not using backgroud PDF.
   *
   *  @param adobeType1FontName Adobe Type font name string
   *  @param fontsize The font size you want to show page number.
   */
  public void setPageNumberFontInfo(String adobeType1FontName,
                                    float fontsize)
  {
    // Names the font controller does not recognise as Type 1 fall back to Helvetica.
    if (fontStruct == null)
      fontStruct = new FontStruct();

    if (fontFactory.isAdobeType1Font(adobeType1FontName))
      fontStruct.adobeType1FontName = adobeType1FontName;
    else
      fontStruct.adobeType1FontName = "Helvetica";

    fontStruct.fontSize = fontsize;
  }

  /** setPageNumberValue method with single arg, numbering starts at the
   *  first page.
   *
   *  @param fieldValue An int value you want to set in field of pageNumber
   *  @exception IllegalArgumentException Thrown when the fieldValue is corrupted.
   */
  public void setPageNumberValue(int fieldValue)
    throws IllegalArgumentException
  {
    setPageNumberValue(fieldValue, 1);
  }

  /** setPageNumberValue method.
   *
   *  @param fieldValue An int value you want to set in field of pageNumber
   *  @param startPageIdx An int value you want to indicate the index of starting page.
   *  @exception IllegalArgumentException Thrown when the fieldValue is corrupted.
   */
  public void setPageNumberValue(int fieldValue, int startPageIdx)
    throws IllegalArgumentException
  {
    // startPageIdx is one-based on input and stored zero-based, so (5, 3) stores initialValue "5"
    // and startPageIdx "2". A start of zero or less is thrown inside the try, so it reaches the
    // caller with the catch's generic message, and initialValue has already been updated.
    if (fontStruct == null)
      fontStruct = new FontStruct();

    try
    {
      fontStruct.initialValue = Integer.toString(fieldValue);
      if (startPageIdx <= 0)
        throw new IllegalArgumentException("The startPageIndex argument can't be less or equal to 0");
      else
        fontStruct.startPageIdx = Integer.toString(startPageIdx - 1);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("The arguments are invalid");
    }
  }

  /**
   * setBackground method: reads the page number field of a background pdf.
   *
   * @param backdropInputStream The InputStream of background pdf.
   * @throws NullPointerException if backdropInputStream is null
   *
   */
  public void setBackground(InputStream backdropInputStream)
    throws NullPointerException
  {
    // Uses only a form field named @pagenum@ in the backdrop. Its first widget's rectangle gives
    // the lower-left position, its default value the starting number, and its font the page-number
    // font (non-Type-1 names become Courier). Its size gives the font size, with 0 mapped to 10.
    // If the field is absent, existing page-number settings are kept. Any NullPointerException,
    // including one raised while reading the field, reaches the caller; other failures are only
    // logged.
    try
    {
      if (backdropInputStream == null)
      {
        throw new NullPointerException("The background InputStream is null");
      }

      PDFParser parser = new PDFParser(backdropInputStream);
      this.pageNumberTable =
        (Hashtable)parser.getFormCollector().getFieldInfo().get("@pagenum@");
      if (this.pageNumberTable != null)
      {
        this.fontStruct = new FontStruct();
        Vector widgetKeys = (Vector)this.pageNumberTable.get("WidgetKeys");

        String [] bbox =
          FormUtil.getRectangle(FormUtil.getRectArray( (Integer) widgetKeys.elementAt(0),
                                                       parser.getObjectStorage()));

        this.fontStruct.posX = bbox[0];
        this.fontStruct.posY = bbox[1];

        String baseFont =
          (String)this.pageNumberTable.get ("BaseFontName");
        String defaultValue =
          (String)this.pageNumberTable.get("FieldValue");
        if (defaultValue != null)
          this.fontStruct.initialValue = defaultValue;

        if (fontFactory.isAdobeType1Font (baseFont))
          this.fontStruct.adobeType1FontName = baseFont;
        else
          this.fontStruct.adobeType1FontName = "Courier";

        Integer fontsize =
          (Integer) this.pageNumberTable.get("FontSize");

        if (fontsize.intValue() == 0)
          this.fontStruct.fontSize = 10.0f;
        else
          this.fontStruct.fontSize = fontsize.intValue();
      }

      parser.clean();
    }
    catch (FatalException fe)
    {
      Logger.log(fe);
    }
    catch (NullPointerException ne)
    {
      throw ne;
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
  }

  public void setImageWatermark (InputStream source,
                                 float[] bbox)
  {
    // The stream and box are stored as given and read only when the single-watermark table is
    // drawn.
    this.mWatermarkTable.put ("bg.Image.Value", source);
    this.mWatermarkTable.put ("bg.image.coords", bbox);
  }

  public void setTextDefaultWatermark (String text)
  {
    this.mWatermarkTable.put ("bg.text.default.value", text);
  }

  public void setTextWatermark (String text,
                                float x, float y)
  {
    this.mWatermarkTable.put ("bg.text.value", text);

    // Kept as a float pair, the same shape convertTypes produces from an "x,y" string.
    float[] pos = new float[2];
    pos[0] = x;
    pos[1] = y;
    this.mWatermarkTable.put ("bg.text.start.pos", pos);
  }

  public void setTextWatermarkFont (String fontName, int fontSize)
  {
    // According to Adobe Type font names
    this.mWatermarkTable.put ("BaseFontName", fontName);
    // Boxed as Integer, the same type convertTypes produces from a FontSize string.
    this.mWatermarkTable.put ("FontSize", new Integer (fontSize));
  }

  public void setWatermarkTo (int pageIndex)
    throws IllegalArgumentException
  {
    try
    {
      // One-based page in, zero-based value stored under bg.where: 3 becomes 2, and 0 becomes -1,
      // which is still accepted. Only inputs below 0 are rejected, and that exception comes out
      // with the catch's generic message.
      pageIndex--;
      if (pageIndex < -1)
        throw new IllegalArgumentException("The pageIndex argument can't be less or equal to 0");
      else
        this.mWatermarkTable.put ("bg.where", new Integer (pageIndex));
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("The arguments are invalid");
    }
  }

  public void setWatermarks (Hashtable [] taggedHashtables)
  {
    // Keeps the caller's array; convertTypes later replaces its string values with typed ones and
    // nulls tables without text.
    this.mWatermarkTables = taggedHashtables;
  }

  private Hashtable[] convertTypes (Hashtable [] taggedHashtables)
  {
    // Converts each tagged table in place into the types setWaterMark reads. For example, position
    // "100, 200" becomes float[]{100, 200}, color "1,0,0" becomes float[3], bg.where "3" becomes
    // Integer 2, and FontSize "24" becomes Integer 24. Each conversion has its own try, so a bad
    // value is logged and keeps its string while the rest still convert.
    if (taggedHashtables == null | taggedHashtables.length == 0)
      return taggedHashtables;

    String val = null;
    StringTokenizer st = null;
    Integer intObj = null;

    for (int i=0, len=taggedHashtables.length; i<len; i++)
    {
      try
      {
        /* Text value check */
        if (taggedHashtables[i].get (WATERMARK_TEXT) == null &&
            taggedHashtables[i].get (WATERMARK_TEXT_DEFAULT) == null)
        {
          // A table with neither text nor default text is replaced by null, which
          // generateMergedPDF skips.
          taggedHashtables[i] = null;
          continue;
        }

        /* position coordinate: x,y */
        try
        {
          val = (String)taggedHashtables[i].get (WATERMARK_POSITION);
          // An empty position string is left as it is.
          if (val != null && !"".equals(val))
          {
            st = new StringTokenizer (val, ",");
            int cnt = st.countTokens();
            float [] fResult = new float[2];

            // Any token count other than two gives position (0, 0); a non-numeric token fails the
            // whole conversion and keeps the string.
            if (cnt == 2)
            {
              fResult[0] =
                VersionUtil.parseFloat (st.nextToken().trim());
              fResult[1] =
                VersionUtil.parseFloat (st.nextToken().trim());
            }
            else
            {
              fResult[0] = 0.0f;
              fResult[1] = 0.0f;
            }

            taggedHashtables[i].put (WATERMARK_POSITION, fResult);
          }
        }
        catch (Exception e)
        {
          Logger.log (this,
                      "watermark position is specified incorrectly.",
                      1);
          Logger.log (this, e, 1);
        }

        /* RGB values */
        try
        {
          val = (String)taggedHashtables[i].get (WATERMARK_COLOR);
          if (val != null)
          {
            st = new StringTokenizer (val, ",");
            int cnt = st.countTokens();
            // Only exactly three components are converted; other counts keep the original string.
            if (cnt == 3)
            {
              float [] fRGBValues = new float[3];
              fRGBValues[0] =
                VersionUtil.parseFloat (st.nextToken().trim());
              fRGBValues[1] =
                VersionUtil.parseFloat (st.nextToken().trim());
              fRGBValues[2] =
                VersionUtil.parseFloat (st.nextToken().trim());
              taggedHashtables[i].put (WATERMARK_COLOR, fRGBValues);
            }
          }
        }
        catch (Exception e)
        {
          Logger.log (this,
                      "watermark color is specified incorrectly.",
                      1);
          Logger.log (this, e, 1);
        }


        try
        {
          val = (String)taggedHashtables[i].get (WATERMARK_TO);
          if (val != null)
          {
            int nVal = java.lang.Integer.parseInt(val);
            // Negative values keep their string; 0 becomes -1, the same as setWatermarkTo(0).
            if (nVal >= 0)
            {
              intObj = new Integer(--nVal);
              taggedHashtables[i].put (WATERMARK_TO, intObj);
            }
          }
        }
        catch (Exception e)
        {
          Logger.log (this,
                      "watermark_to is specified incorrectly.",
                      1);
          Logger.log (this, e, 1);
        }


        try
        {
          val = (String)taggedHashtables[i].get (WATERMARK_FONT_SIZE);
          if (val != null)
          {
            intObj = new Integer (val);
            taggedHashtables[i].put (WATERMARK_FONT_SIZE, intObj);
          }
        }
        catch (Exception e)
        {
          Logger.log (this,
                      "watermark font size is specified incorrectly.",
                      1);
          Logger.log (this, e, 1);
        }
      }
      catch (Exception e)
      {
        Logger.log ("Watermark value setting is incorrect, thus, it's not drawn",
                    4);
        Logger.log (this, e);
      }
    }
    return taggedHashtables;
  }

  public void setTextWatermarkAngle (int angle)
  {
    // Stored as a string, unlike the other single-watermark setters; convertTypes does not convert
    // angles either, so both paths pass text.
    this.mWatermarkTable.put ("bg.text.angle", Integer.toString(angle));
  }

  public void setTextWatermarkColor (float r, float g, float b)
  {
    float [] rgbvalue = {r, g, b};

    // Components in red, green, blue order, the same float[3] shape convertTypes builds from a
    // "r,g,b" string.
    this.mWatermarkTable.put ("bg.text.color", rgbvalue);
  }

  /**
   * locale setting
   */
  public void setLocale (String lang)
  {
    // Sets the font controller's locale. The constructor has already read the default
    // configuration with the earlier locale, and the call fails after clean because fontFactory is
    // null.
    this.fontFactory.setLocale(lang);
  }

  /**
   * locale setting
   */
  public void setLocale (Locale locale)
  {
    setLocale(LocaleUtil.getLocaleString(locale));
  }

  /**
   * configuration method: to set one configuration data
   */
  public void setConfig(String propName,
                        String propValue)
  {
    setConfig(propName, propValue, false);
  }

  private void setConfig(String propName, String propValue, boolean isDefault)
  {
    // Routes one property by case-insensitive name, except the font-substitute prefix, which is
    // case-sensitive. isDefault matters only for system-temp-dir: a default never replaces a set
    // directory, while a caller value always does. Null names or values are ignored after the
    // debug log, and unknown names have no effect.
    if (Logger.isEnabled (1))
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<=============> PDFDocMerger Properties list <=============>");
      buffer.append("PropKey : ");
      buffer.append(propName);
      buffer.append(" ------ ");
      buffer.append("PropValue : ");
      buffer.append(propValue);

      Logger.log(buffer.toString(), 1);
    }

    if (propName == null || propValue == null)
    {
      return;
    }

    // With isDefault false the value always replaces the current directory; with isDefault true it
    // is taken only when none is set yet.
    if ("system-temp-dir".equalsIgnoreCase(propName))
    {
      if (this.mTmpDir == null || !isDefault)
      {
        this.mTmpDir = propValue;
      }
    }
    else if ("pdf-document-no-field".equalsIgnoreCase(propName) ||
             "remove-pdf-fields".equalsIgnoreCase(propName))
    {
      // Any value other than true in any case turns field merging back on.
      if ("true".equalsIgnoreCase(propValue))
      {
        this.mAreFields = false;
      }
      else
      {
        this.mAreFields = true;
      }
    }
    else if (isSecurityProperty(propName))
    {
      if (this.mSecurityTable == null)
        this.mSecurityTable = new Properties ();

      this.mSecurityTable.put(propName, propValue);
    }
    else if (propName.startsWith("font-substitute"))
    {
      if (this.mFontSubProps == null)
      {
        this.mFontSubProps = new Properties ();
      }

      this.mFontSubProps.put (propName, propValue);
    }
    else if ("pdf-tempfile-max-size".equalsIgnoreCase(propName))
    {
      try
      {
        // An unparsable value is logged at level 5 and the previous limit is kept.
        this.mTempFileLimit = Long.parseLong(propValue);
      }
      catch(Throwable e)
      {
        if (Logger.isEnabled(5))
        {
          StringBuffer buffer = new StringBuffer();
          buffer.append("propName : ").append(propName).append(" , ");
          buffer.append("propValue : ").append(propValue);
          buffer.append(" is incorrect. Please specify it correctly.");
          Logger.log(buffer.toString(), 5);
        }
      }
    }
    else if ("remove-existing-outlines".equalsIgnoreCase (propName))
    {
      mRemoveExistingOutlines = "true".equalsIgnoreCase (propValue);
    }
    else if ("pdf_merge_dests".equalsIgnoreCase (propName))
    {
      mMergeCatalogDests = "true".equalsIgnoreCase(propValue);
    }
  }

  private boolean isSecurityProperty(String propName)
  {
    return FPUtil.isEncryptionProperty (propName);
  }

  /**
   * configuration method: to set configuration data by a Hashtable
   */
  public void setConfig(Hashtable config)
  {
    // Keys and values are cast to String, so any other type throws ClassCastException. Entries are
    // applied as caller settings, not defaults.
    if (config == null) return;

    Enumeration e = config.keys();
    while (e.hasMoreElements())
    {
      String propName = (String)e.nextElement();
      setConfig(propName, (String)config.get(propName));
    }
  }

  /**
   * configuration method: to set configuration data by Properties
   */
  public void setConfig(Properties config)
  {
    setConfig(config, false);
  }

  /**
   *   configuration method: to set configuration data by Properties
   */
  private void setConfig(Properties config, boolean isDefault)
  {
    // Properties.keys covers only the table's own entries, not any defaults chained into the
    // Properties.
    if (config == null) return;

    Enumeration e = config.keys();
    while (e.hasMoreElements())
    {
      String propName = (String)e.nextElement();
      setConfig(propName, (String)config.get(propName), isDefault);
    }
  }

  public static void main(String args[]) throws Exception
  {
    // The last argument is the output file and the others are inputs, optionally preceded by -tmp
    // and a directory. With "-tmp /t a.pdf b.pdf out.pdf", startIdx is 2 and outputIdx 4, so the
    // inputs are args[2] and args[3]. Without -tmp, "a.pdf b.pdf c.pdf out.pdf" gives three
    // inputs.
    if (args.length < 4)
    {
      Logger.log("The argument should be more than 4",
                 5);

      Logger.log("usage : java oracle.xdo.common.pdf.util."
                 + "PDFDocMerger -tmp dir inputPDF1 inputPDF2 outputPDF",
                 5);

      return;
    }

    int outputIdx = 0;
    int startIdx = 0;
    String tmpDir = null;

    if ("-tmp".equalsIgnoreCase(args[0]))
    {
      tmpDir = args[1];
      outputIdx = args.length -1;
      startIdx = 2;
    }
    else
    {
      outputIdx = args.length -1;
      startIdx = 0;
    }

    File[] inputFs = new File[outputIdx - startIdx];

    for (int i=startIdx, len=inputFs.length+startIdx; i<len; i++)
    {
      inputFs[i - startIdx] = new File(args[i]);
    }

    File outputF = new File(args[outputIdx]);

    PDFDocMerger merger = null;
    merger = new PDFDocMerger(inputFs, outputF);
    if (tmpDir != null)
    {
      // Set after construction so it overrides any default temp directory.
      merger.setConfig("system-temp-dir", tmpDir);
    }
    merger.mergePDFDocs();
  }

  /*
   * FontStruct is used for initializing PageNumberField.
   */
  class FontStruct
  {
    /**
     * posX "0" is the value generateMergedPDF reads as "no page numbers"; the other defaults apply
     * when only coordinates are set.
     */
    String posX = "0";
    String posY = "0";
    String adobeType1FontName = "Helvetica";
    float fontSize = 8.0f;
    String initialValue = "1";
    String startPageIdx = "0";
  }

  /**
   * Performs the merge. The first parser is the destination: the mDest fields hold its object
   * storage, object numbers, allocation flags and reuse numbers, and each later document is
   * renumbered, linked and appended into them. Numbers, reuse numbers and flags are parallel
   * Vectors indexed alike, and consolidate appends to all three together.
   */
  class PDFUtility
  {
    private PDFParser [] mPDFParsers = null;
    /**
     * Maps Integer object numbers to each object's full text, beginning with its "N G obj" header;
     * the merge methods edit these strings directly.
     */
    private Hashtable mDestObjectStorage = null;
    private Vector mDestObjectNumbers = null;
    private Vector mDestAllocFlags = null;
    private Vector mDestReuseNumbers = null;
    private PDFObjectDictionary mDestObjectDictionary = null;
    /**
     * Field info of the first document keyed by fully qualified name; mergeDupFields adds names
     * first seen in later documents.
     */
    private Hashtable mFieldInfo = null;
    private String mTempDirectory = null;
    private ArgumentStorage mArgs = null;
    private int mInputLength = 0;
    private boolean mAreFields = true;
    private long mTempFileMaxSize = -1L;
    private boolean mDoMergeCatalogDests = false;

    PDFUtility (PDFParser [] inputPDFParsers)
    {
      // No parsing here; mArgs holds no inputs, so processWithNoOut merges the supplied parsers
      // directly.
      this.mPDFParsers = inputPDFParsers;
      this.mInputLength = inputPDFParsers.length;

      this.mDestObjectStorage = this.mPDFParsers[0].getObjectStorage();
      this.mDestObjectNumbers = this.mPDFParsers[0].getObjectNumbers();
      this.mDestAllocFlags = this.mPDFParsers[0].getAllocFlags();
      this.mDestReuseNumbers = this.mPDFParsers[0].getReuseNumbers();
      this.mDestObjectDictionary = new PDFObjectDictionary(this.mPDFParsers[0]);
      this.mArgs = new ArgumentStorage();
    }

    PDFUtility (PDFParser [] inputPDFParsers,
                OutputStream outputStream)
    {
      this.mArgs.outputStream = outputStream;
      this.mPDFParsers = inputPDFParsers;
      this.mDestObjectStorage = this.mPDFParsers[0].getObjectStorage();
      this.mDestObjectNumbers = this.mPDFParsers[0].getObjectNumbers();
      this.mDestAllocFlags = this.mPDFParsers[0].getAllocFlags();
      this.mDestReuseNumbers = this.mPDFParsers[0].getReuseNumbers();
      this.mDestObjectDictionary = new PDFObjectDictionary(this.mPDFParsers[0]);
    }

    PDFUtility (File [] inputFiles,
                File outputFile) throws Exception
    {
      this (inputFiles, outputFile, null);
    }

    PDFUtility (File [] inputFiles,
                File outputFile,
                String tmpDir) throws Exception
    {
      this (inputFiles, outputFile,tmpDir, -1L);
    }

    PDFUtility (File [] inputFiles,
                File outputFile,
                String tmpDir,
                long tempFileMax) throws Exception
    {
      // Only the first file is parsed here, using the temp directory; later files are parsed in
      // processWithNoOut without one. An IOException on the first file is logged and the
      // constructor returns early with the destination fields unset.
      this(tmpDir, tempFileMax);

      this.mArgs.outputFile = outputFile;
      this.mInputLength = inputFiles.length;
      this.mPDFParsers = new PDFParser[this.mInputLength];

      try
      {

        FileInputStream firstIS = new FileInputStream (inputFiles[0]);
        if (this.mTempDirectory != null)
          this.mPDFParsers[0] = new PDFParser(firstIS, this.mTempDirectory);
        else
          this.mPDFParsers[0] = new PDFParser(firstIS);
        firstIS.close();
      }
      catch (IOException ie)
      {
        Logger.log ("The first input to be merged has problem and caused stopping merging",
                    5);
        Logger.log (ie);
        return;
      }

      this.mFieldInfo =
        this.mPDFParsers[0].getFormCollector().getFieldInfo();
      this.mArgs.inputFiles = inputFiles;
      this.mDestObjectDictionary = new PDFObjectDictionary(this.mPDFParsers[0]);
      this.mDestObjectStorage = this.mPDFParsers[0].getObjectStorage();
      this.mDestObjectNumbers = this.mPDFParsers[0].getObjectNumbers();
      this.mDestAllocFlags = this.mPDFParsers[0].getAllocFlags();
      this.mDestReuseNumbers = this.mPDFParsers[0].getReuseNumbers();
    }

    PDFUtility (InputStream [] inputStreams,
                OutputStream outputStream) throws Exception
    {
      this(inputStreams, outputStream, null);
    }

    PDFUtility (Object [] inputObjs,
                OutputStream outputStream) throws Exception
    {
      this(inputObjs, outputStream, null);
    }

    PDFUtility (String tmpDir, long tempfileMax)
    {
      // Shared setup: keeps the size limit and falls back to the JVM's java.io.tmpdir when the
      // given directory is null or missing. Any throwable from getProperty is ignored, leaving the
      // given value.
      this.mTempFileMaxSize = tempfileMax;
      this.mTempDirectory = tmpDir;

      if (this.mTempDirectory == null ||
          !(new File(this.mTempDirectory).exists()))
      {
        try
        {
          this.mTempDirectory = System.getProperty("java.io.tmpdir");
        }
        catch (Throwable t)
        {}
      }
      this.mArgs = new ArgumentStorage();
    }

    PDFUtility (InputStream [] inputStreams,
                OutputStream outputStream,
                String tmpDir) throws Exception
    {
      this (inputStreams, outputStream, tmpDir, -1L);
    }

    PDFUtility (Object [] inputObjs,
                OutputStream outputStream,
                String tmpDir) throws Exception
    {
      this (inputObjs, outputStream, tmpDir, -1L);
    }

    PDFUtility (InputStream [] inputStreams,
                OutputStream outputStream,
                String tmpDir,
                long tempFileMax) throws Exception
    {
      this(tmpDir, tempFileMax);

      this.mArgs.outputStream = outputStream;
      this.mInputLength = inputStreams.length;
      this.mPDFParsers = new PDFParser [this.mInputLength];

      // Unlike the file and object forms, a failure parsing the first stream propagates to the
      // caller.
      if (this.mTempDirectory != null)
        this.mPDFParsers[0] =
          new PDFParser (inputStreams[0], this.mTempDirectory);
      else
        this.mPDFParsers[0] = new PDFParser (inputStreams[0]);

      this.mFieldInfo = this.mPDFParsers[0].getFormCollector().getFieldInfo();
      this.mArgs.inputStreams = inputStreams;
      this.mDestObjectDictionary = new PDFObjectDictionary(this.mPDFParsers[0]);

      this.mDestObjectStorage = this.mPDFParsers[0].getObjectStorage();
      this.mDestObjectNumbers = this.mPDFParsers[0].getObjectNumbers();
      this.mDestAllocFlags = this.mPDFParsers[0].getAllocFlags();
      this.mDestReuseNumbers = this.mPDFParsers[0].getReuseNumbers();
    }

    PDFUtility (Object [] inputObjs,
                OutputStream outputStream,
                String tmpDir,
                long tempFileMax) throws Exception
    {
      this(tmpDir, tempFileMax);

      this.mArgs.outputStream = outputStream;
      this.mInputLength = inputObjs.length;
      this.mPDFParsers = new PDFParser [this.mInputLength];

      try
      {
        InputStream is = null;

        if (inputObjs[0] instanceof URL)
        {
          is = ((URL)inputObjs[0]).openStream();
        }
        else if (inputObjs[0] instanceof File)
        {
          is = new FileInputStream ((File)inputObjs[0]);
        }

        // A first element that is neither URL nor File opens nothing, so the constructor logs and
        // returns without a parser.
        if (is == null)
        {
          Logger.log ("The first input to be merged has problem and caused stopping merging",
                      5);
          return;
        }

        if (this.mTempDirectory != null)
          this.mPDFParsers[0] = new PDFParser (is, this.mTempDirectory);
        else
          this.mPDFParsers[0] = new PDFParser (is);

        is.close();
      }
      catch (IOException ie)
      {
        Logger.log ("The first input to be merged has problem and caused stopping merging",
                    5);
        Logger.log (ie);
        return;
      }

      this.mFieldInfo =
        this.mPDFParsers[0].getFormCollector().getFieldInfo();
      this.mArgs.inputObjs = inputObjs;
      this.mDestObjectDictionary = new PDFObjectDictionary(this.mPDFParsers[0]);
      this.mDestObjectStorage = this.mPDFParsers[0].getObjectStorage();
      this.mDestObjectNumbers = this.mPDFParsers[0].getObjectNumbers();
      this.mDestAllocFlags = this.mPDFParsers[0].getAllocFlags();
      this.mDestReuseNumbers = this.mPDFParsers[0].getReuseNumbers();
    }

    void processFields(boolean areFields)
    {
      this.mAreFields = areFields;
    }

    void mergeCatalogDests (boolean doMerge)
    {
      this.mDoMergeCatalogDests = doMerge;
    }

    PDFParser getConsolidatedDoc()
    {
      // Returns null once writeOutput has cleared the parser array.
      if (this.mPDFParsers != null && this.mPDFParsers[0] != null)
        return this.mPDFParsers[0];

      return null;
    }

    int getNumOfObjects (int index)
    {
      // For index 0 this is the offset dest used throughout: object n of a later document becomes
      // n + dest. For example, with 120 objects in the first document, object 4 of the next
      // becomes 124.
      return this.mPDFParsers[index].getObjectNumbers().size();
    }

    void removeCatalog (int index)
    {
      // Called after replaceReference, so the source catalog is looked up at its shifted number,
      // e.g. 121 for root 1 when dest is 120.
      int dest = getNumOfObjects (0);
      Integer keyCat = this.mPDFParsers[index].getRootKey();

      Integer keyOfCatObj = new Integer(keyCat.intValue() + dest);
      int catObjIdx =
        this.mPDFParsers[index].getObjectNumbers().
        indexOf (keyOfCatObj);

      // The catalog is blanked and flagged free so that only the first document's catalog remains
      // after consolidate.
      this.mPDFParsers[index].getObjectStorage().
        put(keyOfCatObj, "");

      this.mPDFParsers[index].getAllocFlags().
        setElementAt("f", catObjIdx);
    }

    void removeExistingOutlines () throws Exception
    {
      // Frees the outline tree named by the first catalog, then cuts the /Outlines entry from the
      // key up to the next '/' or, failing that, the closing ">>". For example "<< /Outlines 9 0 R
      // /Pages 2 0 R >>" becomes "<< /Pages 2 0 R >>".
      Integer keyOfCatalog = this.mPDFParsers[0].getRootKey();
      String catalogStr = (String) this.mDestObjectStorage.get (keyOfCatalog);
      int idx = catalogStr.indexOf ("/Outlines");
      if (idx != -1)
      {
        int childKeyStr = PDFUtil.getChildKey (catalogStr, "/Outlines");

        PDFUtil.cleanObject (childKeyStr, this.mDestObjectDictionary);

        final String obj = "/Outlines";
        int startDel = idx;
        int endDel = catalogStr.indexOf ("/", idx + obj.length());
        if (endDel == -1)
          endDel = catalogStr.indexOf (">>", idx + obj.length());

        String newCatalogStr =
          catalogStr.substring (0, startDel) +
          catalogStr.substring (endDel);

        this.mDestObjectStorage.put (keyOfCatalog, newCatalogStr);
      }
    }

    void mergeCatalogDests (int index) throws Throwable
    {
      // Adds the named destinations of document index to the first catalog's /Dests; either side
      // may hold them inline or as an indirect reference. Nothing changes when the source has no
      // /Dests, and the merged table is always written inline into the first catalog.
      int dest = getNumOfObjects (0);
      Integer parserRootKey = this.mPDFParsers [index].getRootKey ();
      Integer srcCatalogKey = new Integer (dest + parserRootKey.intValue ());
      String srcCatalogObj = (String) this.mPDFParsers [index].getObjectStorage ().get (srcCatalogKey);

      PDFObject srcCatalogPdfObj = new PDFObject (srcCatalogObj);
      Hashtable srcCatalogDict = srcCatalogPdfObj.getDictionary ();
      String srcDestsName = (String) srcCatalogDict.get ("/Dests");
      if (srcDestsName == null)
        return;

      // A null result is treated as an indirect reference, and the referenced object's dictionary
      // is parsed instead.
      Hashtable srcDestsTable = PDFObjectUtil.parseDictionary (srcDestsName);
      if (srcDestsTable == null)
      {
        Integer srcDestsKey = new Integer (PDFObjectUtil.getObjectNumber (srcDestsName));
        String srcDestsObj = (String) this.mPDFParsers [index].getObjectStorage ().get (srcDestsKey);
        srcDestsTable = PDFObjectUtil.parseDictionary (srcDestsObj);
      }

      Integer destRootKey = this.mPDFParsers [0].getRootKey ();
      String destCatalogName = (String) this.mDestObjectStorage.get (destRootKey);

      PDFObject destCatalogPdfObj = new PDFObject (destCatalogName);
      Hashtable destCatalogDict = destCatalogPdfObj.getDictionary ();
      String destDestsName = (String) destCatalogDict.get ("/Dests");

      // With no /Dests in the first catalog, the source table is copied in as is.
      if (destDestsName == null)
      {
        destCatalogDict.put ("/Dests", makeDictionary (srcDestsTable));
      }
      else
      {
        Hashtable destDestsTable = PDFObjectUtil.parseDictionary (destDestsName);

        if (destDestsTable == null)
        {
          Integer destDestsKey = new Integer (PDFObjectUtil.getObjectNumber (destDestsName));
          String destDestsObj = (String) this.mDestObjectStorage.get (destDestsKey);
          destDestsTable = PDFObjectUtil.parseDictionary (destDestsObj);
        }

        for (Enumeration e = srcDestsTable.keys ();
             e.hasMoreElements ();)
        {
          String key = (String) e.nextElement ();
          // Names already present in the first document keep their target.
          if (destDestsTable.get (key) == null)
            destDestsTable.put (key, (String) srcDestsTable.get (key));
        }
        destCatalogDict.put ("/Dests", makeDictionary (destDestsTable));
      }

      this.mDestObjectStorage.put (destRootKey, destCatalogPdfObj.toString ());
    }

    private String makeDictionary (Hashtable destDestsTable)
    {
      return PDFObjectUtil.makeDictionary (destDestsTable);
    }

    void linkPages (int index) throws Exception
    {
      // Grafts the page tree of document index under the first document's root Pages node: the
      // source Pages object becomes a kid there and its /Parent points back. The source objects
      // must already be shifted, since the catalog is found at root + dest.
      int dest = getNumOfObjects (0);
      Integer parserRootKey =
        this.mPDFParsers[index].getRootKey();

      Integer keyOfCatalog =
        new Integer(dest + parserRootKey.intValue());

      String catObjStr =
        (String) this.mPDFParsers[index].getObjectStorage().
        get(keyOfCatalog);

      Catalog oCat = (Catalog) Catalog.createInstance(catObjStr);

      StringTokenizer strTok = new StringTokenizer(oCat.getPages());

      // The first token of the /Pages value is the object number, e.g. "57" from "57 0 R", already
      // shifted by replaceReference.
      Integer keyOfPages =
        new Integer(strTok.nextToken());

      String pagesStr =
        (String) this.mPDFParsers[index].getObjectStorage().
        get(keyOfPages);

      Pages pages = (Pages) Pages.createInstance(pagesStr);

      parserRootKey = this.mPDFParsers[0].getRootKey();

      Catalog catalog =
        (Catalog) Catalog.createInstance(
          (String) this.mDestObjectStorage.get (parserRootKey));

      StringTokenizer strTk = new StringTokenizer (catalog.getPages());
      Integer fpIdx = new Integer(strTk.nextToken());
      Pages fpPagesDict =
        (Pages) Pages.createInstance(
          (String) this.mDestObjectStorage.get (fpIdx));

      // The kid's generation number is the reuse-number entry at the source catalog's position in
      // the number Vector.
      Integer objNumber =
        (Integer) this.mPDFParsers[index].getReuseNumbers().
        elementAt(this.mPDFParsers[index].getObjectNumbers().
                  indexOf(keyOfCatalog));

      String kidStr = keyOfPages.toString() +
        " " + objNumber.toString() + " R";

      // The updated first Pages dictionary replaces its old text; the source Pages text is updated
      // after the parent is set.
      fpPagesDict.addKid(kidStr, pagesStr);

      this.mDestObjectStorage.put(fpIdx, fpPagesDict.toString());

      Integer objNumber1 =
        (Integer) this.mDestReuseNumbers.
        elementAt(this.mDestObjectNumbers.indexOf(fpIdx));

      String parentStr = fpIdx.toString() +
        " " + objNumber1.toString() + " R";

      pages.setParent(parentStr);

      this.mPDFParsers[index].getObjectStorage().
        put(keyOfPages , pages.toString());
    }

    void replaceReference(int index) throws Exception
    {
      // Renumbers document index by dest. Each header number and each "n g R" reference before any
      // stream data gets dest added, free entries become empty strings, and storage and numbers
      // are replaced with shifted keys. With dest 50, "3 0 obj << /Parent 1 0 R >>" becomes "53 0
      // obj << /Parent 51 0 R >>".
      Hashtable erasedHashtable = new Hashtable();

      int dest = getNumOfObjects (0);
      Hashtable thisParser =
        this.mPDFParsers[index].getObjectStorage();
      Vector thisParserNums =
        this.mPDFParsers[index].getObjectNumbers();
      Vector thisReNums =
        this.mPDFParsers[index].getReuseNumbers();
      Vector thisAllocFlags =
        this.mPDFParsers[index].getAllocFlags();

      int size = thisParser.size();

      for (int idx = 0; idx < size; idx++)
      {
        Integer key = (Integer) thisParserNums.elementAt(idx);
        Integer newKey = new Integer (key.intValue() + dest);

        // Objects flagged "f" are free; they keep a slot under the shifted key with empty text so
        // positions stay aligned.
        if ("f".equals(thisAllocFlags.elementAt(idx)))
        {
          erasedHashtable.put(newKey, "");
        }
        else
        {
          String onePDFObject = (String) thisParser.get (key);
          StringBuffer sb = new StringBuffer (onePDFObject);
          // Everything before the first space, the object number, is replaced by the shifted
          // number.
          int rFIndex = onePDFObject.indexOf(" ");
          String midStr1 = Integer.toString(key.intValue() + dest);
          sb = VersionUtil.replace(sb, 0, rFIndex, midStr1);

          int strmIdx = sb.toString().indexOf("stream");
          int enstrmIdx = sb.toString().indexOf("endstream");
          int from = 0;
          int jIdx = 0;
          // Finds each " R"; from moves past the match, adjusted when a replacement lengthens the
          // text, for example 9 to 59 adds one character.
          while( (jIdx = sb.toString().indexOf(" R", from)) != -1 )
          {
            strmIdx = sb.toString().indexOf("stream");
            enstrmIdx = sb.toString().indexOf("endstream");
            // References are rewritten only when the object has no stream/endstream pair or the
            // reference lies before the first "stream", so stream content is left untouched.
            if ( strmIdx == -1 || enstrmIdx == -1 || strmIdx >= jIdx )
            {
              int jSIdx = jIdx;
              int realIdx = -1;
              int generationNum = -1;
              StringBuffer tempSBuf = new StringBuffer();

              //Makes checking the reference more precisely
              for (int zz = jSIdx - 1; ; zz--)
              {
                // Walks backwards from the space before R: the first digit run read is the
                // generation, the second is the object number, and jSIdx ends at the object
                // number's first digit.
                char cha = sb.charAt (zz);
                if (cha >= '0' && cha <= '9')
                {
                  tempSBuf.insert(0, cha);
                  continue;
                }

                // Reaching here with a non-digit character such as ' ', '[', ']', '<', '>'
                if (tempSBuf.length () != 0)
                {
                  if (generationNum == -1)
                  {
                    generationNum = Integer.parseInt(tempSBuf.toString());
                    tempSBuf = new StringBuffer();
                    continue;
                  }
                  else if (realIdx == -1)
                  {
                    realIdx = Integer.parseInt(tempSBuf.toString());
                    tempSBuf = null;
                    jSIdx = zz + 1;
                  }
                  else
                  {
                    Logger.log("This part can be entered...", 1);
                    continue;
                  }
                }
                else if (cha <= ' ')
                {
                  continue;
                }

                // Reached at a non-digit, non-space character before both numbers were read, as in
                // "/Name R"; the match is not a reference and the scan continues after it.
                if (realIdx == -1 || generationNum == -1)
                {
                  from = jIdx + 2;
                  break;
                }

                String sFrom = Integer.toString(realIdx);
                String sTo =
                  Integer.toString (realIdx + dest);

                // Only the object-number digits are replaced; the generation number is kept.
                sb = VersionUtil.replace(sb,
                                         jSIdx,
                                         jSIdx + sFrom.length(),
                                         sTo);

                from =
                  jIdx + 2 + (sTo.length() - sFrom.length());
                break;
              }
            }
            else
            {
              from = jIdx + 2;
            }
          }
          erasedHashtable.put(newKey, sb.toString());
        }
      }

      this.mPDFParsers[index].setObjectStorage(erasedHashtable);
      // Numbers are shifted in place so the Vector stays aligned with the untouched reuse numbers
      // and flags.
      for (int idx = 0; idx < size; idx++)
      {
        Integer key = (Integer) thisParserNums.elementAt(idx);
        thisParserNums.setElementAt(
          new Integer(key.intValue() + dest), idx);
      }
    }

    boolean consolidate(int index) throws Exception
    {
      // Appends every number, reuse number, flag and object of document index to the destination
      // in the same order. It must follow replaceReference, or unshifted numbers would overwrite
      // the first document's objects. Returns false if copying throws, and entries copied before
      // the failure stay.
      boolean isConsolidated = true;

      try
      {
        Hashtable oneParserStorage =
          this.mPDFParsers[index].getObjectStorage();

        Vector oneParserNumbers =
          this.mPDFParsers[index].getObjectNumbers();

        Vector oneParserReuseNums =
          this.mPDFParsers[index].getReuseNumbers();

        Vector oneParserFlags =
          this.mPDFParsers[index].getAllocFlags();

        int size = oneParserNumbers.size();
        for (int idx = 0; idx < size; idx++)
        {
          Object num = oneParserNumbers.elementAt(idx);

          this.mDestObjectNumbers.addElement(num);
          this.mDestReuseNumbers.addElement(
            oneParserReuseNums.elementAt(idx));
          this.mDestAllocFlags.addElement(
            oneParserFlags.elementAt(idx));

          this.mDestObjectStorage.put(num,
                                      oneParserStorage.get(num));
        }
      }
      catch (Exception e)
      {
        isConsolidated = false;
      }
      return isConsolidated;
    }

    void checkIfDupFields(int index)
    {
      try
      {
        // Runs before replaceReference, so the source is still in its own numbering. For each name
        // shared with the first document, a field object without /Kids is split in each document.
        // A widget built from the field text is added, the field gets a /Kids reference to it, and
        // /Annots swaps the field for the widget. The source field also leaves its AcroForm
        // /Fields, since mergeDupFields later attaches its widgets to the first document's field.
        PDFObjectDictionary pdfObjectDictionary =
          new PDFObjectDictionary(this.mPDFParsers[index]);
        Hashtable source = null;
        Hashtable srcObjStorage = null;
        Vector srcObjectNumbers = null;

        srcObjStorage = this.mPDFParsers[index].getObjectStorage();
        srcObjectNumbers = this.mPDFParsers[index].getObjectNumbers();
        source = this.mPDFParsers[index].getFormCollector().getFieldInfo();

        Enumeration e = source.keys();
        while (e.hasMoreElements())
        {
          String fullyQualifiedName =
            (String) e.nextElement();

          Hashtable fieldInfoStruct =
            (Hashtable) this.mFieldInfo.get(fullyQualifiedName);

          if (fieldInfoStruct == null)
            continue;

          Integer fieldKey =
            (Integer) fieldInfoStruct.get("FieldKey");

          String fieldStr =
            (String) this.mDestObjectStorage.get (fieldKey);

          // A field of the first document without /Kids gets its widget as a new kid
          if (FormUtil.getAttrIndex("/Kids", fieldStr) == -1)
          {
            FPFormField field = null;
            try
            {
              field = new FPFormField(fieldStr);
            }
            catch (IllegalArgumentException iae)
            {
              if (Logger.isEnabled(3))
                Logger.log("FieldName which causes throwing " + fullyQualifiedName,
                           3);

              continue;
            }
            // The new kid reference is one past the last entry of the number Vector, e.g. "121 0
            // R" when the last entry is 120. The widget itself is added through
            // FormUtil.addNewObject.
            int last = this.mDestObjectNumbers.size() - 1;

            Integer destNewKey = new Integer ((((Integer)
              this.mDestObjectNumbers.elementAt (last)).intValue ()) + 1);

            String destNewKeyStr = destNewKey.toString() + " 0 R";
            field.addKid(destNewKeyStr);
            String str = field.toString();

            this.mDestObjectStorage.put(fieldKey, str);

            FPAnnot annot = new FPAnnot(fieldStr);

            String dictionaryFormat = annot.toString();

            FormUtil.addNewObject(dictionaryFormat,
                                  this.mDestObjectDictionary);

            // The page comes from the widget's /P entry when present, otherwise from the PageKey
            // recorded by the form collector; without an /Annots array the /Annots update is
            // skipped.
            String pageRefText = (String) annot.get("/P");
            Integer a = null;
            if (pageRefText != null)
            {
              StringTokenizer strTk1 = new StringTokenizer (pageRefText);
              a = new Integer (strTk1.nextToken());
            }
            else
            {
              a = (Integer) fieldInfoStruct.get ("PageKey");
            }

            Integer annotsKey =
              FormUtil.getAnnotsKey (a, this.mDestObjectDictionary);
            if (annotsKey == null)
            {
              continue;
            }

            String aStr =
              (String) this.mDestObjectStorage.get (annotsKey);

            aStr = FormUtil.addRefToArray (aStr, destNewKeyStr);
            // The first token of the field text is its object number, used to drop the field's own
            // reference from /Annots.
            String ff = new StringTokenizer(fieldStr).nextToken().trim ();

            aStr = FormUtil.removeRefFromArray (aStr, ff);

            this.mDestObjectStorage.put(annotsKey, aStr);
          }

          Hashtable h = (Hashtable) source.get(fullyQualifiedName);

          Integer fKey = (Integer) h.get("FieldKey");

          String fStr = (String) srcObjStorage.get(fKey);

          // Same split on the source side, using the source's own number list and dictionary.
          if (FormUtil.getAttrIndex("/Kids", fStr) == -1)
          {
            FPFormField ff2 = new FPFormField(fStr);
            int last = srcObjectNumbers.size() - 1;
            Integer nextKey = new Integer(((Integer)
              srcObjectNumbers.
              elementAt(last)).intValue() + 1);

            String nextStr = nextKey.toString() + " 0 R";

            ff2.addKid (nextStr);
            srcObjStorage.put (fKey, ff2.toString());

            //Annots
            FPAnnot annot = new FPAnnot (fStr);
            FormUtil.addNewObject(annot.toString(), pdfObjectDictionary);
            String pageRefText = (String) annot.get("/P");
            Integer a;

            if (pageRefText != null)
            {
              StringTokenizer strTk2 = new StringTokenizer (pageRefText);
              a = new Integer (strTk2.nextToken());
            }
            else
            {
              a = (Integer) h.get ("PageKey");
            }

            Integer annotsKey = FormUtil.getAnnotsKey (a,
                                                       pdfObjectDictionary);
            if (annotsKey == null)
              continue;

            String aStr = (String) srcObjStorage.get (annotsKey);

            aStr = FormUtil.addRefToArray (aStr, nextStr);
            aStr = FormUtil.removeRefFromArray (aStr, fKey.toString ());

            srcObjStorage.put (annotsKey, aStr);

            Integer keyOfCatObj =
              FormUtil.getAcroFormKey (this.mPDFParsers[index].getRootKey(),
                                       pdfObjectDictionary);
            if (keyOfCatObj != null)
            {
              String cat =
                (String) srcObjStorage.get(keyOfCatObj);

              // Takes the /Fields array text from '[' to the first ']' after /Fields, removes the
              // field's reference and splices the result back into the AcroForm.
              int from = cat.indexOf("/Fields");
              int r1Idx = cat.indexOf("[", from);
              int r2Idx = cat.indexOf("]", from);
              String finalStr = cat.substring(r1Idx, r2Idx + 1);
              finalStr = FormUtil.removeRefFromArray(finalStr,
                                                     fKey.toString ());

              StringBuffer sb = new StringBuffer(cat);
              sb = VersionUtil.replace(sb, r1Idx, r2Idx + 1, finalStr);
              srcObjStorage.put(keyOfCatObj, sb.toString());
            }
          }
        }
      }
      catch (Exception e)
      {
        Logger.log(e);
      }
    }

    void mergeDupFields(int index)
    {
      try
      {
        FormInfoCollector instance =null;
        FPFormField ff = null;

        Hashtable srcObjStorage =
          this.mPDFParsers[index].getObjectStorage();

        Vector srcObjectNumbers =
          this.mPDFParsers[index].getObjectNumbers();

        Vector srcFlags =
          this.mPDFParsers[index].getAllocFlags();

        String fieldStr = null;

        // Runs after replaceReference, reading the source fields through a collector rooted at its
        // shifted catalog.
        int dest = getNumOfObjects (0);
        Integer parserRootKey = this.mPDFParsers[index].getRootKey ();
        Integer keyOfCatObj =
          new Integer (dest + parserRootKey.intValue ());

        PDFObjectDictionary a =
          new PDFObjectDictionary(srcObjStorage,
                                  srcObjectNumbers,
                                  this.mPDFParsers[index].getReuseNumbers(),
                                  srcFlags);

        instance = new FormInfoCollector(a, keyOfCatObj);

        Hashtable source = instance.getFieldInfo();

        Enumeration e = source.keys();
        while (e.hasMoreElements ())
        {
          String fullyQualifiedName = (String)e.nextElement();

          if (fullyQualifiedName == null)
            continue;
          // Names that are null or the text "null" in any case are skipped.
          if ("null".equalsIgnoreCase(fullyQualifiedName))
            continue;

          Hashtable fieldInfoStruct =
            (Hashtable) this.mFieldInfo.get(fullyQualifiedName);

          Hashtable fStruct = (Hashtable) source.get(fullyQualifiedName);

          // Names new to the first document are recorded so later documents can merge into them;
          // processFields adds their references to /Fields.
          if (fieldInfoStruct == null)
          {
            this.mFieldInfo.put(fullyQualifiedName, fStruct);
            continue;
          }

          Integer fieldKey =
            (Integer) fieldInfoStruct.get("FieldKey");

          fieldStr = (String) this.mDestObjectStorage.get (fieldKey);
          ff = new FPFormField(fieldStr);

          // Builds the field's reference from its header, e.g. "12 0 obj ..." gives "12 0 R",
          // which becomes each source widget's /Parent and a new entry in /Kids.
          int nextIdx = fieldStr.indexOf ("obj");
          String fieldName = fieldStr.substring(0, nextIdx) + "R";
          Vector fKids = (Vector) fStruct.get("WidgetKeys");

          for (int i = 0, size = fKids.size(); i < size; i++)
          {
            Integer key = (Integer) fKids.elementAt(i);
            fieldStr = (String) srcObjStorage.get (key);

            FPAnnot annot = new FPAnnot(fieldStr);
            annot.setParent(fieldName);

            srcObjStorage.put(key, annot.toString());

            int nextIdx2 = fieldStr.indexOf ("obj");
            ff.addKid (fieldStr.substring(0, nextIdx2) + "R");
          }
          this.mDestObjectStorage.put (fieldKey, ff.toString());
        }
      }
      catch (Exception e)
      {
        Logger.log(e);
      }
    }

    void processFields (int index)
    {
      Hashtable srcObjStorage =
        this.mPDFParsers[index].getObjectStorage();

      try
      {
        // Adds the source AcroForm's /Fields entries to the first document's AcroForm. If the
        // first document has none, the source AcroForm, as a reference or an inline dictionary, is
        // inserted before the final ">>" of the first catalog instead.
        Integer fpRootPos = this.mPDFParsers [0].getRootKey();
        Integer fpAcroFormKeyPos =
          FormUtil.getAcroFormKey(fpRootPos, new PDFObjectDictionary(this.mPDFParsers [0]));

        String fpAcroStr = null;

        int dest = getNumOfObjects (0);
        Integer parserRootKey = this.mPDFParsers[index].getRootKey ();
        Integer keyOfCatObj =
          new Integer(dest + parserRootKey.intValue ());

        String catalog = (String) srcObjStorage.get(keyOfCatObj);

        // The offsets 9 and 7 used below skip the keys /AcroForm and /Fields.
        int acroFIndex = catalog.indexOf("/AcroForm");

        if (acroFIndex == -1)
          return;

        String acroFStr = FormUtil.getDictionary(acroFIndex + 9, catalog);
        // Without "<<" the value is taken as an indirect reference whose first token is the
        // AcroForm's object number; a value without "R" is not handled.
        if (acroFStr.indexOf("<<") == -1)
        {
          if (acroFStr.indexOf("R") != -1)
          {
            fpAcroStr = acroFStr;
            StringTokenizer strTk = new StringTokenizer(acroFStr);

            acroFStr = (String)
              srcObjStorage.get(new Integer(strTk.nextToken()));
          }
          else
          {
            return;
          }
        }

        int fieldIdx = acroFStr.indexOf("/Fields");
        if (fieldIdx == -1)
          return;

        // An AcroForm of the first document would sit under the shifted numbers only for sources,
        // so here the source's reference or dictionary is copied as is.
        if (fpAcroFormKeyPos == null)
        {
          String ss = (String)
            this.mDestObjectStorage.get (fpRootPos);

          StringBuffer ttt = new StringBuffer (ss);
          int last = ss.lastIndexOf (">>");

          if (fpAcroStr != null)
            ttt.insert(last, "/AcroForm " + fpAcroStr + " ");
          else
            ttt.insert(last, "/AcroForm " + acroFStr + " ");

          ss = ttt.toString ();
          this.mDestObjectStorage.put(fpRootPos, ss);

          return;
        }
        String fieldStr = null;

        String array = FormUtil.getArray(fieldIdx + 7, acroFStr);
        if (array != null)
        {
          int rrIdx = array.indexOf("[");
          if (rrIdx != -1)
          {
            int rr2Idx = array.indexOf("]");
            fieldStr = array.substring(rrIdx + 1, rr2Idx).trim();
          }
          else
          {
            fieldStr = array.trim();
          }

          // Fewer than three characters counts as an empty list; the shortest reference, "1 0 R",
          // has five.
          if (fieldStr.length() < 3)
            return;
        }
        String s = (String)
          this.mDestObjectStorage.get (fpAcroFormKeyPos);

        StringBuffer sb = new StringBuffer(s);
        int idx = s.indexOf("/Fields");
        // With no /Fields in the first AcroForm, a new array is inserted right after its opening
        // "<<".
        if( idx == -1)
        {
          int from = s.indexOf("<<");
          sb.insert(from + 2, "/Fields [" + fieldStr + "] ");
        }
        else
        {
          StringTokenizer strTk = new StringTokenizer(
            s.substring(idx + 7, s.length()));

          String testStr1 = strTk.nextToken().trim();
          // An existing array gets the new references before its ']'.
          if (testStr1.startsWith("["))
          {
            int rrIdx = s.indexOf("]", idx);
            StringBuffer lSBuf2 = new StringBuffer();
            lSBuf2.append(' ').append(fieldStr).append(' ');
            sb.insert(rrIdx, lSBuf2.toString());
          }
          else
          {
            // A single reference is wrapped into an array: "/Fields 7 0 R" becomes "/Fields [ 7 0
            // R 55 0 R ]" when the source adds 55 0 R. The later insertion point is used first so
            // idx + 7 stays valid.
            int rIdx = s.indexOf("R", idx + 7);
            StringBuffer lSBuf2 = new StringBuffer();
            lSBuf2.append(' ').append(fieldStr).append(" ]");
            sb.insert(rIdx + 1, lSBuf2.toString());

            sb.insert(idx + 7, " [");
          }
        }

        this.mDestObjectStorage.put (fpAcroFormKeyPos, sb.toString());
      }
      catch (Exception e)
      {
        Logger.log (e);
      }
    }

    synchronized void writeOutput() throws Exception
    {
      // Writes the first parser, which holds the merged document, to the output stream if one was
      // given, otherwise to the output file; with neither, nothing is written.
      PDFWriter writer =
        new PDFWriter (this.mPDFParsers[0]);
      if (this.mArgs.outputStream != null)
      {
        writer.generate (this.mArgs.outputStream, true);
      }
      else if (this.mArgs.outputFile != null)
      {
        try
        {
          FileOutputStream fos =
            new FileOutputStream (this.mArgs.outputFile);
          writer.generate (fos, true);
          fos.close ();
        }
        catch (IOException ie)
        {
          Logger.log (ie);
          throw ie;
        }
      }

      // All parsers are cleaned and the array dropped, so getConsolidatedDoc returns null
      // afterwards.
      for (int i = 0; i < this.mPDFParsers.length; i++)
      {
        if (this.mPDFParsers[i] != null)
          this.mPDFParsers[i].clean ();
      }

      this.mPDFParsers = null;
    }

    synchronized void processWithNoOut() throws Exception
    {
      try
      {
        // Merges documents 1 to n-1 into document 0 one at a time. Each is parsed, merged, copied
        // and cleaned before the next, so parsed inputs are not all held at once. Field splitting
        // runs before renumbering because it uses original numbers. Field merging, destinations,
        // page linking and catalog removal look objects up at shifted numbers, and consolidate
        // comes last.
        for (int i = 1; i < this.mInputLength; i++)
        {
          try
          {
            // Later inputs are parsed without the temp directory. With the PDFParser[] constructor
            // mArgs holds no inputs, so the supplied parser at index i is used.
            if (this.mArgs.inputStreams != null)
            {
              this.mPDFParsers[i] =
                new PDFParser(this.mArgs.inputStreams[i]);
            }
            else if (this.mArgs.inputFiles != null)
            {
              FileInputStream fis =
                new FileInputStream(this.mArgs.inputFiles[i]);
              this.mPDFParsers[i] = new PDFParser (fis);
              fis.close ();
            }
            else if (this.mArgs.inputObjs != null)
            {
              if (this.mArgs.inputObjs[i] instanceof URL)
              {
                InputStream is = ((URL)this.mArgs.inputObjs[i]).openStream();
                this.mPDFParsers[i] =
                  new PDFParser(is);
                is.close ();
              }
              else if (this.mArgs.inputObjs[i] instanceof File)
              {
                File inputFS = (File)this.mArgs.inputObjs[i];
                FileInputStream fis = null;

                fis = new FileInputStream(inputFS);

                this.mPDFParsers[i] = new PDFParser (fis);
                fis.close ();
              }
            }

            // With fields disabled, only renumbering runs, and source fields are neither joined
            // nor listed in the first AcroForm.
            if (this.mAreFields)
            {
              checkIfDupFields(i);
              replaceReference(i);
              mergeDupFields(i);
              processFields(i);
            }
            else
            {
              replaceReference(i);
            }

            if (this.mDoMergeCatalogDests)
            {
              try
              {
                mergeCatalogDests (i);
              }
              catch (Throwable t)
              {
                Logger.log ("Named object for links are not merged properly.",
                            5);
                Logger.log (t, 5);
              }
            }

            // linkPages and removeCatalog both locate the catalog at root + dest, so they must run
            // before consolidate, which adds to the first document's object count.
            linkPages(i);
            removeCatalog(i);
            consolidate(i);
            deleteParser (i);

            // Defragmentation with the temp-file limit runs only when logging level 3 is enabled.
            if (Logger.isEnabled(3))
            {
              Logger.log((i + 1) + "th document is merged",
                         3);

              this.mPDFParsers[0].defragment(this.mTempFileMaxSize);
            }

          }
          catch (Exception e)
          {
            // Failures are reported with the one-based document number, e.g. index 1 gives
            // "Document #2".
            Logger.log (e, 1);
            throw new Exception ("Document #" + (i+1) + " looks corrupted.");
          }
        }

        // Runs once all documents are merged, on the first document's catalog.
        if (PDFDocMerger.this.mRemoveExistingOutlines)
          removeExistingOutlines ();
      }
      catch (Exception e)
      {
        // On any failure the first parser is cleaned before rethrowing.
        if (this.mPDFParsers != null && this.mPDFParsers[0] != null)
          this.mPDFParsers[0].clean ();
        throw e;
      }
    }

    void deleteParser (int index)
    {
      // Called right after consolidate, once this document's objects have been copied into the
      // destination.
      this.mPDFParsers[index].clean ();
      this.mPDFParsers[index] = null;
    }

    void deleteRestParsers ()
    {
      // Cleans every parser except the first, leaving the merged document in place.
      if (this.mPDFParsers == null)
        return;

      int len = this.mPDFParsers.length;

      for (int i = 1; i < len; i++)
      {
        if (this.mPDFParsers[i] != null)
          this.mPDFParsers[i].clean ();
        this.mPDFParsers[i] = null;
      }
    }

    void process() throws Exception
    {
      // Merge then write; PDFDocMerger calls these separately so it can decorate the document in
      // between.
      processWithNoOut();
      writeOutput();
    }
  }

  class ArgumentStorage
  {
    /**
     * Holds whichever input form a constructor received; getPDFUtility and processWithNoOut test
     * these fields in a fixed order to decide how inputs are read.
     */
    public InputStream [] inputStreams = null;
    public OutputStream outputStream = null;
    public File [] inputFiles = null;
    public File outputFile = null;
    public Object [] inputObjs = null;
    public PDFParser [] pdfParsers = null;
  }

}
