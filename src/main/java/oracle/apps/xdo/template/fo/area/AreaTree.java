package oracle.apps.xdo.template.fo.area;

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

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.Image;
import oracle.apps.xdo.generator.nullg.NullImage;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.CarryForwardContainer;
import oracle.apps.xdo.template.fo.datatype.ColorPool;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.DirectionPool;
import oracle.apps.xdo.template.fo.datatype.EdgePool;
import oracle.apps.xdo.template.fo.datatype.Papersize;
import oracle.apps.xdo.template.fo.datatype.SimpleProperties;
import oracle.apps.xdo.template.fo.elements.FOPageSequence;
import oracle.apps.xdo.template.fo.util.Convert;
import oracle.apps.xdo.template.fo.util.PageAreaQueue;

/**
 * This class represents an abstraction of the FO document.
 * This entity collects information for the entire FO document.  Entire-Document-information
 * denotes the data such as Page Number, User-Variable, Locale, digit-subsitution,
 * ID manager, Color Pool, varity of cached data etc.  Also, it holds a list
 * of PageArea.
 */
public class AreaTree
{
    /** RCS ID */
  public static final String RCS_ID = "$Header$";
  /** RCS ID Recorded flag */
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");

  /**
   * Marker for a page number that was never set. It is negative and far from any real page count,
   * so it cannot be confused with one.
   */
  private static final int PAGENUM_NOT_INIT = -9999;

  private static final String DEFAULT_TAB_WIDTH     = "36pt";

  private int mDHtmlID = 0;
  public PageAreaQueue mPageList;
  public PageArea      mCurrentPage;

  /** Cache holder for images.
   */
  private Hashtable mImageCache;

  /** ID Manager for the output object.
   * This manager handles an assignment for ID number.
   */
  public IDManager mIdMgr;

  /** Generator for this document.
   * Keeps the current generator.
   */
  public Generator mGenerator;

  /** Direction information keeper
   * Keeps the actual text direction.
   */
  public DirectionPool mDirPool;

  /** Color information keeper
   * Keeps the color information for the areas
   */
  public ColorPool     mColorPool;

  /** Edge information keeper
   * Keeps the edge information for the areas
   */
  public EdgePool      mEdgePool;

  private int mCurPageNumber;
  private int mTotPageNumber;

  public boolean mHasHorizPageBreak;

  /** Bidi algorithm processor.
   * This keeps reference for the BIDI algorithm
   */
  public Bidi mBidiEngine;

  /** List of reference areas
   */
  public Vector mReferenceAreaStack;

  /** Namespace-<tt>user-variable</tt> content holder.
   * The content of the user variable will be hold in this variable.
   */
  public Properties mVariableProperties;

  /** Lookup table for the attribute set.
   * Each attribute set will be registered for this structure.  The attribute set
   * name will be the key.
   */
  public Hashtable  mAttributeSet = null;

  private String	 mLocale;
  private boolean mIsBidi;

  /** Prevent MIDDLE/LAST in-region page header
   * This flag will be used to prevent in-region page header from being printed
   * on the first/MIDDLE/LAST page.  Default will be <tt>false</tt>
   */
  public boolean mPreventVariableHeader;

  /** Paper size of this document
   */
  public String mPropPapersize;

  /** Paper size class.
   * The paper size class corresponding to the <tt>mPropPapersize</tt>.
  */
  public Papersize mPaperSize;

  /** Fixed line height setting
   * Line height will be fixed (true) or not (false)
   */
  public boolean mFixedLineHeight = false;

  /** Table of contents.
   * This will keep the title of each page sequence.
   * @see #setTitle
   * @see #getTitle
   * @see #getTitle(int)
   */
  public Vector mTitle = null;
  private int    mPageSequenceIdx = 0;
  private int    mJoinSequenceIdx = 0;
	/**
	 * Document properties.
	 */
	public Properties mDocProperties;

	public String mFormat;

  public Hashtable      mCarryForward;

  // Default Tab width
  private int mDefaultTabWidth;

  private boolean mDocPropCorrectIndent = false;

	// FlowHTML hack...
	private boolean mBackToFOHandle = false;

  public boolean mKeepEmptyInline = true;

	/** External document link base URL. This may be set via system property. */
	private URL mExternalLinkBaseUrl;

	/** External document link target. This may be set via system property. */
	private String mExternalLinkTarget;

