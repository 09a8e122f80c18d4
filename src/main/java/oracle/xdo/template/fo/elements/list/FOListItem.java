/*
 * Lays out a list item by giving its label and its body each their own copy of the item's
 * available area, both starting at the item's top. The label is narrowed to the space before the
 * body's start, and the body is shifted right by that distance. Both areas become children of one
 * ListItem area, whose rectangle is updated afterwards.
 */
package oracle.xdo.template.fo.elements.list;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.ListItem;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOLayoutable;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.fo.util.Convert;

/**
 * fo:list-item: the label and the body are laid out side by side. The label gets the width
 * provisional-distance-between-starts less provisional-label-separation, the body starts at
 * provisional-distance-between-starts.
 */
public class FOListItem extends FOBlock
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = false;
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    // When layout resumes after a break, the kept area is reused with its unneeded children
    // removed, instead of making a new one.
    AreaObject ar = mResumeInfo.getCurrentArea();
    if(ar == null)
    {
      // Nesting depth is the number of enclosing FOListBlock ancestors, for example 2 for an item
      // in a list inside another list, and is passed to the ListItem area.
      int level = 0;
      for(FOObject o = getParent(); o != null; o = o.getParent())
        if(o instanceof FOListBlock) level++;
      ar = new ListItem(aTree, aInfo, mProperties, level);
    }
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    return ar;
  }

  protected Status doLayout(AreaTree aTree, AreaObject curArea)
  {
    // With the defaults 24pt and 6pt, the label is at most 18pt wide and the body starts 24pt from
    // the item's start.
    int dist = Convert.convertLength(mProperties.getProperty(AttrKey.FO_PROVISIONAL_DISTANCE_BETWEEN_STARTS, "24pt"));
    int sep = Convert.convertLength(mProperties.getProperty(AttrKey.FO_PROVISIONAL_LABEL_SEPARATION, "6pt"));
    byte result = 0;
    for(int i = 0; i < mChildren.size(); i++)
    {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      AreaInfo info = curArea.getAvailableAreaInfo(1);
      // both parts start at the top of the item
      info.mRectangle.height += info.mRectangle.y;
      info.mRectangle.y = 0;
      // If the separation exceeds the distance, the label width is clamped to 0 rather than going
      // negative.
      if(fobj instanceof FOListItemLabel)
        info.mRectangle.width = Math.max(Math.min(info.mRectangle.width, dist - sep), 0);
      else
      {
        info.mRectangle.x += dist;
        info.mRectangle.width -= dist;
      }
      Status st = fobj.doLayout(aTree, info);
      if(st.mAreaList != null)
        curArea.addChild(aTree.mIdMgr, st.mAreaList);
      // Only the body's status counts, so a label that does not fit does not stop the item. The
      // item is marked finished only when the body completes with result 0.
      if(st.mStatus != Status.OK && fobj instanceof FOListItemBody)
        result = st.mStatus;
    }
    curArea.updateRectangle((byte)1);
    if(result == 0)
      setRenderingStatus((byte)1);
    return createResultStatus(result, curArea);
  }
}
