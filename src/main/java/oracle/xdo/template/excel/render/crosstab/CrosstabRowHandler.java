/*
 * Tracks one CrosstabRow inside the crosstab attached to the current cell, recording its RowIndex
 * and bracketing it with startDataRow and finishDataRow calls to the book writer. The row object
 * lives on the crosstab from init until endElement, then is cleared so the next CrosstabRow starts
 * a new one.
 */
package oracle.xdo.template.excel.render.crosstab;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.RowData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

import org.xml.sax.AttributeList;

public class CrosstabRowHandler extends XMLHandlerImpl
{
  public static final String PATH_DATAROW = "CrosstabRow";

  private CrosstabData      mCtData;
  private CrosstabRowData   mDataRow;

  public CrosstabRowHandler()
  {
    super();
    registerInterestStartEls(PATH_DATAROW);
    registerInterestEndEls(PATH_DATAROW);
  }

  public boolean init()
  {
    if(!mEntryFlag)
    {
      mEntryFlag = true;

      WorkbookData workbookData = mBookParser.getWorkbookData();
      if(workbookData == null)
      {
        return false;
      }

      WorksheetData worksheetData = workbookData.getCurrentWorksheet();
      if(worksheetData == null)
      {
        return false;
      }

      GroupData rootGroup = worksheetData.getRootGroup();
      if(rootGroup == null)
      {
        return false;
      }

      int level = getLevel();
      // The group index is the nesting level minus 4, one more than CrosstabHandler's offset of 3.
      GroupData groupData = rootGroup.getChildGroup((level - 4));
      RowData row = groupData.getCurrentRow();
      CellData cell = row.getCurrentCell();
      mCtData = cell.getCurrentCrosstab();
      // No crosstab on the cell means no open CrosstabData, so this row is ignored.
      if(mCtData == null)
      {
        return false;
      }

      mDataRow = mCtData.getDataRow();

      if(mDataRow == null)
      {
        // startDataRow is sent only when the row object is created, so the writer sees one start
        // per row.
        mDataRow = new CrosstabRowData();
        mCtData.setDataRow(mDataRow);

        // begin writing the new data row
        mBookWriter.startDataRow ();
      }
    }

    return true;
  }

  public void startElement(String name, AttributeList atts)
  {
    if(!init())
    {
      return;
    }

    for (int i = 0; i < atts.getLength(); i++)
    {
      String aname = atts.getName(i);
      String value = atts.getValue(i);

      if("RowIndex".equalsIgnoreCase(aname))
      {
        mDataRow.setRowIndex (Integer.parseInt (value));
      }
    }
  }

  public void endElement(String name)
  {
    // When init failed there is no row to finish, so only the entry flag is reset.
    if(mDataRow == null || mCtData == null)
    {
      mEntryFlag = false;
      return;
    }

    mBookWriter.finishDataRow (mDataRow);

    // reset data row pointer
    mDataRow = null;
    mCtData.setDataRow(mDataRow);

    mEntryFlag = false;
  }

}
