/*
 * Plain setters and getters with no checks: the four counts start at 0, and the name, field
 * section and data row start at null until set. Setting a new section or data row replaces the
 * previous one, so code reading them always gets the latest.
 */
package oracle.xdo.template.excel.render.crosstab;

/**
 * A &lt;CrosstabData&gt; element: its name, how many fields each axis has, the field section being
 * read and the data row being read.
 */
public class CrosstabData
{
  private String mName;
  private int mPageFieldCount, mColumnFieldCount, mRowFieldCount, mHiddenFieldCount;
  private FieldSection mFieldSection;
  /**
   * CrosstabCellHandler adds cell texts to this row's list; while it is null, that handler ignores
   * the cells.
   */
  private CrosstabRowData mDataRow;

  public void setName(String name) { mName = name; }
  public String getName() { return mName; }
  public void setPageFieldCount(int n) { mPageFieldCount = n; }
  public int getPageFieldCount() { return mPageFieldCount; }
  public void setColumnFieldCount(int n) { mColumnFieldCount = n; }
  public int getColumnFieldCount() { return mColumnFieldCount; }
  public void setRowFieldCount(int n) { mRowFieldCount = n; }
  public int getRowFieldCount() { return mRowFieldCount; }
  public void setHiddenFieldCount(int n) { mHiddenFieldCount = n; }
  public int getHiddenFieldCount() { return mHiddenFieldCount; }
  public void setFieldSection(FieldSection s) { mFieldSection = s; }
  public FieldSection getFieldSection() { return mFieldSection; }
  public void setDataRow(CrosstabRowData row) { mDataRow = row; }
  public CrosstabRowData getDataRow() { return mDataRow; }
}
