/*
 * Lays out the last page sequence of an FO root into pages of an area tree, outputting each page
 * as it fills and starting the next. run takes the last FOPageSequence, and startLayout reads its
 * page properties, creates a page and loops over the page-level children, calling doLayout until
 * every pass ends with status OK. An incomplete child makes the engine output the current page and
 * create a new one, then restart the children on the new page. At the end of a sequence the last
 * page may be deleted and laid out again with a last-page master, or padding pages may be added to
 * reach an even or odd count. Page number, page status bits, the kept pages and the previous
 * sequence's page total are fields shared across runs; setFORoot must be called before run.
 */
package oracle.xdo.template.fo.elements;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.template.fo.FOHandler;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.NoAvailableAreaException;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Markers;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.xdofo.XDOFOEndPageTotal;
import oracle.xdo.template.fo.util.Convert;

/**
 * A FormattingEngine is responsible for triggering the production of PageArea
 * objects using a PageMaster.
 */



public class FormattingEngine
{
  /**
   * Codes for the force-page-count property, produced by doForcePageCount; any unrecognized value
   * also becomes -1, which is AUTO.
   */
  public static final byte AUTO = -1, EVEN = -2, ODD = -3,
  END_ON_EVEN = -4,  END_ON_ODD = -5, NO_FORCE = -6,
  END_ON_EVEN_LAYOUT = -7,  END_ON_ODD_LAYOUT = -8;

  /**
   * Bit flags for the blank-on property: 1, 2 and 4 select even, odd or first relative page, and
   * 0x08 adds skip-page-number, so 0x09 is BLANK_ON_EVEN | BLANK_SKIP_PGNUM.
   */
  public static final byte BLANK_ON_NONE = 0x00,
                           BLANK_SKIP_PGNUM = 0x08,
                           BLANK_ON_EVEN = 0x1,
                           BLANK_ON_ODD = 0x2,
                           BLANK_ON_FIRST = 0x4,
                           BLANK_ON_EVEN_SKIP_PGNUM = 0x09,
                           BLANK_ON_ODD_SKIP_PGNUM = 0x0A,
                           BLANK_ON_FIRST_SKIP_PGNUM = 0x0C;

  private String mMasterReference;
  /**
   * Status bits passed to page-master selection: 1 marks the first page and is cleared once that
   * page is output, 2 is set while the last page is laid out again, 4 is added only for blank
   * pages; reset to 1 when a sequence ends.
   */
  private byte mPageStatus = 1;
  private AreaTree mATree;
  private FORoot mFORoot;

  private boolean mIsEndOfSequence = false; // If this is true, will destroy all page sequence, so have to know
  private PageArea mContinuedPage; // Won't be null if a area is going to continue in the page. Normally null.
  /**
   * Page removed by deleteCurrentPage before the last page is laid out again; if that second
   * layout overflows, handleOverflowLastPage outputs this page instead.
   */
  private PageArea mPreRerenderPage;
  /**
   * Total page count when the previous sequence ended; total minus this gives the page count
   * within the current sequence, used for blank-on and force-page-count parity.
   */
  private int mPrevPageNum = 0;
  private int mBlankOn;
  private FOHandler mFoH;
  public boolean mHasUnresolvedRef;
  /**
   * Stays true until the first incomplete child is handled, so only the first overflow can drop an
   * empty page.
   */
  private boolean mIsFirstPage = true;

  /** Constructor */
  public FormattingEngine(FOHandler foh)
  {
    mFoH = foh;
    mContinuedPage = null;
  }

  public void setFORoot(FORoot root)
  {
    mFORoot = root;
    // The area tree is cached here; run returns without work until this has been called.
    mATree = mFORoot.mATree;
  }

  public void setEndofSequenceFlag(boolean f)
  {
    this.mIsEndOfSequence = f;
  }

