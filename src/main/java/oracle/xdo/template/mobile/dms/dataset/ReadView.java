package oracle.xdo.template.mobile.dms.dataset;

import java.util.Date;

import oracle.xdo.template.mobile.dms.common.IData;

/**
 * An interface to allow suppressing functions available for read-only views.
 **/
public interface ReadView extends IData
{
    public String getContextPath(); // returns the context or the path used by the view.

    public Table getContextTable();

    public String getColumnName(int col);

    public String getXPath(int col);

    public int getColumnCount();

    public int getRowCount();

    public int getColumn(String name);

    public TYPE getType(int col);

    public boolean isEmptyOrNull(int row, int col);

    public String getString(int row, int col);

    public Date getDate(int row, int col);

    public double getDoubleValue(int row, int col);

    public int getIntValue(int row, int col);

    public long getLongValue(int row, int col);

    public Object getValue(int row, int col);

    /**
     * sortCols and direction are parallel arrays of columns and their sort directions.
     */
    public int compare(int row1, int row2, int[] sortCols, int[] direction);

    public int hashCode(int row, int col);

    public void printDiagnostics();


}
