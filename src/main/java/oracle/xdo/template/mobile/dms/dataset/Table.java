package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Mutable table with a fixed column schema, typed setters, parent-child links and binary
 * persistence.
 */
public interface Table extends ReadView
{

    // this is more like schema for the table.
    public  int addColumn(String name, TYPE type);

    public  void commitSchema();

    public Table copySchema();
    // Returns the path, not the xpath.
    // in case the table is partitioned, return the first path, so the name remains unchanged.
    // xpath will have different value.
    public String getXPath();

    public String getName();

    public  int getColumn(String name);

    /**
     * Returns the index of the new row.
     */
    public int addRow();


        // performance optimization for subclasses. should be same as iterating
    // through the colums of the view object.
    public void setString(int row, String column, String value);

    public void setString(  int row, int col,  String value);

    public void setDate( int row, int col, final Date value);

    public void setDoubleValue( int row, int col, double value);


    public  void setIntValue(  int row, int col, int value);


    public  void setLongValue(  int row, int col, long value);

    /**
     * Sets the int value only when the cell is currently null.
     */
    public void setKeyIfNull(  int row, int col, int value);

    public  void commitData();

    // shadow the view objects.
    public  boolean isEmptyOrNull(int row, int col);

    public  String getString(int row, int col);

    public  double getDoubleValue(int row, int col);

    public  int getIntValue(int row, int col);

    public  Date getDate(int row, int col);

    public  long getLongValue(int row, int col);

    public  Object getValue(int row, int col);

    public  int hashCode(int row, int col);

    public  int compare(int row1, int row2, int[] sortCols, int[] direction);

    /**
     * write and read must use the same column order and format.
     */
    public  void write( final DataOutputStream out) throws IOException;

    public  void read( final DataInputStream in) throws IOException;

    public Table getParent();
    // returns the child table for the given columns.
    // assumes that there is only one table child for any column.
    public Table getChildTable(int col);
    public void setChildTable(int col, Table t);
    // iterate over the children and add.
    public void addDescendents(   int row, ViewSubset parent,final int[] path,int depth);

    public TableColumn getInternalTableColumn(String name);

    //get the internal column. For performance, only uniq column data type is there.
    public TableColumn getInternalTableColumn(int col);

    /**
     * Estimated memory in bytes.
     */
    public long getMem();

}