  /** Constructor.
   */
  public AreaTree()
  {
    mPageList      = new PageAreaQueue(Integer.MAX_VALUE, ".");
    mIdMgr         = new IDManager();
    mImageCache    = new Hashtable();

    mDirPool       = new DirectionPool();
    mColorPool     = new ColorPool();
    mEdgePool      = new EdgePool();

    mBidiEngine    = new Bidi();

    mReferenceAreaStack = new Vector(3);

    mLocale        = LocaleUtil.getDefaultLocaleString();
    mIsBidi        = LocaleUtil.isBidi(mLocale);

    mPreventVariableHeader = false;

    mAttributeSet          = null;

    mPropPapersize = null;
    mFixedLineHeight = false;

    // table of content
    mTitle           = null;
    mPageSequenceIdx = 0;
    mJoinSequenceIdx = 0;

    mCurPageNumber   = PAGENUM_NOT_INIT;
    mTotPageNumber   = PAGENUM_NOT_INIT;

    mDocProperties = null;
    mCarryForward  = new Hashtable();

    mDefaultTabWidth = -1;
  }

  /** Increment the page sequence count.
   * This method must be called when a page sequence starts.
   * Previous content will be held in the array.
   */
  public void incrementPageSequenceIndex()
  {
    // A new sequence starts with an empty title, which also makes sure its slot exists for a later
    // getTitle.
    ++ mPageSequenceIdx;
    setTitle("");
  }

  /** Increment the join sequence count and register.
   * This method must be calles if the page sequence should be joined
   * at the output stage.
   */
  private void incrementJoinSequenceIndex()
  {
    // registerLastPageJoinSeq registers the last page
    registerLastPageJoinSeq();
    ++ mJoinSequenceIdx;
  }

  /** Register the text.
   * This method will be called when the page sequence starts.  The text is
   * stored at the current page sequence index.
   * @param str Title text
   */
  public void setTitle(String str)
  {
    // Slot 0 holds the document level, so page sequence n is stored at position n.
    if(mTitle == null) {
      mTitle = new Vector(3);
      mTitle.addElement("");        // The top level doesn't have anything.
    }

    // Padding with empty element
    for(int i = mPageSequenceIdx - (mTitle.size() - 1); i > 0; -- i) {
      mTitle.addElement("");
    }

    mTitle.setElementAt(str, mPageSequenceIdx);
  }

  /** Reture the text of the specified level.
   * Return the text of the specified level.
   * @param level page sequence level
   * @return String for the specified level, or empty String ("")
   */
  public String getTitle(int level)
  {
    if(mTitle == null || level < 0) {
      return "";
    }
    // A level beyond the stored titles throws instead of returning "".
    return (String) mTitle.elementAt(level);
  }

  /** Return the text of the current level.
   * Return the text of the current document level
   * @see #getTitle(int)
   * @return String for the current level, or empty String ("")
   */
  public String getTitle()
  {
    return getTitle(mPageSequenceIdx);
  }

  /************************************************************************
   *
   * Reference (Reference area) area manipulation
   *
   ************************************************************************/
  public void pushReferenceArea(CombinedRectangle rect)
  {
    CombinedRectangle lastarea;
    int         last = mReferenceAreaStack.size();

    // A copy is stored so that moving it does not change the caller's rectangle.
    rect = new CombinedRectangle(rect);

    // The first reference area is the origin, so its content sits at 0,0. Each nested area is then
    // shifted by the content offsets of every area below it on the stack, which places it in page
    // coordinates.
    if(last == 0) {
      rect.setContentLocation(0, 0);
    }
    else {
      // first process all reference areas
      for(int i=0; i<last; ++i) {
        lastarea = (CombinedRectangle) mReferenceAreaStack.elementAt(i);
        rect.moveLocation(lastarea.getContentX(), lastarea.getContentY());
      }
    }
    // then push actual one
    mReferenceAreaStack.addElement(rect);
  }

  public CombinedRectangle getLastReferenceArea()
  {
    // Throws if the stack is empty; popReferenceArea returns null in that case instead.
    CombinedRectangle lastrect = (CombinedRectangle)mReferenceAreaStack.lastElement();

    return lastrect;
  }

  public CombinedRectangle popReferenceArea()
  {
    CombinedRectangle rect = null;

    if(!mReferenceAreaStack.isEmpty()) {
      rect = (CombinedRectangle) mReferenceAreaStack.lastElement();
      mReferenceAreaStack.removeElementAt(mReferenceAreaStack.size() - 1);
    }

    return rect;
  }

  /************************************************************************
   *
   * Page operation
   *
   ************************************************************************/

  /**
   * Makes the given page current and queues it for output.
   */
  public void addPageArea(PageArea pagearea)
  {
    setCurrentPage(pagearea);

    // if there is horizontal break
    doHorizontalPageBreak();

    mPageList.put(getCurrentPage());
  }