  /** Begin formatting on the last page sequence */
  synchronized public void run()
  {
    if(mFORoot == null || mATree == null) return;

    if(mFORoot.mChildren.isEmpty()) return;
    // Only the most recently added sequence is laid out on each run.
    FOPageSequence fp = (FOPageSequence)mFORoot.mChildren.lastElement();
    long st = System.currentTimeMillis();

    startLayout(fp, mIsEndOfSequence);

    long total = System.currentTimeMillis() - st;
    Logger.log(this, "Phase2 time used: " + total + " msecs", 1);
    if(mIsEndOfSequence)
    {
      // Removed only when the sequence ends; otherwise it stays so the next run carries on with
      // it.
      mFORoot.mChildren.removeElement(fp);
    }
  }

// reorder so that static-content comes after the other children
 private void sortFOPageLevelObject(Vector children)
 {
    // Copy to an array, clear, re-add non-static children in order, then the rest, nulling moved
    // slots; order within each group is kept, so [static A, flow, static B] becomes [flow, static
    // A, static B].
    Object[] objects = new Object[children.size()];
    int i;
    for(i=0; i<objects.length; i++)
    {
       objects[i] = children.elementAt(i);
    }
    children.removeAllElements();
    for(i=0; i<objects.length; i++)
    {
        if(!(objects[i] instanceof FOStaticContent))
        {
            children.addElement(objects[i]);
            objects[i] = null;
        }
    }
    for(i=0; i<objects.length; i++)
    {
        if(objects[i] != null)
        {
            children.addElement(objects[i]);
            objects[i] = null;
        }
    }
 }

