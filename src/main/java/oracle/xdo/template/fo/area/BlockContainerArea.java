/*
 * Lays out a block container whose position property selects normal flow, a shifted relative
 * placement, or out-of-flow placement (absolute, fixed, absolute-region). For the out-of-flow
 * kinds the constructor parks the real rectangle and predefined height in mAbsRect and mAbsHeight
 * and leaves a zero-height rectangle in mCombinedRect, so the parent flow reserves no height for
 * it. getAvailableAreaInfo, updateRectangle and doOutput each swap the saved values back in for
 * their call, then restore or zero them. The indent adjusters either defer to BlockArea or derive
 * margins from the indents the caller reports.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * BlockContainerArea represents fo:block-container element
 */
public class BlockContainerArea extends BlockArea
{ 
  // ------------------------------------------------------------------
  // value for absolute-position property in fo:block-container element
  // ------------------------------------------------------------------

  public static final byte POSITION_STATIC = 0;
  public static final byte POSITION_RELATIVE = 1;
  public static final byte POSITION_ABSOLUTE = 2;
  public static final byte POSITION_FIXED = 3;
  public static final byte POSITION_ABSOLUTE_REGION = 4;

  /**
   * Chosen once in the constructor by setAbsolutePosition; every later method branches on it.
   */
  protected byte mPosition = POSITION_STATIC;
  /**
   * Offsets from the left and top properties; only doOutput uses them, as a shift for relative
   * placement and as the location for the out-of-flow kinds.
   */
  protected int mLeft = 0;
  protected int mTop = 0;
  /**
   * Real rectangle of an out-of-flow container; set only for those kinds, null otherwise.
   */
  protected CombinedRectangle mAbsRect;
  /**
   * Predefined height held aside so the flow sees zero height; updateRectangle and
   * getAvailableAreaInfo copy it back after each superclass call.
   */
  protected int mAbsHeight;
  /**
   * Content height measured in updateRectangle; -1 until then, and doOutput uses it only when it
   * is positive and no explicit height exists.
   */
  protected int mCalcHeight = -1;

  public BlockContainerArea(AreaTree aTree, 
                            AreaInfo aInfo, 
                            FOProperties prop)
  {
    super(aTree, aInfo, prop);

    setAbsolutePosition(prop);

    String val = prop.getPropertyExpression(AttrKey.FO_LEFT);

    if (   val != null)
    {
        // Relative values resolve against the available rectangle's width here, and top resolves
        // against its height.
        if (FOProperties.isRelativeNumber(val))
            mLeft = Convert.convertLength(val, aInfo.mRectangle.width);
        else
            mLeft = Convert.convertLength(val);
    }

    val = prop.getPropertyExpression(AttrKey.FO_TOP);

    if (val != null)
    {
        if (FOProperties.isRelativeNumber(val))
            mTop = Convert.convertLength(val, aInfo.mRectangle.height);
        else
            mTop = Convert.convertLength(val);
    }

    // For out-of-flow kinds the rectangle the flow sees keeps x, y and width but has zero height
    // and no padding, border or margin, and the predefined height moves to mAbsHeight, so siblings
    // are placed as if this container took no vertical space.
    if (mPosition == POSITION_ABSOLUTE ||
        mPosition == POSITION_FIXED ||
        mPosition == POSITION_ABSOLUTE_REGION)
    {
        mAbsRect = mCombinedRect;
        mCombinedRect = new CombinedRectangle
             (new AreaRectangle(mAbsRect.getAreaX(),
                                mAbsRect.getAreaY(),
                                mAbsRect.getAreaWidth(),0), null, null, null, 0);
        mAbsHeight = mPredefinedHeight;
        mPredefinedHeight = 0;
    }
  }

  public int adjustIndentTop(int inheritedIndent, 
                             int curIndent, 
                             boolean hasValue)
  {
    // Unless BlockArea's corrected indentation applies, an explicit margin (not Integer.MIN_VALUE)
    // with hasValue false adds margin, padding and border. Otherwise the margin is derived from
    // the caller's indents: inherited 10, current 30, padding 5 and border 2 give a top margin of
    // 13, and 30 is returned.
    if (mCorrectIndentation) return super.adjustIndentTop(inheritedIndent,
                                                          curIndent,
                                                          hasValue);

    int newIndent = 0;

    if (mMargin.mMarginTop != Integer.MIN_VALUE && !hasValue)
    {
        if (mMargin != null) newIndent += mMargin.mMarginTop;
        if (mPadding != null) newIndent += mPadding.mTop;
        if (mBorder != null) newIndent += mBorder.getTopBorderWidth();
    }
    else
    {
        mMargin.mMarginTop = curIndent - inheritedIndent;
        if (mPadding != null) mMargin.mMarginTop -= mPadding.mTop;
        if (mBorder != null) mMargin.mMarginTop -= mBorder.getTopBorderWidth();
        newIndent = curIndent;
    }

    return newIndent;
  }

