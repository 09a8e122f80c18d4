/*
 * Column that shows values from a column of another table, reached from each row of the owning
 * table by following a stored path. findRow resolves a local row to a row of the target table.
 * Every accessor then reads the target column named by the path's last element. When the path
 * cannot be followed, accessors return a fallback instead: empty, an empty string, null, 0, false
 * or a minimum value, depending on the type. Comparison and equality treat such unreachable rows
 * as equal to rows whose target value is empty.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;

public final class LinkedTableColumn extends Column {
    /**
     * Path layout: element 0 is how many levels to climb to ancestors, the middle elements are
     * link columns to follow downward, and the last element is the column read in mTarget.
     */
    public int[]   mPath;
    public Table   mTarget = null;

    private int    mColumn = -1;

    LinkedTableColumn(Table tgt, int[] path) {
        mPath      = path;
        mTarget    = tgt;
        mColumn    = path[path.length-1];
    }

    /**
     * Climbing reads column 0 of each table as the row index in its parent. Descending reads each
     * link column as a row index into that column's child table and stops at -1. For path {1, 3,
     * 5}, row r climbs once to parent row p, then reads column 3 of p to get the row that column 5
     * is read from.
     */
    public int findRow(int r) {
        Table currentTable    = table;
        int   currentRow      = r;
        int   currentColumn   = -1;

        int levelup = mPath[0];
        for(int j = 0; j < levelup; j++) {
            currentRow   = currentTable.getIntValue(currentRow, 0);
            currentTable = currentTable.getParent();
        }
        int pathlen = mPath.length - 1;
        for(int j = 1; j < pathlen; j++) {
            currentColumn = mPath[j];
            currentRow    = currentTable.getIntValue(currentRow, currentColumn);
            if(currentRow == -1) {
                break;
            }
            currentTable  = currentTable.getChildTable(currentColumn);
        }

        return currentRow;
    }

    public IData.TYPE getDataType() {
        return mTarget.getInternalTableColumn(mColumn).getDataType();
    }

    public StringPool getPool() {
        return mTarget.getInternalTableColumn(mColumn).getPool();
    }

    public int getIndex(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getInternalTableColumn(mColumn).getIndex(row);
        }
        return -1;
    }

    public boolean isEmptyOrNull(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.isEmptyOrNull(row, mColumn);
        }
        return true;
    }

    public String getString(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getString(row, mColumn);
        }
        return "";
    }

    public double getDoubleValue(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getDoubleValue(row, mColumn);
        }
        // Double.MIN_VALUE is the smallest positive double, not a negative number.
        return Double.MIN_VALUE;
    }

    public int getIntValue(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getIntValue(row, mColumn);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public long getLongValue(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getLongValue(row, mColumn);
        }
        return Long.MIN_VALUE;
    }

    @Override
    public Date getDate(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getDate(row, mColumn);
        }
        return DATE_NULL;
    }

    /**
     * Values are returned in string form from the target, not as typed objects.
     */
    public Object getValue(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.getString(row, mColumn);
        }
        return null;
    }

    @Override
    public int hashCode(int r) {
        int row = findRow(r);
        if(row != -1) {
            return mTarget.hashCode(row, mColumn);
        }
        return 0;
    }

    /**
     * Two missing rows compare equal. If only one row is missing, the pair ties when the other
     * row's value is empty; otherwise the missing row sorts after it. For example, row1 present
     * with "x" and row2 missing gives -1.
     */
    @Override
    public int compare(int r1, int r2) {
        int row1 = findRow(r1);
        int row2 = findRow(r2);

        TableColumn tc = mTarget.getInternalTableColumn(mColumn);

        if(row1 != -1) {
            if(row2 != -1) {
                return tc.compare(row1, row2);
            } else {
                return tc.isEmptyOrNull(row1) ? 0 : -1;
            }
        } else {
            if(row2 == -1) {
                return 0;
            } else {
                return tc.isEmptyOrNull(row2) ? 0 : 1;
            }
        }
    }

    /**
     * Mirrors compare: an unreachable row equals another row only when that row is also
     * unreachable or its value is empty.
     */
    @Override
    public boolean equals(int r1, int r2) {
        int row1 = findRow(r1);
        int row2 = findRow(r2);

        TableColumn tc = mTarget.getInternalTableColumn(mColumn);

        if(row1 != -1) {
            if(row2 != -1) {
                return tc.equals(row1, row2);
            } else {
                return tc.isEmptyOrNull(row1);
            }
        } else {
            if(row2 == -1) {
                return true;
            } else {
                return tc.isEmptyOrNull(row2);
            }
        }
    }

    /**
     * An unreachable row never matches a search; findMC and findLC are passed through unchanged.
     */
    @Override
    public boolean contains(int r, char[] findMC, char[] findLC) {
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        int row = findRow(r);
        if(row != -1) {
            return tc.contains(row, findMC, findLC);
        }
        return false;
    }

    @Override
    public boolean startsWith(int r, char[] findMC, char[] findLC) {
        TableColumn tc = mTarget.getInternalTableColumn(mColumn);
        int row = findRow(r);
        if(row != -1) {
            return tc.startsWith(row, findMC, findLC);
        }
        return false;
    }

    public void intialize(int rows) {
    }

    @Override
    public double getTotal(int startRow, int endRow, IData.FUNC_TYPE funcType) {
        return Double.NaN;
    }

    @Override
    public void printDiagnostics() {
    }
}
