/*
 * Writes one table part for a sheet range. The range taken from the TableAttribute becomes both
 * the table ref and its autoFilter ref, and the given column names become table columns in array
 * order. The id sets the part name as well as the table's name and displayName, so two tables
 * given the same id would share a part name.
 */
package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;

import oracle.xdo.excel.xlsx.CellRange;
import oracle.xdo.excel.xlsx.TableAttribute;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * xl/tables/tableN.xml: a table over a range whose first row holds the column names.
 */
public class TableXml extends Part
{
  private int mId;
  private TableAttribute mTa;
  private String[] mColumnNames;

  public TableXml(int id, TableAttribute ta, String[] columnNames)
  {
    mId = id;
    mTa = ta;
    mColumnNames = columnNames;
    mPartName = "/xl/tables/table" + id + ".xml";
    mContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml";
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    String ref = CellRange.rangeString(mTa.mStartColNo, mTa.mStartRowNo, mTa.mEndColNo, mTa.mEndRowNo);
    begin(out);
    out.print("<table xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" id=\"" + mId
              + "\" name=\"Table" + mId + "\" displayName=\"Table" + mId + "\" ref=\"" + ref + "\">");
    out.print("<autoFilter ref=\"" + ref + "\"/>");
    out.print("<tableColumns count=\"" + mColumnNames.length + "\">");
    // Column ids are 1-based: the first name gets id 1, the second 2. Each name is escaped before
    // it is written.
    for (int i = 0; i < mColumnNames.length; i++)
      out.print("<tableColumn id=\"" + (i + 1) + "\" name=\"" + esc(mColumnNames[i]) + "\"/>");
    out.print("</tableColumns><tableStyleInfo name=\"TableStyleMedium9\" showRowStripes=\"1\"/></table>");
    out.closeEntry();
  }
}
