package oracle.xdo.template.fo.area;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.ProxyGenerator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.area.xdofo.Deferrable;
import oracle.xdo.template.fo.area.xdofo.DeferredArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CarryForwardContainer;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.Edge;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Margin;
import oracle.xdo.template.fo.datatype.Markers;
import oracle.xdo.template.fo.datatype.Papersize;
import oracle.xdo.template.fo.util.Convert;

/**
 * Class to hold page area
 */

public class PageArea implements Serializable {
  protected RegionArea mBody;
  protected RegionArea mStart;
  protected RegionArea mEnd;
  protected RegionArea mBefore;
  protected RegionArea mAfter;
  protected RegionArea mBeforeFirst;
  protected RegionArea mAfterFirst;
  protected RegionArea mBeforeOdd;
  protected RegionArea mAfterOdd;
  protected RegionArea mBeforeEven;
  protected RegionArea mAfterEven;
  protected RegionArea mBeforeLast;
  protected RegionArea mAfterLast;

  public static final int HF_TYPE_NORMAL = 0;
  public static final int HF_TYPE_FIRST = 1;
  public static final int HF_TYPE_ODD = 2;
  public static final int HF_TYPE_EVEN = 3;
  public static final int HF_TYPE_LAST = 4;
  public static final int HF_TYPE_SIZE = 5;   // always larger than other

  public int mWidth;
  public int mHeight;
  public Direction mDir;
  public Edge mEdge;
  public Margin mMargin;
  private String mLocale;
  public String mId;
  protected int mStartPageNumber;
  protected Hashtable mUnresolvedItems;

  private boolean mAfterAdjustDone;  // flag to indicate "adjustRegionArea" is done or not
  private boolean mBeforeAdjustDone;
  private boolean mStartAdjustDone;
  private boolean mEndAdjustDone;   // end area adjustment is done or not

  public CombinedRectangle mCombinedRect;
  public Hashtable         mPageTotalVar;
  public Hashtable         mCarryForward;
  public Vector            mDeferredArea;


  private transient boolean mVHeaderDone;             // done to evaluate variable header flag

  public transient byte mOutputStatus;

  protected int mActualPaperHeight;

  private String mBinTray;

  private Markers mClonedMarker;

  public PageArea(AreaTree aTree, int startPageNum, FOProperties prop) {
    Papersize p = aTree.getPapersize();

    //update marker for new page
    aTree.getMarkers().newPage();

    mCarryForward = aTree.mCarryForward;
    mUnresolvedItems = new Hashtable();
    mOutputStatus = 1;
    if (aTree.mGenerator instanceof FlowLayoutGenerator) {
      mVHeaderDone = true;
    } else {
      mVHeaderDone = false;
    }

    if (p == null) {
      setWidth(prop.getProperty(AttrKey.FO_PAGE_WIDTH, "8.26in"));
      setHeight(prop.getProperty(AttrKey.FO_PAGE_HEIGHT, "11.0in"));
      // In flow layout the page has no fixed height. The real paper height is kept for output and
      // mHeight is set to Integer.MAX_VALUE so content never overflows into a new page.
      if (aTree.mGenerator instanceof FlowLayoutGenerator) {
        mActualPaperHeight = mHeight;
        mHeight = Integer.MAX_VALUE;
      }
    } else {
      mWidth = p.getPageWidth();
      mHeight = p.getPageHeight();
      mActualPaperHeight = p.getPageHeight();         // actual paper size
    }
    mStartPageNumber = startPageNum;
    mDir = aTree.mDirPool.getDirection(prop.getProperty(AttrKey.FO_WRITING_MODE));
    mEdge = aTree.mEdgePool.getEdge(mDir);
    mMargin = new Margin(prop, mEdge);    // FIXME: this might set outter-polation to border?
    mCombinedRect = new CombinedRectangle(new AreaRectangle(mWidth, mHeight), null, null, mMargin, 0);
    mAfterAdjustDone = false;
    mBeforeAdjustDone = false;
    mStartAdjustDone = false;
    mEndAdjustDone = false;
    // Lengths are in thousandths of a point, so the expression variables hold whole points; for
    // example 612000 becomes 612.
    aTree.updateExpressionVar("PAGEWIDTH", new Integer(mWidth/1000));
    aTree.updateExpressionVar("PAGEHEIGHT", new Integer(mHeight/1000));
  }

