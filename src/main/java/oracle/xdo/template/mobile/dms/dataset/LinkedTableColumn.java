/*
 * Presents a column of another table as if it were part of this column's own table, by following a
 * path of parent and child links from a row. findRow turns a row of this table into a row of the
 * target table, and each accessor resolves its row that way before reading through the target
 * table or its internal column. When a link gives -1, the accessors return fixed results: an empty
 * string, true for emptiness, MIN_VALUE numbers, DATE_NULL, a null value or hash 0. No values are
 * stored here, so initialize and totals do no work.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.util.Date;

import oracle.xdo.template.mobile.dms.common.IData;

public final class LinkedTableColumn extends Column
{
    public int[] mPath; // relation via which to get to the child column.
    public Table mTarget = null; // table having child table column.
    private int mColumn = -1;

    LinkedTableColumn(Table target, final int[] path)
    {
        super();
        this.mPath = path;
        this.mTarget = target;
        // The last path element is the column index read in mTarget.
        mColumn = path[path.length - 1];
    }


    /**
     * The first path element is the number of levels to walk up through the
     * parent tables, the middle elements are the link columns to drill down
     * through the child tables, and the last element is the target column.
     * Returns -1 if a link is missing.
     **/
    public int findRow(int row)
    {
        int col = -1;
        Table t = table;
        int r = row;
        int levelUp = mPath[0];
        // walk up to the ancestor table.
        for (int j = 0; j < levelUp; j++)
        {
            // Column 0 of a row holds its parent row number, so each step up swaps the row for its
            // parent row and the table for its parent table. For a path {1, 3, 5} this runs once,
            // then link column 3 is followed into its child table, and column 5 is read from
            // mTarget.
            r = t.getIntValue(r, 0);
            t = t.getParent();
        }
        // The last element is the target column, not a link, so the drill-down loop stops before
        // it.
        int pathLen = mPath.length - 1;
        for (int j = 1; j < pathLen; j++)
        {
            col = mPath[j];
            r = t.getIntValue(r, col);
            // A -1 link stops the walk before moving to a child table, and -1 is returned.
            if (r == -1)
            {
                break;
            }
            t = t.getChildTable(col);
        }
        return r;
    }


    public IData.TYPE getDataType()
    {
        // Type and pool come from the target column, so a linked string column shares its indexes
        // with the target table's pool.
        return mTarget.getInternalTableColumn(mColumn).getDataType();
    }

    public StringPool getPool()
    {
        return mTarget.getInternalTableColumn(mColumn).getPool();
    }

    /** Only for string columns. **/
    public int getIndex(int row)
    {
        int r = this.findRow(row);
        if (r != -1)
        {
            // The result is an index into the target column's string pool.
            return mTarget.getInternalTableColumn(mColumn).getIndex(r);
        }
        else
        {
            return -1;
        }
    }

    public boolean isEmptyOrNull(final int row)
    {
        int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.isEmptyOrNull(r, mColumn);
        }
        else
        {
            return true;
        }
    }

    public String getString(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.getString(r, mColumn);
        }
        else
        {
            // A broken link gives "" here, while getValue gives null.
            return "";
        }
    }

    public double getDoubleValue(int row)
    {
        // On a broken link this returns Double.MIN_VALUE, the smallest positive double, not the
        // most negative one.
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.getDoubleValue(r, mColumn);
        }
        else
            return Double.MIN_VALUE;
    }

    public int getIntValue(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.getIntValue(r, mColumn);
        }
        else
        {
            return Integer.MIN_VALUE;
        }
    }

    public long getLongValue(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.getLongValue(r, mColumn);
        }
        else
        {
            return Long.MIN_VALUE;
        }
    }

    public Date getDate(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.getDate(r, mColumn);
        }
        else
        {
            return Column.DATE_NULL;
        }
    }

    public Object getValue(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            // The value is the target's string form, not a typed value.
            return mTarget.getString(r, mColumn);
        }
        else
        {
            return null;
        }
    }

    public int hashCode(int row)
    {
        final int r = this.findRow(row);
        if (r != -1)
        {
            return mTarget.hashCode(r, mColumn);
        }
        else
        {
            return 0;
        }
    }

    public int compare(final int row1, final int row2)
    {
        final int row1b = this.findRow(row1);
        final int row2b = this.findRow(row2);
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        // A missing link counts as equal to an empty target value; otherwise it sorts after a
        // present value: present vs missing gives -1, missing vs present gives 1, and both missing
        // gives 0.
        if (row1b != -1)
        {
            if (row2b != -1)
            {
                return tc.compare(row1b, row2b);
            }
            else
            {
                return tc.isEmptyOrNull(row1b) ? 0 : -1;
            }
        }
        else
        {
            if (row2b != -1)
            {
                return tc.isEmptyOrNull(row2b) ? 0 : 1;
            }
            else
            {
                return 0;
            }
        }
    }


    public boolean equals(final int row1, final int row2)
    {
        final int row1b = this.findRow(row1);
        final int row2b = this.findRow(row2);
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        // Equality follows compare: a missing link equals an empty target value, and two missing
        // links are equal.
        if (row1b != -1)
        {
            if (row2b != -1)
            {
                return tc.equals(row1b, row2b);
            }
            else
            {
                return tc.isEmptyOrNull(row1b);
            }
        }
        else
        {
            if (row2b != -1)
            {
                return tc.isEmptyOrNull(row2b);
            }
            else
            {
                return true;
            }
        }
    }

    public boolean contains(int row, final char[] findMC,
                            final char[] findLC)
    {
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        final int r = this.findRow(row);
        // A broken link never matches in contains or startsWith.
        if (r != -1)
        {
            return tc.contains(r, findMC, findLC);
        }
        else
        {
            return false;
        }
    }

    public boolean startsWith(int row, final char[] findMC,
                              final char[] findLC)
    {
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        final int r = this.findRow(row);
        if (r != -1)
        {
            return tc.startsWith(r, findMC, findLC);
        }
        else
        {
            return false;
        }
    }


    @Override
    public void intialize(int capacity)
    {
        // nothing
        return;
    }

    @Override
    public double getTotal(int startRow, int count,
                           IData.FUNC_TYPE fnc_type)
    {
        // Totals are not computed for linked columns; every function type gets NaN.
        return Double.NaN;
    }

    @Override
    public void printDiagnostics()
    {
    }
}