  /** Start FormattingEngine layouting.
    @return the layout status, or null if control has to go back to the FO handler
   */
  private Status startLayout(FOPageSequence fp, boolean isEndofSequence)
  {
    PageArea curPage = null; // Points to current PageArea. We store it to avoid too many lookups
    FOPageLevel fobj = null;
    int i;
    Status stat = new Status(Status.OK, (AreaObject)null);
    boolean needToUseLastPageMaster = false;

    // Cleared so a request to return to the FO handler from an earlier run does not end this one
    // early.
    mATree.setBackToFOHandle(false);
    String initPageNumOption = fp.mProperties.getProperty(AttrKey.FO_INITIAL_PAGE_NUMBER, "auto");
    mATree.mFormat = fp.mProperties.getProperty(AttrKey.FO_FORMAT, "1");

    initPageNumber(initPageNumOption);

    int forcePageCount = doForcePageCount((String)fp.mProperties.get(AttrKey.FO_FORCE_PAGE_COUNT));
    setMasterReference((String)fp.mProperties.get(AttrKey.FO_MASTER_REFERENCE));
    needToUseLastPageMaster = hasLastPageMaster();
    mBlankOn = getBlankOn((String)fp.mProperties.get(AttrKey.FO_XDOFO_BLANK_ON));

    // A kept page with no continued page means the previous run deleted a page to lay it out again
    // but more content arrived, so that kept page is output first.
    if(mContinuedPage == null && mPreRerenderPage != null) // This is because last page exists
    {
      curPage = handleOverflowLastPage(fp, initPageNumOption, stat, forcePageCount);
    }
    else
      curPage = createNewPage(fp, initPageNumOption, false);

    // Status 13 is set after a last-page relayout, a padding page or an overflow of the kept page,
    // to force another full pass over the children.
    do // Loop through all PageLevels available
    {
      if(stat.getStatus() == 13)
      {
        stat.setStatus(Status.OK);
        // status 13 requests another pass
      }

      int len = fp.getChildren().size();
      XDOVector children = fp.getChildren();
      for(i=0; i<len; i++)
      {
          // get PageLevel child one by one to layout
          fobj = (FOPageLevel)children.elementAt(i);
          // Status 0 means the child is complete, 12 stops layout at once, and any other value
          // means the page is full.
          stat = fobj.doLayout(mATree, curPage); // Try to render

          byte statid = stat.getStatus();
          // The page is kept in mContinuedPage so the next createNewPage resumes it rather than
          // making a new one; paged HTML output does not keep it.
          if(statid == 12)
          {
            if(! (mATree.mGenerator instanceof FlowPagedHTMLGenerator))
            {
              mContinuedPage = curPage;
              if((curPage.mOutputStatus | 2) != 0)
                curPage.mOutputStatus += 2;
            }
            if(mATree.mGenerator instanceof FlowLayoutGenerator)
            {
              // Under a flow-layout generator the flow's finished content is dropped and the page
              // output before returning.
              if(fobj instanceof FOFlow)
                fobj.removeRenderedElement();
              mATree.addPageArea(mATree.getCurrentPage());
              mATree.doOutput();
            }
            return new Status(statid, (AreaObject)null);
          }
          else if(statid == 0) // Completely rendered
          {
            // Continue next fobj
          }
          else // Not completely rendered
          {
            if(fobj.hasMoreElements())
            {
              // Content no longer fits on one page during the last-page relayout, so the saved
              // original page is output instead.
              if(mPreRerenderPage != null)
              {
                curPage = handleOverflowLastPage(fp, initPageNumOption, stat, forcePageCount);
              }
              else
              {
                fobj.removeRenderedElement(); // Delete all children areas that has been completely rendered
                // Do not produce a page if the area is completely empty and is the first overflow area.
                if(mIsFirstPage && (mBlankOn & BLANK_ON_ODD) == 0 &&
                                   (mBlankOn & BLANK_ON_FIRST) == 0 &&
                    !mATree.getCurrentPage().hasRenderableContent())
                {
                  // The skipped empty page gives back its number, so the next page reuses it.
                  mATree.alterCurPageNumber(mATree.getCurPageNumber() - 1);
                }
                else
                {
                  mATree.addPageArea(mATree.getCurrentPage());
                  mATree.doOutput();
                }

                mIsFirstPage = false;
                // An explicit initial page number applies only to the first page; switching to
                // auto lets calcPageNumber count on from there.
                if(!initPageNumOption.startsWith("auto"))
                {
                  fp.mProperties.put(AttrKey.FO_INITIAL_PAGE_NUMBER, "auto");
                  initPageNumOption = "auto";
                }

                if(mPageStatus == 1)
                  mPageStatus = 0;

                if(mATree.getBackToFOHandle())
                {
                  // Status 4 under a flow-layout generator keeps the same page and only asks the
                  // generator for a new page before control goes back to the FO handler.
                  if(statid == 4 && mATree.mGenerator instanceof FlowLayoutGenerator)
                  {
                    mContinuedPage = curPage;
                    ((FlowLayoutGenerator)mATree.mGenerator).insertNewPage();
                    if(mATree.mGenerator instanceof FlowPagedHTMLGenerator)
                    {
                      curPage.resetPageHeight(mATree);
                    }
                  }
                  return null;
                }

                // Same flow-layout case without returning: the generator inserts a page and the
                // PageArea is reused instead of creating one.
                if(statid == 4 && mATree.mGenerator instanceof FlowLayoutGenerator)
                {
                  ((FlowLayoutGenerator)mATree.mGenerator).insertNewPage();
                  if(mATree.mGenerator instanceof FlowPagedHTMLGenerator)
                  {
                    curPage.resetPageHeight(mATree);
                  }
                }
                else
                  curPage = createNewPage(fp, initPageNumOption, false);
              }
            }
            else
            {
              // This page completely rendered but overflow?
              stat.setStatus(Status.OK);
            }
            // Breaking with a non-OK status makes the do-while run again, starting the children
            // from index 0 on the new page.
            mIsFirstPage = false;
            break;
          }
      } // for len - for every children
      mIsFirstPage = false;
      if(stat.getStatus() == Status.OK && isEndofSequence)
      {
        // The current page is deleted and its content laid out again on a page chosen with status
        // bit 2; only content left on this page is redone, because content already output was
        // removed from the tree.
        if(needToUseLastPageMaster)
        {
          // re-render the last page with the last page master
          mATree.mRedoLastPage = true;
          mPreRerenderPage = deleteCurrentPage();
          for(int j = 0; j < len; j++)
          {
            FOPageLevel fobj2 = (FOPageLevel)fp.getChildren().elementAt(j);
            fobj2.unsetRenderStatus();
          }

          mATree.unsetLastPageCarryForward();

          // Status 3 keeps the first-page bit when the whole sequence fitted on one page.
          if(mPageStatus == 1)
            mPageStatus = 3;
          else
            mPageStatus = 2;

          curPage = createNewPage(fp, initPageNumOption, false);
          stat.setStatus((byte)13);
          needToUseLastPageMaster = false;
        }
        else if((forcePageCount == END_ON_EVEN_LAYOUT && (mATree.getTotalPageNumber() - mPrevPageNum) % 2 != 0) ||
                (forcePageCount == END_ON_ODD_LAYOUT && (mATree.getTotalPageNumber() - mPrevPageNum) % 2 != 1)
               )
        {
            mATree.setLastPageCarryForward();

            mATree.addPageArea(mATree.getCurrentPage());
            mATree.doOutput();

            mPageStatus = 0;
            curPage = createNewPage(fp, initPageNumOption, true);
            forcePageCount = NO_FORCE;

            mPreRerenderPage = null;
            mATree.mRedoLastPage = false;
            stat.setStatus((byte)13);
        }
      }
    }
// end of loop, exit when all finished
    while(stat.getStatus() != Status.OK);

    // End of sequence: the final page is output, then END_ON_EVEN or END_ON_ODD adds one more page
    // without laying out the children, e.g. a count of 4 with END_ON_ODD gives 4 % 2 = 0, so a
    // fifth page is added.
    if(isEndofSequence)
    {
      mATree.registerLastPageSequence(fp);
      mATree.addPageArea(mATree.getCurrentPage());
      mATree.doOutput();
      if((forcePageCount == END_ON_EVEN && (mATree.getTotalPageNumber() - mPrevPageNum) % 2 != 0) ||
        (forcePageCount == END_ON_ODD && (mATree.getTotalPageNumber() - mPrevPageNum) % 2 != 1)
       )
      {
        curPage = createNewPage(fp, initPageNumOption, true);
        mATree.addPageArea(mATree.getCurrentPage());
        mATree.doOutput();
      }
      fp.mChildren.removeAllElements();

      // State is reset so the next sequence starts with the first-page status, no kept page and
      // its own relative page count.
      mPageStatus = 1;
      mFORoot.resetPageSeqMaster();
      mPreRerenderPage = null;
      mPrevPageNum = mATree.getTotalPageNumber();
    }
    else if (!(mATree.mGenerator instanceof FlowLayoutGenerator))
    {
      // Without a sequence end, the partly filled page is deleted so the next run lays it out
      // again with the new children; unused ids on the page body are cleared for the flow.
      if(fobj instanceof FOFlow) // unset areas info for postprocessing and cleanups
      {
        fobj.unsetRenderStatus();
        ((FOFlow)fobj).clearUnusedId(mATree, curPage.getBody());
      }

      deleteCurrentPage();
    }
    return new Status(Status.OK, (AreaObject)null);
  }

