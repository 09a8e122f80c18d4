/*
 * Models the start-edge region of a page as a leaf area. The constructor sizes its extent along
 * the start edge and records its region name. areYou matches either that name or the default name,
 * ignoring case. The next-area and column queries report that nothing further flows into this
 * region.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

public class StartRegionArea extends RegionArea 
{

  public StartRegionArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    // The edge index must be set first because it is passed to setExtent to choose which edge
    // receives the extent.
    mEdgeIndex = mEdge.mEdgeStartIdx;

    setExtent(mEdgeIndex,    prop.getProperty(AttrKey.FO_EXTENT));
    mName = prop.getProperty(AttrKey.FO_REGION_NAME, "xsl-region-start");
  }


  public boolean areYou(String localname)
  {
    if (localname.equalsIgnoreCase(mName))
      return true;
    if (localname.equalsIgnoreCase("xsl-region-start"))
      return true; // This is DEFAULT
    return false;
  }
  
  public AreaObject getNextArea(boolean span)
  {
    return null;
  }

  public AreaObject getNextColumn(boolean span)
  {
    return null;
  }

  public boolean hasMoreColumn()
  {
    return false;
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.START_REGION;
  }
}
