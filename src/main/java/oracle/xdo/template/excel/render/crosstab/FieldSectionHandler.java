/*
 * Attaches a FieldSection to the crosstab on the current cell while a FieldSection element is
 * open, records its Axis attribute and tells the book writer the section has started. The field
 * and field element handlers reach the section through the crosstab, so it stays attached until
 * endElement removes it. No finish call is sent to the writer.
 */
package oracle.xdo.template.excel.render.crosstab;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.RowData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

import org.xml.sax.AttributeList;

public class FieldSectionHandler extends XMLHandlerImpl
{

  public static final String PATH_FIELDSECTION = "FieldSection";

  private CrosstabData       mCtData;
  private FieldSection       mFldSection;

  public FieldSectionHandler()
  {
    super();
    registerInterestStartEls(PATH_FIELDSECTION);
    registerInterestEndEls(PATH_FIELDSECTION);
  }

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
      // The group index is the nesting level minus 4, the same offset as the crosstab row
      // handler's.
      GroupData groupData = rootGroup.getChildGroup((level - 4));
      RowData row = groupData.getCurrentRow();
      CellData cell = row.getCurrentCell();
      mCtData = cell.getCurrentCrosstab();
      // Without an enclosing crosstab, the section is ignored.
      if(mCtData == null)
      {
        return false;
      }

      mFldSection = mCtData.getFieldSection();

      if(mFldSection == null)
      {
        mFldSection = new FieldSection();
        mCtData.setFieldSection(mFldSection);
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
      if("Axis".equalsIgnoreCase(aname))
        mFldSection.setAxis(value);
    }

    // Sent after the Axis attribute is read, so the writer sees the section's axis.
    mBookWriter.startFieldSection (mFldSection);
  }

  public void endElement(String name)
  {
    // Removing the section makes a later FieldSection create a fresh one.
    mFldSection = null;
    mCtData.setFieldSection(mFldSection);

    mEntryFlag = false;
  }

}