  /** Create an empty page that fits in PageMaster
    @param fp related FOPageSequence
    @param initPageNumOption specify the offset that this page's page number is decided.
      This string is NULL if there are no specifications.
    @param forceAdded true if no blank page may be inserted before this page
    @return the new page
   */
  private PageArea createNewPage(FOPageSequence fp, String initPageNumOption, boolean forceAdded)
  {
    PageArea newPage = null;
    String pageId = fp.mProperties.getProperty(AttrKey.FO_ID);

    // A continued page is returned as it is, without computing a page number or inserting a blank
    // page.
    if(mContinuedPage != null)
    {
      Logger.log(this, " Continue rendering page [" + mATree.getCurPageNumber() + "]", 1);
      newPage = mContinuedPage;
      mContinuedPage = null;

      return newPage;
    }

    
    // When the document is to be split for PDFZ output, the tree gets a new generator before the
    // next page is created.
    if(mATree.getDocumentToSplit() && mFoH.isPDFZOutput())
    {
      	mATree.setDocumentToSplit(false);
      	mATree.forceOutput(false);
      	Generator gen = mFoH.renewPDFGenerator();
      	mATree.setGenerator(gen);
    }
    
    int initialPageNumber = calcPageNumber(initPageNumOption); // Compute what page number it would be....
    // Page count within this sequence, used to test blank-on parity.
    int relPageNum = mATree.getTotalPageNumber() - mPrevPageNum;
    boolean addBlankPage = false;

    // A blank page goes before this one when the relative count matches the parity or first flag;
    // forceAdded suppresses the blank page, but the skip-page-number flag still takes back one
    // page number.
    if((((mBlankOn & BLANK_ON_EVEN) != 0) && (relPageNum % 2 == 0)) ||
       (((mBlankOn & BLANK_ON_ODD) !=  0) && (relPageNum % 2 == 1)) ||
       (((mBlankOn & BLANK_ON_FIRST) !=  0) && (relPageNum == 1)))
    {
      if(!forceAdded)
        addBlankPage = true;

      if((mBlankOn & BLANK_SKIP_PGNUM) != 0)
        mATree.alterCurPageNumber(mATree.getCurPageNumber() - 1);
    }

    try
    {
      if(addBlankPage)
      {
        // The blank page drops bit 2 and adds bit 4, receives only static content, and is output
        // at once; the page number is then recomputed because the blank page used one.
        byte pStatus = (byte)(mPageStatus & ~2);

        // generate the blank page
        newPage = createPage(
            relPageNum, (byte)(pStatus | 4), pageId);

        mATree.initNewPage(newPage);
        Status stat = new Status();
        stat.setStatus(Status.OK);
        simplePageRenderer(stat, fp, newPage);

        mATree.addPageArea(mATree.getCurrentPage());
        mATree.doOutput();
        mPageStatus &= ~1; // Remove first-page flag from status

        initialPageNumber = calcPageNumber(initPageNumOption); // Re-compute what page number it would be....
      }

      // generate the page
      newPage = createPage(mATree.getTotalPageNumber() - mPrevPageNum, mPageStatus, pageId);

      mATree.initNewPage(newPage);

    }

    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }

