/*
 * Holds the state of an XSL-FO area tree while pages are laid out and then rendered. Finished
 * pages go into a PageAreaQueue, may be split horizontally into serialized copies, and are later
 * drained by doOutput or forceOutput, which hand each page to the Generator. Alongside this it
 * tracks current and total page numbers, publishes the current number to the formula variable
 * PAGENUM and to the optional PDFZ streams, and registers last-page reference IDs in the IDManager
 * per page sequence, join sequence and document. setProperties, setGenerator and setLocale
 * configure the queue, pools and bidi engine; image lookups are cached until the generator
 * changes.
 */
package oracle.xdo.template.fo.area;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.io.PDFZOutputStreams;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.nullg.NullImage;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CarryForwardContainer;
import oracle.xdo.template.fo.datatype.ColorPool;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.DirectionPool;
import oracle.xdo.template.fo.datatype.EdgePool;
import oracle.xdo.template.fo.datatype.ExpressionCalc;
import oracle.xdo.template.fo.datatype.Markers;
import oracle.xdo.template.fo.datatype.Papersize;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOPageSequence;
import oracle.xdo.template.fo.util.Convert;
import oracle.xdo.template.fo.util.PageAreaQueue;

/**
 * This class holds all the data in the area tree model of FO XSL.
 */
public class AreaTree
{

  /**
   * Sentinel for a page number that has not been set yet; the getters report it as 0, and
   * setCurPageNumber uses it to choose its first-call branch.
   */
  private static final int PAGENUM_NOT_INIT = -9999;

  /**
   * Fallback tab width used when the default-tab-width document property is absent or does not
   * convert to a positive length.
   */
  private static final String DEFAULT_TAB_WIDTH = "36pt";

  /**
   * Counter behind getDHtmlID; because it is incremented before being returned, the first ID
   * handed out is 1.
   */
  private int mDHtmlID = 0;

  /***
   * The list of pages in the area tree.
   */
  public PageAreaQueue mPageList;

  /***
   * The current page in the area tree.
   */
  public PageArea mCurrentPage;

  /***
   * The image cache.
   */
  private Hashtable mImageCache;

  /***
   * The ID manager for this area tree.
   */
  public IDManager mIdMgr;

  /***
   * The generator for this area tree.
   */
  public Generator mGenerator;

  /***
   * The direction pool.
   */
  public DirectionPool mDirPool;

  /***
   * The color pool.
   */
  public ColorPool mColorPool;

  /***
   * The edge pool.
   */
  public EdgePool mEdgePool;

  /**
   * Current page number
   */
  private int mCurPageNumber;

  /**
   * Total page number
   */
  private int mTotPageNumber;

  /**
   * A flag to indicate whether the current page has horizontal pagebreak
   */
  public boolean mHasHorizPageBreak;

  /**
   * The bidi algorithm engine for this area tree.
   */
  public Bidi mBidiEngine;

  /**
   * The reference area stack.
   */
  public Vector mReferenceAreaStack;

  /**
   * Values of the user-variable.* properties, keyed by upper-cased name
   */
  public Properties mVariableProperties;

  /**
   * A set of attribute for elments such as simple-page-master, page-region
   * A hashtable of attributes.  Value is SimpleProperties, Key is
   * String representing the name of the element. (ex. <code>simple-page-master</code>
   * or <code>page-region-body</code>)
   */
  public Hashtable mAttributeSet;
  /**
   * Locale string used for the paper size, direction pool and bidi engine; starts as the default
   * locale and changes only through setLocale.
   */
  private String mLocale;
  /**
   * Cached LocaleUtil.isBidi result for mLocale, kept in step with it by the constructor and
   * setLocale.
   */
  private boolean mIsBidi;

  /* Option fo-prevent-variable-header. */
  /*              If this option is true, any variable content passed */
  /*              to a header/footer of a master page will not affect */
  /*              format of the content which is passed to a body. */
  /*              This option's initial value is false */
  public boolean mPreventVariableHeader;

  /* Value of the fo-papersize-override property */
  public String mPropPapersize;
  /**
   * Built lazily from mPropPapersize by getPapersize; stays null when no paper size override was
   * given.
   */
  public Papersize mPaperSize;

  // Set by fo-fixed-lineheight: keep the line height fixed.
  public boolean mFixedLineHeight;

  /**
   * Titles indexed by page sequence index; setTitle pads the gaps with empty strings so that every
   * index up to the current one exists.
   */
  public Vector mTitle;

  // increments after every page sequence.
  private int mPageSequenceIdx;
  // increments after every document.
  private int mJoinSequenceIdx;

  /**
   * To hold <fo-property name="" value="></fo-property>
   */
  public Properties mDocProperties;

  /**
   * To hold format.
   */
  public String mFormat;

  /**
   * Carry-forward containers keyed by variable name
   */
  public Hashtable mCarryForward;
  /**
   * Converted tab width, or -1 until getDefaultTabWidth computes it; doOutput reads the field
   * directly rather than through the getter.
   */
  private int mDefaultTabWidth;
  /**
   * Mirrors fo-correct-indent-inheritance and changes only when setDocProperty receives that exact
   * key.
   */
  private boolean mDocPropCorrectIndent = false;

  private boolean mBackToFOHandle = false;

  /**
   * Cleared by fo-keep-empty-inline=false
   */
  public boolean mKeepEmptyInline = true;

  /*
  * The value of enable-widow-orphan property.
  */
  public boolean mEnableWidowOrphan = Boolean.FALSE;

  /**
   * Parsed from fo-external-link-base-url with one pair of enclosing quotes removed; null when the
   * property is absent or is not a valid URL.
   */
  private URL mExternalLinkBaseUrl;

  /**
   * From fo-external-link-target, with one pair of matching enclosing quotes removed when the
   * value is longer than one character.
   */
  private String mExternalLinkTarget;

  private Markers mMarkers = new Markers();

