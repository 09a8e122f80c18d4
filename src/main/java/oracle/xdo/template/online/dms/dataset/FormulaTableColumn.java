/*
 * Column whose values are computed on demand by a DataField expression instead of being stored.
 * Row reads, hashing and comparisons all pass the row index to the expression, while long, date
 * and total queries return fixed sentinel values. intialize, write and read do nothing, so the
 * column adds no bytes to a serialized stream and has no per-row storage to size.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.DataField;

public final class FormulaTableColumn extends Column {
    /**
     * serial version UID
     */
    private static final long serialVersionUID = -3246212402975538359L;
    private DataField         mExpression      = null;

    FormulaTableColumn(DataField expr) {
        mExpression = expr;
        super.columnType = COLUMN_TYPE.FORMULA;
    }

    /**
     * A row counts as empty only when the expression's string form is null; an empty string is not
     * treated as empty.
     */
    public boolean isEmptyOrNull(int r) {
        return mExpression.getString(r) == null;
    }

    public String getString(int r) {
        return mExpression.getString(r);
    }

    public double getDoubleValue(int r) {
        return mExpression.getDoubleValue(r);
    }

    public int getIntValue(int r) {
        return mExpression.getIntValue(r);
    }

    /**
     * Returns Long.MIN_VALUE for every row; values come through the string, double, int or object
     * getters instead.
     */
    @Override
    public long getLongValue(int r) {
        return Long.MIN_VALUE;
    }

    @Override
    public Date getDate(int r) {
        return null;
    }

    public Object getValue(int r) {
        return mExpression.getValue(r);
    }

    /**
     * The hash comes from the expression's object value, so rows whose values are equal objects
     * hash alike.
     */
    public int hashCode(int r) {
        return mExpression.getValue(r).hashCode();
    }

    @Override
    public int compare(int row1, int row2) {
        return mExpression.compareRecords(row1, row2);
    }

    /**
     * Equality is defined as compareRecords returning 0, which keeps it consistent with compare.
     */
    @Override
    public boolean equals(int row1, int row2) {
        return mExpression.compareRecords(row1, row2) == 0;
    }

    public void intialize(int rows) {
    }

    @Override
    public double getTotal(int startRow, int endRow, IData.FUNC_TYPE funcType) {
        return Double.NaN;
    }

    public void write(DataOutputStream ds, int rowindex) throws IOException {
        return;
    }

    public void read(DataInputStream ds, int rows) throws IOException {
    }

    @Override
    public void printDiagnostics() {
    }
}
