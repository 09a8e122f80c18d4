package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.xdofo.HorizontalBreakTableArea;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * xdofo:horizontal-break-table: wraps one fo:table whose columns go on to further pages when
 * the table is wider than the page (row-header-count columns repeat on each of them;
 * break-after-column-number and break-before-column-number force breaks). The page marks
 * itself for horizontal breaking when it holds such a table.
 */
public class XDOFOHorizontalBreakTable extends FOBlock
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    // the table must be the first child area
    mCanHaveText = false;
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    AreaObject ar = mResumeInfo.getCurrentArea();
    // Resuming reuses the area started before.
    if(ar == null)
      ar = new HorizontalBreakTableArea(aTree, aInfo, mProperties);
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    // Set on every call, resumed ones included; nothing here clears it.
    aTree.mHasHorizPageBreak = true;
    return ar;
  }
}
