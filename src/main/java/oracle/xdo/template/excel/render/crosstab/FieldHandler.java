/*
 * Builds one Field for the current field section of the crosstab on the current cell, then hands
 * it to the book writer when the element closes. startElement reads the Index and InitValue
 * attributes, and characters fills the name and label from FieldName and FieldLabel text.
 * FieldElementHandler adds the field's elements in between. endElement passes the section's axis
 * and the finished field to finishField and clears the field from the section.
 */
package oracle.xdo.template.excel.render.crosstab;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.RowData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

import org.xml.sax.AttributeList;

public class FieldHandler extends XMLHandlerImpl
{
  public static final String PATH_FIELD             = "Field";
  public static final String PATH_LAYER_FIELDNAME   = "FieldName";
  public static final String PATH_LAYER_FIELDLABEL  = "FieldLabel";
  FieldSection        mFldSection;
  Field               mField;

  public FieldHandler()
  {
    super();
    registerInterestStartEls(PATH_FIELD);
    registerInterestEndEls(PATH_FIELD);
    registerInterestChars(PATH_LAYER_FIELDNAME);
    registerInterestChars(PATH_LAYER_FIELDLABEL);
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
      // The group index is the nesting level minus 5, one more than the field section handler's
      // offset of 4.
      GroupData groupData = rootGroup.getChildGroup((level - 5));
      RowData row = groupData.getCurrentRow();
      CellData cell = row.getCurrentCell();
      CrosstabData ctData = cell.getCurrentCrosstab();
      if(ctData == null)
      {
        return false;
      }

      mFldSection = ctData.getFieldSection();

      // Without a field section on the crosstab, the Field is ignored.
      if(mFldSection == null)
      {
        return false;
      }

      mField = mFldSection.getField();

      // Created here on first entry; endElement clears it, so the next Field element gets a new
      // object.
      if(mField == null)
      {
        mField = new Field();
        mFldSection.setField(mField);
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

      if("Index".equalsIgnoreCase(aname))
        mField.setIndex(Integer.parseInt(value));
      else if("InitValue".equalsIgnoreCase(aname))
        mField.setInitValue(Integer.parseInt(value));
    }

  }

  public void endElement(String name)
  {
    String axis = mFldSection.getAxis();
    mBookWriter.finishField(axis, mField);

    // Clearing the section's field lets the next Field start fresh, and it makes
    // FieldElementHandler's init return false until then.
    mField = null;
    mFldSection.setField(mField);

    mEntryFlag = false;
  }

  public void characters(String value)
  {
    String name = getCurrentElement();

    // Text of other elements is ignored; names match case-insensitively.
    if (PATH_LAYER_FIELDNAME.equalsIgnoreCase(name))
    {
      mField.setFieldName(value);
    }
    else if (PATH_LAYER_FIELDLABEL.equalsIgnoreCase(name))
    {
      mField.setFieldLabel(value);
    }
  }

}