  /**
   * Return array of RegionArea whose xsl:region is aName
   * @param aName Region Name
   */
  public RegionArea[] getRegionArea(String aName) {
    ArrayList<RegionArea> result = new ArrayList<RegionArea>();
    if (mBody.areYou(aName)) {
      // The body is adjusted once per page; the done flags make repeated calls free.
      adjustRegionArea(getBefore()); // Don't confuse, in top lev,y = x, x = -y
      adjustRegionArea(getAfter());
      adjustRegionArea(getStart());
      adjustRegionArea(getEnd());
      // The variable-height pass on the body runs only once per page and only after the before,
      // after, start and end regions have been adjusted, because it reads their final sizes. Under
      // FlowLayoutGenerator the flag is set in the constructor, so the pass never runs there.
      if (!mVHeaderDone) {
        ((BodyRegionArea)mBody).doVariableHeight((BeforeRegionArea)mBefore, (AfterRegionArea)mAfter,
                                                 (StartRegionArea)mStart, (EndRegionArea)mEnd);
        mVHeaderDone = true;
      }
      result.add(mBody);
    }
    if (mBeforeFirst != null) {
      if (mBeforeFirst.areYou(aName))
        result.add(mBeforeFirst);
    }
    if (mAfterFirst != null) {
      if (mAfterFirst.areYou(aName))
        result.add(mAfterFirst);
    }
    if (mBeforeLast != null) {
      if (mBeforeLast.areYou(aName))
        result.add(mBeforeLast);
    }
    if (mAfterLast != null) {
      if (mAfterLast.areYou(aName))
        result.add(mAfterLast);
    }
    if (mBeforeOdd != null) {
      if (mBeforeOdd.areYou(aName))
        result.add(mBeforeOdd);
    }
    if (mAfterOdd != null) {
      if (mAfterOdd.areYou(aName))
        result.add(mAfterOdd);
    }
    if (mBeforeEven != null) {
      if (mBeforeEven.areYou(aName))
        result.add(mBeforeEven);
    }
    if (mAfterEven != null) {
      if (mAfterEven.areYou(aName))
        result.add(mAfterEven);
    }
    if (mBefore != null) {
      if (mBefore.areYou(aName))
        result.add(mBefore);
    }
    if (mAfter != null) {
      if (mAfter.areYou(aName))
        result.add(mAfter);
    }
    if (mStart != null) {
      if (mStart.areYou(aName)) {
        adjustRegionArea(getStart());
        result.add(mStart);
      }
    }
    if (mEnd != null) {
      if (mEnd.areYou(aName)) {
        adjustRegionArea(getEnd());
        result.add(mEnd);
      }
    }
    return result.toArray(new RegionArea[result.size()]);
  }

  /**
   * convenience method to return before region height
   *
   */
  private int getBeforeRegionHeight() {
    return getRegionHeight(getBefore());
  }
  /**
   * convenience method to return after region height
   *
   */
  private int getAfterRegionHeight() {
    return getRegionHeight(getAfter());
  }
  /**
   * General entry point for getting rectangle Area Height, whether given region exists or not.
   * @param rgn RegionArea to get Height from
   * @return 0 if rgn is null, otherwise height of rgn in Integer format.
   */
  private int getRegionHeight(RegionArea rgn) {
    int height = 0;
    if (rgn != null) {
      // The rectangle is recalculated before its height is read, so the result follows the
      // region's current content.
      rgn.updateRectangle((byte) 1); // must be this!
      height = rgn.mCombinedRect.getAreaHeight();   // Return only height not vertical pos
    }
    return height;
  }

  /**
   * Internal routine to adjust given RegionArea for variable height
   * @param rgn RegionArea that might be adjusted. Modifies this.
   */
  private void adjustRegionArea(RegionArea rgn) {
    if (rgn == null)
      return;

    if (rgn instanceof BeforeRegionArea && !mBeforeAdjustDone) {
      rgn.updateRectangle((byte) 1);
      mBeforeAdjustDone = true;
    } else if (rgn instanceof AfterRegionArea && !mAfterAdjustDone) {
      rgn.updateRectangle((byte) 1);
      mAfterAdjustDone = true;
    } else if (rgn instanceof StartRegionArea && !mStartAdjustDone) {
      adjustStartEndRegionArea(rgn);
      mStartAdjustDone = true;
    } else if (rgn instanceof EndRegionArea && !mEndAdjustDone) {
      adjustStartEndRegionArea(rgn);
      mEndAdjustDone = true;
    }
  }
  /**
   * Internal routine to adjust start/end region area
   * @param rgn start or end rgn to be adjusted.
   */
  private void adjustStartEndRegionArea(RegionArea rgn) {
    // Start and end regions sit between before and after, so those two are sized first; the side
    // region is then moved down by the before height and shortened by both heights.
    int top = 0;
    int bottom = 0;
    adjustRegionArea(getBefore());
    adjustRegionArea(getAfter());
    // Inline direction 0 falls through to case 2 and gets the same adjustment; any other value
    // leaves the region unchanged.
    switch (mDir.getInlineDir()) {
      case 0:
        //just ignore this bug when inlinedir = tb
      case 2: {
        top = getBeforeRegionHeight();              // Do we have before region ever?
        bottom = getAfterRegionHeight();
        // Without before or after regions there is nothing to subtract from the side region.
        if (top == 0 && bottom == 0)                // We have no before/after? then skip
          return;
        if (rgn != null) {
          // Example: a before height of 72000 and an after height of 36000 move the region down by
          // 72000 and reduce its height by 108000.
          rgn.mCombinedRect.changeY(top);               // Adjust #1
          rgn.mCombinedRect.changeAreaHeight(-(top + bottom));  // Adjust #2
        }
        break;
      }
    }
  }

