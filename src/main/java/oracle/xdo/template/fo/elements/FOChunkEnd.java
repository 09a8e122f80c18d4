/*
 * A block that places nothing: both layout overloads mark it rendered and report status 12 with no
 * area.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.Status;

public class FOChunkEnd extends FOBlock
{
  public Status doLayout(AreaTree aTree, RegionArea region)
  {
    setRenderingStatus((byte)1);
    // Because 12 is neither 0 nor 1, createResultStatus neither bumps the layout count nor touches
    // a child area.
    return createResultStatus((byte)12, null);
  }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    setRenderingStatus((byte)1);
    return createResultStatus((byte)12, null);
  }

}