  public int adjustIndentBottom(int inheritedIndent, 
                                int curIndent, 
                                boolean hasValue)
  {
    // Same rule as adjustIndentTop, applied to the bottom margin, padding and border.
    if (mCorrectIndentation) 
      return super.adjustIndentBottom(inheritedIndent,
                                      curIndent,
                                      hasValue);

    int newIndent = 0;

    if (mMargin.mMarginBottom != Integer.MIN_VALUE && !hasValue)
    {
        if (mMargin != null) newIndent += mMargin.mMarginBottom;
        if (mPadding != null) newIndent += mPadding.mBottom;
        if (mBorder != null) newIndent += mBorder.getBottomBorderWidth();
    }
    else
    {
        mMargin.mMarginBottom = curIndent - inheritedIndent;
        if (mPadding != null) mMargin.mMarginBottom -= mPadding.mBottom;
        if (mBorder != null) mMargin.mMarginBottom -= mBorder.getBottomBorderWidth();
        newIndent = curIndent;
    }

    return newIndent;
  }

  public int adjustIndentLeft(int inheritedIndent, 
                              int curIndent, 
                              boolean hasValue, 
                              int startPos)
  {
    if (mCorrectIndentation) return super.adjustIndentLeft(inheritedIndent,
                                                           curIndent,
                                                           hasValue,
                                                           startPos);

    // Unlike the other sides, startPos shifts both the result and the current indent. In the
    // derived case the result is the margin before padding and border are removed: startPos 4,
    // current 30 and inherited 10 return 24 and leave a left margin of 17 with padding 5 and
    // border 2.
    int newIndent = startPos;
    curIndent += startPos;

    if (mMargin.mMarginLeft != Integer.MIN_VALUE && !hasValue)
    {
        if (mMargin != null) newIndent += mMargin.mMarginLeft;
        if (mPadding != null) newIndent += mPadding.mLeft;
        if (mBorder != null) newIndent += mBorder.getLeftBorderWidth();
    }
    else
    {
        mMargin.mMarginLeft = curIndent - inheritedIndent;
        newIndent = mMargin.mMarginLeft;
        if (mPadding != null) mMargin.mMarginLeft -= mPadding.mLeft;
        if (mBorder != null) mMargin.mMarginLeft -= mBorder.getLeftBorderWidth();
     }

     return newIndent;
  }

  public int adjustIndentRight(int inheritedIndent, 
                               int curIndent, 
                               boolean hasValue)
  {
    // Same rule as adjustIndentTop, for the right side.
    if (mCorrectIndentation) return super.adjustIndentRight(inheritedIndent,
                                                            curIndent,
                                                            hasValue);

    int newIndent = 0;

    if (mMargin.mMarginRight != Integer.MIN_VALUE && !hasValue)
    {
        if (mMargin != null) newIndent += mMargin.mMarginRight;
        if (mPadding != null) newIndent += mPadding.mRight;
        if (mBorder != null) newIndent += mBorder.getRightBorderWidth();
    }
    else
    {
        mMargin.mMarginRight = curIndent - inheritedIndent;
        if (mPadding != null) mMargin.mMarginRight -= mPadding.mRight;
        if (mBorder != null) mMargin.mMarginRight -= mBorder.getRightBorderWidth();
        newIndent = curIndent;
    }

    return newIndent;
  }

  private void setAbsolutePosition(FOProperties props)
  {
    // The position property wins, and absolute-position is read only when position is absent; any
    // unrecognised value, or none, leaves POSITION_STATIC.
    String position = props.getProperty(AttrKey.FO_POSITION);

    if (position == null)
       position = props.getProperty(AttrKey.FO_ABSOLUTE_POSITION);

    if (position != null)
    {
       if ("relative".equals(position))
       {
           mPosition = POSITION_RELATIVE;
       }
       else if ("absolute".equals(position))
       {
           mPosition = POSITION_ABSOLUTE;
       }
       else if ("fixed".equals(position))
       {
           mPosition = POSITION_FIXED;
       }
       else if ("absolute-region".equals(position))
       {
           mPosition = POSITION_ABSOLUTE_REGION;
       }
    }
   }

