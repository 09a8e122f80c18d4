/*
 * At each CrosstabCell start, appends a slot to the current crosstab data row's cell list and
 * remembers its index; the element's text then fills that slot. The row is reached from the
 * sheet's root group through the open group, its current row, cell and crosstab. If any link is
 * null, mCells stays null and the text is dropped.
 */
package oracle.xdo.template.excel.render.crosstab;

import java.util.Vector;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

/**
 * &lt;CrosstabCell&gt; inside a &lt;CrosstabRow&gt;: one data value, added to the row in order.
 */
public class CrosstabCellHandler extends XMLHandlerImpl
{
  public static final String PATH_DATACELL = "CrosstabCell";

  private Vector mCells;
  private int mIndex;

  public CrosstabCellHandler()
  {
    registerInterestStartEls(PATH_DATACELL);
    registerInterestChars(PATH_DATACELL);
  }

  public void startElement(String name, org.xml.sax.AttributeList atts)
  {
    mCells = null;
    WorkbookData wb = mBookParser.getWorkbookData();
    WorksheetData ws = wb == null ? null : wb.getCurrentWorksheet();
    GroupData root = ws == null ? null : ws.getRootGroup();
    if (root == null) return;
    // CrosstabCell sits one level below CrosstabRow
    GroupData group = root.getChildGroup(getLevel() - 5);
    if (group == null || group.getCurrentRow() == null) return;
    CellData cell = group.getCurrentRow().getCurrentCell();
    CrosstabData ct = cell == null ? null : cell.getCurrentCrosstab();
    CrosstabRowData row = ct == null ? null : ct.getDataRow();
    if (row == null) return;
    mCells = row.getDataCells();
    // The first cell of a row creates the list and stores it on the row, so later cells add to the
    // same list.
    if (mCells == null) {
      mCells = new Vector();
      row.setDataCells(mCells);
    }
    // The slot is reserved with an empty string, so a cell without text still keeps its column;
    // for example, a row's third cell gets index 2.
    mIndex = mCells.size();
    mCells.addElement("");
  }

  public void characters(String value)
  {
    // the parser passes the whole text read so far
    if (mCells != null) mCells.setElementAt(value, mIndex);
  }
}
