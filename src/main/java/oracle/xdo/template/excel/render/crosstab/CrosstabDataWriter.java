package oracle.xdo.template.excel.render.crosstab;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.render.RangeValue;

/**
 * Lays a crosstab out on the output sheet from the cell where it starts: page fields as label and
 * value rows on top, then one header row per column field and one header column per row field,
 * and the data cells where they cross. Cells take the styles of the template's
 * XDO_CROSSTAB_* ranges when the template has them.
 */
public class CrosstabDataWriter
{
  private Workbook mTemplate;
  private Sheet mOutSheet;
  private CrosstabTemplateReader mReader = null;
  private CrosstabData mData;
  private String mName;
  private int mTop, mLeft;      // where the crosstab starts
  private int mHeaderTop;       // first column-header row (below the page fields)
  private int mLastRow, mLastCol;
  private int mDataRows = 0;

  public CrosstabDataWriter(Workbook template)
  {
    mTemplate = template;
  }

  /**
   * Must run before startCrosstabData, since put and finishCrosstabData write to the output sheet
   * set here.
   */
  public void setWorksheetContent(Sheet templateSheet, Sheet outputSheet)
  {
    mOutSheet = outputSheet;
    try {
      mReader = new CrosstabTemplateReader(mTemplate, templateSheet, new Hashtable());
    } catch (RuntimeException e) {
      // the template defines no crosstab styles
      Logger.log("Crosstab template ranges not found; cells keep the default style.", 1);
      mReader = null;
    }
  }

  public String startCrosstabData(CrosstabData data, int rowIndex, int colIndex)
  {
    mData = data;
    mName = data.getName();
    mTop = rowIndex;
    mLeft = colIndex;
    // Each page field takes one row above the headers. For example, a crosstab starting at row 10
    // with 2 page fields has its first column-header row at 12.
    mHeaderTop = mTop + data.getPageFieldCount();
    // The extent starts at the top-left cell and only grows in put, so a crosstab with no values
    // covers just that cell.
    mLastRow = mTop;
    mLastCol = mLeft;
    mDataRows = 0;
    return mName;
  }

  public void startFieldSection(FieldSection section)
  {
  }

  public void finishField(String axis, Field field)
  {
    Vector elements = field.getFieldElements();
    int k = field.getIndex();
    if (FieldSection.HEADING_AXIS_PAGE.equals(axis)) {
      put(mTop + k, mLeft, field.getFieldLabel(), CrosstabTemplateReader.TEMPLATE_PAGE_LABEL);
      // A page field shows only its first element. Without elements only the label is written,
      // since put skips null values.
      String v = elements != null && elements.size() > 0 ? ((FieldElement)elements.elementAt(0)).getValue() : null;
      put(mTop + k, mLeft + 1, v, CrosstabTemplateReader.TEMPLATE_PAGE_VALUE);
      return;
    }
    if (elements == null) return;
    for (int i = 0; i < elements.size(); i++) {
      FieldElement e = (FieldElement)elements.elementAt(i);
      if (FieldSection.HEADING_AXIS_COLUMN.equals(axis)) {
        // Column headers sit to the right of the row-header columns. For example, left 0 with 2
        // row fields puts position 0 in column 2, on row mHeaderTop plus the field's index.
        put(mHeaderTop + k, mLeft + mData.getRowFieldCount() + e.getPosition(), e.getValue(),
            CrosstabTemplateReader.TEMPLATE_COLUMN_VALUE);
      } else if (FieldSection.HEADING_AXIS_ROW.equals(axis)) {
        // Row headers sit below the column-header rows, one column per row field.
        put(mHeaderTop + mData.getColumnFieldCount() + e.getPosition(), mLeft + k, e.getValue(),
            CrosstabTemplateReader.TEMPLATE_ROW_VALUE);
      }
    }
  }

  public void startDataRow(boolean isNewRow)
  {
  }

  public void finishDataRow(CrosstabRowData row)
  {
    Vector cells = row.getDataCells();
    // The row goes by the row's own index, not by the order rows arrive. For example, header top
    // 12 with 1 column field puts row index 0 on row 13.
    int r = mHeaderTop + mData.getColumnFieldCount() + row.getRowIndex();
    for (int i = 0; cells != null && i < cells.size(); i++)
      put(r, mLeft + mData.getRowFieldCount() + i, (String)cells.elementAt(i),
          CrosstabTemplateReader.TEMPLATE_DATA_VALUE);
    mDataRows++;
  }

  /** The range each crosstab covers, by name. */
  public Hashtable finishCrosstabData()
  {
    RangeValue r = new RangeValue(mName, mOutSheet.getSheetName());
    r.setPosition(mTop, mLeft, mLastRow, mLastCol);
    Hashtable ht = new Hashtable();
    // The crosstab must have a name, since a Hashtable rejects a null key.
    ht.put(mName, r);
    return ht;
  }

  private void put(int rowNo, int colNo, String value, String styleName)
  {
    // A null value leaves the spot empty and the extent unchanged.
    if (value == null) return;
    Row row = mOutSheet.getRow(rowNo);
    if (row == null) row = mOutSheet.createRow(rowNo);
    Cell c = row.createCell(colNo);
    CellStyle s = mReader == null ? null : mReader.getStyle(styleName);
    if (s != null) c.setStyle(s);
    try {
      // Text that parses as a double is written as a number, so "007" becomes 7.
      c.setNumericValue(Double.parseDouble(value));
    } catch (NumberFormatException e) {
      c.setStringValue(value);
    }
    mLastRow = Math.max(mLastRow, rowNo);
    mLastCol = Math.max(mLastCol, colNo);
  }
}
