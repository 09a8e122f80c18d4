/*
 * Lays out as nothing. On its first layout pass it hands the element's name and value attributes
 * to the area tree, then marks itself finished.
 */
package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOInline;

/**
 * xdofo:catalog-index-info: hands its name and value to the index of split PDF output; draws
 * nothing.
 */
public class XDOFOCatalogIndexInfo extends FOInline
{
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // The finished flag keeps a resumed or repeated layout from handing over the pair again.
    if(!isFinishedRendering())
    {
      aTree.setCatalogIndexInfo(mProperties.getProperty(AttrKey.FO_NAME),
                                mProperties.getProperty(AttrKey.FO_VALUE));
      setRenderingStatus((byte)1);
    }
    return createResultStatus((byte)0, (AreaObject)null);
  }
}