  private String mNumberFormatSeparator;

  /**
   * Optional stream holder; when set, it receives the current page number on every page switch,
   * the total page number from setCurPageNumber, and the catalog and index commands.
   */
  private PDFZOutputStreams mPdfZ;

  private boolean mDocumentToSplit = false;

  public boolean mRedoLastPage = false;

  /**
   * Parser taken from the thread-local ExpressionCalc at construction; mFPVPageNum is its PAGENUM
   * variable, rewritten whenever the current page number changes.
   */
  private FPParser mFormulaParser;
  private FPVariable mFPVPageNum;

  /*
  * Soften page break fo-soften-page-break='true'
  */
  private boolean mSoftenPageBreak = false;
  private boolean mDoesThePageHaveMoreArea = false;

  /*
  * Set by fo-extended-linebreaking, which defaults to true.
  */
  private boolean mExtendedLineBreaking = false;

  /**
   * Raw value of fo-not-break-on-chars; empty when the property is absent.
   */
  private String mNotBreakOnChars = "";


  /**
   * Construct an area tree.
   */
  public AreaTree()
  {

    // Starts unbounded with "." as its directory; setProperties swaps in a bounded queue when a
    // temp directory and a positive cache size are configured.
    mPageList = new PageAreaQueue(Integer.MAX_VALUE, ".");
    mIdMgr = new IDManager();
    mImageCache = new Hashtable();
    mDirPool = new DirectionPool();
    mColorPool = new ColorPool();
    mEdgePool = new EdgePool();
    mBidiEngine = new Bidi();
    mReferenceAreaStack = new Vector(3);
    mLocale = LocaleUtil.getDefaultLocaleString();
    mIsBidi = LocaleUtil.isBidi(mLocale);
    mPreventVariableHeader = false;
    mAttributeSet = null;
    mPropPapersize = null;
    mFixedLineHeight = false;
    mTitle = null;
    mPageSequenceIdx = 0;
    mJoinSequenceIdx = 0;
    // Both counters start at the sentinel so that the first setCurPageNumber call takes its
    // initialisation branch.
    mCurPageNumber = PAGENUM_NOT_INIT;
    mTotPageNumber = PAGENUM_NOT_INIT;
    mDocProperties = null;
    mCarryForward = new Hashtable();
    // -1 defers the tab width computation until the document properties have been read.
    mDefaultTabWidth = -1;
    initExpressionVars();
  }

  /**
   * Creates PAGENUM in the parser of the calling thread's ExpressionCalc and sets it to 0, so
   * expressions can refer to it before any page number is set.
   */
  private void initExpressionVars()
  {
    ExpressionCalc ec = ExpressionCalc.getFromLocalThread();
    mFormulaParser = ec.getParser();
    mFPVPageNum = mFormulaParser.getOrCreateVariable("PAGENUM");
    mFPVPageNum.setValue(FPData.create(new Integer(0)));
  }

  /**
   * Creates the named variable if the parser lacks it and overwrites its value with the object
   * converted by FPData.createFromObject.
   */
  public void updateExpressionVar(String name, Object value)
  {
    FPVariable var = mFormulaParser.getOrCreateVariable(name);
    var.setValue(FPData.createFromObject(value));
  }


  /**
   * Increment page sequence index.
   */
  public void incrementPageSequenceIndex()
  {
    // Each new page sequence gets its own empty title slot, so getTitle reports "" for it until
    // setTitle is called again.
    mPageSequenceIdx++;
    setTitle("");
  }

  private void incrementJoinSequenceIndex()
  {
    // Re-register the last page number of the current join sequence
    // before moving on to the next one
    registerLastPageJoinSeq();
    // registerLastPageJoinSeq must run before the increment so that the last-page ID is filed
    // under the join sequence that has just ended.
    mJoinSequenceIdx++;
  }

  /**
   * Set title of the PDF
   */
  public void setTitle(String title)
  {
    if (mTitle == null) {
      mTitle = new Vector(3);
      mTitle.addElement("");
    }

    // Pads until index mPageSequenceIdx exists: with one stored title and index 3, diff starts at
    // 3 and three empty strings are added, giving size 4.
    for (int diff = mPageSequenceIdx - (mTitle.size() - 1); diff > 0; diff--) {
      mTitle.addElement("");
    }
    mTitle.setElementAt(title, mPageSequenceIdx);
  }

  /**
   * return title of the PDF
   */
  public String getTitle(int idx)
  {
    // A null list or a negative index yields an empty title instead of an exception.
    if (mTitle == null || idx < 0)
      return "";
    return (String)mTitle.elementAt(idx);
  }


  /**
   * return title of the PDF
   */
  public String getTitle()
  {
    return getTitle(mPageSequenceIdx);
  }


  /**
   * Pushes reference area onto stack, and fixes position of reference area
   * based on current co-ordinates of area on top of stack
   */
  public void pushReferenceArea(CombinedRectangle ar)
  {
    // Only the new rectangle built from ar is moved and stored; the argument's own location is
    // left as it was.
    CombinedRectangle a = new CombinedRectangle(ar);

    // Go up tree to get covered dimensions
    int size = mReferenceAreaStack.size();
    // The first reference area on the stack anchors at the origin.
    if (size == 0)
      a.setContentLocation(0, 0);
    else {
      // Calculating coordinate from bottom of reference area stack
      // because coordinates are kept relative to its parent
      for (int i = 0; i < size; i++) {
        CombinedRectangle parent =
          (CombinedRectangle)mReferenceAreaStack.elementAt(i);
        a.moveLocation(parent.getContentX(), parent.getContentY());
      }
    }

    mReferenceAreaStack.addElement(a);
  }

  /**
   * Returns (but doesn't remove) last added reference area
   */
  public CombinedRectangle getLastReferenceArea()
  {
    // Vector.lastElement throws NoSuchElementException on an empty stack; popReferenceArea returns
    // null in that case instead.
    return (CombinedRectangle)mReferenceAreaStack.lastElement();
  }

