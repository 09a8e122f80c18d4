/*
 * Lays out the body region of a page. The constructor rejects a negative content box, reads the
 * name, column count and column gap, and adds a MainReferenceArea as its child; getNextArea,
 * getNextColumn and hasMoreColumn hand out space through it. doOutput and doFlowOutput draw
 * background and border, then each SpanReferenceArea under that main reference. resetPage replaces
 * the main reference for a new page, deleteNonHorizontalBreakArea prunes the tree down to
 * horizontal-break tables, and doVariableHeight refits the top and bottom margins once the before
 * and after regions have their final heights.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.area.xdofo.HorizontalBreakTableArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * BodyRegionArea represents fo:region-body element 
 */
public class BodyRegionArea extends RegionArea
{
  /**
   * column-count property
   */
  public byte mColumnCount;
  /**
   * column-gap property
   */
  public int mColumnGap;
  /**
   * reference column
   */
  public MainReferenceArea mMainReference;

  public BodyRegionArea(AreaTree aTree, 
                        AreaInfo areaInfo, 
                        FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    // A negative content width or height fails construction with a NoAvailableAreaException
    // carrying both values.
    if (mCombinedRect.getContentWidth() < 0 || 
        mCombinedRect.getContentHeight() < 0)
    {
      throw new NoAvailableAreaException("width = " +
                      mCombinedRect.getContentWidth()+
                      " height = " +
                      mCombinedRect.getContentHeight());
    }

    mBorderCollapse = TableCell.
            getBorderCollapseProperty(prop, 1);

    mName = prop.getProperty(AttrKey.FO_REGION_NAME, "xsl-region-body");
    // Column count defaults to 1 and is narrowed to a byte; the gap defaults to 12.0pt.
    mColumnCount = (byte)Convert.convertInt(prop.getProperty(AttrKey.FO_COLUMN_COUNT, 
                                                   "1"));
    mColumnGap = Convert.convertLength(prop.getProperty(AttrKey.FO_COLUMN_GAP, 
                                              "12.0pt"));

    mMainReference = new MainReferenceArea(mCombinedRect,
                                           mDir,
                                           mEdge,
                                           mColumnCount,
                                           mColumnGap);
    addChild(aTree.mIdMgr, mMainReference);
  }

  public void resetPage(AreaTree aTree)
  {
         // A fresh main reference built from the current rectangle replaces the old one, which is
         // cleared out along with every other child.
         mMainReference = new MainReferenceArea(mCombinedRect,
                                           mDir,
                                           mEdge,
                                           mColumnCount,
                                           mColumnGap);
         mChildren.removeAllElements(); // value and index are reset to 0
         addChild(aTree.mIdMgr, mMainReference);
  }

  public boolean areYou(String localname)
  {
      // Matching ignores case and accepts either the configured name or the default body name.
      if (localname.equalsIgnoreCase(mName)) return true;
      if (localname.equalsIgnoreCase("xsl-region-body")) return true;
      return false;
  }

   /**
   * Create reference area to add
   *
   * @param span from BlockArea.applySpanAttribute
   *             true - span, false - column
   * @return return the same object as mMainReference if layout manager
   *         return one area.
   *         return a list of mMainReference if layout manager return more
   *         than one area
   */
  public AreaObject getNextArea(boolean span)
  {
      return mMainReference.getNextArea(span);
  }

 
  public void doOutput(Generator gen)
  {
    int len = mMainReference.mChildren.size();

    beginArea(gen);

    outBackground(gen); 
    BorderArea.outBorder(gen,
                         mCombinedRect.getContentRect(),
                         mPadding,
                         mBorder,
                         mBorderCollapse);

    for(int i=0; i<len; i++)
    {
        // Every child of the main reference must be a SpanReferenceArea, or this cast fails.
        SpanReferenceArea span = (SpanReferenceArea)mMainReference.mChildren.elementAt(i);
        span.doOutput(gen);
    }

    endArea(gen);
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    int len = mMainReference.mChildren.size();

    // Same order as doOutput, without beginArea and endArea.
    outFlowBackground(gen); 
    outFlowBorder(gen);

    for(int i=0; i<len; i++)
    {
        SpanReferenceArea span = (SpanReferenceArea)mMainReference.mChildren.elementAt(i);
        span.doFlowOutput(gen);
    }
  }


