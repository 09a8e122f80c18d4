/*
 * Read-only contract for tabular data addressed by row and column index. It covers column metadata
 * such as names, xpaths and types, typed value getters, row comparison across several columns,
 * per-cell hashing and diagnostics. OuterView implements it by reading from views, and Table
 * extends it with write access.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;

public interface ReadView extends IData {

    public String getContextPath();

    public Table getContextTable();

    public String getColumnName(int col);

    public String getXPath(int col);

    public int getColumnCount();

    public int getRowCount();

    public int getColumn(String xpath);

    public TYPE getType(int col);

    public boolean isEmptyOrNull(int row, int col);

    public String getString(int row, int col);

    public Date getDate(int row, int col);

    public double getDoubleValue(int row, int col);

    public int getIntValue(int row, int col);

    public long getLongValue(int row, int col);

    public Object getValue(int row, int col);

    public int compare(int row1, int row2, int[] columns,
                             int[] multiplier);

    
    public int hashCode(int row, int col);

    public void printDiagnostics();


}