  /**
   * Pops top reference area off of stack
   */
  public CombinedRectangle popReferenceArea()
  {
    CombinedRectangle ar;

    if (!mReferenceAreaStack.isEmpty()) {
      ar = (CombinedRectangle)mReferenceAreaStack.lastElement();
      mReferenceAreaStack.removeElementAt(mReferenceAreaStack.size() - 1);
      return ar;
    }

    return null;
  }

  /**
   * Adds a page area to our area tree
   */
  public void addPageArea(PageArea newPage)
  {
    // The page must be current first because doHorizontalPageBreak works from getCurrentPage; the
    // queue then receives whatever page that method leaves current, which is the final split copy
    // when horizontal breaks occurred.
    setCurrentPage(newPage);
    doHorizontalPageBreak();

    //-----------------------------------------------------------------------
    // Release to the PageList
    //-----------------------------------------------------------------------
    mPageList.put(getCurrentPage());
  }

  /**
   * Do horizontal page break logic.
   */
  public void doHorizontalPageBreak()
  {
    // Flow layout generators never split pages horizontally, and nothing happens unless a
    // horizontal break was flagged for this page.
    if (!mHasHorizPageBreak || mGenerator instanceof FlowLayoutGenerator)
      return;

    int count = 1;
    // Works on serialized copies so that the current page stays intact as the template for every
    // further piece. While pa.doHorizontalPageBreak returns true, that copy is queued and a fresh
    // copy, stripped of areas that are not part of the horizontal break, becomes the next
    // candidate.
    PageArea pa = (PageArea)deepCopyObject(getCurrentPage());

    while (pa.doHorizontalPageBreak(count, mBidiEngine))
    {
      Logger.log("Horizontal Page Break " + count, 1);
      //-------------------------------------------------------------------
      // Release to the PageList, and get a copy of currentPage again
      //-------------------------------------------------------------------
      mPageList.put(pa);
      pa = (PageArea)deepCopyObject(getCurrentPage());
      ((BodyRegionArea)pa.mBody).deleteNonHorizontalBreakArea();

      // Offsets the new copy from the original page's start number; after two queued pieces the
      // next copy starts two pages later.
      pa.mStartPageNumber += count;

      // Keep <fo:page-number/> intact across horizontal page breaks.
      mCurPageNumber += 1;
      // Each extra page advances both the current and the total count by one and updates PAGENUM,
      // so page-number expressions stay in step with the split.
      mTotPageNumber += 1;
      mFPVPageNum.setValue(FPData.create(new Integer(mCurPageNumber)));

      count++;
    }
    setCurrentPage(pa);
  }

  /**
   * Deep-copies through Java serialization, so obj and everything it references must be
   * Serializable; an I/O failure is logged and a missing class is not, and both return null.
   */
  private Object deepCopyObject(Object obj)
  {
    ByteArrayOutputStream bos = null;
    ObjectOutputStream oos = null;
    ObjectInputStream bis = null;
    Object copyObject;

    try {
      bos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(bos);
      oos.writeObject(obj);

      bis = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
      copyObject = bis.readObject();
      bis.close();
      oos.close();
      bos.close();
    } catch (IOException e) {
      Logger.log(e);
      return null;
    } catch (ClassNotFoundException ce) {
      return null;
    }

    return copyObject;
  }

  /**
   * Returns the current page of the area tree.
   */
  public PageArea getCurrentPage()
  {
    return mCurrentPage;
  }

  /**
   * Set the current page to <param>currentPage</param>
   */
  public void setCurrentPage(PageArea currentPage)
  {
    // Keeps the PDFZ streams told of the current page number on every switch; getCurPageNumber
    // reports 0 before any number is set.
    mCurrentPage = currentPage;
    if (mPdfZ != null) {
      mPdfZ.setPageNumber(String.valueOf(getCurPageNumber()));
    }
  }

  /**
   * Initilize the new page to <param>currentPage</param>
   */
  public void initNewPage(PageArea currentPage)
  {
    // Clears the horizontal-break flag and the reference area stack so that nothing from the
    // previous page carries over into the new page's coordinates.
    setCurrentPage(currentPage);
    mHasHorizPageBreak = false;
    mReferenceAreaStack.removeAllElements();
  }

  /**
   * Return the papersize information.
   */
  public Papersize getPapersize()
  {
    // Without an override this returns mPaperSize unchanged, which is null unless it was built
    // earlier. The first call builds the Papersize, marking it as a screen size only for flow
    // generators that are not paged HTML; later calls reapply mPropPapersize to the same object.
    if (mPropPapersize != null) {
      if (mPaperSize == null) /* If this is first time */
      {
        mPaperSize = new Papersize(mPropPapersize, mLocale);
        if (mGenerator instanceof FlowLayoutGenerator && !(mGenerator instanceof FlowPagedHTMLGenerator)) {
          mPaperSize.setScreenFlag(true);
        }
      } else {
        mPaperSize.setPaperSize(mPropPapersize);
      }
    }
    return mPaperSize;
  }

  /**
   * Sets the generator for this area tree.
   */
  public void setGenerator(Generator gen)
  {
    // Clear the image cache when the generator changes
    if (mGenerator != gen) {
      // Cached images belong to the previous generator, and the document-level last-page IDs are
      // dropped so that they can be registered again for the new output.
      mImageCache.clear();
      unregisterLastPageDocument();
    }
    mGenerator = gen;
    if (gen instanceof FlowLayoutGenerator) {
      // The edge pool's flow flag always matches whether the current generator is a flow layout
      // generator.
      mEdgePool.setFlowFlag(true);
    } else {
      mEdgePool.setFlowFlag(false);
    }
  }