  public void doHorizontalPageBreak()
  {
    // Flow layout output has no fixed page width, so horizontal slicing is skipped there entirely.
    if(mHasHorizPageBreak && !(mGenerator instanceof FlowLayoutGenerator)) {
      // Each horizontal slice is cut from a fresh serialized copy of the current page, so slicing
      // one copy never alters the page already queued or the next slice's source.
      PageArea currentPage = (PageArea) deepCopyObject(getCurrentPage());
      // use 1 as the counter, since 1st page one is already put in the queue at addPageArea().
      for (int adjucount = 1; currentPage.doHorizontalPageBreak(adjucount); adjucount++) {
        Logger.log("Horizontal Page Break " + adjucount, 1);
        mPageList.put(currentPage);
        currentPage = (PageArea) deepCopyObject(getCurrentPage());
        ((BodyRegionArea)currentPage.mBody).deleteNonHorizontalBreakArea();
        // Each extra slice gets its own page number, and both the current and total counters grow
        // by one per slice. For example, a page starting at 5 split into three gives slices
        // numbered 5, 6 and 8, since the offset added grows with the counter.
        currentPage.mStartPageNumber += adjucount;
        mCurPageNumber += 1;
        mTotPageNumber += 1;
      }
      // The last copy made becomes the current page. Later work on the current page therefore
      // touches that copy, not the page already queued.
      setCurrentPage(currentPage);
    }
  }


  /**
   * Copies by Java serialization, so the page and everything it holds must be Serializable. On an
   * I/O error or an unknown class the result is null, and the caller's cast and use then fail.
   */
  private Object deepCopyObject(Object orig)
  {
	ByteArrayOutputStream baos = null;
	ObjectOutputStream oos = null;
	Object objret = null;

	try
	{
		baos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(baos);
		oos.writeObject(orig);

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		objret = ois.readObject();
		ois.close();
		oos.close();
		baos.close();
	}
	catch (IOException e)
	{
	    Logger.log(e);
	}
	catch (ClassNotFoundException cnfe)
	{
	}
	return objret;
  }


  /************************************************************************
   *
   * Current page set/get
   *
   ************************************************************************/
  public PageArea getCurrentPage()
  {
    return mCurrentPage;
  }

  public void setCurrentPage(PageArea page)
  {
    mCurrentPage = page;
  }

  public void initNewPage(PageArea page)
  {
    // The horizontal break flag and the reference stack belong to one page. Both are reset here so
    // nothing carries over from the previous page.
    setCurrentPage(page);
    // mHasHorizPage should be cleared for each page.
    mHasHorizPageBreak = false;
    // remove all from the reference area stack
    mReferenceAreaStack.removeAllElements();
  }

  public Papersize getPapersize()
  {
    if(mPropPapersize != null) {
      if(mPaperSize == null) {
        mPaperSize    = new Papersize(mPropPapersize, mLocale);
        // Flow output that is not paged HTML is a screen document, so its paper size is given in
        // percentages.
        if (mGenerator instanceof FlowLayoutGenerator && ! (mGenerator instanceof FlowPagedHTMLGenerator)) {
          // This is a screen document, so set paper size in percentage
          mPaperSize.setScreenFlag(true);
        }
      } else {
        // An existing Papersize is updated in place, so any earlier holder of it sees the new
        // size.
        mPaperSize.setPaperSize(mPropPapersize);
      }
    }

    return mPaperSize;
  }

  /** Set the generator
   * Sets the generator and the flow flag of the edge pool.
   */
  public void setGenerator(Generator gen)
  {
    mGenerator = gen;

    // The edge pool must follow the generator type, so every change of generator goes through
    // here.
    if (mGenerator instanceof FlowLayoutGenerator) {
      mEdgePool.setFlowFlag(true);
    } else {
      mEdgePool.setFlowFlag(false);
    }
  }

