/*
 * Inline layout container that collects, as children are added, counts of variable-length leaders
 * and space areas plus a bidi flag. doJustifyLeader and doJustifySpace walk the children
 * recursively to justify a line: each area is shifted by the extra space already handed out,
 * leaders or spaces are widened, and the container's width is recomputed. duplicate copies slot
 * values into a fresh InlineArea; copySlots does not copy mChildren.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * Represent the inline area in the layout. This class provides
 * basic method and slots for an inline area.
 */
public class InlineArea extends AreaObject {

  /** the number of variable-length areas this area contains */
  short mVariableAreaNum;

  /** the number of space areas this area contains */
  short mSpaceAreaNum;

  /** this area have bidi(text area) */
  public boolean mHasBidi;
  /**
   * -1 until set or computed; getTextLineHeight caches its value here.
   */
  private int mTextLineHeight = -1;

  public InlineArea() {
  }

  public InlineArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    mVariableAreaNum = 0;
    mSpaceAreaNum = 0;
    mHasBidi = false;
  }

  /**
   * Null children are ignored. Branch order matters: a variable-length leader counts once before
   * the InlineArea branch could add its counters, and nested inline areas add the totals they hold
   * at the moment they are added.
   */
  public void addChild(IDManager idMgr, AreaObject area) {
    if(area == null) return;

    // The container's baseline is the largest baseline among its children.
    if (mBaselinePos < area.mBaselinePos) {
      mBaselinePos = area.mBaselinePos;
    }

    if (area instanceof LeaderArea && ((LeaderArea)area).isVariableLength()) {
      mVariableAreaNum++;
    }
    else if (area instanceof SpaceArea) {
      mSpaceAreaNum++;
    }
    else if (area instanceof InlineArea) {
      mVariableAreaNum += ((InlineArea)area).mVariableAreaNum;
      mSpaceAreaNum += ((InlineArea)area).mSpaceAreaNum;
      mHasBidi |= ((InlineArea)area).mHasBidi;
    }
    else if (area instanceof GlyphArea) {
      mHasBidi |= ((GlyphArea)area).mHasBidi;
    }
    super.addChild(idMgr, area);
  }

  /**
   * Returns how many variable-length leaders this subtree widened. Each area moves right by diff
   * times the leaders handled before it: with diff 3000 and three leaders, they move 0, 3000 and
   * 6000 and each grows by 3000. A negative diff resizes but never moves.
   */
  public int doJustifyLeader(int processedLeaderCount, int diff)
  {
    int moveLen = diff * processedLeaderCount;

    if (moveLen > 0) mCombinedRect.moveLocation(moveLen, 0);

    if (this instanceof LeaderArea) {
      LeaderArea leader = (LeaderArea)this;
      if (leader.isVariableLength()) {
        leader.mCombinedRect.changeContentWidth(diff);
        return 1;
      }
      return 0;
    } else if (mChildren != null) {
      // Children count from 0 within this container. An empty container keeps its own width;
      // otherwise its width becomes the sum of the children's area widths.
      int childProcessedLeaderCount = 0, len = mChildren.size(), newWidth = (len == 0) ? mCombinedRect.getContentWidth():0;
      Object obj;
      InlineArea childin = null;
      for (int i=0; i<len; i++) {
        if ( (obj = mChildren.elementAt(i)) instanceof InlineArea) {
          childin = (InlineArea)obj;
          childProcessedLeaderCount += childin.doJustifyLeader(childProcessedLeaderCount, diff);
          newWidth += childin.mCombinedRect.getAreaWidth();
        }
      }
      mCombinedRect.setContentWidth(newWidth);
      return childProcessedLeaderCount;
    }
    return 0;
  }

  /**
   * Same scheme for spaces: every SpaceArea grows by diff and counts as 1.
   */
  public int doJustifySpace(int processedSpaceCount, int diff)
  {
    int moveLen = diff * processedSpaceCount;
    int len=0;

    if (moveLen > 0) mCombinedRect.moveLocation(moveLen, 0);

    if (this instanceof SpaceArea) {
      SpaceArea sp = (SpaceArea)this;
      sp.mCombinedRect.changeContentWidth(diff);
      return 1;
    } else if (mChildren != null) {
      int childProcessedSpaceCount = 0, newWidth = ((len = mChildren.size()) == 0) ? mCombinedRect.getContentWidth():0;
      Object obj;
      InlineArea childin = null;
      for (int i=0; i<len; i++) {
        if ( (obj = mChildren.elementAt(i)) instanceof InlineArea) {
          childin = (InlineArea)obj;
          childProcessedSpaceCount += childin.doJustifySpace(childProcessedSpaceCount, diff);
          newWidth += childin.mCombinedRect.getAreaWidth();
        }
      }
      mCombinedRect.setContentWidth(newWidth);
      return childProcessedSpaceCount;
    }
    return 0;
  }

  public Object duplicate() {
    InlineArea ar = new InlineArea();
    this.copySlots(ar);
    return ar;
  }

  protected void copySlots(InlineArea ar) {
    // The copy gets its own rectangle object, but the remaining slots are assigned directly, so
    // any referenced objects and the parent are shared.
    ar.mCombinedRect = new CombinedRectangle(this.mCombinedRect);
    ar.mBaselinePos = this.mBaselinePos;
    ar.mBaselineShift = this.mBaselineShift;
    ar.mVerticalAlign = this.mVerticalAlign;
    ar.mEndIndent = this.mEndIndent;
    ar.mId = this.mId;
    ar.mOutputStatus = this.mOutputStatus;
    ar.mParent = this.mParent;
    ar.mPredefinedHeight = this.mPredefinedHeight;
    ar.mPredefinedWidth = this.mPredefinedWidth;
    ar.mStartIndent = this.mStartIndent;
    ar.mTextDecoration = this.mTextDecoration;
    ar.mHasBidi = this.mHasBidi;
    ar.mBg      = this.mBg;
    ar.mBorder  = this.mBorder;
    ar.mDir     = this.mDir;
    ar.mEdge    = this.mEdge;
    ar.mMargin  = this.mMargin;
    ar.mPadding = this.mPadding;
  }

  public void setTextLineHeight(int textHeight) {
    mTextLineHeight = textHeight;
  }

  public int getTextLineHeight() {
    // Computed lazily only for a leaf area; an area with children and no explicit setting returns
    // -1.
    if (mTextLineHeight < 0 && mChildren.size() == 0) {
      mTextLineHeight = mCombinedRect.getAreaHeight();
    }

    return mTextLineHeight;
  }

  protected Generator.LayoutArea getAreaType() {
    return Generator.LayoutArea.INLINE;
  }
} 

// endof InlineArea
