/*
 * Lays out a page number as one glyph area, which createArea makes so that subclasses can supply
 * their own area. Once placed, the element reports itself finished and gives no further area.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GlyphArea;
import oracle.xdo.template.fo.area.PageNumber;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:page-number: the number of the page it is laid out on.
 */
public class FOPageNumber extends FOInline
{
  protected GlyphArea createArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new PageNumber(aTree, aInfo, mProperties);
  }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    if(isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);
    GlyphArea area = createArea(aTree, aInfo);
    // A number wider than the room left on the line returns status 2 with no area, but only when
    // something already stands before it (x above 0). At the start of a line it is placed even if
    // too wide.
    if(area.mCombinedRect.getAreaWidth() > aInfo.mRectangle.width && aInfo.mRectangle.x > 0)
      return createResultStatus((byte)2, (AreaObject)null);
    setRenderingStatus((byte)1);
    return createResultStatus((byte)0, area);
  }
}
