/*
 * Lays out the children of a link into a link area whose contents are positioned relative to it.
 * It stops at the first child that returns a non-zero status and passes that status back together
 * with the link area.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.LinkArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:basic-link: its content is laid out into one link area per line it takes.
 */
public class FOBasicLink extends FOInline
{
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    if(isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);
    LinkArea link = new LinkArea(aTree, aInfo, mProperties);
    // the content is placed relative to the link area
    AreaRectangle r = aInfo.mRectangle;
    AreaInfo inner = new AreaInfo(new AreaRectangle(0, 0, r.width, r.height), aInfo.mDir);
    inner.setMaxHeight(aInfo.getMaxHeight());
    byte status = 0;
    for(int i = 0; i < mChildren.size() && status == 0; i++)
    {
      Status st = ((FOLayoutable)mChildren.elementAt(i)).doLayout(aTree, inner);
      if(st.mAreaList != null && !st.mAreaList.isEmpty())
      {
        for(int j = 0; j < st.mAreaList.size(); j++)
        {
          AreaObject area = (AreaObject)st.mAreaList.elementAt(j);
          // Each returned area shifts the remaining space right by its width: in a rectangle
          // 100000 wide, an area 30000 wide makes the next child start at x 30000 with width
          // 70000.
          inner = new AreaInfo(new AreaRectangle(inner.mRectangle.x + area.mCombinedRect.getAreaWidth(), 0,
                                                 inner.mRectangle.width - area.mCombinedRect.getAreaWidth(),
                                                 r.height), aInfo.mDir);
        }
        link.addChild(aTree.mIdMgr, st.mAreaList);
      }
      status = st.mStatus;
    }
    link.updateRectangle((byte)0);
    // Only a run in which every child finished marks the link finished; otherwise it stays open
    // for the next call.
    if(status == 0)
      setRenderingStatus((byte)1);
    return createResultStatus(status, link);
  }
}