  /**
   * Do the output.
   */
  public void doOutput()
  {
    // Flow generators receive only the first queued page, through doFlowOutput; paged generators
    // receive every page the queue yields until it returns null.
    mGenerator.setDocumentTitle(getTitle());

    if (mGenerator instanceof FlowLayoutGenerator) {

      FlowLayoutGenerator fgen = (FlowLayoutGenerator)mGenerator;

      // Integer division by 1000 scales the stored width down in the same way that page sizes are
      // divided by 1000 below.
      fgen.setDefaultTabWidth(mDefaultTabWidth / 1000);

      PageArea pa = (PageArea)mPageList.get();

      pa.doFlowOutput(fgen);

      return;
    }

    //-----------------------------------------------------------------------
    // Retrieve the PageArea sequentially
    //-----------------------------------------------------------------------
    PageArea pa;
    // This queue overload receives the ID manager, generator and bidi engine, so references are
    // presumably resolved as pages are fetched, unlike forceOutput, which calls readyToRender
    // itself.
    while ((pa = mPageList.get(mIdMgr, mGenerator, mBidiEngine)) != null)
    {
      StringBuffer debug = new StringBuffer(" Generating page [");

      debug.append(pa.mStartPageNumber);
      debug.append(']');
      Logger.log(debug.toString(), 1);

      // Generator errors are checked right after each newPage, so any error aborts output before
      // that page is drawn.
      mGenerator.newPage(pa.mWidth / 1000.0f, pa.mHeight / 1000.0f);
      handleGeneratorError(mGenerator);

      //-------------------------------------------------------------------
      // Render
      //-------------------------------------------------------------------
      pa.doOutput(mGenerator);
    }
  }

  /**
   * Reads errors from mGenerator; any non-empty list logs every entry and then throws an
   * XDORuntimeException with no message.
   */
  private final void handleGeneratorError(Generator gen)
  {
    Vector errors = mGenerator.getErrors();

    if (errors != null && errors.size() > 0) {
      for (int i = 0; i < errors.size(); i++) {
        Logger.log(mGenerator, getGenError(errors.elementAt(i)), 5);
      } // end for

      throw new XDORuntimeException(); // this error is already logged.
    }
  }

  /**
   * Integer codes 1 and 2 map to fixed texts; anything else is printed through String.valueOf, so
   * Integer 7 yields "Generator encounter 7".
   */
  private String getGenError(Object obj)
  {
    if (obj instanceof Integer) {
      int i = ((Integer)obj).intValue();

      switch (i) {
        case 1:
          return "Generator encountered Fatal error";
        case 2:
          return "Generator encountered I/O Exception";
        default:
          break;
      }
    }
    return "Generator encounter " + String.valueOf(obj);
  }

  /**
   * Force startup of output to force any pending references to be
   * resolved
   */
  public void forceOutput(boolean endOfSeq)
  {
    // Registers the last-page IDs before draining the queue so that references on queued pages can
    // resolve in readyToRender; passing true also closes the current join sequence.
    registerLastPageDocument(endOfSeq);
    //-----------------------------------------------------------------------
    // Retrieve the PageArea sequentially
    //-----------------------------------------------------------------------
    PageArea pa;
    while ((pa = (PageArea)mPageList.get()) != null)
    {
      StringBuffer debug = new StringBuffer(" Generating page [");

      debug.append(pa.mStartPageNumber);
      debug.append(']');
      Logger.log(debug.toString(), 1);

      pa.readyToRender(mIdMgr, mGenerator, mBidiEngine);

      // Flow generators skip newPage and the error check, and render each page through
      // doFlowOutput instead.
      if (!(mGenerator instanceof FlowLayoutGenerator)) {
        mGenerator.newPage(pa.mWidth / 1000.0f, pa.mHeight / 1000.0f);
        handleGeneratorError(mGenerator);

        //-------------------------------------------------------------------
        // Render
        //-------------------------------------------------------------------
        pa.doOutput(mGenerator);
      } else {
        pa.doFlowOutput((FlowLayoutGenerator)mGenerator);
      }
    }
  }

  /**
   * Returns the current page number.
   */
  public int getCurPageNumber()
  {
    // Hides the sentinel, so callers see 0 before any page number has been set.
    return (mCurPageNumber == PAGENUM_NOT_INIT) ? 0 : mCurPageNumber;
  }

  /**
   * Returns the total page number.
   */
  public int getTotalPageNumber()
  {
    return (mTotPageNumber == PAGENUM_NOT_INIT) ? 0 : mTotPageNumber;
  }

  /**
   * Set the current page number.
   */
  public void setCurPageNumber(int curPageNumber)
  {
    // A number lower than the current one marks a restart and opens a new join sequence.
    // Otherwise, once a total exists, it grows by the difference. On the very first call the total
    // is simply initialised to the given number.
    if ((mCurPageNumber != PAGENUM_NOT_INIT) &&
        (mCurPageNumber > curPageNumber)) {
      incrementJoinSequenceIndex();
      if (mGenerator instanceof FlowLayoutGenerator) {
        ((FlowLayoutGenerator)mGenerator).setInitialPageNumber(curPageNumber);
      }
      if (mTotPageNumber == PAGENUM_NOT_INIT) {
        mTotPageNumber = curPageNumber;
      }
    } else if (mTotPageNumber != PAGENUM_NOT_INIT) {
      // The numbers are equal here, because a lower number took the first branch; a flow generator
      // is then told to restart at this number.
      if (mCurPageNumber >= curPageNumber && mGenerator instanceof FlowLayoutGenerator) {
        ((FlowLayoutGenerator)mGenerator).setInitialPageNumber(curPageNumber);
      }
      // For example, with current 5 and total 12, setting 7 raises the total to 14.
      mTotPageNumber += (curPageNumber - mCurPageNumber);
    } else {
      mTotPageNumber = curPageNumber;
      if (mGenerator instanceof FlowLayoutGenerator) {
        ((FlowLayoutGenerator)mGenerator).setInitialPageNumber(curPageNumber);
      }
    }
    mCurPageNumber = curPageNumber;

    mFPVPageNum.setValue(FPData.create(new Integer(mCurPageNumber)));

    if (mPdfZ != null) {
      mPdfZ.setTotalPageNumber(mTotPageNumber);
    }
  }