  /** Output the pages.
   * A flow layout generator renders the first queued page as a flow;
   * otherwise every page ready in the queue is rendered as a new page.
   */
  public void doOutput()
  {
    if (mGenerator instanceof FlowLayoutGenerator) {
      FlowLayoutGenerator gen = (FlowLayoutGenerator) mGenerator;
      gen.setDocumentTitle(getTitle());
      // Tab width is kept in thousandths of a point and passed on in points; 36000 becomes 36. An
      // unset width of -1 becomes 0 after the integer division.
      gen.setDefaultTabWidth(mDefaultTabWidth / 1000);

      // Flow output takes only one page from the queue, and it must not be empty.
      PageArea pageArea = (PageArea) mPageList.get();
      pageArea.doFlowOutput(gen);
    } else {
      PageArea pageArea;

      // This get returns only pages that are ready, passing in what the queue needs to prepare
      // them; the loop ends when none is ready yet.
      while((pageArea = (PageArea)mPageList.get(mIdMgr, mGenerator, mBidiEngine)) != null) {
        StringBuffer logbf = new StringBuffer(" Generating page [");
        logbf.append(pageArea.mStartPageNumber);
        logbf.append(']');
        Logger.log(logbf.toString(), 1);

        // Page sizes are stored in thousandths of a point; the generator takes points.
        mGenerator.newPage(pageArea.mWidth / 1000f, pageArea.mHeight / 1000f);
        pageArea.doOutput(mGenerator);
      }
    }
  }

  /** Output the document.
   * This method will force to output all pages from the output queue.
   */
  public void forceOutput()
  {
    // The last-page IDs must be registered before any page is rendered, so that references to the
    // last page resolve during output.
    registerLastPageDocument();
    PageArea pageArea;

    while((pageArea = (PageArea)mPageList.get()) != null) {
      StringBuffer logbf = new StringBuffer(" Generating page [");
      logbf.append(pageArea.mStartPageNumber);
      logbf.append(']');
      Logger.log(logbf.toString(), 1);

      // Unlike doOutput, every remaining page is made ready here, whether or not it was complete.
      pageArea.readyToRender(mIdMgr, mGenerator, mBidiEngine);

      if (!(mGenerator instanceof FlowLayoutGenerator)) {
        mGenerator.newPage(pageArea.mWidth / 1000f, pageArea.mHeight / 1000f);
        pageArea.doOutput(mGenerator);
      } else {
        pageArea.doFlowOutput((FlowLayoutGenerator) mGenerator);
      }
    }
  }

  /** return the current page number
   * return the current page number.
   * If it was not set yet, return 0
   * @see #getCurPageNumber
   */
  public int getCurPageNumber()
  {
    // The marker value means no page number was set yet; callers see 0 instead of the marker.
    if(mCurPageNumber == PAGENUM_NOT_INIT) {
      return 0;
    } else {
      return mCurPageNumber;
    }
  }

  /** return the total page number
   * return the total page number
   * If it was not set yet, return 0
   * @see #getTotalPageNumber
   */
  public int getTotalPageNumber()
  {
    if(mTotPageNumber == PAGENUM_NOT_INIT) {
      return 0;
    } else {
      return mTotPageNumber;
    }
  }

  /** set the current page number.
   */
  public void setCurPageNumber(int pageNo)
  {
    // A page number lower than the current one means numbering restarted. This opens a new join
    // sequence, after recording the last page of the old one, instead of changing the total.
    if(mCurPageNumber != PAGENUM_NOT_INIT && mCurPageNumber > pageNo) {
      // Add join sequence every time the page number decrement
      incrementJoinSequenceIndex();
      if (mGenerator instanceof FlowLayoutGenerator) {
        FlowLayoutGenerator flowGen = (FlowLayoutGenerator) mGenerator;
        // The flow generator is told the number of the page that follows the restart point.
        flowGen.setInitialPageNumber(pageNo + 1);
      }
      // On the first restart with no total yet, the total starts from the new number rather than
      // from the unset marker.
      if (mTotPageNumber == PAGENUM_NOT_INIT) {
        mTotPageNumber = pageNo;
      }
    } else {
      // When numbering moves forward or stays equal, the total grows by the same step. For
      // example, a current of 3 and a new number of 7 add 4 to the total. Before the first call
      // the total is simply set to the new number.
      if(mTotPageNumber != PAGENUM_NOT_INIT) {
        mTotPageNumber += (pageNo - mCurPageNumber);
      } else {
        mTotPageNumber = pageNo;
      }
    }

    mCurPageNumber = pageNo;
  }

  /** alter the current page number.
   * Alter the current page number. Note It doesn't change the total page number.
   */
  public void alterCurPageNumber(int pageNo)
  {
    mCurPageNumber = pageNo;
  }

  /** decrement the current page number
   */
  public void decrementCurPageNumber()
  {
    // Both counters drop together. If they are still unset, this moves them off the marker, so the
    // getters no longer report 0.
    -- mCurPageNumber;
    -- mTotPageNumber;
  }

  /************************************************************************
   *
   * Image operations
   *
   ************************************************************************/

