/*
 * Reads the crosstab layout from named ranges in a template workbook. The constructor visits each
 * of the eight XDO_CROSSTAB_ names. For each name it caches the style and conditional format of
 * the range's top-left cell, and puts the range's bounds, as a RangeValue, into the caller's table
 * under the same name. Later callers fetch the cached formatting by range name through getStyle
 * and getConditionalFormula.
 */
package oracle.xdo.template.excel.render.crosstab;

import java.util.Hashtable;

import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.ConditionalFormat;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.render.RangeValue;

public class CrosstabTemplateReader
{
  public static final String SHEET_TEMPLATE = "template";

  public static final String TEMPLATE_PAGE_LABEL      = "XDO_CROSSTAB_PAGE_?Label?";
  public static final String TEMPLATE_PAGE_VALUE      = "XDO_CROSSTAB_PAGE_?Value?";
  public static final String TEMPLATE_ROW_VALUE       = "XDO_CROSSTAB_ROW_?Value?";
  public static final String TEMPLATE_ROW_DETAIL      = "XDO_CROSSTAB_ROW_?Detail?";
  public static final String TEMPLATE_COLUMN_VALUE    = "XDO_CROSSTAB_COLUMN_?Value?";
  public static final String TEMPLATE_COLUMN_DETAIL   = "XDO_CROSSTAB_COLUMN_?Detail?";
  public static final String TEMPLATE_DATA_VALUE      = "XDO_CROSSTAB_DATA_?Value?";
  public static final String TEMPLATE_DATA_DETAIL     = "XDO_CROSSTAB_DATA_?Detail?";

  private Workbook          mWorkbook;
  private Sheet              mWorksheet;
  private Hashtable          mStyleHashtable;
  private Hashtable          mConFormatHashtable;
  /**
   * Fixed lookup list for the constructor; every name here has to be defined in the template
   * workbook, since each lookup result is used directly.
   */
  private String[]            mRangeNames = {
                              TEMPLATE_PAGE_LABEL,
                              TEMPLATE_PAGE_VALUE,
                              TEMPLATE_ROW_VALUE,
                              TEMPLATE_ROW_DETAIL,
                              TEMPLATE_COLUMN_VALUE,
                              TEMPLATE_COLUMN_DETAIL,
                              TEMPLATE_DATA_VALUE,
                              TEMPLATE_DATA_DETAIL,
                            };

  public CrosstabTemplateReader(Workbook template_book, Sheet template_sheet, Hashtable ctNameHashtable)
  {
    mWorkbook = template_book;
    mWorksheet = template_sheet;
    mStyleHashtable = new Hashtable();
    mConFormatHashtable = new Hashtable();
    RangeValue r;

    int totalNames = mRangeNames.length;
    for(int i = 0; i < totalNames; ++i)
    {
      setStyleByName(mRangeNames[i]);

      r = getRangeByName(mRangeNames[i]);
      // Fills the table supplied by the caller, replacing any earlier entry under the same name.
      ctNameHashtable.put(mRangeNames[i], r);
    }
  }

  /**
   * Only the first row and first column of the range are read, so formatting on the other cells of
   * a multi-cell range is not cached.
   */
  private void setStyleByName(String nameObj)
  {
    Name dn = mWorkbook.getName(nameObj);

    Sheet sheet = dn.getSheet();

    int rowIndex = dn.getFirstRowNo();
    int colIndex = dn.getFirstColNo();

    Row curRow = sheet.getRow(rowIndex);
    Cell curCell = curRow.getCell(colIndex);

    CellStyle s = curCell.getStyle();

    // Hashtable rejects null values, so an unstyled cell is left out and getStyle later returns
    // null for that name.
    if(s != null)
    {
      mStyleHashtable.put(nameObj, s);
    }

    ConditionalFormat f = curCell.getConditionalFormat();

    if(f != null)
    {
      mConFormatHashtable.put(nameObj, f);
    }
  }

  public RangeValue getRangeByName(String nameObj)
  {
    Name dn             = mWorkbook.getName(nameObj);
    int firstRowNo      = dn.getFirstRowNo();
    int firstColNo      = dn.getFirstColNo();
    int lastRowNo       = dn.getLastRowNo();
    int lastColNo       = dn.getLastColNo();

    // Each call builds a new RangeValue holding the name, the owning sheet's name and the first
    // and last row and column numbers.
    RangeValue r = new RangeValue(nameObj, dn.getSheet().getSheetName());
    r.setPosition(firstRowNo, firstColNo,
                  lastRowNo, lastColNo);

    return r;
  }

  /**
   * Returns the template sheet given to the constructor, not the workbook.
   */
  public Sheet getWorkbook()
  {
    return mWorksheet;
  }

  public CellStyle getStyle(String nameObj)
  {
    return (CellStyle)mStyleHashtable.get(nameObj);
  }

  public ConditionalFormat getConditionalFormula(String nameObj)
  {
    return (ConditionalFormat) mConFormatHashtable.get(nameObj);
  }
}
