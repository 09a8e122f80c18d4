/*
 * Gives each page its body-region area, built from this element's properties within the rectangle
 * that FORegion.doLayout is handed.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.BodyRegionArea;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;

/**
 * fo:region-body
 */
public class FORegionBody extends FORegion
{
  protected RegionArea createRegionArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new BodyRegionArea(aTree, aInfo, mProperties);
  }
}
