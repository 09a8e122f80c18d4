/*
 * Gives each page its before-region area, built from this element's properties within the
 * rectangle that FORegion.doLayout is handed.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.BeforeRegionArea;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;

/**
 * fo:region-before
 */
public class FORegionBefore extends FORegion
{
  protected RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new BeforeRegionArea(aTree, aInfo, mProperties);
  }
}
