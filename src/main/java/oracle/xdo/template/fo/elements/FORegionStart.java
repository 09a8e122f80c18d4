/*
 * Gives each page its start-region area, built from this element's properties within the rectangle
 * that FORegion.doLayout is handed.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.StartRegionArea;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;

/**
 * fo:region-start
 */
public class FORegionStart extends FORegion
{
  protected RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new StartRegionArea(aTree, aInfo, mProperties);
  }
}