  public boolean hasMoreColumn()
  {
        return mMainReference.hasMoreColumn();
  }

  public AreaObject getNextColumn(boolean span)
  {
        return mMainReference.getNextColumn(span);
  }

  public void deleteNonHorizontalBreakArea()
  {
    int len = mChildren.size();

    for(int i=0; i<len; i++)
    {
        // Top-level children with no HorizontalBreakTableArea in their subtree are dropped;
        // stepping i and len back keeps the loop on the element that moved into slot i.
        AreaObject area = (AreaObject)mChildren.elementAt(i);

        if (! hasHorizontalPageBreak(area))
        {
            mChildren.removeElementAt(i);
            i--;
            len--;
        }
    }
  }

  /**
   * Returns whether the subtree holds a HorizontalBreakTableArea, pruning each child subtree that
   * holds none as a side effect. A HorizontalBreakTableArea itself returns at once, with its
   * children untouched.
   */
  private boolean hasHorizontalPageBreak(AreaObject ar)
  {
        if (ar instanceof HorizontalBreakTableArea)
           return true;

        if (ar.mChildren == null) return false;

        boolean result = false;
        int len = ar.mChildren.size();

        for(int i=0; i<len; i++)
        {
            AreaObject child = (AreaObject)ar.mChildren.elementAt(i);

            if (hasHorizontalPageBreak(child))
            {
                result = true;
            }
            else
            {
                ar.mChildren.removeElementAt(i);
                i--;
                len--;
            }
        }
         
        return result;
  }
 
  // when call this, all areas are done and the CombinedRectangle
  // of different region-areas are setup
  // the basic algrithm is like this:
  // 1. get the diff between extent and actual area height for
  //    before and after region.
  // 2. notice that MarginTop, MarginBottom already consider
  //    the before and after region extent, so adjust MarginTop/Bottom
  // 3. re-new the CombinedRectangle to apply the new extent width
   public void doVariableHeight(BeforeRegionArea before, AfterRegionArea after,
                                StartRegionArea start, EndRegionArea end)
   {
       // Only the before and after regions are processed here.
       if (before != null)
         doVariableHeight(mEdge.mEdgeBeforeIdx, before);

       if (after != null)
         doVariableHeight(mEdge.mEdgeAfterIdx, after);
   }

   private void doVariableHeight(byte edgeIdx, RegionArea rgn)
   {
         int diff = 0;
         AreaRectangle rect = rgn.mCombinedRect.getAreaRect();

         switch(edgeIdx)
         {
         case 1:

             // A region whose final height equals its extent needs no change and skips the
             // rebuild. Otherwise the margin keeps its part beyond the extent: top margin 100,
             // extent 72 and height 50 give diff 28 and a new margin of 78.
             if (rgn.mExtentVal == rect.height) return;

             diff = mMargin.mMarginTop - rgn.mExtentVal;
             mMargin.mMarginTop = rect.height +  diff;
             break;

         case 3:

             if (rgn.mExtentVal == rect.height) return;
          
             diff = mMargin.mMarginBottom - rgn.mExtentVal;
             mMargin.mMarginBottom = rect.height + diff;
             break;

         // Any other edge index leaves the margins as they are but still rebuilds the rectangles.
         default:
             break;
         }

       mCombinedRect = new CombinedRectangle(mCombinedRect.getAreaRect(),
                                             mPadding,
                                             mBorder, 
                                             mMargin,
                                             mReferenceOrientation); 

       // The main reference gets a new CombinedRectangle built from the rebuilt one, so later
       // layout in it uses the new content box.
       mMainReference.mCombinedRect = new CombinedRectangle(mCombinedRect);
   }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.BODY_REGION;
  }
}
