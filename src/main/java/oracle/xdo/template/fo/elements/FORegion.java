package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * A region of a simple page master; each page gets a new area for it.
 */
public abstract class FORegion extends FOObject
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    // Regions stack their content as blocks.
    mStackDir = 1;
  }

  /** Creates the region's area on a page whose content rectangle aInfo gives. */
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // A region always reports OK; its area is created whatever size the rectangle has.
    return new Status(Status.OK, createRegionArea(aTree, aInfo));
  }

  protected abstract RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo);
}
