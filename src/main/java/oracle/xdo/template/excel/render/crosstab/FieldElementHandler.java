/*
 * Collects FieldElement records for the field currently being parsed. Each entry into a
 * FieldElement element appends a new FieldElement to that field's Vector, so elements keep
 * document order. Its Index attribute and the text of its Position, Value, Span, Level,
 * SliceIndex, IsExpanded and Annotation children fill it in. Nothing is written here: the elements
 * reach the book writer when FieldHandler's endElement passes the whole field to finishField.
 */
package oracle.xdo.template.excel.render.crosstab;

import java.util.Vector;

import oracle.xdo.template.excel.render.CellData;
import oracle.xdo.template.excel.render.GroupData;
import oracle.xdo.template.excel.render.RowData;
import oracle.xdo.template.excel.render.WorkbookData;
import oracle.xdo.template.excel.render.WorksheetData;
import oracle.xdo.template.excel.render.XMLHandlerImpl;

import org.xml.sax.AttributeList;

public class FieldElementHandler extends XMLHandlerImpl
{

  public static final String PATH_FIELDELEMENT = "FieldElement";
  public static final String PATH_FIELDELEMENT_POSITION = "Position";
  public static final String PATH_FIELDELEMENT_VALUE = "Value";
  public static final String PATH_FIELDELEMENT_SPAN = "Span";
  public static final String PATH_FIELDELEMENT_LEVEL = "Level";
  public static final String PATH_FIELDELEMENT_SLICEINDEX = "SliceIndex";
  public static final String PATH_FIELDELEMENT_ISEXPANDED = "IsExpanded";
  public static final String PATH_FIELDELEMENT_ANNOTATION = "Annotation";


  /**
   * The field owned by the enclosing FieldHandler, found through the cell's crosstab and its field
   * section.
   */
  private Field       mField;
  Vector              mFldElements;
  /**
   * The element that receives attribute and child-text values until the next entry replaces it.
   */
  FieldElement        mFldElement;

  public FieldElementHandler()
  {
    super();
    registerInterestStartEls(PATH_FIELDELEMENT);
    registerInterestEndEls(PATH_FIELDELEMENT);
    registerInterestChars(PATH_FIELDELEMENT_POSITION);
    registerInterestChars(PATH_FIELDELEMENT_VALUE);
    registerInterestChars(PATH_FIELDELEMENT_SPAN);
    registerInterestChars(PATH_FIELDELEMENT_LEVEL);
    registerInterestChars(PATH_FIELDELEMENT_SLICEINDEX);
    registerInterestChars(PATH_FIELDELEMENT_ISEXPANDED);
    registerInterestChars(PATH_FIELDELEMENT_ANNOTATION);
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
      // The group index is the nesting level minus 6, two more than the field section handler's
      // offset of 4.
      GroupData groupData = rootGroup.getChildGroup((level - 6));
      RowData row = groupData.getCurrentRow();
      CellData cell = row.getCurrentCell();
      CrosstabData ctData = cell.getCurrentCrosstab();
      if(ctData == null)
      {
        return false;
      }

      FieldSection fldSection = ctData.getFieldSection();

      if(fldSection == null)
      {
        return false;
      }

      mField = fldSection.getField();

      // Without an open Field, that is outside a Field element or after FieldHandler has cleared
      // it, the element is dropped.
      if(mField == null)
      {
        return false;
      }

      mFldElements = mField.getFieldElements();
      if(mFldElements == null)
      {
        mFldElements = new Vector();
        mField.setFieldElements(mFldElements);
      }

      // A new element is appended on every entry; because endElement clears mEntryFlag, two
      // sibling FieldElements give two entries in the Vector.
      mFldElement = new FieldElement();
      mFldElements.addElement(mFldElement);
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
        mFldElement.setIndex(Integer.parseInt(value));
    }
  }

  public void endElement(String name)
  {
    // Clearing the flag is what lets the next FieldElement run init's body and create its own
    // object.
    mEntryFlag = false;
  }

  public void characters(String value)
  {
    String name = getCurrentElement();

    if (PATH_FIELDELEMENT_POSITION.equalsIgnoreCase(name))
    {
      // Numeric children go through Integer.parseInt, so text with spaces or non-digits throws
      // NumberFormatException; Value and Annotation are stored as text.
      mFldElement.setPosition(Integer.parseInt(value));
    }
    else if (PATH_FIELDELEMENT_VALUE.equalsIgnoreCase(name))
    {
      mFldElement.setValue(value);
    }
    else if (PATH_FIELDELEMENT_LEVEL.equalsIgnoreCase(name))
    {
      mFldElement.setLevel(Integer.parseInt(value));
    }
    else if (PATH_FIELDELEMENT_SPAN.equalsIgnoreCase(name))
    {
      mFldElement.setSpan(Integer.parseInt(value));
    }
    else if (PATH_FIELDELEMENT_SLICEINDEX.equalsIgnoreCase(name))
    {
      mFldElement.setSliceIndex(Integer.parseInt(value));
    }
    else if (PATH_FIELDELEMENT_ISEXPANDED.equalsIgnoreCase(name))
    {
      mFldElement.setIsExpanded(Integer.parseInt(value));
    }
    else if (PATH_FIELDELEMENT_ANNOTATION.equalsIgnoreCase(name))
    {
      mFldElement.setAnnotation(value);
    }
  }

}