    Logger.log(this, " Rendering page [" + initialPageNumber + "]", 1);

    // never render same object in loop, delete last iteration
    deleteRenderedElements(fp);
    // Throws NoAvailableAreaException once an element has stayed in status 1 or 2 across more than
    // 7 consecutive new pages.
    checkInfiniteLoop(fp);

    return (newPage);
  }

  private PageArea createPage(int pgNum, byte pgStatus, String pgId)
  {
    PageArea newPage         = null;
    FOSimplePageMaster pageM = null;

    // Under a flow-layout generator every master of the reference is gathered, the first present
    // of normal, first, odd, even and last is used, and all are passed to the page area; a last
    // master equal to normal is dropped.
    if ( mATree.mGenerator instanceof FlowLayoutGenerator )
    {
      FOSimplePageMaster masters[] = mFORoot.getAllPageMasters(getMasterReference());
      FOSimplePageMaster normal    = FORoot.getNormalPageMaster(masters);
      FOSimplePageMaster first     = FORoot.getFirstPageMaster(masters), odd = null, even = null, last = null;

      odd = FORoot.getOddPageMaster(masters);
      even = FORoot.getEvenPageMaster(masters);
      last  = FORoot.getLastPageMaster(masters);

      if(last == normal)
        last = null;

      if (normal != null)
      {
        pageM = normal;
      }
      else if (first != null)
      {
        pageM = first;
      }
      else if (odd != null)
      {
        pageM = odd;
      }
      else if (even != null)
      {
        pageM = even;
      }
      else if (last != null)
      {
        pageM = last;
      }
      else
      {
        pageM = mFORoot.getPageMaster(getMasterReference(), pgNum, pgStatus);
      }

      newPage = pageM.createPageArea(mATree, pgId, normal, first, odd, even, last);
    }
    else
    {
      // Otherwise a single master is chosen from the reference, relative page number and status
      // bits.
      pageM = mFORoot.getPageMaster(getMasterReference(), pgNum, pgStatus);
      newPage = pageM.createPageArea(mATree, pgId, null, null, null, null, null);
    }
    return newPage;
  }

  private void initPageNumber(String valStr)
  {
    int retVal = 0;

    if(valStr == null)
      valStr = "auto";

    // The auto forms leave the current page number alone; calcPageNumber applies their parity
    // later.
    if (valStr.equalsIgnoreCase("auto") ||
      valStr.equalsIgnoreCase("auto-odd") ||
      valStr.equalsIgnoreCase("auto-even"))
      return;

    retVal = Convert.convertInt(valStr);
    // Stored one lower because calcPageNumber adds 1 before the first page, so "5" stores 4 and
    // the first page becomes 5; a continued page or flow layout keeps the value unchanged.
    if(mContinuedPage == null && !(mATree.mGenerator instanceof FlowLayoutGenerator))
    {
      retVal = retVal - 1;
    }

    mATree.setCurPageNumber(retVal);
  }

  private int calcPageNumber(String valStr)
  {
    int retVal = 0;

    if(valStr == null)
      valStr = "auto";

    // Every branch adds 1 to the current number; auto-odd moves 4 to 5, and moves 5 to 6 and then
    // 7; auto-even does the reverse; a numeric value counts like auto because initPageNumber
    // already set the base.
    if (valStr.equalsIgnoreCase("auto"))
    {
      retVal = mATree.getCurPageNumber() + 1;
    }
    else if (valStr.equalsIgnoreCase("auto-odd"))
    {
      retVal = mATree.getCurPageNumber() + 1;
      if ((retVal % 2) == 0) // If even
      retVal++;
      }
    else if (valStr.equalsIgnoreCase("auto-even"))
    {
      retVal = mATree.getCurPageNumber() + 1;
      if ((retVal % 2) == 1) // If odd
      retVal++;
   }
    else
    {
      retVal = mATree.getCurPageNumber() + 1;
    }

    mATree.setCurPageNumber(retVal);

    return retVal;
  }

