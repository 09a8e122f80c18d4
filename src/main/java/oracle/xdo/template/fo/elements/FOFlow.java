package oracle.xdo.template.fo.elements;

import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.BlockArea;
import oracle.xdo.template.fo.area.BlockContainerArea;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.area.xdofo.HorizontalBreakTableArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:flow: the content of a page sequence that flows from page to page through the body region.
 * Each call lays out the blocks that are not finished yet into the given page and returns a
 * non-zero status when the page is full.
 */
public class FOFlow extends FOObject implements FOPageLevel
{
  public String mFlowName;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mStackDir = 1;
    // With no flow-name, the flow goes to the body region.
    mFlowName = prop.getProperty(AttrKey.FO_FLOW_NAME, "xsl-region-body");
  }

  public Status doLayout(AreaTree aTree, PageArea pa)
  {
    RegionArea[] regions = pa.getRegionArea(mFlowName);
    // Falls back to the body when no region carries the flow name.
    RegionArea region = regions.length > 0 ? regions[0] : pa.getBody();
    int limit = mChildren.size();
    for(int i = 0; i < limit; i++)
    {
      FOBlockLevel fobj = (FOBlockLevel)mChildren.elementAt(i);
      Status stat = fobj.doLayout(aTree, region);
      if(stat.mAreaList != null && !stat.mAreaList.isEmpty())
      {
        AreaObject column = (AreaObject)stat.mAreaList.firstElement();
        setCurArea(column);
        // what is laid out (up to a chunk end) stays in the column: the column drops unflagged
        // areas after its last flagged one when it is asked for the next area
        if((stat.mStatus == Status.OK || stat.mStatus == 12) && column.mChildren != null
           && !column.mChildren.isEmpty())
          ((AreaObject)column.mChildren.lastElement()).setResumeFlag();
      }
      // Any stop closes the areas laid out so far for flow output; at a chunk end the last one
      // stays open.
      if(stat.mStatus != Status.OK)
        openForFlowOutput(aTree, stat.mStatus == 12);
      if(stat.mStatus == 12)
      {
        // the blocks still open keep their area when layout resumes: shrink it to the content
        // laid out so far, so that the content after it starts right below
        if(getCurArea() != null)
          fitOpenBlocks(getCurArea());
        return stat;
      }
      // Any other non-zero status is a page break or overflow. keep-with-next is applied before
      // the status is returned.
      if(stat.mStatus != Status.OK)
      {
        FOBlock.processKeepWithNext(stat, i, this, aTree);
        return new Status(stat.mStatus, stat.mAreaList);
      }
    }
    // Everything fit, so every area is closed for flow output.
    openForFlowOutput(aTree, false);
    setRenderingStatus((byte)1);
    return new Status(Status.OK, (AreaObject)null);
  }

  /**
   * Flow output closes (ends the paragraph or table of) only the areas without the flag that
   * keeps them in the column: once the page is laid out, the flag stays only on an area that a
   * chunk end left open.
   */
  private void openForFlowOutput(AreaTree aTree, boolean lastOpen)
  {
    AreaObject column = getCurArea();
    // Only the flowing generator takes the flag away; for paged output it stays.
    if(!(aTree.mGenerator instanceof FlowLayoutGenerator) || column == null || column.mChildren == null)
      return;
    // With lastOpen the last child keeps its flag.
    int len = column.mChildren.size() - (lastOpen ? 1 : 0);
    for(int i = 0; i < len; i++)
      ((AreaObject)column.mChildren.elementAt(i)).removeResumeFlag();
  }

  private static void fitOpenBlocks(AreaObject area)
  {
    if(area.mChildren == null || area.mChildren.isEmpty())
      return;
    AreaObject last = (AreaObject)area.mChildren.lastElement();
    // The class checks are exact, so subclasses of BlockArea and BlockContainerArea are not
    // descended into, while any HorizontalBreakTableArea is.
    if(last.getClass() == BlockArea.class || last.getClass() == BlockContainerArea.class
       || last instanceof HorizontalBreakTableArea)
    {
      // Children first, so each parent is resized from children already shrunk.
      fitOpenBlocks(last);
      last.updateRectangle((byte)1);
    }
  }

  public boolean hasMoreElements()
  {
    // True while any block still has content to lay out.
    for(int i = 0; i < mChildren.size(); i++)
      if(!((FOObject)mChildren.elementAt(i)).isFinishedRendering())
        return true;
    return false;
  }

  /** Drops the blocks that are completely on the pages output so far. */
  public void removeRenderedElement()
  {
    // Iterates backwards so a removal does not shift indexes still to be visited.
    for(int i = mChildren.size() - 1; i >= 0; i--)
      if(((FOObject)mChildren.elementAt(i)).isFinishedRendering())
        mChildren.removeElementAt(i);
  }

  public void unsetRenderStatus()
  {
    setRenderingStatus((byte)0);
    for(int i = 0; i < mChildren.size(); i++)
      ((FOLayoutable)mChildren.elementAt(i)).unsetRenderStatus();
  }

  /** Releases the ids of the areas of a page that is laid out again. */
  public void clearUnusedId(AreaTree aTree, RegionArea body)
  {
    if(body != null)
      body.clearId(aTree);
  }
}
