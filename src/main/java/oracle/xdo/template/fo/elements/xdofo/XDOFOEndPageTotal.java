package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOInline;

/**
 * xdofo:end-page-total: ends the running page total of the named variable; the page resolves
 * the totals shown on it.
 */
public class XDOFOEndPageTotal extends FOInline
{
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // The total is ended only once, even if the element is laid out again; it never yields an
    // area.
    if(!isFinishedRendering())
    {
      aTree.endPageTotal(mProperties.getProperty(AttrKey.FO_NAME));
      setRenderingStatus((byte)1);
    }
    return createResultStatus((byte)0, (AreaObject)null);
  }
}