  public void updateRectangle(byte stackDir)
  {
     // The superclass sees the real predefined height, and any change it makes is kept in
     // mAbsHeight. The measured content height goes to mCalcHeight before both heights are zeroed,
     // so the parent adds nothing for this container.
     if (mPosition == POSITION_ABSOLUTE ||
         mPosition == POSITION_FIXED ||
         mPosition == POSITION_ABSOLUTE_REGION)
     {
        mPredefinedHeight = mAbsHeight;
        super.updateRectangle(stackDir);
        mAbsHeight = mPredefinedHeight;
        mCalcHeight = mCombinedRect.getContentHeight();
        mPredefinedHeight = 0;
        mCombinedRect.setContentHeight(0); // don't save height
     }
     else
     {
        super.updateRectangle(stackDir);
     } 
  }

  public AreaInfo getAvailableAreaInfo(int dir)
  {
     AreaInfo aInfo = null;

     if (mPosition == POSITION_ABSOLUTE ||
         mPosition == POSITION_FIXED ||
         mPosition == POSITION_ABSOLUTE_REGION)
     {
        // Children are laid out in the saved rectangle. When a predefined width is set and
        // smaller, the saved rectangle is narrowed, and that change stays in mAbsRect for
        // doOutput.
        CombinedRectangle cmbr = mCombinedRect;
        mCombinedRect = mAbsRect;
        mPredefinedHeight = mAbsHeight;

        if (mPredefinedWidth > 0 &&
            mCombinedRect.getAreaWidth() > mPredefinedWidth)
        {
             mCombinedRect.setAreaWidth(mPredefinedWidth);
        }

        aInfo = super.getAvailableAreaInfo(dir);
        mCombinedRect = cmbr;
        mAbsHeight = mPredefinedHeight;
        mPredefinedHeight = 0;
     }
     else 
     {
        aInfo = super.getAvailableAreaInfo(dir);
     }

     return aInfo;
  }

  public void doOutput(Generator gen)
  {
    switch(mPosition)
    {
        case POSITION_RELATIVE:
             // The shift moves the flowed rectangle itself and is not undone after output.
             mCombinedRect.moveLocation(mLeft, mTop);
             super.doOutput(gen);
             break;

        case POSITION_ABSOLUTE:
        case POSITION_FIXED:
        case POSITION_ABSOLUTE_REGION:
            {
             // Area is treated as one unit no matter how big the
             // content is
             // the x or y of area may not make sense. it is whatever 
             // left and top are.
             // For the region, the area extend to region is parent.

             CombinedRectangle cmbr = mCombinedRect;
             mCombinedRect = mAbsRect; 
             mPredefinedHeight = mAbsHeight;

             if (mPredefinedWidth > 0)
             {
                  mCombinedRect.setAreaWidth(mPredefinedWidth);
             }

             // An explicit height sets the area height; without one, the height measured in
             // updateRectangle sets the content height.
             if (mAbsHeight > 0)
             {
                  mCombinedRect.setAreaHeight(mAbsHeight);
             }
             else if (mCalcHeight > 0)
             {
                  mCombinedRect.setContentHeight(mCalcHeight); 
             }
 
             // Absolute uses left/top directly, and fixed subtracts the parent's content origin
             // from them. Absolute-region adds the offset from the parent's content origin to the
             // nearest RegionArea ancestor's: region content x 36, parent content x 100 and left
             // 20 give x -44.
             if (mPosition == POSITION_ABSOLUTE)
             {
                 mCombinedRect.setAreaLocation(mLeft, mTop);
             }
             else if (mPosition == POSITION_FIXED)
             {
                 // mParent should be the page area
                 mCombinedRect.setAreaLocation(mLeft - mParent.mCombinedRect.getContentX(), 
                                               mTop - mParent.mCombinedRect.getContentY());
             }
             else if (mPosition == POSITION_ABSOLUTE_REGION)
             {
                 // mParent should be the referencearea
                 AreaObject parent = mParent;
                 
                 while(parent != null)
                 {
                       if (parent instanceof RegionArea) break;
                       parent = parent.mParent;
                 }

                 // With no RegionArea ancestor the parent is used, which makes both offsets zero.
                 if (parent == null) parent = mParent; 

                 int dx = parent.mCombinedRect.getContentX() - 
                          mParent.mCombinedRect.getContentX();

                 int dy = parent.mCombinedRect.getContentY() -
                          mParent.mCombinedRect.getContentY();

                 mCombinedRect.setAreaLocation(mLeft + dx, mTop + dy);
             }

             super.doOutput(gen);
             // Restores the zero-height rectangle the flow sees.
             mCombinedRect = cmbr;
             break;
            }

        default:

            // Static containers are output as ordinary blocks.
            super.doOutput(gen);
    }

 }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.BLOCK_CONTAINER;
  }
}
