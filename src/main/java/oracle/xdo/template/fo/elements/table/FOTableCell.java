package oracle.xdo.template.fo.elements.table;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.TableCell;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * fo:table-cell: its blocks are stacked into a table cell area placed by the row at the
 * cell's column.
 */
public class FOTableCell extends FOBlock
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = false;
    // the cells of a row follow each other in the inline direction
    mStackDir = 0;
  }

  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    AreaObject ar = mResumeInfo.getCurrentArea();
    if(ar == null)
    {
      TableCell cell = new TableCell(aTree, aInfo, mProperties);
      // Only row-spanning cells keep a link back, which cellDoLayout uses once the spanned rows'
      // height is known.
      if(cell.mRowsSpanned > 1)
        cell.setFOTableCell(this);
      ar = cell;
    }
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    return ar;
  }

  /**
   * A cell that does not fit still gives the row an (empty) cell area, from which the row sees
   * that it has to move on.
   */
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    Status st = super.doLayout(aTree, aInfo);
    // Only when nothing at all was placed; a cell that partly fits keeps its own areas.
    if(st.mStatus != Status.OK && st.mAreaList.isEmpty())
      st.setArea(createAreaObject(aTree, aInfo, mProperties));
    return st;
  }

  /** Places the content of a cell spanning rows once the rows' height is known. */
  public void cellDoLayout(TableCell cell)
  {
    cell.doVerticalAlignment();
  }

  /** True if a row-spanning cell is repeated on the next page when the table breaks. */
  public boolean getSpannedRowRepeat()
  {
    // Only the literal "true" turns this on; a missing or other value gives false.
    return "true".equals(mProperties.getProperty(AttrKey.FO_XDOFO_ROWSPANCELL_REPEAT_NEXTPAGE));
  }

  public void superUnsetRenderStatus()
  {
    // Runs FOBlock's unsetRenderStatus directly.
    super.unsetRenderStatus();
  }
}
