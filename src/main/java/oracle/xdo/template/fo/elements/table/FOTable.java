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
  private FOTableHeader mHeader;
  private boolean mStarted;
  private boolean mResumed;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = false;
    mColumns = new TableColumnInfoServer();
    // The column server goes into the properties so that table bodies, headers and footers fetch
    // the same object in their init.
    mProperties.put(AttrKey.FO_TABLE_COLUMN, mColumns);
  }

  /** Table columns only describe the columns; they are not laid out. */
  public void addChild(FOObject child)
  {
    // Columns feed the server and are never children, so they are not laid out.
    if(child instanceof FOTableColumn)
      mColumns.setColumnInfo(child.mProperties);
    else
      super.addChild(child);
    // The header is kept even after it leaves the children, so it can be put back on later pages.
    if(child instanceof FOTableHeader)
      mHeader = (FOTableHeader)child;
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    AreaObject ar = mResumeInfo.getCurrentArea();
    // A current area means layout continues in an area already started, not on a new page.
    mResumed = ar != null;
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
    // on a new page (not when layout resumes on the same page) the header comes again; the
    // engine drops it from the children once it is rendered
    if(mStarted && !mResumed && mHeader != null
       && !"true".equals(mProperties.getProperty(AttrKey.FO_TABLE_OMIT_HEADER_AT_BREAK)))
    {
      // The contains check keeps the header from being inserted twice.
      if(!mChildren.contains(mHeader))
        mChildren.insertElementAt(mHeader, 0);
      // Clears the header's finished state so it draws again.
      mHeader.unsetRenderStatus();
    }
    mStarted = true;
    for(int i = 0; i < mChildren.size(); i++)
    {
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
      Status st = fobj.doLayout(aTree, curArea.getAvailableAreaInfo(1));
      if(st.mAreaList != null)
        curArea.addChild(aTree.mIdMgr, st.mAreaList);
      // When the page's chunk ends here, the table stops and later resumes at this child.
      if(chunkEndCheck(st, fobj, curArea))
        return createResultStatus(st.mStatus, curArea);
      if(st.mStatus != Status.OK)
      {
        // The first child that does not fit stops the table, after keep-with-next is applied from
        // its index.
        processKeepWithNext(st, i, this, aTree);
        curArea.updateRectangle((byte)1);
        return createResultStatus(st.mStatus, curArea);
      }
    }
    setRenderingStatus((byte)1);
    // Once the table is finished, mStarted is cleared and the columns are reset, so laying it out
    // again starts without a repeated header.
    mStarted = false;
    mColumns.allInit();
    curArea.updateRectangle((byte)1);
    // The table's break-after decides the status it returns.
    byte after = getBreakAfterStatus(mAfterBreak);
    return createResultStatus(after, curArea);
  }
}
