/*
 * Lays out one page region as an area. The constructor builds margin, border, padding and the
 * combined rectangle from the FO properties and the writing mode. setExtent fixes the outer size
 * along the region's edge, and updateRectangle later grows the content box to fit the laid-out
 * children. At output time, calculateDisplayAlign turns display-align into an x/y offset that
 * doOutput applies to every child before drawing it inside the region's background and border.
 * mEdgeIndex starts at -1, for which getContentSize yields 0 and updateRectangle keeps the content
 * size it already has.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Background;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Margin;
import oracle.xdo.template.fo.datatype.Padding;
import oracle.xdo.template.fo.util.Convert;

public abstract class RegionArea
  extends AreaObject
{
  public String mName;
  protected byte mEdgeIndex;
  public int mExtentVal;
  protected byte mDisplayAlign;
  /**
   * Copied from the tree. When true, updateRectangle ignores the children's height, so they cannot
   * make the region taller.
   */
  private boolean mPreventVariableHeader;

  public RegionArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    mPreventVariableHeader = aTree.mPreventVariableHeader;
    mReferenceOrientation = convertOrientation(prop.getProperty(AttrKey.FO_REFERENCE_ORIENTATION));

    mAvailableInfo = new AreaInfo();

    mBg = Background.getBackground(aTree, prop);
    mDir = aTree.mDirPool.getDirection(prop.getProperty(AttrKey.FO_WRITING_MODE));
    mEdge = aTree.mEdgePool.getEdge(mDir);
    // -1 matches no edge case: getContentSize returns 0 and the switch in updateRectangle leaves
    // the content rectangle as it was.
    mEdgeIndex = -1;
    
    // Has to run after mEdge is assigned, because the before and after indexes are read from it.
    setDisplayAlign(prop);

    mMargin = new Margin(prop, mEdge);
    mBorder = BorderContainer.getBorderContainer(prop, mEdge, aTree.mColorPool);
    mPadding = Padding.getPadding(prop, mEdge);
    // The combined rectangle is built from margin, border and padding, so those are created first.
    mCombinedRect = new CombinedRectangle(areaInfo.mRectangle,
                                      mPadding, mBorder, mMargin, 
                                      mReferenceOrientation);

    mBorderCollapse = TableCell.getBorderCollapseProperty(prop, 1);
                             
    setUsePDFNamedDest(prop);
  }

  /**
   * Missing, "auto" and "before" (compared case-insensitively) give the edge's before index,
   * "center" gives 0 and "after" gives the after index. The last two are matched exactly, so any
   * other value leaves mDisplayAlign unchanged.
   */
  protected void setDisplayAlign(FOProperties prop)
  {
    String displayAlign = prop.getProperty(AttrKey.FO_DISPLAY_ALIGN);
    if (displayAlign == null || displayAlign.equalsIgnoreCase("auto") || 
        displayAlign.equalsIgnoreCase("before"))
    {
      mDisplayAlign = mEdge.mEdgeBeforeIdx;
    }
    else if (displayAlign.equals("center"))
    {
      mDisplayAlign = 0;
    }
    else if (displayAlign.equals("after"))
    {
      mDisplayAlign = mEdge.mEdgeAfterIdx;
    }
  }

  public abstract boolean areYou(String type);
  public abstract boolean hasMoreColumn();
  public abstract AreaObject getNextArea(boolean spanFlag);
  public abstract AreaObject getNextColumn(boolean spanFlag);
  
  
  /**
   * Returns {offsetX, offsetY} for the children. It needs at least one child, since it reads the
   * first and last; doOutput calls it only when there are children. Values 3 and 4 push the
   * content to the far edge by the gap left after the last child, and any other value gives no
   * offset.
   */
  public int[] calculateDisplayAlign()
  {
    int offsetX = 0;
    int offsetY = 0;
    AreaObject lastChild = (AreaObject)mChildren.lastElement();
    switch (mDisplayAlign)
    {
      case 0: // CENTER
        byte blockDir = getOrientationDir().getBlockDir();
        AreaObject firstChild = (AreaObject)mChildren.firstElement();
        // With block direction 0 or 2, the block axis is horizontal, so centering moves the
        // children along x. Example: first child at x=10 and a gap of 30 after the last child
        // gives offsetX=10.
        if (blockDir == 0 || blockDir == 2)
        {
          int diffFirstChild = firstChild.mCombinedRect.getAreaX();
          int diffLastChild = mCombinedRect.getContentWidth() -
                            (lastChild.mCombinedRect.getAreaX() +
                             lastChild.mCombinedRect.getAreaWidth());
          // The shift is half the difference of the two gaps, so both sides end up equal once it
          // is applied.
          offsetX = (diffLastChild - diffFirstChild) / 2;
        }
        else if (blockDir == 3 || blockDir == 1)
        {
          // Example: content height 100, first child at y=0 and last child ending at 60 give gaps
          // of 0 and 40, so offsetY=20.
          int diffFirstChild = firstChild.mCombinedRect.getAreaY();
          int diffLastChild = mCombinedRect.getContentHeight() -
                            (lastChild.mCombinedRect.getAreaY() +
                             lastChild.mCombinedRect.getAreaHeight());
          offsetY = (diffLastChild - diffFirstChild) / 2;
        }
        break;
      case 3:
        // Example: content height 500 with the last child ending at y=420 gives offsetY=80, so the
        // last child ends up touching the bottom.
        offsetY = mCombinedRect.getContentHeight() -
                            (lastChild.mCombinedRect.getAreaY() +
                             lastChild.mCombinedRect.getAreaHeight());
        break;
      case 4:
        // Same along x: the children move right by the space left after the last child.
        offsetX = mCombinedRect.getContentWidth() -
                            (lastChild.mCombinedRect.getAreaX() +
                             lastChild.mCombinedRect.getAreaWidth());
        break;
      default:
        break;
    }
    int[] offset = new int[2];
    offset[0] = offsetX;
    offset[1] = offsetY;
    return offset;
  }

  /**
   * Applies a region extent along edge edgeIdx to the area rectangle and keeps the converted
   * length in mExtentVal for getContentSize. A null value returns at once, leaving mExtentVal and
   * the rectangle as they were.
   */
  protected void setExtent(byte edgeIdx, String valStr)
  {
    if (valStr == null)
    {
      valStr = "0pt";
      return;
    }

    mExtentVal = Convert.convertLength(valStr);
    int newHeight = mCombinedRect.getAreaHeight();
    int newWidth = mCombinedRect.getAreaWidth();
    switch (edgeIdx)
    {
      case 1:
        // Edges 1 and 3 change the height only when the reference orientation is non-zero; with
        // orientation 0 their height stays as is.
        if(mReferenceOrientation != 0)
        {
          newHeight = mExtentVal;
        }
        break;
      case 2:
        newWidth = mExtentVal;
        break;
      case 3:
        if(mReferenceOrientation != 0)
        {
          // The bottom of the old box is kept: y=0, height 792 and extent 72 give y=720, height
          // 72.
          mCombinedRect.setAreaY(mCombinedRect.getAreaY() + newHeight - mExtentVal);
          newHeight = mExtentVal;
        }
        break;
      case 4:
        // The right side is kept: x=0, width 612 and extent 72 give x=540, width 72.
        mCombinedRect.setAreaX(mCombinedRect.getAreaX() + newWidth - mExtentVal);
        newWidth = mExtentVal;
        break;
      default:
        break;
    }

    mCombinedRect.setAreaHeight(newHeight);
    mCombinedRect.setAreaWidth(newWidth);  
  }

  /**
   * Content size left inside the extent: the extent minus border, padding and margin across the
   * edge, measured as height for edges 1 and 3 and as width for 2 and 4. Example: extent 72,
   * borders 1+1, padding 5+5 and no margin give 60. Other edges and negative results give 0.
   */
  private int getContentSize(byte edgeIdx)
  {
    int result = 0;
    switch (edgeIdx)
    {
      case 1:
      case 3:
        result = mExtentVal - 
                 (getBorderHeight() + getPaddingHeight() + getMarginHeight());
        break;
      case 2:
      case 4:
        result = mExtentVal - 
                 (getBorderWidth() + getPaddingWidth() + getMarginWidth());
        break;
      default:
        break;
    }

    if (result < 0)
    {
      result = 0;
    }

    return result;
  }

  /**
   * These border and padding helpers return 0 when the region has no border or padding object.
   */
  private int getBorderHeight()
  {
    if (mBorder != null)
    {
      return mBorder.getTopBorderWidth() + mBorder.getBottomBorderWidth();
    }
    return 0;
  }

  private int getBorderWidth()
  {
    if (mBorder != null)
    {
      return mBorder.getRightBorderWidth() + mBorder.getLeftBorderWidth();
    }
    return 0;
  }

  private int getPaddingHeight()
  {
    if (mPadding != null)
    {
      return mPadding.mTop + mPadding.mBottom;
    }
    return 0;
  }

  private int getPaddingWidth()
  {
    if (mPadding != null)
    {
      return mPadding.mRight + mPadding.mLeft;
    }
    return 0;
  }

  private int getMarginHeight()
  {
    int result = 0;
    if (mMargin != null)
    {
      // Integer.MIN_VALUE marks an unset margin side, which counts as 0 here.
      if  (mMargin.mMarginTop != Integer.MIN_VALUE)
      {
        result += mMargin.mMarginTop;
      }
      if  (mMargin.mMarginBottom != Integer.MIN_VALUE)
      {
        result += mMargin.mMarginBottom;
      }
    }
    return result;
  }

  private int getMarginWidth()
  {
    int result = 0;
    if (mMargin != null)
    {
      // Unset sides, stored as Integer.MIN_VALUE, count as 0, as in getMarginHeight.
      if  (mMargin.mMarginLeft != Integer.MIN_VALUE)
      {
        result += mMargin.mMarginLeft;
      }
      if  (mMargin.mMarginRight != Integer.MIN_VALUE)
      {
        result += mMargin.mMarginRight;
      }
    }
    return result;
  }


  /**
   * Outputs the region's background, border and all child areas.
   * @param gen output generator.
   */
  public void doOutput(Generator gen)
  {
    // Area and rotation are opened before anything is drawn and closed in reverse order at the
    // end. The background goes out before the border, so the border is drawn over it.
    beginArea(gen);
    startRotation(gen);
    
    outBackground(gen);

    BorderArea.outBorder(gen, mCombinedRect.getContentRect(), 
                         mPadding, mBorder, mBorderCollapse);

    int len = mChildren.size();
    int offsetX = 0;
    int offsetY = 0;

    if (len > 0)
    {              
      int[] offset = calculateDisplayAlign();
      offsetX = offset[0];
      offsetY = offset[1];
    }
    
    for (int i = 0; i < len; i++)
    {
      AreaObject area = (AreaObject) mChildren.elementAt(i);
      // Every child is moved by the same display-align offset before drawing itself, so the
      // children keep their positions relative to each other.
      area.mCombinedRect.moveLocation(offsetX, offsetY);
      area.doOutput(gen);
    }

    endRotation(gen);    
    endArea(gen);
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    // Bit 1 of mOutputStatus marks background and border as pending. Subtracting 1 clears just
    // that bit, so a second flow pass does not emit them again.
    if ((mOutputStatus & 1) == 1)
    {
      mOutputStatus--;
      outFlowBackground(gen);
      outFlowBorder(gen);
    }
    int len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      AreaObject area = (AreaObject) mChildren.elementAt(i);
      area.doFlowOutput(gen);
    }
  }


  /**
   * First finds the farthest right and bottom edges the children reach. Then, along the region's
   * edge, it sets the content size to the larger of that reach and the extent-based content size.
   * Both branches of the loop take the same two maxima; stackDir only chooses which direction is
   * read.
   */
  public void updateRectangle(byte stackDir)
  {
    int newWidth = 0;
    int newHeight = 0;
    int theWidth = 0;
    int theHeight = 0;
    byte targetDir;
    if (stackDir == 1)
    {
      targetDir = getOrientationDir().getBlockDir();
    }
    else
    {
      targetDir = getOrientationDir().getInlineDir();
    }
    int len = mChildren.size();
    for (int i = 0; i < len; i++)
    {
      AreaObject ar = (AreaObject) mChildren.elementAt(i);
      if (targetDir != 3 && targetDir != 1)
      {
        if (newWidth < ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth())
        {
          newWidth = ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth();
        }
        if (newHeight < ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight())
        {
          newHeight = ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight();
        }
      }
      else
      {
        if (newHeight < ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight())
        {
          newHeight = ar.mCombinedRect.getAreaY() + ar.mCombinedRect.getAreaHeight();
        }
        if (newWidth < ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth())
        {
          newWidth = ar.mCombinedRect.getAreaX() + ar.mCombinedRect.getAreaWidth();
        }
      }
    }    
    
    int contentSize = getContentSize(mEdgeIndex);
    
    // with variable headers prevented, the children's height is ignored
    if (mPreventVariableHeader)
    {
      // -1 is below any contentSize, which is never negative, so the children can never enlarge
      // the height.
      newHeight = -1;
    }
    
    theHeight = mCombinedRect.getContentHeight();
    theWidth = mCombinedRect.getContentWidth();
    
    // With a vertical reference orientation the axes swap: edges 1 and 3 size the width, and edges
    // 2 and 4 size the height.
    switch (mEdgeIndex)
    {
      case 1:
        if (isReferenceOrientationVertical())
        { 
          if (newWidth > contentSize)
          {
            contentSize = newWidth;
          }
          theWidth = contentSize;
        }
        else
        {
          if (newHeight > contentSize)
          {
            contentSize = newHeight;
          }
          theHeight = contentSize;
        }
        break;
      case 3:
        if (isReferenceOrientationVertical())
        { 
          if (newWidth > contentSize)
          {
            contentSize = newWidth;
          }
          mCombinedRect.setContentY(mCombinedRect.getContentY() + theWidth - contentSize);
          theWidth = contentSize;
        }
        else
        {
          if (newHeight > contentSize)
          {
            contentSize = newHeight;
          }
          // Example: a current content height of 100 and children reaching 130 give contentSize
          // 130, and contentY moves up by 30, so the bottom stays where it was.
          mCombinedRect.setContentY(mCombinedRect.getContentY() + theHeight - contentSize);
          theHeight = contentSize;
        }
        break;
      case 4:
        if (isReferenceOrientationVertical())
        { 
          if (newHeight > contentSize)
          {
            contentSize = newHeight;
          }
          mCombinedRect.setContentX(mCombinedRect.getContentX() + theHeight - contentSize);
          theHeight = contentSize;
        }
        else
        {
          if (newWidth > contentSize)
          {
            contentSize = newWidth;
          }
          // Edge 4 does the same along x: growth moves the content's x to the left, so its right
          // side stays fixed.
          mCombinedRect.setContentX(mCombinedRect.getContentX() + theWidth - contentSize);
          theWidth = contentSize;
        }
        break;
      case 2:
        if (isReferenceOrientationVertical())
        { 
          if (newHeight > contentSize)
          {
            contentSize = newHeight;
          }
          theHeight = contentSize;
        }
        else
        {
          if (newWidth > contentSize)
          {
            contentSize = newWidth;
          }
          theWidth = contentSize;
        }
        break;
      default:
        break;
    }

    mCombinedRect.setContentHeight(theHeight);
    mCombinedRect.setContentWidth(theWidth);  
    
  }
}