/** Output the page kept for re-rendering and start a new page
    @param fp related FOPageSequence
    @param initPageNumOption specify the offset that this page's page number is decided.
      This string is NULL if there are no specifications.
   */
  private PageArea handleOverflowLastPage(FOPageSequence fp, String initPageNumOption, Status stat, int forcePageCount)
  {
    PageArea curPage = null;
    // The page holding the failed relayout is discarded, and the number and markers saved with the
    // original page are restored before that page is output.
    deleteCurrentPage();
    mATree.setCurPageNumber(mATree.getCurPageNumber() + 1);
    mATree.setMarkers(mPreRerenderPage.getClonedMarker());
    mATree.addPageArea(mPreRerenderPage);
    mPreRerenderPage = null;
    mATree.doOutput();
    mATree.mRedoLastPage = false;

    // Non-static content already appears on the output page, so it is marked rendered and removed
    // from the tree.
    setAllRendered(fp);
    deleteRenderedElements(fp);

    // Under end-on-even-layout with an odd count and blank-on set, an extra page carrying only
    // static content is output first.
    if(forcePageCount == END_ON_EVEN_LAYOUT &&
       (mATree.getTotalPageNumber() - mPrevPageNum) % 2 != 0 && mBlankOn != 0)
    {
      // generate the page
      mPageStatus = 0;
      curPage = createNewPage(fp, initPageNumOption, true);

      stat.setStatus(Status.OK);
      simplePageRenderer(stat, fp, curPage);
      mATree.addPageArea(mATree.getCurrentPage());
      mATree.doOutput();
    }
    // The next page is chosen with status bit 2, and status 13 makes startLayout run another full
    // pass.
    mPageStatus = 2;
    // generate the page
    curPage = createNewPage(fp, initPageNumOption, true);
    stat.setStatus((byte)13);
    stat.setArea(null);

    return curPage;
  }

  private Status simplePageRenderer(Status stat, FOPageSequence fp, PageArea curPage)
  {
    FOPageLevel fobj = null;
    if(stat.getStatus() == 13)
    {
      stat.setStatus(Status.OK);
    }

    int len = fp.getChildren().size();
    for(int i = 0; i < len; i++)
    {
      fobj = (FOPageLevel)fp.getChildren().elementAt(i);
      // Only static content is laid out; any status other than 0 is logged, and the status of the
      // last static child is returned.
      if(fobj instanceof FOStaticContent)
      {
        stat = fobj.doLayout(mATree, curPage); // Try to render

        byte statid = stat.getStatus();
        if(statid != 0)
        {
          Logger.log(this, "simplePageRenderer: Status=" + statid + " (0 is expected).", 5);
        }
      }
    }
    return stat;
  }

