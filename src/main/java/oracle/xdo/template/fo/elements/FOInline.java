package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.InlineArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:inline, and the base of the inline-level objects (text, graphics, leaders, wrappers).
 * Its children are laid out one after the other into the current line; the areas they make
 * are handed up to the block, which puts them into line areas.
 */
public class FOInline extends FOObject implements FOLayoutable
{
  protected Status mStatus;

  protected byte mKeepWithLine;
  protected byte mKeepWithColumn;
  protected byte mKeepWithPage;
  protected byte mKeepWithNextLine;
  protected byte mKeepWithNextColumn;
  protected byte mKeepWithNextPage;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mStackDir = 0;
    mCanHaveText = true;
  }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // The Status is reused for every result of this object (see createResultStatus), so a caller
    // must read it before the next layout call.
    Status finalStatus = createResultStatus((byte)0, (AreaObject)null);
    if(isFinishedRendering())
      return finalStatus;

    // an empty area first: it carries the id and the properties of the inline
    finalStatus.appendArea(new InlineArea(aTree, new AreaInfo(), mProperties));

    int limit = mChildren.size();
    for(int i = 0; i < limit; i++)
    {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      Status childStatus = fobj.doLayout(aTree, aInfo);
      // A child with no area list adds nothing, and layout goes on with the next child.
      if(childStatus.mAreaList == null)
        continue;
      if(childStatus.mAreaList.size() > 0)
      {
        for(int j = 0; j < childStatus.mAreaList.size(); j++)
          aInfo = advance(aInfo, (AreaObject)childStatus.mAreaList.elementAt(j));
        finalStatus.appendAreaList(childStatus.mAreaList);
      }
      // The first child that does not finish stops the loop. Its status is passed up with the
      // areas made so far, and the inline stays unfinished.
      if(childStatus.mStatus != Status.OK)
      {
        finalStatus.setStatus(childStatus.mStatus);
        return finalStatus;
      }
    }
    setRenderingStatus((byte)1);
    return finalStatus;
  }

  /** Finishes an inline object whose one area is already made (a leader). */
  protected Status doLayout(AreaTree aTree, AreaObject area)
  {
    setRenderingStatus((byte)1);
    return createResultStatus((byte)0, area);
  }

  /** The space left in the line after the given area. */
  private static AreaInfo advance(AreaInfo original, AreaObject area)
  {
    AreaRectangle rect = (AreaRectangle)original.mRectangle.clone();
    // Inline direction 3 advances down by the area height; any other direction, or none, advances
    // right by the width. For example, width 100000 and an area 30000 wide give x + 30000 and
    // width 70000.
    if(original.mDir != null && original.mDir.getInlineDir() == 3)
    {
      rect.y += area.mCombinedRect.getAreaHeight();
      rect.height -= area.mCombinedRect.getAreaHeight();
    }
    else
    {
      rect.x += area.mCombinedRect.getAreaWidth();
      rect.width -= area.mCombinedRect.getAreaWidth();
    }
    return new AreaInfo(rect, original.mDir);
  }

  /**
   * One Status is reused per object: status 1 (no room) counts a failed layout attempt.
   */
  public Status createResultStatus(byte status, AreaObject child)
  {
    if(mStatus == null)
      mStatus = new Status();
    mStatus.setStatus(status);
    // setArea clears the area list that the previous result returned.
    mStatus.setArea(child);
    if(status == 1)
      mLayoutCount++;
    mPageLastStatus = status;
    return mStatus;
  }

  public void unsetRenderStatus()
  {
    setRenderingStatus((byte)0);
    for(int i = 0; i < mChildren.size(); i++)
      ((FOLayoutable)mChildren.elementAt(i)).unsetRenderStatus();
  }

  public byte getKeepWithLine() { return mKeepWithLine; }
  public byte getKeepWithColumn() { return mKeepWithColumn; }
  public byte getKeepWithPage() { return mKeepWithPage; }
  public void setKeepWithLine(byte id) { mKeepWithLine = id; }
  public void setKeepWithColumn(byte id) { mKeepWithColumn = id; }
  public void setKeepWithPage(byte id) { mKeepWithPage = id; }
  public byte getKeepWithNextLine() { return mKeepWithNextLine; }
  public byte getKeepWithNextColumn() { return mKeepWithNextColumn; }
  public byte getKeepWithNextPage() { return mKeepWithNextPage; }
  public void setKeepWithNextLine(byte id) { mKeepWithNextLine = id; }
  public void setKeepWithNextColumn(byte id) { mKeepWithNextColumn = id; }
  public void setKeepWithNextPage(byte id) { mKeepWithNextPage = id; }
}
