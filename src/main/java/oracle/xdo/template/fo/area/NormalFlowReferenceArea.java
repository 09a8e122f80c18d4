package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.Edge;

/**
 * One column of a span of the body region; the blocks of the flow are stacked into it.
 */
public class NormalFlowReferenceArea extends BlockArea
{
  public NormalFlowReferenceArea(AreaRectangle rect, Direction dir, Edge edge)
  {
    mDir = dir;
    mEdge = edge;
    mCombinedRect = new CombinedRectangle(rect, null, null, null, mReferenceOrientation);
  }

  /** The blocks of the column make their own paragraphs; the column itself makes none. */
  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    // The flag is cleared so the position is computed only on the first output call. The
    // subtraction is correct only because the bit was just tested as set.
    if ((mOutputStatus & STATUS_START) == STATUS_START)
    {
      mOutputStatus -= STATUS_START;
      calculateFlowAbsolutePosition();
    }
    // After a removal the index steps back, so the child that moved into slot i is not skipped.
    for (int i = 0; i < mChildren.size(); i++)
    {
      AreaObject area = (AreaObject)mChildren.elementAt(i);
      area.doFlowOutput(gen);
      // what is written is not written again when the column is output after a page break
      if (area.mOutputStatus == 0)
        mChildren.removeElementAt(i--);
    }
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.NORMAL_FLOW_REFERENCE;
  }
}
