/*
 * Exposes a computed formula as a column by forwarding per-row string, number, value and
 * comparison requests to the wrapped DataField. No data is held here, so initialization, reading
 * and writing do nothing. Long values, dates and totals have fixed results (Long.MIN_VALUE, null,
 * NaN), whatever the row.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.formula.DataField;

public final class FormulaTableColumn extends Column
{

    private static final long serialVersionUID = -3246212402975538359L;

    private DataField mExpression = null;

    FormulaTableColumn(final DataField exprColumn)
        {
            super();
            this.mExpression = exprColumn;
            this.columnType = COLUMN_TYPE.FORMULA;
        }

    public boolean isEmptyOrNull(int row)
    {
        // A row counts as empty only when the formula's string is null; an empty string is not
        // treated as empty.
        return mExpression.getString(row) == null;
    }

    public String getString(int row)
    {
        return mExpression.getString(row);
    }

    public double getDoubleValue(int row)
    {
        return mExpression.getDoubleValue(row);
    }

    public int getIntValue(int row)
    {
        return mExpression.getIntValue(row);
    }

    public long getLongValue(int row)
    {
        return Long.MIN_VALUE;
    }

    public Date getDate(int row)
    {
        return null;
    }

    public Object getValue(int row)
    {
        return mExpression.getValue(row);
    }

    public int hashCode(int row)
    {
        // Relies on the formula giving a non-null value for the row, since hashCode is called on
        // it directly.
        return mExpression.getValue(row).hashCode();
    }

    public int compare(int row1, int row2)
    {
        return mExpression.compareRecords(row1, row2);
    }

    public boolean equals(int row1, int row2)
    {
        // Equality reuses the formula's record comparison, so two rows are equal exactly when
        // compareRecords returns 0.
        return mExpression.compareRecords(row1, row2) == 0;
    }

    @Override
    public void intialize(int capacity)
    {
        return;
    }

    @Override
    public double getTotal(int startRow, int count,
                           IData.FUNC_TYPE fnc_type)
    {
        // Totals are not computed for formula columns; every function type gets NaN.
        return Double.NaN;
    }

    public void write(DataOutputStream f, int commitRow) throws IOException
    {
        return;
    }

    public void read(DataInputStream f, int rowNo) throws IOException
    {
        return;
    }

    @Override
    public void printDiagnostics()
    {
    }

}