  private void setWidth(String widthStr) {
    int width = 0;
    if (widthStr == null) widthStr = "auto";
    if (widthStr.equalsIgnoreCase("auto")) {
      widthStr = "8.26in";   // default for auto  //FIXME: TODO replace by Generator's value?
    }
    // The keyword is matched exactly as spelled here, ignoring case.
    if (widthStr.equalsIgnoreCase("indifinite")) {
      width = Integer.MAX_VALUE;
    } else {
      width = Convert.convertLength(widthStr);
    }
    // The exception object is created but not thrown, so a negative width is still stored.
    if (width < 0) new XDORuntimeException("width is 0 or negative.");
    mWidth = width;
  }

  public void setId(IDManager idMgr, String idStr, int pageNum, String format) {
    if (idStr != null) {
      // An id that is already registered keeps its first page, and this page then gets no link
      // destination.
      if(idMgr.getPageNum(idStr)==null){
        mId = idStr;
        idMgr.registerId(idStr, pageNum, format);
      } else {
        mId = null;
      }
    }
  }

  private void setHeight(String heightStr) {
    int height = 0;
    if (heightStr == null) heightStr = "auto";
    if (heightStr.equalsIgnoreCase("auto")) {
      heightStr = "11.0in";   // default for auto //FIXME: TODO replace by Generator's value?
    }
    if (heightStr.equalsIgnoreCase("indifinite")) {
      height = Integer.MAX_VALUE;
    } else {
      height = Convert.convertLength(heightStr);
    }
    mHeight = height;
  }

  public RegionArea getAfter() { return mAfter; }

  private RegionArea getAfter(int type) {
    switch (type) {
    case HF_TYPE_FIRST:
      return mAfterFirst;
    case HF_TYPE_LAST:
      return mAfterLast;
    case HF_TYPE_ODD:
      return mAfterOdd;
    case HF_TYPE_EVEN:
      return mAfterEven;
    default:
      return mAfter;
    }
  }

  public RegionArea getBefore() { return mBefore; }

  private RegionArea getBefore(int type) {
    switch (type) {
    case HF_TYPE_FIRST:
      return mBeforeFirst;
    case HF_TYPE_LAST:
      return mBeforeLast;
    case HF_TYPE_ODD:
      return mBeforeOdd;
    case HF_TYPE_EVEN:
      return mBeforeEven;
    default:
      return mBefore;
    }
  }

  public RegionArea getBody() { return mBody; }
  public RegionArea getEnd() { return mEnd; }
  public RegionArea getStart() { return mStart; }

  public void setAfter(RegionArea after) { mAfter = after; }

  public void setAfter(RegionArea after, int type) {
    switch (type) {
    case HF_TYPE_FIRST:
      mAfterFirst = after;
      break;
    case HF_TYPE_LAST:
      mAfterLast = after;
      break;

    case HF_TYPE_ODD:
      mAfterOdd = after;
      break;

    case HF_TYPE_EVEN:
      mAfterEven = after;
      break;

    default:
      mAfter = after;
    }
  }

  public void setBefore(RegionArea before) { mBefore = before; }

  public void setBefore(RegionArea before, int type) {
    switch (type) {
    case HF_TYPE_FIRST:
      mBeforeFirst = before;
      break;
    case HF_TYPE_LAST:
      mBeforeLast = before;
      break;

    case HF_TYPE_ODD:
      mBeforeOdd = before;
      break;

    case HF_TYPE_EVEN:
      mBeforeEven = before;
      break;

    default:
      mBefore = before;
    }
  }

  public void setBody(RegionArea body) { mBody = body; }
  public void setEnd(RegionArea end) { mEnd = end; }
  public void setStart(RegionArea start) { mStart = start; }
  public void setLocale(String locale) { mLocale = locale; }

