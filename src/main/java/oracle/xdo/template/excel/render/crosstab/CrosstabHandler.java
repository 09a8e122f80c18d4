/*
 * Builds the crosstab record for the cell being rendered while a CrosstabData element is parsed,
 * and brackets that record with start and finish calls to the book writer. init walks from the
 * workbook data through the current worksheet, the root group, a child group chosen by nesting
 * level, its current row and that row's current cell. It then attaches the crosstab to that cell,
 * where the row and field section handlers later find it.
 */
package oracle.xdo.template.excel.render.crosstab;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.RowData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

import org.xml.sax.AttributeList;

public class CrosstabHandler extends XMLHandlerImpl
{

  public static final String PATH_CROSSTABDATA = "CrosstabData";

  private CellData mCell;
  private CrosstabData mCtData;

  public CrosstabHandler()
  {
    super();
    registerInterestStartEls(PATH_CROSSTABDATA);
    registerInterestEndEls(PATH_CROSSTABDATA);
  }

  /**
   * Runs its body once per element entry, guarded by mEntryFlag, which endElement clears; a
   * missing workbook, worksheet or root group returns false.
   */
  private boolean init()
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
      // The group index is the nesting level minus 3; at level 5, for example, the child group at
      // index 2 is used.
      GroupData groupData = rootGroup.getChildGroup((level - 3));
      RowData row = groupData.getCurrentRow();
      mCell = row.getCurrentCell();
      mCtData = mCell.getCurrentCrosstab();
      if(mCtData == null)
      {
        mCtData = new CrosstabData();
        mCell.setCurrentCrosstab(mCtData);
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

    for(int i = 0; i < atts.getLength(); i++)
    {
      String aname = atts.getName(i);
      String value = atts.getValue(i);

      if("PageFieldCount".equalsIgnoreCase(aname))
      {
        // Counts go through Integer.parseInt, so non-numeric text throws NumberFormatException;
        // attribute names match case-insensitively and unknown names are skipped.
        mCtData.setPageFieldCount(Integer.parseInt(value));
      }
      else if("ColumnFieldCount".equalsIgnoreCase(aname))
      {
        mCtData.setColumnFieldCount(Integer.parseInt(value));
      }
      else if("RowFieldCount".equalsIgnoreCase(aname))
      {
        mCtData.setRowFieldCount(Integer.parseInt(value));
      }
      else if("HiddenFieldCount".equalsIgnoreCase(aname))
      {
        mCtData.setHiddenFieldCount(Integer.parseInt(value));
      }
      else if("name".equalsIgnoreCase(aname))
      {
        mCtData.setName(value);
      }
    }

    mBookWriter.startCrosstabData (mCtData);
  }

  public void endElement(String name)
  {
    // Detaching the crosstab makes the row and field section handlers' init return false until the
    // next CrosstabData attaches a new one.
    mCtData = null;
    mCell.setCurrentCrosstab(mCtData);

    mBookWriter.finishCrosstabData();

    mEntryFlag = false;
  }

}
