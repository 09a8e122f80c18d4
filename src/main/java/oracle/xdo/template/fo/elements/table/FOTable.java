package oracle.xdo.template.fo.elements.table;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.TableArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOLayoutable;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * fo:table: its columns go to the table's column server; header, bodies and footer are
 * stacked into a table area. When the table continues on a new page the header is repeated
 * unless table-omit-header-at-break is true.
 */
public class FOTable extends FOBlock
{
  private TableColumnInfoServer mColumns;
  private boolean mStarted;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = false;
    mColumns = new TableColumnInfoServer();
    mProperties.put(AttrKey.FO_TABLE_COLUMN, mColumns);
  }

  /** Table columns only describe the columns; they are not laid out. */
  public void addChild(FOObject child)
  {
    if(child instanceof FOTableColumn)
      mColumns.setColumnInfo(child.mProperties);
    else
      super.addChild(child);
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    AreaObject ar = mResumeInfo.getCurrentArea();
    if(ar == null)
    {
      TableArea ta = new TableArea(aTree, aInfo, mProperties);
      ta.setColumnServer(mColumns);
      ar = ta;
    }
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    return ar;
  }

  protected Status doLayout(AreaTree aTree, AreaObject curArea)
  {
    boolean repeatHeader = mStarted && !"true".equals(mProperties.getProperty(AttrKey.FO_TABLE_OMIT_HEADER_AT_BREAK));
    mStarted = true;
    for(int i = 0; i < mChildren.size(); i++)
    {
      Object child = mChildren.elementAt(i);
      if(child instanceof FOTableHeader && repeatHeader)
        ((FOLayoutable)child).unsetRenderStatus();
    }
    for(int i = 0; i < mChildren.size(); i++)
    {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      Status st = fobj.doLayout(aTree, curArea.getAvailableAreaInfo(1));
      if(st.mAreaList != null)
        curArea.addChild(aTree.mIdMgr, st.mAreaList);
      if(chunkEndCheck(st, fobj, curArea))
        return createResultStatus(st.mStatus, curArea);
      if(st.mStatus != 0)
      {
        processKeepWithNext(st, i, this, aTree);
        curArea.updateRectangle((byte)1);
        return createResultStatus(st.mStatus, curArea);
      }
    }
    setRenderingStatus((byte)1);
    mStarted = false;
    mColumns.allInit();
    curArea.updateRectangle((byte)1);
    byte after = getBreakAfterStatus(mAfterBreak);
    return createResultStatus(after, curArea);
  }
}
