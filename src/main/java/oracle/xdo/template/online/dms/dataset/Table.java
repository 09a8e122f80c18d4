/*
 * Writable table contract built on ReadView. Columns are declared with addColumn and fixed by
 * commitSchema, rows are added and filled through the setters, and commitData ends loading. Tables
 * link into a tree through getParent and getChildTable, and getInternalTableColumn exposes raw
 * columns. write and read serialize the table through data streams.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;

public interface Table extends ReadView {

    public int addColumn(String path, IData.TYPE type);

    public void commitSchema();

    public Table copySchema();

    public String getXPath();

    public String getName();


    public int getColumn(String col);


    public int addRow();

    public void setString(int row, String path, String value);

    public void setString(int row1, int col1, String value);
    public void setDate(int row, int col, Date date);
    
    public void setDoubleValue(int row, int col, double value);

    public void setIntValue(int row, int col, int value);

    public void setLongValue(int row, int col, long value);

    public void setKeyIfNull(int row, int col, int foreignKey);

    public void commitData();

    public boolean isEmptyOrNull(int row, int col);

    public String getString(int row, int col);

    public double getDoubleValue(int row, int col);

    public int getIntValue(int row, int col);

    public Date getDate(int row, int col);
    
    public long getLongValue(int row, int col);

    public Object getValue(int row, int col);

    public int hashCode(int row, int col);

    public int compare(int row1, int row2, int[] columns,
                             int[] multiplier);

   
    public void write(DataOutputStream stream) throws IOException;

    public void read(DataInputStream stream) throws IOException;

    /**
     * LinkedTableColumn climbs to this table after reading column 0 of the current row as the
     * parent row index.
     */
    public Table getParent();

    /**
     * LinkedTableColumn reads a link column's value as a row index into the table returned here,
     * with -1 meaning no row.
     */
    public Table getChildTable(int column);


    public void setChildTable(int column, Table mTargetTable);

    public void addDescendents(int levels, ViewSubset list, int[] path,
                               int level);

    public TableColumn getInternalTableColumn(String column);

    public TableColumn getInternalTableColumn(int column);

    public long getMem();
}
