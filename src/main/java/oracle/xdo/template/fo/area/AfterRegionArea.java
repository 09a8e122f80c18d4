/*
 * Lays out the after region as one area with no further columns or follow-on areas. The
 * constructor fixes the page edge and the extent, and areYou matches the area by region name.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * The area of fo:region-after (the page footer), filled by static content.
 */
public class AfterRegionArea extends RegionArea
{
  public AfterRegionArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    // The edge index must be set before setExtent, which takes it as its first argument.
    mEdgeIndex = mEdge.mEdgeAfterIdx;
    setExtent(mEdgeIndex, prop.getProperty(AttrKey.FO_EXTENT));
    mName = prop.getProperty(AttrKey.FO_REGION_NAME, "xsl-region-after");
  }

  public boolean areYou(String localname)
  {
    return localname.equalsIgnoreCase(mName) || localname.equalsIgnoreCase("xsl-region-after");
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
    return Generator.LayoutArea.AFTER_REGION;
  }
}
