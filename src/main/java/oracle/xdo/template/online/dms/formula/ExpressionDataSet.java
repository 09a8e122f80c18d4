/*
 * Gives row-and-column access to a formula's data: a row count, a field ID's column index and
 * declared type, typed reads of a (row, column) cell, and an emptiness test. ExpressionField calls
 * these with its stored column index while it holds no computed values.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.Date;

/**
 * Row and column access to the data a formula runs over.
 */
public interface ExpressionDataSet
{
    public int getRecordCount();

    public int getFieldIndex(String fieldID);

    public ExpressionContext.DATA_TYPE getDataFieldType(String fieldID);

    public Object getValue(int row, int col);

    public String getString(int row, int col);

    public double getDoubleValue(int row, int col);

    public int getIntValue(int row, int col);

    public long getLongValue(int row, int col);

    public Date getDate(int row, int col);

    public boolean isEmptyOrNull(int row, int col);
}