/** Delete current page
  */
  private PageArea deleteCurrentPage()
  {
    PageArea deletedPage = mATree.getCurrentPage();

    int initialPageNumber = mATree.getCurPageNumber();
    try
    {
      // A copy of the markers is saved on the page so handleOverflowLastPage can restore them if
      // this page is output after all.
      deletedPage.setClonedMarker((Markers)mATree.getMarkers().clone());
    }
    catch(Exception ex)
    {
      Logger.log(this, ex);
    }

    mATree.getMarkers().undoNewPage();

    Logger.log(this, " Delete page [" + initialPageNumber + "]", 1);
    // The page is cancelled in the root's master bookkeeping and the page number goes back by one;
    // the deleted page is returned for keeping.
    mFORoot.cancelCurrentPage(getMasterReference(), initialPageNumber, mPageStatus);
    mATree.decrementCurPageNumber();
    return deletedPage;
  }

  private static void deleteRenderedElements(FOObject fobj)
  {
    XDOVector children = fobj.getChildren();
    if(children == null)
      return;

    boolean yesDeleted = false;
    // Finished children are nulled while walking backwards and compacted once at the end, so
    // indexes stay valid; only unfinished children are searched further.
    for(int i = children.size() - 1; i >= 0; i--)
    {
      FOObject c = (FOObject)children.elementAt(i);
      if(c.isFinishedRendering())
      {
        children.setElementAt(null, i);
        yesDeleted = true;
      }
      else
      {
        deleteRenderedElements(c);
      }
    }

    if(yesDeleted)
      children.compactAllNulls();
  }

