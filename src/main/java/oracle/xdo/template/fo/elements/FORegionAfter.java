/*
 * Gives each page its after-region area, built from this element's properties within the rectangle
 * that FORegion.doLayout is handed.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AfterRegionArea;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;

/**
 * fo:region-after
 */
public class FORegionAfter extends FORegion
{
  protected RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new AfterRegionArea(aTree, aInfo, mProperties);
  }
}
