package oracle.xdo.template.mobile.dms.dataset;

import java.io.Serializable;
import java.util.Date;

import oracle.xdo.template.mobile.dms.common.IData;

/*
 * Abstract column class
 */
public abstract class Column implements IData, Serializable 
{
    /**
     * Says how a column's values come about. It is separate from dataType, which is the type of
     * the values themselves.
     */
    protected enum COLUMN_TYPE 
    {
        UNDEFINED,
        FIELD,
        LINK,
        AGGREGATION,
        FORMULA
    }
    
    // -----------------------------------------------------
    // Member Data 
    public IData.TYPE dataType   = IData.TYPE.NULL;
    public COLUMN_TYPE columnType = COLUMN_TYPE.FIELD;
    public String name            = "Undefined"; 
    /**
     * A path relative to the data set's root node, not an absolute document path.
     */
    public String mXPath          = null;             // xpath relative to the root node from which this data set was created        
    public Table table            = null;             // Pointer to the table object that contains this column
    /**
     * Non-null only for link columns in a parent table, where it points to the child table.
     */
    public Table childTable       = null;             // Not null if this is a child table link column in the parent

    /**
     * The bit width for string pool indices, 16 unless a subclass changes it.
     */
    protected int mBits = 16;                         // stringPool primitive index  

    // -----------------------------------------------------
    public IData.TYPE getDataType()        
    { 
        return dataType; 
    }
    
    // -----------------------------------------------------
    public StringPool getPool()
    {
        // Only pooled column subclasses have a StringPool; callers must handle null.
        return null;          // default: return null unless overridden 
    }
    
    // -----------------------------------------------------
    public int getIndex(int row)
    {
        // -1 means this column has no pool index for the row.
        return -1;        // default: return -1 unless overridden 
    }
    
    // -----------------------------------------------------
    public abstract void intialize(int row);
    public abstract boolean isEmptyOrNull(int row);
    public abstract String getString(int row);
    public abstract double getDoubleValue(int row);
    public abstract int getIntValue(int row);
    public abstract long getLongValue(int row);
    public abstract Date getDate(int row);
    public abstract Object getValue(int row);
    public abstract int hashCode(int row);
    public abstract int compare(int row1, int row2);
    public abstract boolean equals(int row1, int row2);
    public abstract double getTotal(int firstRow, int lastRow, FUNC_TYPE type);
    public abstract void printDiagnostics();

    // -----------------------------------------------------
    // Default: returns false unless overridden
    // -----------------------------------------------------
    public boolean contains(int row, char[] findMC, char[] findLC) 
    {
        return false;
    }

    // -----------------------------------------------------
    // Default: returns false unless overridden
    // -----------------------------------------------------
    public boolean startsWith(int row, char[] findMC, char[] findLC) 
    {
        return false;
    }
}