  /**
   * addUnresolvedItem adds unresolved idref and PageNumber pair.
   * PageNumber will be updated once all reader reached idref.
   * See: readyToRender
   */
  public void addUnresolvedItem(String refId, PageNumber pn) {
    Vector pnList = (Vector)mUnresolvedItems.get(refId);
    if (pnList == null) {
      // Several PageNumber areas can cite the same id, so each id maps to a list.
      pnList = new Vector(1);   // We expect one pagenumber per refId
      mUnresolvedItems.put(refId, pnList);
    }
    pnList.addElement(pn);
  }
  /**
   * returns true is all reference is resolved else false.
   *
   * @param mgr IDManager
   * @param gen Generator
   * @param bidi Bidi
   */
  public boolean readyToRender(IDManager mgr, Generator gen, Bidi bidi) {
    // Proxy must be done this way...
    if (gen instanceof ProxyGenerator) {
      // Save IDManager to be used in PageNumber.
      // Otherwise we need to save IDManager in every PageNumber object.
      // And Bidi
      ((ProxyGenerator)gen).putProperty("IDManager", mgr);
      ((ProxyGenerator)gen).putProperty("Bidi", bidi);
      // Enumerate all content PageNumber
      Enumeration elements = mUnresolvedItems.elements();
      while (elements.hasMoreElements()) {
        Vector pnList = (Vector)elements.nextElement();
        for (int i=0; i < pnList.size(); i++) {
          PageNumber pm = (PageNumber)pnList.elementAt(i);

          //update the owner line area to contain the pagecitation area flag
          AreaObject la = pm.mParent;
          // Climbs to the enclosing LineArea; a PageNumber with no LineArea among its ancestors
          // fails with a null parent.
          while(!(la instanceof LineArea)) {
            la = la.mParent;
          }
          ((LineArea)la).mContainsPageCitationArea = true;
        }
      }
      // With a proxy generator the page numbers are resolved later by the generator itself, so
      // every pending reference counts as handled and the page is always reported ready.
      mUnresolvedItems.clear();

      handleDeferredArea(gen,bidi);
      return true;
    }
    Enumeration unresolvedItems = mUnresolvedItems.keys();
    boolean result = true;
    Vector itemsToRemove = new Vector(1);
    while (unresolvedItems.hasMoreElements()) {
      String refId = (String)unresolvedItems.nextElement();
      // A null page number means the referenced id is not yet placed on any page; the entry stays
      // in the table and the page is not ready to render.
      String pageNumberStr = mgr.getPageNum(refId);
      if (pageNumberStr == null) {
        result = false;
        //FIXME: If not zero pagenumberstr....
      } else {
        Vector pnList = (Vector)mUnresolvedItems.get(refId);
        for (int i=0; i < pnList.size(); i++) {
          PageNumber pn = (PageNumber)pnList.elementAt(i);
          String pnText = pageNumberStr;
          if (pn.mHasBidi) {
            pnText = bidi.process(pageNumberStr);
          }
          int origWidth = pn.mCombinedRect.getAreaWidth();
          pn.getFont(gen);
          pn.setDataWOBidi(pnText);
          pn.updateRectangle();
          int newWidth = pn.mCombinedRect.getAreaWidth();
          int diff = newWidth - origWidth;
          // A resolved number can be wider or narrower than the placeholder it replaces, so the
          // following siblings and the enclosing areas are moved by the difference.
          if (diff != 0) {   // object width is changed
            adjustLineArea(pn, diff);
          }
        }
        itemsToRemove.addElement(refId);
      }
    }
    // Removal is done after the key enumeration finishes, so the Hashtable is never changed while
    // its keys are being walked.
    if (itemsToRemove.size() > 0) {
      for (int i=0; i < itemsToRemove.size(); i++) {
        String refId = (String)itemsToRemove.elementAt(i);
        mUnresolvedItems.remove(refId);
      }
    }
    // Deferred areas such as page totals are updated only once every page citation on this page
    // has been resolved.
    if (result == true)
      handleDeferredArea(gen,bidi);
    return result;
  }