/**
 * check for infinite loops and throw error notification
 */

  private static boolean checkInfiniteLoop(FOObject fobj)
  {
    boolean rc = false;
    XDOVector children = fobj.getChildren();
    if(children == null)
      return false;

    for(int i = children.size() - 1; i >= 0; i--)
    {
      FOObject c = (FOObject)children.elementAt(i);
      // A child's counter changes only when none of its descendants is in status 1 or 2, so only
      // the deepest stuck element counts; a good status resets it, and the 8th stuck page in a row
      // throws.
      boolean child = checkInfiniteLoop(c);
      if(!child)
      { 
        if(c.mPageLastStatus == 1 ||
           c.mPageLastStatus == 2)
        {
          rc = true;
          c.mPageBadStatusCount++;
          if(c.mPageBadStatusCount > 7)
            throw new NoAvailableAreaException(
              "Not enough rendering area. Please look into the incomplete output file for cause.");
        }
        else 
        {
          c.mPageBadStatusCount = 0;
        }
      }
      else
      {
        rc = true;
      }
    }
    return rc;
  }

  private void setAllRendered(FOObject fobj)
  {
    XDOVector children = fobj.getChildren();
    if(children != null)
    {
      int size = children.size();
      for(int i = 0; i < size; i++)
      {
        FOObject c = (FOObject)children.elementAt(i);
        // Static content is skipped; an end-page-total element is laid out here, and exact FOBlock
        // and page-level objects are not marked but their children still are.
        if (c instanceof FOStaticContent)
          continue;

        if(c.getClass() == XDOFOEndPageTotal.class)
        {
          ((XDOFOEndPageTotal)c).doLayout(mATree, (AreaInfo)null);
        }
        if(c.getClass() != FOBlock.class && !(c instanceof FOPageLevel))
        {
          c.setRenderingStatus((byte)1);
        }
        setAllRendered(c);
      }
    }
  }

  private boolean hasLastPageMaster()
  {
    // Never true under a flow-layout generator, so that output skips the last-page relayout.
    if (mATree.mGenerator instanceof FlowLayoutGenerator)
      return false;

    return mFORoot.hasLastPageInPageMaster(getMasterReference());
  }

  private int doForcePageCount(String valStr)
  {
    int retVal = -1;

    // Matching ignores case; null counts as auto, and unknown strings keep -1, which equals AUTO.
    if(valStr == null)
      valStr = "auto";

    if (valStr.equalsIgnoreCase("auto"))
    {
      retVal = AUTO;
    }
    else if (valStr.equalsIgnoreCase("even"))
    {
      retVal = EVEN;
    }
    else if (valStr.equalsIgnoreCase("odd"))
    {
      retVal = ODD;
    }
    else if (valStr.equalsIgnoreCase("end-on-even"))
    {
      retVal = END_ON_EVEN;
    }
    else if (valStr.equalsIgnoreCase("end-on-odd"))
    {
      retVal = END_ON_ODD;
    }
    else if (valStr.equalsIgnoreCase("end-on-even-layout"))
    {
      retVal = END_ON_EVEN_LAYOUT;
    }
    else if (valStr.equalsIgnoreCase("end-on-odd-layout"))
    {
      retVal = END_ON_ODD_LAYOUT;
    }
    else if (valStr.equalsIgnoreCase("no-force"))
    {
      retVal = NO_FORCE;
    }

    return retVal;
  }

  private int getBlankOn(String blankon)
  {
    int retVal = BLANK_ON_NONE;

    // Matching ignores case; null or any other value gives BLANK_ON_NONE, so no blank pages are
    // added.
    if(blankon != null)
    {
      if(blankon.equalsIgnoreCase("even"))
        retVal = BLANK_ON_EVEN;
      else if(blankon.equalsIgnoreCase("odd"))
        retVal = BLANK_ON_ODD;
      else if(blankon.equalsIgnoreCase("first"))
        retVal = BLANK_ON_FIRST;
      else if(blankon.equalsIgnoreCase("even-skip-page-count"))
        retVal = BLANK_ON_EVEN_SKIP_PGNUM;
      else if(blankon.equalsIgnoreCase("odd-skip-page-count"))
        retVal = BLANK_ON_ODD_SKIP_PGNUM;
      else if(blankon.equalsIgnoreCase("first-skip-page-count"))
        retVal = BLANK_ON_FIRST_SKIP_PGNUM;
    }
    return retVal;
  }

  private String getMasterReference()
  {
    return mMasterReference;
  }

  private void setMasterReference(String masterReference)
  {
    this.mMasterReference = masterReference;
  }

  public void cleanup()
  {
    if(mATree != null)
    {
      mATree.cleanup();
    }
  }
  public Map getReturnStatusMap()
  {
    if(mFORoot!=null)
    {
      return mFORoot.getReturnStatusMap();
    }
    else
    {
      // An empty map is returned when no root has been set.
      return new Hashtable();
    }
  }
}
