/*
 * Gives each page its end-region area, built from this element's properties within the rectangle
 * that FORegion.doLayout is handed.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.EndRegionArea;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;

/**
 * fo:region-end
 */
public class FORegionEnd extends FORegion
{
  protected RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new EndRegionArea(aTree, aInfo, mProperties);
  }
}
