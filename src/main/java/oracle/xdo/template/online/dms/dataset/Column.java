/*
 * Abstract base for one column of a Table, exposing row-indexed values through typed accessors,
 * along with row comparison, hashing and totals over a row range. Subclasses supply the storage.
 * The defaults here report no string pool, an index of -1 and no text matches, and subclasses may
 * override them.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.Serializable;
import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;

abstract public class Column implements IData, Serializable
{
    protected static enum COLUMN_TYPE
    {
        UNDEFINED, FIELD, LINK, AGGREGATION, FORMULA;
    }

    public TYPE dataType = TYPE.NULL;
    public COLUMN_TYPE columnType = COLUMN_TYPE.FIELD;
    public String name = "Undefined";
    public String mXPath = null;
    public Table table = null;
    public Table childTable = null;

    protected int mBits = 16;

    abstract public void intialize(int row);

    public TYPE getDataType()
    {
        return dataType;
    }

    public StringPool getPool()
    {
        return null;
    }

    public int getIndex(int row)
    {
        return -1;
    }

    abstract public boolean isEmptyOrNull(int row);

    abstract public String getString(int row);

    abstract public double getDoubleValue(int row);

    abstract public int getIntValue(int row);

    abstract public long getLongValue(int row);

    abstract public Date getDate(int row);

    abstract public Object getValue(int row);

    abstract public int hashCode(int row);

    /**
     * compare and equals both work on two rows of this same column.
     */
    abstract public int compare(int row1, int row2);

    abstract public boolean equals(int row1, int row2);

    /**
     * Both text tests take the search text as two char arrays, and the base versions answer false
     * for every row.
     */
    public boolean contains(int row, char[] findMC, char[] findLC)
    {
        return false;
    }

    public boolean startsWith(int row, char[] findMC, char[] findLC)
    {
        return false;
    }

    abstract public double getTotal(int startRow, int endRow, FUNC_TYPE funcType);

    abstract public void printDiagnostics();

}