  /** Get specified image from the generator.
   * This method uses cache to avoid multiple load.  Second time to access has to
   * be non-cost.
   * @param path Path to the image
   * @return Image instance: It will return <tt>null</tt> if cannot find image
   */
  public Image getImage(String path)
  {
    if(path == null) {
      return null;
    }

    Image  image = (Image) mImageCache.get(path);

    if(image == null) {
      image = mGenerator.getImage(path);
      // in case of no image exists, set NullImage
      if(image != null) {
        mImageCache.put(path, image);
      } else {
        // Caching the marker means a missing image is looked up only once per path.
        mImageCache.put(path, NullImage.MISSING_IMAGE);
      }
    } else {
      // A cached MISSING_IMAGE marks a path already known to fail, so the generator is not asked
      // again; callers still get null.
      if(image == NullImage.MISSING_IMAGE) {
        image = null;
      }
    }
    return image;
  }

  /** Get specified image from the generator.
   * This method uses cache, keyed by the MD5 digest of the data, to avoid
   * multiple load.
   * @param bt Image data
   * @return Image instance: It will return <tt>null</tt> if cannot find image
   */
  public Image getImage(byte[] bt)
  {
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException nsae)
		{
			// Without MD5 the data cannot be used as a cache key, so the image is built directly
			// and not cached.
			return mGenerator.getImage(bt);
		}
    	byte[] digest     = md.digest(bt);
    	String path       = null;
    	StringBuffer hash = new StringBuffer();

    	for (int i = 0; i < digest.length; i++) {
    		// The key is made from the digest bytes cast to chars. It is only compared inside this
    		// cache and is never shown or used as a path.
    		hash.append((char)digest[i]);
    	}

    	path = hash.toString();

    	Image  image = (Image) mImageCache.get(path);

