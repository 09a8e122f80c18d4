package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.xdofo.DocumentSplitArea;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOInline;

/**
 * xdofo:document-split: places an empty area whose output splits the document there (split PDF
 * output starts its next part with the following page).
 */
public class XDOFODocumentSplit extends FOInline
{
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // Splits only once; laying the element out again adds nothing.
    if(isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);
    setRenderingStatus((byte)1);
    // The marker gets a fresh AreaInfo and does not take the line's rectangle.
    DocumentSplitArea area = new DocumentSplitArea(aTree, new AreaInfo(), mProperties);
    // a line drops areas with no size: the marker is one thousandth of a point high
    area.mCombinedRect.setContentHeight(1);
    return createResultStatus((byte)0, area);
  }
}
