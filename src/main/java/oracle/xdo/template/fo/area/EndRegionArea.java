/*
 * Represents the end-side region of a page. It records its edge index, extent and name and answers
 * name lookups, but offers no flow space: getNextArea and getNextColumn return null, and
 * hasMoreColumn returns false.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * EndRegionArea represents fo:region-end element 
 */
public class EndRegionArea extends RegionArea
{
  public EndRegionArea(AreaTree aTree, 
                       AreaInfo areaInfo, 
                       FOProperties prop)
  {
    super(aTree, areaInfo, prop);

    mEdgeIndex = mEdge.mEdgeEndIdx; // set here, after RegionArea is constructor
    // The extent is read only after mEdgeIndex is set, so setExtent receives the end edge.
    setExtent(mEdgeIndex, prop.getProperty(AttrKey.FO_EXTENT));
    mName = prop.getProperty(AttrKey.FO_REGION_NAME, "xsl-region-end");
  }

  public boolean areYou(String localname)
  {
      // Matching ignores case and accepts either the configured name or the default end-region
      // name.
      if (localname.equalsIgnoreCase(mName)) return true;
      if (localname.equalsIgnoreCase("xsl-region-end")) return true;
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
    return Generator.LayoutArea.END_REGION;
  }
}
