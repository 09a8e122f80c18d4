/*
 * Stacks table rows into one area, each row offered the space still free in that area. Subclasses
 * change only the area that newArea makes, so headers and footers share this layout. When a row
 * does not complete, the partial area is returned with that row's status and the element stays
 * unfinished, so a later call resumes it.
 */
package oracle.xdo.template.fo.elements.table;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.TableBody;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOLayoutable;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * fo:table-body: its rows are stacked into a table body area until the page is full.
 */
public class FOTableBody extends FOBlock
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = false;
    // The enclosing table's column server object is put into this body's properties; outside a
    // table nothing is copied.
    FOObject table = (FOObject)getParent(FOTable.class);
    if(table != null)
      mProperties.put(AttrKey.FO_TABLE_COLUMN, table.mProperties.get(AttrKey.FO_TABLE_COLUMN));
  }

  protected AreaObject newArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new TableBody(aTree, aInfo, mProperties);
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    // On resumption the kept area is reused with unneeded children removed; otherwise newArea
    // builds a fresh one.
    AreaObject ar = mResumeInfo.getCurrentArea();
    if(ar == null)
      ar = newArea(aTree, aInfo);
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    return ar;
  }

  protected Status doLayout(AreaTree aTree, AreaObject curArea)
  {
    for(int i = 0; i < mChildren.size(); i++)
    {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      Status st = fobj.doLayout(aTree, curArea.getAvailableAreaInfo(1));
      if(st.mAreaList != null)
        curArea.addChild(aTree.mIdMgr, st.mAreaList);
      // A chunk end stops layout here and passes up the row's status with the area as it stands.
      if(chunkEndCheck(st, fobj, curArea))
        return createResultStatus(st.mStatus, curArea);
      if(st.mStatus != Status.OK)
      {
        // For a failed row, keep-with-next handling runs first, then the rectangle is updated and
        // the status passed up.
        processKeepWithNext(st, i, this, aTree);
        curArea.updateRectangle((byte)1);
        return createResultStatus(st.mStatus, curArea);
      }
    }
    setRenderingStatus((byte)1);
    curArea.updateRectangle((byte)1);
    return createResultStatus((byte)0, curArea);
  }
}