  /**
   * serialize writes this page area to a file named after the start page number.
   * @return the file name, or null if writing failed.
   */
  public String serialize() {
    String file = null;
    ObjectOutputStream out = null;
    // The file is named by the start page number and placed in the working directory, so two pages
    // with the same start number write to the same file.
    file = String.valueOf(mStartPageNumber);
    try {
      out = new ObjectOutputStream(new FileOutputStream(file));
      out.writeObject(this);
      out.close();
      out = null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) { }
      }
    }
    return file;
  }
  /**
   * deserialize reads a serialized page area file, deletes it and returns the PageArea object.
   */
  public static PageArea deserialize(String filepath) {
    PageArea pa = null;
    ObjectInputStream in = null;
    try {
      File inf = new File(filepath);
      in = new ObjectInputStream(new FileInputStream(inf));
      pa = (PageArea)in.readObject();
      in.close();
      in = null;
      // The file is deleted only after a successful read; if reading fails it remains on disk and
      // null is returned.
      inf.delete();     // delete page left out file
    } catch (Exception e) {
      Logger.log(e, 4);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) { }
      }
    }
    return pa;
  }
  /**
   * Invoke generator output method.
   * @param gen generator object to call
   */
  public void doOutput(Generator gen) {
    if (mId != null) {
      // The link destination is the top-left of the body content, converted from thousandths to
      // points.
      float sx = mBody.mCombinedRect.getContentX() / 1000.0f;
      float sy = mBody.mCombinedRect.getContentY() / 1000.0f;
      gen.setLinkDest(mId, sx, sy, 0);
    }
    // Regions are written in this order: before, after, start, end, and then the body, which is
    // always written and must be set.
    gen.beginArea(Generator.LayoutArea.PAGE);
    if (mBefore != null)
      mBefore.doOutput(gen);
    if (mAfter != null)
      mAfter.doOutput(gen);
    if (mStart != null)
      mStart.doOutput(gen);
    if (mEnd != null)
      mEnd.doOutput(gen);
    mBody.doOutput(gen);
    gen.endArea(Generator.LayoutArea.PAGE);
  }

  private void doFlowHeadFootOutput(FlowLayoutGenerator gen, float width, float height, float top,
                                    float bottom, float start, float end, int hdFtType) {
    RegionArea before = getBefore(hdFtType);
    RegionArea after = getAfter(hdFtType);
    if (before != null) {
      gen.startHeader(width, height, top, bottom, start, end, getFlowGenHeaderType(hdFtType));
      before.doFlowOutput(gen);
      gen.endHeader();
    }
    if (after != null) {
      gen.startFooter(width, height, top, bottom, start, end, getFlowGenFooterType(hdFtType));
      after.doFlowOutput(gen);
      gen.endFooter();
    }
  }

  private int getFlowGenHeaderType(int hdFtType) {
    switch (hdFtType) {
    case HF_TYPE_FIRST:
      return 1;
    case HF_TYPE_LAST:
      return 4;
    case HF_TYPE_ODD:
      return 2;
    case HF_TYPE_EVEN:
      return 3;
    default:
      return 0;
    }
  }

  private int getFlowGenFooterType(int hdFtType) {
    switch (hdFtType) {
    case HF_TYPE_FIRST:
      return 1;
    case HF_TYPE_LAST:
      return 4;
    case HF_TYPE_ODD:
      return 2;
    case HF_TYPE_EVEN:
      return 3;
    default:
      return 0;
    }
  }

  protected void doFlowOutput(FlowLayoutGenerator gen) {
    // Bit 1 of mOutputStatus marks that the page header and frame have not yet been sent. Clearing
    // it ensures newPage and the headers and footers are emitted only once, while the body can
    // still be written again.
    if ((mOutputStatus & 1) == 1) {
      mOutputStatus-- ;
      // Integer division happens before the float conversion, so any fraction of a point is
      // dropped; for example 612500 becomes 612.0.
      float width = mWidth / 1000;
      float height = mActualPaperHeight / 1000;
      float top = 0.0f, bottom = 0.0f, start = 0.0f, end = 0.0f;
      if (mMargin != null) {
        // Integer.MIN_VALUE stands for an unset margin and adds nothing.
        if (mMargin.mMarginTop != Integer.MIN_VALUE) {
          top += (float)(mMargin.mMarginTop / 1000);
        }
        if (mMargin.mMarginBottom != Integer.MIN_VALUE) {
          bottom += (float)(mMargin.mMarginBottom / 1000);
        }
        if (mMargin.mMarginLeft != Integer.MIN_VALUE) {
          start += (float)(mMargin.mMarginLeft / 1000);
        }
        if (mMargin.mMarginRight != Integer.MIN_VALUE) {
          end += (float)(mMargin.mMarginRight / 1000);
        }
      }
      if (mBody.mMargin != null) {
        if (mBody.mMargin.mMarginTop != Integer.MIN_VALUE) {
          top += (float)(mBody.mMargin.mMarginTop / 1000);
        }
        if (mBody.mMargin.mMarginBottom != Integer.MIN_VALUE) {
          bottom += (float)(mBody.mMargin.mMarginBottom / 1000);
        }
        if (mBody.mMargin.mMarginLeft != Integer.MIN_VALUE) {
           // @todo : temporally, should be fixed later
          start += (float)(mBody.mMargin.mMarginLeft / 1000);
        }
        if (mBody.mMargin.mMarginRight != Integer.MIN_VALUE) {
          //@todo : left or right
          end += (float)(mBody.mMargin.mMarginRight / 1000);
        }
      }

      if ((mBeforeFirst != null) || (mAfterFirst != null)) {
        doFlowHeadFootOutput(gen, width, height, top, bottom, start, end, HF_TYPE_FIRST);
      }
      if ((mBeforeLast != null) || (mAfterLast != null)) {
        doFlowHeadFootOutput(gen, width, height, top, bottom, start, end, HF_TYPE_LAST);
      }
      // When any odd or even region exists, both odd and even headers and footers are emitted and
      // the plain pair is skipped.
      if ((mBeforeOdd != null) || (mAfterOdd != null) || (mBeforeEven != null) || (mAfterEven != null)) {
        doFlowHeadFootOutput(gen, width, height, top, bottom, start, end, HF_TYPE_ODD);
        doFlowHeadFootOutput(gen, width, height, top, bottom, start, end, HF_TYPE_EVEN);
      } else {
        doFlowHeadFootOutput(gen, width, height, top, bottom, start, end, HF_TYPE_NORMAL);
      }

      String bgImageURL = null;
      int color = -1;
      if (mBody.mBg != null) {
        if(mBody.mBg.mCol != null) {
          Color col = mBody.mBg.mCol;
          // Packs the colour as 0xRRGGBB; for example R=255, G=0, B=0 gives 16711680. The value -1
          // means no background colour.
          color = 256 * 256 * col.mR + 256 * col.mG + col.mB;
        }
        if(mBody.mBg.mImgURL != null) {
          bgImageURL = mBody.mBg.mImgURL;
        }
      }

      // The page margins are given separately in points, with NaN standing for unset; mMargin must
      // not be null here.
      gen.newPage(width, height, top, bottom, start, end,
                  ((BodyRegionArea)mBody).mColumnCount, ((BodyRegionArea)mBody).mColumnGap,
                  color, bgImageURL, this.mBinTray,
                  mMargin.mMarginTop != Integer.MIN_VALUE ? mMargin.mMarginTop / 1000.0f : Float.NaN,
                  mMargin.mMarginBottom != Integer.MIN_VALUE ? mMargin.mMarginBottom / 1000.0f : Float.NaN);
    }

    //we need to steal link away from those ids, because we can't know the page number at this moment.
    //At this moment, there are *Invisble* objects in our page, so with the following steal() method,
    //we collect all the marker areas from AreaTree and add those info into some general viewable Areas
    //like TableCell, CharacterInlineArea, BlockArea.
    stealLinksFromInvisibleBlocks();
    mBody.doFlowOutput(gen);
  }

  /**
   * This is a work around.
   * In our current design:
   *     - AreaTree knows the internal structure. All children elements are stored in mChildren.
   *     - Generator never knows the structure of areaTree. It's a interface for String, Image, etc.
   *
   * Therefore, when runtime page number is evaluated, we can't add id information to the generator.
   * Instead, what we can do is, collect all id info from AreaTree, and add to Generator object here
   * at runtime.
   *
   * We have such problem when all the invisible areas are in a TableBodyArea, a TableArea or BlockContainer.
   * In this case, we collect the info from other markers elesewhere and add (steal) all of these links to these
   * areas here.
   *
   */
  public void stealLinksFromInvisibleBlocks(){
    Vector stolenLinks = new Vector();
    stealLinksFromInvisibleBlocks(stolenLinks, mBody,0);
    int stolenLinksSize = stolenLinks.size();
    for(int index = 0; index < stolenLinksSize; ++ index){
      AreaObject area = (AreaObject) stolenLinks.elementAt(index);
      // Each area left in the queue after the walk also records its own id as a stolen link.
      if(area.mStolenLinks == null)
        area.mStolenLinks = new Vector();
      area.mStolenLinks.addElement(area.mId);
    }
  }

  /**
   * Remembers, per nesting level, the area last visited and its last child,
   * so already visited children can be skipped on the next pass.
   */
  public static class StolenLinksInfo {
    AreaObject mSLArea;
    int  mLastIdx;
    Object mLastObj;
  }
  private transient ArrayList<StolenLinksInfo> mStolenLinksInfo = new ArrayList<StolenLinksInfo>(10);
  public void stealLinksFromInvisibleBlocks(Vector stolenLinks, AreaObject obj, int nestedIdx){
    if (mStolenLinksInfo == null)
      mStolenLinksInfo = new ArrayList<StolenLinksInfo>(10);
    if(obj.mId != null){
      // An id-bearing area whose parent has zero or negative height cannot be seen, so its id is
      // queued to be carried by the next visible area.
      if(obj.mParent.mCombinedRect.getAreaHeight() <= 0){
        //We known this area is invisible.
        //Also, we know this has an ID here.
        //add the area to stolen list
        stolenLinks.addElement(obj);
      }
    }
    else if (!stolenLinks.isEmpty()){
      // Table bodies, table rows and block containers never take queued ids; only visible inline
      // or block areas with positive height do, and taking them empties the queue.
      if((obj instanceof InlineArea || obj instanceof BlockArea) && !((obj instanceof TableBody) || (obj instanceof BlockContainerArea) || (obj instanceof TableRow))){
        if(obj.mCombinedRect.getAreaHeight() > 0){
          obj.mStolenLinks = new Vector();
          int stolenLinksSize = stolenLinks.size();
          for(int index = 0; index < stolenLinksSize; ++ index){
            obj.mStolenLinks.addElement(((AreaObject) stolenLinks.elementAt(index)).mId);
          }
          stolenLinks.removeAllElements();
        }
      }
    }
    int childCount = 0;
    int index = 0;
    if(obj.mChildren != null)
      childCount = obj.mChildren.size();
    if (childCount > 0) {
       // One StolenLinksInfo is kept per depth. If the same area is visited again and its former
       // last child is still at that index, the walk resumes from that child rather than
       // rescanning all children; otherwise it starts from 0.
       if(nestedIdx < mStolenLinksInfo.size()) {
         StolenLinksInfo slInfo = mStolenLinksInfo.get(nestedIdx);

         if(slInfo.mSLArea == obj) {
           if(slInfo.mLastIdx < childCount) {
             if(slInfo.mLastObj == obj.mChildren.elementAt(slInfo.mLastIdx)) {//do not change
                index = slInfo.mLastIdx;
             }

             // Records the current last child so the next pass over the same area can skip the
             // children already seen.
             slInfo.mLastIdx = childCount - 1;
             slInfo.mLastObj = obj.mChildren.elementAt(slInfo.mLastIdx);
           } else {
             slInfo.mLastIdx = childCount - 1;
             slInfo.mLastObj = obj.mChildren.elementAt(slInfo.mLastIdx);
           }
         } else {
           slInfo.mLastIdx = childCount - 1;
           slInfo.mLastObj = obj.mChildren.elementAt(slInfo.mLastIdx);
           slInfo.mSLArea  = obj;
         }
       } else {
         StolenLinksInfo slInfo = new StolenLinksInfo();
         slInfo.mLastIdx = childCount - 1;
         slInfo.mLastObj = obj.mChildren.elementAt(slInfo.mLastIdx);
         slInfo.mSLArea  = obj;
         mStolenLinksInfo.add(slInfo);
       }
    }

    for(;index < childCount; ++ index){
      stealLinksFromInvisibleBlocks(stolenLinks, (AreaObject) obj.mChildren.elementAt(index), nestedIdx + 1);
    }
  }

  public boolean doHorizontalPageBreak(int count, Bidi bidiEngine) {
    boolean result = false;
    // A non-short-circuit OR is used so that every region is always processed, even after one of
    // them has already reported true.
    result = mBody.doHorizontalPageBreak(count, bidiEngine) | result;
    if (mBefore != null) {
      result = mBefore.doHorizontalPageBreak(count, bidiEngine) | result;
    }
    if (mAfter != null) {
      result = mAfter.doHorizontalPageBreak(count, bidiEngine) | result;
    }
    if (mStart != null) {
      result = mStart.doHorizontalPageBreak(count, bidiEngine) | result;
    }
    if (mEnd != null) {
      result = mEnd.doHorizontalPageBreak(count, bidiEngine) | result;
    }
    return result;
  }
  /**
   * Add Total Page variable to PageAreaObject
   *
   * mPageTotalVar is created on first use.
   * So One hash table holds Total page variables for each page.
   *
   * @param varName - variable name.
   * @param value - value to add
   */
  public void addPageTotal(String varName, BigDecimal value) {
    if (mPageTotalVar == null)           // Variable quantity is indefinite
      mPageTotalVar = new Hashtable();
    BigDecimal newValue = value;
    // Values for the same name add up; the first value is stored as it is.
    BigDecimal obj = (BigDecimal) mPageTotalVar.get(varName);

    if (obj != null) {
      newValue = newValue.add(obj);
    }
    mPageTotalVar.put(varName, newValue);
  }

  /**
   * subtract Total Page variable value with current one.
   * @param varName - variable name.
   * @param value - value to be subtracted.
   */
  public void subtractPageTotal(String varName, BigDecimal value) {
    if (mPageTotalVar == null)
      return;
    BigDecimal obj = (BigDecimal) mPageTotalVar.get(varName);

    // Subtracting from a name that has never been added does nothing.
    if (obj != null) {
      BigDecimal newValue = obj.subtract(value);
      mPageTotalVar.put(varName, newValue);
    }
  }

  // Update carry forward amount and brought forward amount.
  // Let's call this when register total page var
  private void updateCarryForward(String varName, BigDecimal value) {
    if (value == null || varName == null)
      return;
    CarryForwardContainer v = (CarryForwardContainer)mCarryForward.get(varName);
    if (v == null) {
      v = new CarryForwardContainer();
      mCarryForward.put(varName, v);
    }
    v.addCarryForard(value);
  }
  // Reset carry forward amount and brought forward amount.
  private void resetCarryForward() {
    //Set carry forward amount to brought forward amount.
    //Every time this is called, reset carry forward amount to 0
    Enumeration enu = mCarryForward.keys();
    while (enu.hasMoreElements()) {
      String key = (String) enu.nextElement();
      CarryForwardContainer cf = (CarryForwardContainer)mCarryForward.get(key);
      // On the last page of a carry-forward the page total is dropped and the amount moves to
      // brought-forward; other containers are reset.
      if (cf != null && cf.isLastPage()) {
        if (mPageTotalVar != null)
          mPageTotalVar.remove(key);
        cf.updateBroughtForward();
      } else {
        if (cf != null)
          cf.reset();
      }
    }
  }
  /**
   * get Total Page variable
   * @param varName - variable name
   * return value - variable value variable does not exist or mPageTotalVar does not exist returns 0.
   */
  public int getPageTotal(String varName) {
    if (mPageTotalVar == null)
      return 0;
    Number obj = (Number) mPageTotalVar.get(varName);

    if (obj == null)
      return 0;
    else
      return obj.intValue();
  }

  /**
   * Addd Deferred area when deferrable is called.
   * @param area - deferred area object.
   */
  public void addDeferredProcessArea(AreaObject area) {
    if (mDeferredArea == null)
      mDeferredArea = new Vector(3);
    mDeferredArea.addElement(area);
  }

  /**
   * Handle Deffered Area.
   */
  public void handleDeferredArea(Generator gen, Bidi bidi) {
    //This is only for UnderListAmount.
    if (mPageTotalVar != null) {
      // Every carry-forward name first gets this page's total, even when no deferred area uses it.
      // A null total is skipped.
      Enumeration enu = mCarryForward.keys();
      while (enu.hasMoreElements()) {
        String key = (String) enu.nextElement();
        updateCarryForward(key, (BigDecimal)mPageTotalVar.get(key));
      }
    }
    if (mDeferredArea != null) {
      int size = mDeferredArea.size();
      for (int i = 0; i < size; i++) {
        Deferrable g = (Deferrable)mDeferredArea.elementAt(i);
        // Deferred areas that have been detached from the tree are skipped.
        if (g.getParent() != null) {    //only process if parent is not null
          String varName = g.getVariableName();
          //store UnderListAmount into CarryForward to put it into data source.
          if (g instanceof DeferredArea && mPageTotalVar != null && !mCarryForward.containsKey(varName)) {
            updateCarryForward(varName, (BigDecimal)mPageTotalVar.get(varName));
          }
          int origWidth = g.getAreaRectangle().width;
          g.updateValues(mPageTotalVar, mCarryForward, gen, bidi);

          int newWidth = g.getAreaRectangle().width;
          int diff = newWidth - origWidth;
          if (diff != 0) {   // object width is changed
            adjustLineArea((AreaObject)g, diff);
          }
        }
      }
    }
    // Runs last, after all deferred areas have read the carry-forward values for this page.
    resetCarryForward();
  }

  /**
   * Read only current Page Area's deferred process area and handle it.
   * @param varName variable name of deferred area.
   */
  public void handleDeferredArea(Generator gen, Bidi bidi, String varName) {
    Deferrable g = null;
    if (mDeferredArea != null) {  //only execute if deferred areas are present.
      int origWidth = 0;
      Vector tobeRemoved = new Vector();
      for (int i = 0; i < mDeferredArea.size(); i++) {
        g = (Deferrable)mDeferredArea.elementAt(i);
        String key = g.getVariableName();
        if (key == null)
          continue;   //skip if null
        if (key.equals(varName)) {
          //store UnderListAmount into CarryForward to put it into data source.
          if (g instanceof DeferredArea && mPageTotalVar != null) {
            updateCarryForward(varName, (BigDecimal)mPageTotalVar.get(varName));
          }
          origWidth = g.getAreaRectangle().width;
          g.updateValues(mPageTotalVar, mCarryForward, gen, bidi);
          //May be, we need to handle the AreaRectangle problem.
          int newWidth = g.getAreaRectangle().width;
          int diff = newWidth - origWidth;
          if (diff != 0) {   // object width is changed
            adjustLineArea((AreaObject)g, diff);
          }
          // Matching areas are collected and removed after the loop, so the indexed walk does not
          // skip any elements.
          tobeRemoved.addElement(g);
        }
      }
      for (int i = 0; i < tobeRemoved.size(); i++) {
        mDeferredArea.removeElement(tobeRemoved.elementAt(i));
      }
    }
    // The total for this name is dropped so that a later full pass does not apply it a second
    // time.
    if (mPageTotalVar != null)
      mPageTotalVar.remove(varName);
  }


  //when CombinedRectangle's width is changed, we need to adjust Line.
  //So all we need to do is adjust until we find LineArea. And we
  //need to adjust the objectArea which has its sibilings.
  private void adjustLineArea(AreaObject area, int diff) {
    AreaObject target = area;
    AreaObject parent = target.mParent;
    int psize;

    if(parent == null) return;
    // Moving upward, a chain that holds no LineArea fails with a null parent instead of ending
    // cleanly.
    while(!(target instanceof LineArea)) {
      boolean after = false;  //flag to indicate below target is found or not.
      psize = parent.mChildren.size();
      // Only siblings after the changed area move along x by diff; siblings before it keep their
      // position. A page number growing from "9" to "10" shifts everything to its right by the
      // width difference.
      for (int j = 0; j < psize; j++) {
        if (after) {
          AreaObject ar = (AreaObject)parent.mChildren.elementAt(j);
          ar.mCombinedRect.changeX(diff);
        }
        if (parent.mChildren.elementAt(j) == target) {
          after = true;
        }
      }
      // Climb one level; every ancestor between the changed area and its LineArea grows by diff,
      // while the LineArea itself keeps its width.
      target = target.mParent;
      parent = target.mParent;
      // The walk stops before reaching the root: once the current ancestor has no parent, neither
      // it nor anything above it is shifted or widened.
      if(target.mParent == null) return ; //return if target does not have parent
      if (!(target instanceof LineArea)) {
        target.mCombinedRect.changeAreaWidth(diff);
      }
    }
  }

  /**
   * Method to see if a PageArea object has any content that is required to be rendered.
   */
  private boolean recursiveHasContent(AreaObject aObj) {
    if (aObj != null) {
      Class cls = aObj.getClass();
      // Only these exact container classes are looked through; any other area, including their
      // subclasses, counts as content. A null body counts as empty.
      if (cls == MainReferenceArea.class ||
          cls == SpanReferenceArea.class ||
          cls == BodyRegionArea.class ||
          cls == NormalFlowReferenceArea.class) {
        // Container areas, check children
        for (int i=0; i<aObj.mChildren.size(); i++) {
          AreaObject child = (AreaObject)aObj.mChildren.get(i);
          if (recursiveHasContent(child) == true) {
            return true;
          }
        }
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * Method intended to be called externally to determine whether a page will
   * generate content. Empty pages are built up during the page break phase,
   * but we don't necessarily want to render them.
   */
  public boolean hasRenderableContent() {
    return recursiveHasContent(mBody);
  }

  /**
   *
   * @param aTree in flowlayout the height is fixed more the content, resetPage allows the page to be resized to the content.
   */
  public void resetPageHeight(AreaTree aTree){

    BodyRegionArea bodyRegionArea = (BodyRegionArea)mBody;
    bodyRegionArea.resetPage(aTree);
  }

  /**
   * For XDO.
   */
  public void setBinTray(String binTray) {
    mBinTray = binTray;
  }

  public String getBinTray() {
    return mBinTray;
  }

  public String toString() {
    return "Page: " + mStartPageNumber;
  }
  public void setClonedMarker(Markers clonedMarker){
    mClonedMarker = clonedMarker;
  }
  public Markers getClonedMarker(){
    return mClonedMarker;
  }
}