    	if(image == null) {
      		image = mGenerator.getImage(bt);
      		// in case of no image exists, set NullImage
      		if(image != null) {
        		mImageCache.put(path, image);
      		} else {
        		mImageCache.put(path, NullImage.MISSING_IMAGE);
      		}
    	} else {
      		if(image == NullImage.MISSING_IMAGE) {
        		image = null;
      		}
    	}
    	return image;
  }

  private Image createMissingImage()
  {
    URL url = this.getClass().getResource("/oracle/apps/xdo/template/fo/area/missing.gif");

    // Very small memory footprint expected
    ByteArrayOutputStream failsafe = new ByteArrayOutputStream(1024);
    InputStream into = null;

    try {
      URLConnection con = url.openConnection();
      con.connect();
      into = con.getInputStream();
      // Reads until no more bytes are available without blocking, one byte at a time.
      while(into.available() != 0) {
        failsafe.write(into.read());
      }
    } catch (IOException ioe) {
    } finally {
      // Closing errors are ignored on purpose; any bytes read so far are still used.
      try {
        failsafe.close();
        into.close();
      } catch (Exception e) {
        // Purposeful...
      }
    }

    return mGenerator.getImage(failsafe.toByteArray());
  }

  public void addUnresolvedItem(String id, PageNumber pagenum)
  {
    mCurrentPage.addUnresolvedItem(id, pagenum);
  }

  /**
   * Sets the properties. These properties take effect for
   * all document elements immediately.
   * @param prop Properties to set
   */
  public void setProperties(Properties prop)
  {
    if(prop == null) {
      return;
    }       // No need to do anything...

    String str = null;
    str  = (String) prop.getProperty("system-temp-dir");

    if(str != null) {
      // A page cache on disk is set up only when a temp directory is given and the page size is
      // positive; the default size is 50. A non-numeric size throws NumberFormatException.
      int cachesize = Integer.valueOf(prop.getProperty("system-cache-page-size", "50")).intValue();
      if(cachesize > 0) {
        mPageList = new PageAreaQueue(Integer.valueOf(prop.getProperty("system-cache-page-size", "50")).intValue(), str);
      }
    }

    // Fixed line height is the default; this only turns it on, never off.
    if( prop.getProperty("fo-fixed-lineheight", "true").equalsIgnoreCase("true") ) {
      mFixedLineHeight = true;
    }

		str = prop.getProperty("fo-external-link-base-url", "").trim();
		if (str.length() > 0) {
			char c = str.charAt(0);

			// One matching pair of outer single or double quotes is removed from the base URL. An
			// unparsable URL is logged and left unset.
			if ((c == '\'' || c == '\"') && str.charAt(str.length()-1) == c) {
				str = str.substring(1, str.length()-1);
			}
			try {
				mExternalLinkBaseUrl = new URL(str);
			} catch (Exception ex) {
				Logger.log("Invalid external link base url: " + str,
									 4);
				mExternalLinkBaseUrl = null;
			}
		}

		mExternalLinkTarget = prop.getProperty("fo-external-link-target", null);
		// Quotes are removed only when the target is longer than one character, since a lone quote
		// is both its first and last character.
		if (mExternalLinkTarget != null && mExternalLinkTarget.length() > 1) {
			char c = mExternalLinkTarget.charAt(0);

			if ((c == '\'' || c == '\"') && mExternalLinkTarget.charAt(mExternalLinkTarget.length()-1) == c) {
				mExternalLinkTarget = mExternalLinkTarget.substring(1, mExternalLinkTarget.length()-1);
			}
		}

    for(Enumeration e = prop.keys(); e.hasMoreElements(); ) {
      str = (String) e.nextElement();
      if(str.startsWith("user-variable.")) {
        if(mVariableProperties == null) {
          mVariableProperties = new Properties();
        }

        //
        // Variable names are stored in upper case for lookup.
        //
        mVariableProperties.put(str.substring(14).toUpperCase(),
                                prop.getProperty(str, ""));
      } else if(str.startsWith("bidi-chartype.")) {
        setBidiCharType(str.substring("bidi-chartype.".length()), prop.getProperty(str));
      } else if(str.equalsIgnoreCase("fo-prevent-variable-header")) {
        if(prop.getProperty("fo-prevent-variable-header").equalsIgnoreCase("true") ) {
          mPreventVariableHeader = true;
        }
      } else if(str.equalsIgnoreCase("fo-papersize-override")) {
        mPropPapersize = prop.getProperty("fo-papersize-override");
      } else if(str.equalsIgnoreCase("digit-substitution")) {
        String shaping = prop.getProperty(str);
        // Digit substitution applies only to an Arabic locale, using the locale in effect at this
        // point. A later setLocale call resets the shaping.
        if((shaping != null) && (LocaleUtil.isArabic(mLocale))) {
          if(shaping.equalsIgnoreCase("national")) {
            mBidiEngine.setArabicNumberShaping(2);
          } else if(shaping.equalsIgnoreCase("none")) {
            mBidiEngine.setArabicNumberShaping(1);
          }
        }
      } else if(str.equalsIgnoreCase("fo-image-handling-ver")) {
        setDocProperty(str, prop.getProperty(str));
      } else if(str.equalsIgnoreCase("fo-correct-indent-inheritance")) {
          setDocProperty(str, prop.getProperty(str));
      } else if(str.equalsIgnoreCase("fo-keep-empty-inline")) {
        if(prop.getProperty("fo-keep-empty-inline").equalsIgnoreCase("false")) {
          mKeepEmptyInline = false;
        }
      }
    }
  }

  private void setBidiCharType(String str, String value)
  {
    int key = 0;
    try {
      // The key after "bidi-chartype." is read as a hexadecimal character code. A bad code is
      // logged and skipped.
      key = Integer.valueOf(str, 16).intValue();
    } catch(Exception e) {
      Logger.log(this, "Unknown character code " + str, 5);
      Logger.log(e, 4);
	  return;
    }

    int val = -1;

    // Map the bidi class name to its numeric type
    if(value.equalsIgnoreCase("ON")) {
      val = 18;
    } else if(value.equalsIgnoreCase("L")) {
      val = 0;
    } else if(value.equalsIgnoreCase("LRE")) {
      val = 1;
    } else if(value.equalsIgnoreCase("LRO")) {
      val = 2;
    } else if(value.equalsIgnoreCase("R")) {
      val = 3;
    } else if(value.equalsIgnoreCase("AL")) {
      val = 4;
    } else if(value.equalsIgnoreCase("RLE")) {
      val = 5;
    } else if(value.equalsIgnoreCase("RLO")) {
      val = 6;
    } else if(value.equalsIgnoreCase("PDF")) {
      val = 7;
    } else if(value.equalsIgnoreCase("EN")) {
      val = 8;
    } else if(value.equalsIgnoreCase("ES")) {
      val = 9;
    } else if(value.equalsIgnoreCase("ET")) {
      val = 10;
    } else if(value.equalsIgnoreCase("AN")) {
      val = 11;
    } else if(value.equalsIgnoreCase("CS")) {
      val = 12;
    } else if(value.equalsIgnoreCase("NSM")) {
      val = 13;
    } else if(value.equalsIgnoreCase("BN")) {
      val = 14;
    } else if(value.equalsIgnoreCase("B")) {
      val = 15;
    } else if(value.equalsIgnoreCase("S")) {
      val = 16;
    } else if(value.equalsIgnoreCase("WS")) {
      val = 17;
    }

    if(val != -1) {
      mBidiEngine.overrideUnicodeType(key, (byte)val);
    } else {
	  Logger.log(this, "Value for bidi-chartype. (" + value + ") is invalid", 5);
    }
  }

  public void setLocale(String locale)
  {
    // A null locale keeps the current one, but the pools and engine are still reset from it.
    if(locale != null) {
      mLocale = locale;
      mIsBidi = LocaleUtil.isBidi(mLocale);
    }
    mDirPool.setLocale(mLocale);
    mBidiEngine.setLocale(mLocale);
    // Every locale change sets number shaping again, which discards any digit-substitution setting
    // made before.
    if (LocaleUtil.isArabic(mLocale))
    {
	mBidiEngine.setArabicNumberShaping(2);
    }
    else
    {
	if (LocaleUtil.isHebrew(mLocale))
	{
		mBidiEngine.setArabicNumberShaping(1);
	}
	else
	{
		mBidiEngine.setArabicNumberShaping(1);
	}
    }
  }

  public final boolean isBidi()
  {
    return mIsBidi;
  }
  public final String getLocale()
  {
    return mLocale;
  }

  /** Creates a container to keep the attribute set.
   * An attribute set is multiple of key/value sets.  Therefore, container should
   * be created to handle this attribute set.
   * @param id Identifier to identify the attribute set.  This id will be used to
   * retrieve the attribute set
   */
  public void createAttributeSet(String id)
  {
    // The table is created even for a null id, so it exists after any call.
    if(mAttributeSet == null) {
      mAttributeSet = new Hashtable();
    }

    if(id == null) {
      return;
    }

    SimpleProperties attr = (SimpleProperties)mAttributeSet.get(id);
    if(attr == null) {
      attr = new SimpleProperties();
      mAttributeSet.put(id, attr);
    }
  }

  /** Put an attributes to the specified attribute set.
   * @param id Identifier fo the attribute set
   * @param key Key object
   * @param value Value will be held with key
   */
  public void putAttribute(String id, AttrKey key, String value)
  {
    if(value == null) {
      return;
    }

    // A missing set is created on the first put, so createAttributeSet is not required first.
    if(mAttributeSet == null || mAttributeSet.get(id) == null) {
      createAttributeSet(id);
    }

    ((SimpleProperties)mAttributeSet.get(id)).put(key, value);
  }

	/* Stores a document property. The "fo-correct-indent-inheritance"
	 * property also updates the cached indent flag. */
	public void setDocProperty(String key, String value) {
		if (mDocProperties == null)
			mDocProperties = new Properties();

		// The indent flag is cached as a boolean. Any value other than "true" in any case clears
		// it.
		if(key.equals("fo-correct-indent-inheritance"))
			mDocPropCorrectIndent = "true".equalsIgnoreCase(value);

		mDocProperties.put(key, value);
	}

	public String getDocProperty(String key) {
		if (mDocProperties == null)
			return null;
		return mDocProperties.getProperty(key);
	}

	public String getDocProperty(String key, String defVal) {
		if (mDocProperties == null)
			return defVal;
		return mDocProperties.getProperty(key, defVal);
	}

    public final boolean getDocPropCorrectIndent() {
        return mDocPropCorrectIndent;
    }

  /**
   * Get default tab width.
   */
  public int getDefaultTabWidth() {
    // The width is resolved once and cached; -1 means not yet resolved. The document property is
    // read on that first call, so a later change has no effect.
    if (mDefaultTabWidth == -1) {
      String defaultTabWidth = DEFAULT_TAB_WIDTH;

      if (mDocProperties != null) {
        String dtw;
        dtw = (String) mDocProperties.get("default-tab-width");
        if (dtw != null) {
          defaultTabWidth = dtw;
        }
      }

      mDefaultTabWidth = Convert.convertLength(defaultTabWidth);
      // A zero or negative width is logged and replaced by the default of 36pt.
      if (mDefaultTabWidth <= 0) {
        Logger.log("WARNING: default-tab-width is set to " + defaultTabWidth + ". Expected to be > 0.", 1);
        mDefaultTabWidth = Convert.convertLength(DEFAULT_TAB_WIDTH);
      }
    }
    return mDefaultTabWidth;
  }

  /******************************************************************************
   *
   * Page Total information handling
   *
   ******************************************************************************/

  /**
   * Add a page total
   */
  public void addPageTotal(String identifier, BigDecimal value)
  {
    CarryForwardContainer cfc = (CarryForwardContainer) mCarryForward.get(identifier);
    // A container that reached its last page is replaced, so a new run of the same total starts
    // again.
    if (cfc == null || cfc.isLastPage() == true) {
      // Create a new Carry Forward container
      cfc = new CarryForwardContainer();
      mCarryForward.put(identifier, cfc);
    }
    getCurrentPage().addPageTotal(identifier, value);
  }

  /**
   * Subtract a page total
   */
  public void substractPageTotal(String identifier, BigDecimal value)
  {
    getCurrentPage().subtractPageTotal(identifier, value);
  }

  /**
   * Initialise a page total
   */
  public void initPageTotal(String identifier)
  {
    CarryForwardContainer cfc = (CarryForwardContainer) mCarryForward.get(identifier);
    if (cfc == null || cfc.isLastPage() == true) {
      // Create a new Carry Forward container
      cfc = new CarryForwardContainer();
      mCarryForward.put(identifier, cfc);
    }
  }

  /**
   * We have reached the end of the page total: set the Carry Forward container to "last" and
   * then output any deferred areas that rely on it.
   */
  public void endPageTotal(String identifier)
  {
    CarryForwardContainer cfc = (CarryForwardContainer) mCarryForward.get(identifier);
    // With no container for the id, nothing is marked and no deferred area is output.
    if (cfc == null) {
      // Something has gone wrong.
      return;
    }
    cfc.setLastPage();
    // Deferred areas that depend on this total can be drawn only after it is marked final.
    getCurrentPage().handleDeferredArea(mGenerator, mBidiEngine, identifier);
  }

  /**
   * Set all of the Carry Forward containers to know that they're not on the last page.
   */
  public void unsetLastPageCarryForward()
  {
    Enumeration cfEnum  = mCarryForward.elements();
    while (cfEnum.hasMoreElements()) {
      CarryForwardContainer cfc = (CarryForwardContainer) cfEnum.nextElement();
      cfc.unsetLastPage();
    }
  }

  /**
   * Set all of the Carry Forward containers to know that they're on the last page.
   */
  public void setLastPageCarryForward()
  {
    Enumeration cfEnum  = mCarryForward.elements();
    while (cfEnum.hasMoreElements()) {
      CarryForwardContainer cfc = (CarryForwardContainer) cfEnum.nextElement();
      cfc.setLastPage();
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

  public int getPageTotal(String identifier)
  {
    return getCurrentPage().getPageTotal(identifier);
  }

  public void addDeferredProcessArea(AreaObject areaObj)
  {
    getCurrentPage().addDeferredProcessArea(areaObj);
  }


    public void cleanup() {
        mIdMgr.clear();
    }

    public void registerLastPageSequence(FOPageSequence pageSequence)
    {
        // The last page of each sequence is recorded under its index, and also under its fo id
        // when it has one.
        String keyname = "xdofo:lastpage-sequence-" + String.valueOf(getPageSequenceIndex());
        mIdMgr.registerId(keyname, getCurPageNumber(), mFormat);

        // In addition, if pageSequence has property "id", then use it.
        String id = pageSequence.mProperties.getProperty(AttrKey.FO_ID);
        if (id != null) {
            keyname = "xdofo:lastpage-sequence-" + id;
            mIdMgr.registerId(keyname, getCurPageNumber(), mFormat);
        }
    }

    private void registerLastPageDocument() {
        // Closing the final join sequence records its last page before the document-wide IDs are
        // set.
        incrementJoinSequenceIndex();
        mIdMgr.registerId("xdofo:lastpage-document", getCurPageNumber(), mFormat);
        mIdMgr.registerId("xdofo:lastpage-totalpg", getTotalPageNumber(), mFormat);
    }

    private void registerLastPageJoinSeq() {
        String keyname = "xdofo:lastpage-joinseq-" + String.valueOf(mJoinSequenceIdx);
        mIdMgr.registerId(keyname, getCurPageNumber(), mFormat);
    }

    public int getDHtmlID()
    {
        // IDs start at 1 and are unique within this tree.
        return ++mDHtmlID;
    }


	public final boolean getBackToFOHandle()
	{
		return mBackToFOHandle;
	}


	public final void setBackToFOHandle(boolean mode)
	{
		mBackToFOHandle = mode;
	}

	public final URL getExternalLinkBaseUrl()
	{
		return mExternalLinkBaseUrl;
	}

	public final String getExternalLinkTarget()
	{
		return mExternalLinkTarget;
	}



    /**
     * Number format separator string for the current variable.
     * It will be temporary holded in AreaTree instance.
     */
    private String mNumberFormatSeparator;
    public String getNumberFormatSeparator() {
        return mNumberFormatSeparator;
    }
    public void setNumberFormatSeparator(String numseparetor) {
        mNumberFormatSeparator = numseparetor;
    }


}