  /**
   * Unlike setCurPageNumber, this changes only the current number and PAGENUM; the total, the join
   * sequence and the PDFZ streams are left alone.
   */
  public void alterCurPageNumber(int newPageNumber)
  {
    mCurPageNumber = newPageNumber;

    mFPVPageNum.setValue(FPData.create(new Integer(mCurPageNumber)));
  }

  /**
   * Lowers the current and total counts together and updates PAGENUM; the PDFZ streams are not
   * told.
   */
  public void decrementCurPageNumber()
  {
    mCurPageNumber--;
    mTotPageNumber--;

    mFPVPageNum.setValue(FPData.create(new Integer(mCurPageNumber)));
  }

  /**
   * Returns an image from given URI.
   */
  public Image getImage(String imageUri)
  {
    // Results are cached by URI, and a failed lookup is stored as MISSING_IMAGE so that the
    // generator is not asked again; callers still receive null for it.
    if (imageUri == null)
      return null;

    Image result = (Image)mImageCache.get(imageUri);
    if (result == null) {
      result = mGenerator.getImage(imageUri);

      if (result != null)
        mImageCache.put(imageUri, result);
      else
        mImageCache.put(imageUri, NullImage.MISSING_IMAGE);
    } else if (result == NullImage.MISSING_IMAGE)
      result = null;

    return result;
  }

