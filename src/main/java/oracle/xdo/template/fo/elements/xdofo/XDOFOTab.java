package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.xdofo.TabArea;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOInline;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.fo.util.TabStopInfo;

/**
 * xdofo:tab: moves the text after it to the next tab stop of the enclosing block. For center,
 * right and decimal stops the block shifts the following text back once its width is known
 * (autoSetWidthBasedOnTabType).
 */
public class XDOFOTab extends FOInline
{
  private TabArea mTabArea;
  private int     mTabType;
  private boolean mCreatedNewLine;

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    if(isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);
    FOBlock block = (FOBlock)getParent(FOBlock.class);
    TabStopInfo tsi = block == null ? null : block.getTabStopInfo();
    int x = aInfo.mRectangle.x;
    // With no tab stops, the next stop is one default tab width past x.
    int stop = x + aTree.getDefaultTabWidth();
    String style = "space";
    mTabType = TabStopInfo.LEFT_TAB_TYPE;
    if(tsi != null)
    {
      Object[] next = tsi.computeNextTabOffset(x, TabStopInfo.TABLE_LEFT_PADDING_HACK);
      stop = ((Integer)next[0]).intValue();
      mTabType = ((Integer)next[1]).intValue();
      style = (String)next[2];
    }
    int width = stop - x;
    if(width > aInfo.mRectangle.width)
    {
      // the stop is beyond the line: continue on a new line
      if(!mCreatedNewLine && x > 0)
      {
        mCreatedNewLine = true;
        return createResultStatus((byte)2, (AreaObject)null);
      }
      // A negative available width gives 0, so the tab never has a negative width.
      width = Math.max(aInfo.mRectangle.width, 0);
    }
    mTabArea = new TabArea(aTree, aInfo, mProperties);
    mTabArea.setTabType(mTabType);
    // A null style from the tab stops falls back to "space".
    mTabArea.setTabStyle(style == null ? "space" : style);
    mTabArea.setDataWidth(width);
    mTabArea.updateRectangle();
    setRenderingStatus((byte)1);
    return createResultStatus((byte)0, mTabArea);
  }

  /** The object before this one in the parent. */
  public FOObject getPreviousSibling()
  {
    FOObject parent = getParent();
    if(parent == null) return null;
    int idx = parent.getChildren().indexOf(this);
    // Null for the first child and when this is not found in the parent.
    return idx > 0 ? (FOObject)parent.getChildren().elementAt(idx - 1) : null;
  }

  public boolean getCreatedNewLine()
  {
    return mCreatedNewLine;
  }

  public TabArea getTabArea()
  {
    return mTabArea;
  }

  /** 0 left, 1 center, 2 right, 3 decimal, 4 bar */
  public int getTabType()
  {
    return mTabType;
  }

  /**
   * For a center, right or decimal stop: shrinks the tab so that the text after it, of the given
   * width, is centered on or ends at the stop. Returns how far that text moves (negative).
   */
  public int autoSetWidthBasedOnTabType(int width, int lineEnd)
  {
    if(mTabArea == null) return 0;
    int tabWidth = mTabArea.mCombinedRect.getContentWidth();
    // Right stop, 30000-wide tab and 10000-wide text: the shift is -10000 and the tab becomes
    // 20000. Center: the shift is -5000 and the tab becomes 25000.
    int shift = mTabType == TabStopInfo.CENTER_TAB_TYPE ? -width / 2 : -width;
    // Text wider than the tab shrinks the tab to 0 and never below.
    if(-shift > tabWidth) shift = -tabWidth;
    mTabArea.setDataWidth(tabWidth + shift);
    mTabArea.updateRectangle();
    return shift;
  }

  public void unsetRenderStatus()
  {
    super.unsetRenderStatus();
    // Clears the new-line flag, so a fresh layout may break the line once again.
    mCreatedNewLine = false;
  }
}