  /**
   * Returns an image from given byte array.
   */
  public Image getImage(byte[] imageData)
  {
    // The cache key is the data length in hex, then ":", then the digest bytes taken as
    // characters; 300 bytes give a key starting "12c:". When MD5 is unavailable, the image is
    // decoded without caching.
    byte[] hash = null;

    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");

      hash = md5.digest(imageData);
    } catch (NoSuchAlgorithmException e) {
      return mGenerator.getImage(imageData);
    }

    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < hash.length; i++) {
      sb.append((char)hash[i]);
    }
    String hashString =
      ((imageData != null) ? Integer.toHexString(imageData.length) : "0") +
      ":" + sb.toString();
    Image result = (Image)mImageCache.get(hashString);

    if (result == null) {
      result = mGenerator.getImage(imageData);

      // Only images with a non-negative type are cached under the key, which also becomes their
      // ID; anything else is remembered as missing and returned as null.
      if (result != null && result.getType() >= 0) {
        result.setID(hashString);
        mImageCache.put(hashString, result);
      } else {
        mImageCache.put(hashString, NullImage.MISSING_IMAGE);
      }
    } else if (result == NullImage.MISSING_IMAGE) {
      result = null;
    }

    return result;
  }

  /**
   * Reads a bundled classpath image byte by byte while available() reports more data, closes both
   * streams, and has the generator decode the collected bytes.
   */
  private Image createMissingImage()
  {
    URL resourceURL =
      getClass().getResource("/oracle/apps/xdo/template/fo/area/missing.gif");

    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    URLConnection con = null;
    InputStream in = null;

    try {
      con = resourceURL.openConnection();
      con.connect();

      in = con.getInputStream();
      while (in.available() != 0)
        baos.write(in.read());
    } catch (IOException e) {
    } // should never happen!
    finally {
      try { baos.close(); }
      catch (Exception e) {}
      try { in.close(); }
      catch (Exception e) {}
    }

    return mGenerator.getImage(baos.toByteArray());
  }

  /**
   * Method used to add an unresolved item to resolve to the
   * Operation is passed onto current page
   */
  public void addUnresolvedItem(String refId, PageNumber pn)
  {
    // Delegates to the current page, so a page must have been set first.
    mCurrentPage.addUnresolvedItem(refId, pn);
  }

  /**
   * Sets the properties for this area tree
   */
  public void setProperties(Properties prop)
  {
    // A null set leaves every setting unchanged. Prefixed keys (user-variable., bidi-chartype.)
    // match case-sensitively in the loop below, while the named options there match
    // case-insensitively.
    if (prop == null)
      return;

    String tmpDir = prop.getProperty("system-temp-dir");

    // Replacing the queue discards any pages already in it, so this belongs before pages are
    // added; the cache size defaults to 50 and must be positive to take effect.
    if (tmpDir != null) {
      int cacheSize =
        FormatUtil.parseInt(this, prop, "system-cache-page-size", 50);

      if (cacheSize > 0) {
        mPageList = new PageAreaQueue(cacheSize, tmpDir);
      }
    }

    if (prop.getProperty("fo-fixed-lineheight", "false").equalsIgnoreCase("true")) {
      mFixedLineHeight = true;
    }

    String externalBaseUrl = prop.getProperty("fo-external-link-base-url", "").trim();
    if (externalBaseUrl.length() > 0) {
      char ch0 = externalBaseUrl.charAt(0);
      // Removes exactly one pair of matching enclosing quotes, so 'abc' becomes abc and "abc'
      // stays as it is.
      if ((ch0 == '\'' || ch0 == '\"')
          && externalBaseUrl.charAt(externalBaseUrl.length() - 1) == ch0) {
        externalBaseUrl = externalBaseUrl.substring(1, externalBaseUrl.length() - 1);
      }
      try {
        mExternalLinkBaseUrl = new URL(externalBaseUrl);
      } catch (Exception ex) {
        Logger.log("Invalid external link base url: " + externalBaseUrl, 4);
        mExternalLinkBaseUrl = null;
      }
    }
    mExternalLinkTarget = prop.getProperty("fo-external-link-target", null);
    // Requiring more than one character keeps a lone quote from being treated as both the opening
    // and the closing quote.
    if (mExternalLinkTarget != null && mExternalLinkTarget.length() > 1) {
      char ch0 = mExternalLinkTarget.charAt(0);
      if ((ch0 == '\'' || ch0 == '\"')
          && mExternalLinkTarget.charAt(mExternalLinkTarget.length() - 1) == ch0) {
        mExternalLinkTarget = mExternalLinkTarget.substring(1, mExternalLinkTarget.length() - 1);
      }
    }

    // Soften page break fo-soften-page-break
    String tmpStr = prop.getProperty("fo-soften-page-break", "false");
    if ("true".equalsIgnoreCase(tmpStr)) {
      mSoftenPageBreak = true;
    }
    // extended-linebreaking
    String extendedLineBreak = prop.getProperty("fo-extended-linebreaking", "true");
    if ("true".equalsIgnoreCase(extendedLineBreak)) {
      mExtendedLineBreaking = true;
    }

    // Only the exact value "3.0" switches the bidi algorithm; any other value leaves the engine's
    // default in place.
    String bidiAlgorithm = prop.getProperty("pdf-bidi-unicode-version", "4.1");
    if ("3.0".equals(bidiAlgorithm)) {
      mBidiEngine.setAlgorithm(3);
    }

    // fo-not-break-on-chars
    mNotBreakOnChars = prop.getProperty("fo-not-break-on-chars", "");

    // The rest
    for (Enumeration e = prop.keys(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();

      //-------------------------------------------------------------------
      // Check for user variable
      //-------------------------------------------------------------------
      if (key.startsWith("user-variable."))
      {
        if (mVariableProperties == null)
          mVariableProperties = new Properties();

        // Always convert variable to uppercase
        mVariableProperties.put(key.substring(14).toUpperCase(),
                                prop.getProperty(key, ""));
        continue;
      }

      //-------------------------------------------------------------------
      // Check Bidi character type overrides
      //-------------------------------------------------------------------
      if (key.startsWith("bidi-chartype.")) {
        // The rest of the key is a hexadecimal character code; bidi-chartype.0041 with value L
        // overrides the type of that character.
        setBidiCharType(key.substring("bidi-chartype.".length()), prop.getProperty(key));
        continue;
      }

      if (key.equalsIgnoreCase("fo-prevent-variable-header")) {
        String val = prop.getProperty("fo-prevent-variable-header");
        if (val.equalsIgnoreCase("true")) {
          mPreventVariableHeader = true;
        }

        continue; // get to next property
      }

      if (key.equalsIgnoreCase("fo-papersize-override")) {
        mPropPapersize = prop.getProperty("fo-papersize-override");

        continue; // get to next property
      }

      if (key.equalsIgnoreCase("digit-substitution")) {
        String bidiNumeral = prop.getProperty(key);

        // Applies only when the locale set at this point is Arabic; a later setLocale call resets
        // number shaping and overrides this choice.
        if (bidiNumeral != null && LocaleUtil.isArabic(mLocale)) {
          if (bidiNumeral.equalsIgnoreCase("national"))
            mBidiEngine.setArabicNumberShaping(2);
          else if (bidiNumeral.equalsIgnoreCase("none"))
            mBidiEngine.setArabicNumberShaping(1);
        }

        continue;
      }

      /* Properties that are kept in the doc properties set */
      if (key.equalsIgnoreCase("fo-image-handling-ver")) {
        // Kept as document properties; setDocProperty also updates the indent flag when the key is
        // exactly fo-correct-indent-inheritance.
        setDocProperty(key, prop.getProperty(key));
        continue;
      }
      if (key.equalsIgnoreCase("fo-correct-indent-inheritance")) {
        setDocProperty(key, prop.getProperty(key));
        continue;
      }
      if (key.equalsIgnoreCase("fo-keep-empty-inline")) {
        String val = prop.getProperty("fo-keep-empty-inline");
        // Only an explicit "false" clears the flag; any other value leaves inline elements kept.
        if (val.equalsIgnoreCase("false")) {
          mKeepEmptyInline = false;
        }
        continue;
      }
      if (key.equalsIgnoreCase("rtf-enable-widow-orphan")) {
        String val = prop.getProperty("rtf-enable-widow-orphan");
        if ("true".equalsIgnoreCase(val)) {
          mEnableWidowOrphan = Boolean.TRUE;
        }
        continue;
      }
    } // end for
  }

  /**
   * Sets bidi character type (override)
   */
  private void setBidiCharType(String ch, String val)
  {
    int charcode = 0;

    try {
      // Parses the code as hexadecimal; an unparsable code is logged and the override is skipped.
      charcode = Integer.valueOf(ch, 16).intValue();
    } catch (Exception e) {
      Logger.log(this, "Unknown character code " + ch, 5);
      Logger.log(e, 4);
      return;
    }

    byte type = -1;

    // Matches the Unicode bidirectional class abbreviation case-insensitively and maps it to the
    // byte code the Bidi engine takes; an unknown name leaves -1 and is only logged.
    if (val.equalsIgnoreCase("ON"))
      type = 18;
    else if (val.equalsIgnoreCase("L"))
      type = 0;
    else if (val.equalsIgnoreCase("LRE"))
      type = 1;
    else if (val.equalsIgnoreCase("LRO"))
      type = 2;
    else if (val.equalsIgnoreCase("R"))
      type = 3;
    else if (val.equalsIgnoreCase("AL"))
      type = 4;
    else if (val.equalsIgnoreCase("RLE"))
      type = 5;
    else if (val.equalsIgnoreCase("RLO"))
      type = 6;
    else if (val.equalsIgnoreCase("PDF"))
      type = 7;
    else if (val.equalsIgnoreCase("EN"))
      type = 8;
    else if (val.equalsIgnoreCase("ES"))
      type = 9;
    else if (val.equalsIgnoreCase("ET"))
      type = 10;
    else if (val.equalsIgnoreCase("AN"))
      type = 11;
    else if (val.equalsIgnoreCase("CS"))
      type = 12;
    else if (val.equalsIgnoreCase("NSM"))
      type = 13;
    else if (val.equalsIgnoreCase("BN"))
      type = 14;
    else if (val.equalsIgnoreCase("B"))
      type = 15;
    else if (val.equalsIgnoreCase("S"))
      type = 16;
    else if (val.equalsIgnoreCase("WS"))
      type = 17;

    if (type != -1) {
      mBidiEngine.overrideUnicodeType(charcode, type);
    } else {
      Logger.log(this, "Value for bidi-chartype. (" + val + ") is invalid", 5);
    }
  }

  /**
   * Sets the locale for this area tree
   * @param locale the locale as a String
   */
  public void setLocale(String locale)
  {
    // A null locale keeps the current one, but it is still pushed to the direction pool and the
    // bidi engine. Number shaping is then reset from the locale, which overrides any
    // digit-substitution value read earlier.
    if (locale != null) {
      mLocale = locale;
      mIsBidi = LocaleUtil.isBidi(mLocale);
    }

    mDirPool.setLocale(mLocale);
    mBidiEngine.setLocale(mLocale);

    // Determine default setting for substitution of
    // european to arabic/hindi numerals

    if (LocaleUtil.isArabic(mLocale))
    {
      mBidiEngine.setArabicNumberShaping(2);
    } else if (LocaleUtil.isHebrew(mLocale))
    {
      mBidiEngine.setArabicNumberShaping(1);
    } else {
      mBidiEngine.setArabicNumberShaping(1);
    }
  }

  /**
   *
   * @return  Whether the current locale of this area tree is bidi
   */
  public final boolean isBidi()
  {
    return mIsBidi;
  }

  /**
   *
   * @return  The current locale of this area tree
   */
  public final String getLocale()
  {
    return mLocale;
  }

  /**
   * if key is not exist, create and return it.
   */
  public void createAttributeSet(String key)
  {
    // The table is created even when key is null, so later lookups never see a null mAttributeSet
    // after this call.
    if (mAttributeSet == null)
      mAttributeSet = new Hashtable();

    if (key == null)
      return;

    SimpleProperties props = (SimpleProperties)mAttributeSet.get(key);

    if (props == null) {
      props = new SimpleProperties();
      mAttributeSet.put(key, props);
    }
  }

  /**
   * Add key:val in the attribute
   */
  public void putAttribute(String setname, AttrKey key, String val)
  {
    // Null values are ignored; a missing set is created on first use.
    if (val == null)
      return;

    if (mAttributeSet == null || mAttributeSet.get(setname) == null)
      createAttributeSet(setname);

    SimpleProperties as =
      (SimpleProperties)mAttributeSet.get(setname);

    as.put(key, val);
  }

  /**
   * Document level Property <fo-property name=""></fo-property>
   */
  public void setDocProperty(String key, String val)
  {
    if (mDocProperties == null)
      mDocProperties = new Properties();
    // The key is compared case-sensitively here, so a differently cased key is stored but does not
    // change mDocPropCorrectIndent.
    if (key.equals("fo-correct-indent-inheritance")) {
      mDocPropCorrectIndent = ("true".equalsIgnoreCase(val) ? true : false);
    }
    mDocProperties.put(key, val);
  }

  /**
   * Get document level Property
   */
  public String getDocProperty(String key)
  {
    if (mDocProperties == null) {
      return null;
    }
    return mDocProperties.getProperty(key);
  }

  /**
   * Get document level Property
   */
  public String getDocProperty(String key, String val)
  {
    if (mDocProperties == null) {
      return val;
    }
    return mDocProperties.getProperty(key, val);
  }

  public final boolean getDocPropCorrectIndent()
  {
    return mDocPropCorrectIndent;
  }

  public int getDefaultTabWidth()
  {
    // Computed once; a default-tab-width set after the first call is ignored. A non-positive
    // result is logged and replaced by the converted 36pt default.
    if (mDefaultTabWidth == -1) {
      String length = DEFAULT_TAB_WIDTH;
      if (mDocProperties != null) {
        String value = (String)mDocProperties.get("default-tab-width");
        if (value != null)
          length = value;
      }
      mDefaultTabWidth = Convert.convertLength(length);
      if (mDefaultTabWidth <= 0) {
        Logger.log("WARNING: default-tab-width is set to " + length +
                              ". Expected to be > 0.", 1);
        mDefaultTabWidth = Convert.convertLength(DEFAULT_TAB_WIDTH);
      }
    }

    return mDefaultTabWidth;
  }

  /**
   * Starts a fresh carry-forward container when the variable has none or its previous one has
   * reached its last page, then adds the value on the current page.
   */
  public void addPageTotal(String varName, BigDecimal value)
  {
    CarryForwardContainer v = (CarryForwardContainer)mCarryForward.get(varName);
    if (v == null || v.isLastPage()) {
      v = new CarryForwardContainer();
      mCarryForward.put(varName, v);
    }

    getCurrentPage().addPageTotal(varName, value);
  }

  public void substractPageTotal(String varName, BigDecimal value)
  {
    getCurrentPage().subtractPageTotal(varName, value);
  }

  public void initPageTotal(String varName)
  {
    CarryForwardContainer v = (CarryForwardContainer)mCarryForward.get(varName);
    if (v == null || v.isLastPage()) {
      v = new CarryForwardContainer();
      mCarryForward.put(varName, v);
    }
  }

  public void endPageTotal(String varName)
  {
    // An unknown variable is ignored; otherwise its container is marked as on its last page and
    // the current page resolves the areas deferred for that variable.
    CarryForwardContainer v = (CarryForwardContainer)mCarryForward.get(varName);

    if (v == null)
      return;

    v.setLastPage();

    mCurrentPage.handleDeferredArea(mGenerator, mBidiEngine, varName);
  }

  /**
   * Clears the last-page flag of every carry-forward container.
   */
  public void unsetLastPageCarryForward()
  {
    // Walks every container in mCarryForward; setLastPageCarryForward below does the same but sets
    // the flag instead.
    Enumeration enu = mCarryForward.elements();
    while (enu.hasMoreElements()) {
      CarryForwardContainer cf = (CarryForwardContainer)enu.nextElement();
      cf.unsetLastPage();
    }
  }

  /**
   * Sets the last-page flag of every carry-forward container.
   */
  public void setLastPageCarryForward()
  {
    Enumeration enu = mCarryForward.elements();
    while (enu.hasMoreElements()) {
      CarryForwardContainer cf = (CarryForwardContainer)enu.nextElement();
      cf.setLastPage();
    }
  }

  public int getPageSequenceIndex()
  {
    return mPageSequenceIdx;
  }

  public int getJoinSequenceIndex()
  {
    return mJoinSequenceIdx;
  }

  public int getPageTotal(String varName)
  {
    return getCurrentPage().getPageTotal(varName);
  }

  public void addDeferredProcessArea(AreaObject area)
  {
    getCurrentPage().addDeferredProcessArea(area);
  }

  /**
   * Clean up the area tree. At this moment, it clears our IDManager.
   */
  public void cleanup()
  {
    mIdMgr.clear();
  }

  public void registerLastPageSequence(FOPageSequence fp)
  {
    // Registers the current page under the sequence index, for example xdofo:lastpage-sequence-2,
    // and again under the sequence's fo id when it has one.
    String refID = "xdofo:lastpage-sequence-" + String.valueOf(getPageSequenceIndex());

    mIdMgr.registerId(refID, getCurPageNumber(), mFormat);

    String fpId = fp.mProperties.getProperty(AttrKey.FO_ID);
    if (fpId != null) {
      refID = "xdofo:lastpage-sequence-" + fpId;
      mIdMgr.registerId(refID, getCurPageNumber(), mFormat);
    }
  }

  private void registerLastPageDocument(boolean endOfSeq)
  {

    // At the end of a sequence the join index advances after its ID is registered; otherwise only
    // the current join sequence's ID is refreshed.
    if (endOfSeq) {
      incrementJoinSequenceIndex();
    } else {
      registerLastPageJoinSeq();
    }

    mIdMgr.registerId("xdofo:lastpage-document", getCurPageNumber(), mFormat);
    mIdMgr.registerId("xdofo:lastpage-totalpg", getTotalPageNumber(), mFormat);
  }

  private void unregisterLastPageDocument()
  {
    // Removes only the ID of the current join sequence together with the document-wide ones; IDs
    // from earlier join sequences stay registered.
    String refID = "xdofo:lastpage-joinseq-" + String.valueOf(mJoinSequenceIdx);
    mIdMgr.unregisterId(refID);
    mIdMgr.unregisterId("xdofo:lastpage-document");
    mIdMgr.unregisterId("xdofo:lastpage-totalpg");
  }

  private void registerLastPageJoinSeq()
  {
    String refID = "xdofo:lastpage-joinseq-" + String.valueOf(mJoinSequenceIdx);

    mIdMgr.registerId(refID, getCurPageNumber(), mFormat);
  }

  /**
   * The counter is incremented before it is returned, so the IDs run 1, 2, 3 and so on for the
   * life of the tree.
   */
  public int getDHtmlID()
  {
    mDHtmlID++;
    return mDHtmlID;
  }

  public final boolean getBackToFOHandle()
  {
    return mBackToFOHandle;
  }

  public final void setBackToFOHandle(boolean bb)
  {
    mBackToFOHandle = bb;
  }

  public final URL getExternalLinkBaseUrl()
  {
    return mExternalLinkBaseUrl;
  }

  public final String getExternalLinkTarget()
  {
    return mExternalLinkTarget;
  }

  public void setMarkers(Markers m)
  {
    mMarkers = m;
  }
  public Markers getMarkers()
  {
    return mMarkers;
  }

  public String getNumberFormatSeparator()
  {
    return mNumberFormatSeparator;
  }
  public void setNumberFormatSeparator(String nfs)
  {
    mNumberFormatSeparator = nfs;
  }

  public void setPDFZOutputStreams(PDFZOutputStreams pdfz)
  {
    mPdfZ = pdfz;
  }

  public void setCatalogIndexInfo(String name, String value)
  {
    if (mPdfZ != null) {
      mPdfZ.addCatalogIndexInfo(name, value);
    }
  }

  public void doDocIndexCommand(String cmd, String name, String value)
  {
    if (mPdfZ != null) {
      // The PDFZ streams receive the raw total page number, which is still the sentinel if no page
      // number has been set.
      mPdfZ.doDocIndexCommand(cmd, name, value, mTotPageNumber);
    }
  }


  public void setDocumentToSplit(boolean v)
  {
    mDocumentToSplit = v;
  }

  public boolean getDocumentToSplit()
  {
    return mDocumentToSplit;
  }



  public boolean getSoftenPageBreak()
  {
    // True only when fo-soften-page-break was "true", ignoring case.
    return mSoftenPageBreak;
  }

  // Soften page break
  public boolean getDoesThePageHaveMoreArea()
  {
    // Set and read by callers; nothing else in this class changes it.
    return mDoesThePageHaveMoreArea;
  }

  public void setDoesThePageHaveMoreArea(boolean yesorno)
  {
    mDoesThePageHaveMoreArea = yesorno;
  }


  // extended-linebreaking
  public boolean getExtendedLineBreaking()
  {
    return mExtendedLineBreaking;
  }


  /*
  * fo-not-break-on-chars
  */
  public String getNotBreakOnChars()
  {
    // The raw property text; how its characters are interpreted is left to the caller.
    return mNotBreakOnChars;
  }
}
