package oracle.xdo.template.online.dms.dataset;

import java.util.Date;
import java.util.List;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.formula.DataField;

/**
 * Implementation of the View interface. Maintains a collection of columns.
 */
public final class ViewImpl implements View {
    /**
     * The dataset this view is a part of
     */
    private DataSet mDataset;
    /**
     * The context path of this view
     */
    private String mContextPath;
    /**
     * The context table corresponding to the context path
     */
    private Table mTable;

    /**
     * Table column type enumeration
     */
    public static enum ColumnType {
        /**
         * Direct columns are those that are directly part of the table
         */
        direct,
        /**
         * XPath columns are stored on the side
         */
        xpath,
        /**
         * Formula columns are stored on the side
         */
        formula
    }
    /**
     * The column vector of this view.
     */
    private Column[] mColumns = null;
    /**
     * The capacity (not necessarily the column number) of the column vector.
     */
    private int mColCapacity = 0;
    /**
     * The number of columns in this view.
     */
    private int mColumnNo = 0;
    /**
     * The number of rows in this view.
     */
    private int mRowNo = 0;

    /**
     * The predicates associated with this view
     */
    List<IPredicate> mPredicates = null;

    /**
     * Construct a new view
     * @param ds The dataset this view is part of
     * @param xpath The xpath or context path of this view.
     */
    public ViewImpl(final DataSet ds, final String xpath) {
        // The view starts with room for 16 columns and doubles on demand; the row count is taken
        // once from the context table and is not refreshed if that table later grows.
        mDataset = ds;
        mContextPath = xpath;
        mTable = ds.getTable(xpath);
        mColCapacity = 16;
        mColumns = new Column[mColCapacity];
        mColumnNo = 0;
        // With no table for the context path the view has zero rows, and adding a direct or
        // materialized column will fail because both read mTable.
        if (mTable != null) {
            mRowNo = mTable.getRowCount();
        }
    }


    /**
     * Create a copy of this view
     * @return The copy
     */
    @Override
    public View copy() {
        // The copy shares the Column objects with this view rather than cloning them, so a column
        // changed through one view is seen through the other.
        ViewImpl v = new ViewImpl(mDataset, mContextPath);
        // expand capacity if neccesary
        if (v.mColCapacity != mColCapacity) {
            v.mColCapacity = mColCapacity;
            v.mColumns = new Column[mColCapacity];
        }
        for (int col = 0; col < mColumnNo; col++) {
            v.mColumns[col] = mColumns[col];
        }
        v.mRowNo = mRowNo;
        v.mColumnNo = mColumnNo;
        return v;
    }
    /**
     * Return the underlying dataset
     * @return The dataset
     */
    @Override
    public DataSet getDataSet() {
        return mDataset;
    }
    
    /**
     * Get the context path of this view
     * @return The context path
     */
    @Override
    public String getContextPath() {
        return mContextPath;
    }
    
    /**
     * Get the internal context table for this view
     * @return The context table
     */
    @Override
    public Table getContextTable() {
        return mTable;
    }
    /**
     * Expand the capacity of the column vector.
     */
    private void resizeColumns() {
        // Capacity doubles, for example 16 to 32, so adding n columns costs amortised constant
        // time per column.
        int newCapacity = mColCapacity * 2;
        Column[] newColumns = new Column[newCapacity];
        System.arraycopy(mColumns, 0, newColumns, 0, mColCapacity);
        mColumns = newColumns;
        mColCapacity = newCapacity;
    }

    /**
     * Add a column to this view.
     * @param xpath The xpath of this view
     * @return The number of the column.
     */
    @Override
    public int addColumn(final String xpath) {
        // An empty xpath is rejected here with -1; the two-argument overload does no such check.
        if (xpath.isEmpty()) {
            return -1;
        } else {
            return addColumn(xpath, false);
        }
    }

    /**
     * Add a column to this view.
     * @param xpath The xpath of this view
     * @param materialize If the column is hierachical, specifies if we want to 
     * materialize the column.
     * @return The number of the column.
     */
    @Override
    public int addColumn(final String xpath, final boolean materialize) {
        int result = -1;
        String parent = XmlUtil.parent(xpath);
        String element = XmlUtil.element(xpath);
        // Growing before any branch keeps a free slot for every path below, including the
        // hierarchical helpers, which write mColumns[mColumnNo] without checking capacity.
        if (mColumnNo == mColCapacity) {
            resizeColumns();
        }
        // A column whose parent is exactly the context path lives in the context table itself and
        // is shared directly; any other xpath needs a path through the hierarchy.
        if (parent.equals(mContextPath)){
            // add direct column
            TableColumn tc = mTable.getInternalTableColumn(element);
            // The xpath is recorded on the shared table column only the first time, so later views
            // keep the first xpath set.
            if (tc.mXPath == null) {
                tc.mXPath = xpath;
            }
            mColumns[mColumnNo] = tc;
            result = mColumnNo;
            mColumnNo++;
        } else { // non direct
            if (materialize) { // add materialized column
                result = materializeHierachicalColumn(xpath);
            } else { // add linked column
                result = addHierachicalColumn(xpath);
            }
        }
        return result;
    }

    /**
     * Add a formula column to this view
     * @param formulaName The name of the formula
     * @param exprColumn The expression that defines the formula
     * @return The number of the column
     */
    @Override
    public int addFormulaColumn(final String formulaName, 
                                final DataField exprColumn) {
        FormulaTableColumn f = new FormulaTableColumn(exprColumn);
        if (mColumnNo == mColCapacity) {
            resizeColumns();
        }
        mColumns[mColumnNo] = f;
        int result = mColumnNo;
        mColumnNo++;
        return result;                        
    }

    /**
     * Materialize a deeply nested column
     * @param xpath The xpath of this column
     * @return The number of the column in this view
     */
    private int materializeHierachicalColumn(final String xpath) {
        // The derived column gets one value per context row, filled by walking the table hierarchy
        // for each row; rows whose walk breaks stay unfilled.
        TableColumn base = mDataset.getInternalTableColumn(xpath);
        TableColumn tc = base.derive();
        int rows = mTable.getRowCount();
        tc.allocate(rows);
        int[] path = mDataset.calculatePath(mContextPath, xpath);
        // process ups from context row
        int levelUp = path[0];
        for (int row = 0; row < rows; row++) {
            Table currentTable = mTable;
            int currentRow = row;
            int currentColumn = -1;
            for (int j = 0; j < levelUp; j++) {
                // Column 0 of a child table holds the parent row number, so each step climbs one
                // level.
                currentRow = currentTable.getIntValue(currentRow, 0); // get parent row
                currentTable = currentTable.getParent();
            }
            // process downs from ancestor row
            int pathLen = path.length - 1;
            for (int j = 1; j < pathLen; j++) {
                currentColumn = path[j];
                currentRow = currentTable.getIntValue(currentRow, currentColumn);
                // -1 in a key column means there is no child row, so the value for this context
                // row is left unset.
                if (currentRow == -1) {
                    break;
                }
                currentTable = currentTable.getChildTable(currentColumn);
            }
            if (currentRow != -1) {
                tc.copyValue(row, base, currentRow);
            }
        }
        mColumns[mColumnNo] = tc;
        mColumnNo++;
        return mColumnNo-1;
    }

    /**
     * Add a hierachical column to this view using links
     * @param xpath The xpath of this column
     * @return The number of the column in this view
     */
    private int addHierachicalColumn(final String xpath) {
        TableColumn base = mDataset.getInternalTableColumn(xpath);
        // A KEY column refers to a child table, not a value, so it cannot be linked as a data
        // column; -1 is returned and the view is unchanged.
        if (base.dataType != IData.TYPE.KEY) {
            Table t = base.table;
            int[] path = mDataset.calculatePath(mContextPath, xpath);
            // Unlike materialization, the linked column keeps the path and resolves values on
            // access, so nothing is copied now.
            LinkedTableColumn tc = new LinkedTableColumn(t, path);
            tc.columnType = Column.COLUMN_TYPE.LINK;
            // The column is retargeted at the context table, so row numbers passed to it are
            // context rows.
            tc.table = mTable;
            tc.name = base.name;
            tc.dataType = base.dataType;
            mColumns[mColumnNo] = tc;
            mColumnNo++;
            return mColumnNo-1; // index
        } else {
            Logger.log(this, "In ViewImp.addHierachicalColumn - added table to view: "
                .concat(xpath), 4);
            return -1;
        }
    }

    /**
     * Get the name of a column
     * @param col The command number
     * @return The name
     */
    @Override
    public String getColumnName(final int col) {
        if ((col >= 0) && (col < mColumnNo)) {
            return mColumns[col].name;
        } else {
            // Out-of-range indexes return a marker string instead of throwing, so callers can't
            // tell a bad index from a real name by type.
            return "TableCompact:getName Column Overflow";
        }
    }
    /**
     * Get the xpath of a column
     * @param col The column number
     * @return The xpath
     */
    @Override
    public String getXPath(final int col) {
        if ((col >= 0) && (col < mColumnNo)) {
            return mColumns[col].mXPath;
        } else {
            return "";
        }
    }

    
    /**
     * Get the number of columns
     * @return The number of columns
     */
    @Override
    public int getColumnCount() {
        return mColumnNo;
    }

    /**
     * Get the number of rows
     * @return The number of rows
     */
    @Override
    public int getRowCount() {
        return mRowNo;
    }

    /**
     * Get the column number given the column name
     * @param name The name of the column
     * @return The column number return -1 if column is not found
     */
    @Override
    public int getColumn(final String name) {
        for (int col = 0; col < mColumnNo; col++) {
            if (mColumns[col].name.equals(name)) {
                return col;
            }
        }
        return -1;
    }

    /**
     * Get the type of a column
     * @param col The column number
     * @return The type as defined in IData
     */
    @Override
    public IData.TYPE getType(final int col) {
        // Only the upper bound is checked here and in the accessors below; a negative column index
        // throws ArrayIndexOutOfBoundsException.
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.dataType;
        } else {
             return IData.TYPE.NULL;
        }
    }
    /**
     * Get the table row corresponding to a given view row. In the base case
     * the conversion is the identity function
     * @param v The view row
     * @return The table row, same as view row since the view is flat
     */
    @Override
    public int getTableRow(final int v) {
        return v;
    }
    /**
     * Obtain a ancestor row
     * @param row The row number of this view
     * @param level The number of levels up the hierachy
     * @return The ancestor row number
     */
    @Override
    public int getAncesterRow(final int row, final int level) {
        int tableRow = row;
        Table ancestor = mTable;
        // Each level follows the parent link in column 0; if the chain ends early the remaining
        // levels are skipped and the last row reached is returned.
        for (int i = 0; i < level; i++) {
            if (ancestor != null) {
                tableRow = ancestor.getIntValue(tableRow,0); 
                ancestor = ancestor.getParent();
            } else {
                Logger.log(this, "Parent is null in ViewImpl.getAncestorRow", 4);
            }
        }
        return tableRow;
    }
    
    /**
     * Test to see if the value is empty or null (not present)
     * @param row The row number (in the view)
     * @param col The column number
     * @return True if column has empty or null value
     */
    @Override
    public boolean isEmptyOrNull( final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.isEmptyOrNull( row);
        } else {
            return true;
        }
    }

    /**
     * Get the string value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The string
     */
    @Override
    public String getString(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getString(row);
        } else {
             return null;
        }
    }
    
    /**
     * Get the local (staging) index value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The index value
     */
    @Override
    public int getIndex(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getIndex(row);
        } else {
             return -1;
        }
    }

    /**
     * Get the double value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The double value
     */
    @Override
    public double getDoubleValue(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getDoubleValue(row);
        } else {
             return Double.MIN_VALUE;
        }
    }

    /**
     * Get the integer value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The integer value
     */
    @Override
    public int getIntValue(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getIntValue(row);
        } else {
            return 0;
        }
    }

    /**
     * Get the long integer value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The long integer value
     */
    @Override
    public long getLongValue(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getLongValue(row);
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return 0;
        }
    }

    /**
    * Get the date value at the specified row and column
    * @param row The row number
    * @param col The column number
    * @return The Date value
    */
    @Override
    public Date getDate(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getDate(row);
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return null;
        }
    }

    
    /**
      * Get the object value at the specified row and column
      * @param row The row number
      * @param col The column number
      * @return The object value
      */
    @Override
    public Object getValue(final int row, final int col) {
         if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.getValue(row);
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return null;
        }
    }

    /**
     * Get the hashcode of the object value at the specified row and column
     * @param row The row number
     * @param col The column number
     * @return The hash code, zero for empty or null values
     */
    @Override
    public int hashCode(final int row, final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            // Empty or null values all hash to 0, so they fall into one bucket however the column
            // stores them.
            return (c.isEmptyOrNull(row)) ? 0 : c.hashCode(row);
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return 0;
        }
    }

    /**
     * Get the child table of a given column, return null if there is no child 
     * table
     * @param col The column number
     * @return The child table
     */
    @Override
    public Table getChildTable(final int col) {
        if (col < mColumnNo) {
            Column c = mColumns[col];
            return c.table;
         } else
            return null;
    }
    /**
     * Obtain the child rows corresponding to this column/row
     * @param row The row number
     * @param col The column number (must be a key column)
     * @return The child rows as a array, first element is the first row,
     * second element the last row plus one
     */
    @Override
    public int[] getChildRows(final int row, final int col) {
        int[] result = null;
        if (col < mColumnNo) {
            Column c = mColumns[col];
            result = new int[2];
            // A key column holds the first child row of each parent row, so the children of row r
            // span from value(r) up to value(r+1), exclusive. Example: values 0, 3, 7 give parent
            // 1 the rows 3 to 6.
            result[0] = c.getIntValue(row);
            // For the last row the upper bound is the child table's row count.
            if (row != mRowNo-1) { // not last
                result[1] = c.getIntValue(row+1);
            } else {
                result[1] = c.childTable.getRowCount();
            }
         } 
        return result;
    }
    /**
     * Creating the link path from this view to another xpath (must be in the) 
     * same dataset
     * @param xpath The target xpath
     * @return The path as a sequence of integers
     */
    @Override
    public int[] calculatePath(final String xpath) {
        return mDataset.calculatePath(mContextPath, xpath);
    }

    /**
     * Creating the link path from this view to another view in the same dataset
     * @param destination The destination view
     * @return The path as a sequence of integers
     */
    public int[] calculatePath(final View destination) {
        return mDataset.calculatePath(mContextPath, destination.getContextPath());
    }
    
    /**
     * Find descendant rows of a set of parent rows relative to a xpath
     * @param parents The parent rows, given as a view subset
     * @param xpath The xpath of the descendant in relation to the parent
     * @return The descendant rows as a view subset
     */
    public ViewSubset getDescendants(final ViewSubset parents, final String xpath) {
        int[] path = mDataset.calculatePath(mContextPath, xpath);
        return getDescendants(parents, path);
    }

    /**
     * Find descendants rows of a set of parent rows relative to a path
     * @param parents The parent rows, given as a view subset
     * @param path The path to descendant in the dataset
     * @return The descendant rows as a view subset
     */
    public ViewSubset getDescendants(final ViewSubset parents, final int[] path) {
        ViewSubset children = new ViewSubset();
        // Only paths that do not climb (path[0] == 0) are followed; any upward path yields an
        // empty subset.
        if (path[0] == 0) { // are actually going down
            Table currentTable = parents.getView().getContextTable();
            int n = parents.size();
            for (int i = 0; i < n; i++) {
                int currentRow = parents.get(i);
                currentTable.addDescendents(currentRow, children, path, 1);
            }
        }
        return children;
    }
    
    /**
     * Compare two rows in this view from given key columns (in prioritized
     * order)
     * @param row1 The number of the first row
     * @param row2 The number of the second row
     * @param sortCols An array of key column in prioritized order
     * @param directions An array of directions (+1) or (-1)
     * @return The comparison value. Less than zero is "less", zero = "equal" and
     * greater than zero means "greater".
     */
    @Override
    public int compare(final int row1, final int row2, final int[] sortCols, 
                       final int[] directions) {
        int result = 0;
        int len = sortCols.length;
        int i  = 0;
        // Columns are compared in priority order and the first non-zero result decides; a
        // direction of -1 reverses that column's order.
        while ((i < len) && (result == 0)) {  
            int col = sortCols[i];
            Column c = mColumns[col];
            result = c.compare(row1, row2) * directions[i];
            i++;
        }
        return result;
    }
        
    /**
     * Condition on comparing two strings for sorting or grouping
     * @param row1 The first row
     * @param row2 The second row
     * @param col The column to be compared
     * @return True if condition is satisfied, false otherwise
     */
    @Override
    public boolean equals(final int row1, final int row2, final int col) {
        Column c = mColumns[col];
        return c.equals(row1, row2);
    }

    /**
     * Group rows in a view based on a grouping column
     * @param col The grouping column
     * @param subset The subset of the view to group
     * @param predicates Additional predicates to control the grouping
     * @return A grouping
     */
    @Override
    public Grouping group(final int col, final ViewSubset subset,
                          final List<IPredicate> predicates) {
        // With no predicates every row goes into the grouping.
        if (predicates == null) {
            return group(col, subset);
        }
        if (col < mColumnNo) {
            Grouping g = new Grouping(this, col);
            if (subset == null) {
                for (int row = 0; row < mRowNo; row++) {
                    boolean test = true;
                    // The predicates are ANDed, so one failing predicate excludes the row.
                    for (IPredicate predicate: predicates) {
                        test = predicate.evaluateAt(row);
                        if (!test) {
                            break; // test = false. false and any other test is false
                        }
                    }
                    if (test) { // we have a winner
                        g.putRow(row);
                    }
                }
            } else {
                int rowNo = subset.size();
                for (int i = 0; i < rowNo; i++) {
                    int row =  subset.get(i);
                    boolean test = true;
                    for (IPredicate predicate: predicates) {
                        test = predicate.evaluateAt(row);
                        if (!test) {
                            break; // test = false. false and any other test is false
                        }
                    }
                    if (test) { // we have a winner
                        g.putRow(row);
                    }
                }
             }
            return g;
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return null;
        }
    }
    /**
     * Group rows in a view based on a grouping column
     * @param col The grouping column
     * @param subset The subset of the view to group
     * @return A grouping
     */
    @Override
    public Grouping group(final int col, final ViewSubset subset) {
        if (col < mColumnNo) {
            Grouping g = new Grouping(this, col);
            if (subset == null) {
                for (int row = 0; row < mRowNo; row++) {
                    g.putRow(row);
                 }
            } else {
                int rowNo = subset.size();
                for (int i = 0; i < rowNo; i++) {
                    int row =  subset.get(i);
                    g.putRow(row);
                 }
             }
            return g;
        } else {
            Logger.log(this, "Error: column > column number in getLongValue", 4);
            return null;
        }
    }

    /**
     * Total on a numeric column; always zero in this view.
     * @param func The function to calculate the total
     * @param col the column to perform the total
     * @return The total (a double value)
     */
    public double getTotal(final IData.FUNC_TYPE func, final int col) {
        return 0;
    }

   /**
    * Print diagnostics for this view, for debugging purposes.
    */
    @Override
    public void printDiagnostics() {}

    /**
     * Get the internal column of this view
     * @param fieldname A field name identifying the column
     * @return the internal column
     */
    @Override
    public Column getInternalColumn(final String fieldname) {
        // An unknown field name gives -1 from getColumn, so this index throws instead of returning
        // null.
        int col = getColumn(fieldname);
        return mColumns[col];
    }

    /**
     * Get the internal column of this view (sequential access)
     * @param col The column number
     * @return the internal column
     */
    @Override
    public Column getInternalColumn(final int col) {
        return  mColumns[col];
    }

    /**
     * Evaluate a predicate based on a row and column number
     * @param row The row number
     * @param col The column number
     * @param predicate The predicate to evaluate
     * @return true if this expression evaluates to true, false otherwise
     */
    @Override
    public boolean evaluate(final int row, final int col, 
                             final IPredicate predicate) {
        boolean bOK = true;
        IData.TYPE type = predicate.getType();
        IPredicate.OPERATOR op = predicate.getOperator();
        boolean isNull = isEmptyOrNull(row, col);
        switch (op) {
            // NULL and NOT_NULL depend only on emptiness and so apply to every type.
            case NULL: // NULL and NOT NULL operators only valid for all types
                bOK = isNull;
                break;
            case NOT_NULL:
                bOK =  !isNull;
                break;
            case CONTAINS:
                if (type == IData.TYPE.STRING) {
                    // For the string operators an empty search value leaves bOK true, so every row
                    // matches, null rows included.
                    if (!predicate.isValueEmpty()) {
                        if (isNull) {
                            bOK = false;
                            break;
                        }
                        // The value is passed in its original case and in lower case so the column
                        // can do its own case handling.
                        char[] findMC = predicate.getValueInCharArray();
                        char[] findLC =  predicate.getValueInLowerCaseCharArray();
                        bOK =  mColumns[col].contains(row, findMC, findLC);
                    }
                } else {
                    bOK = false;
                }
                break;
            case STARTS_WITH:
                if (type == IData.TYPE.STRING) {
                    if (!predicate.isValueEmpty()) {
                        if (isNull) {
                            bOK = false;
                            break;
                        }
                        char[] findMC = predicate.getValueInCharArray();
                        char[] findLC =  predicate.getValueInLowerCaseCharArray();
                        bOK =  mColumns[col].startsWith(row, findMC, findLC);
                    }
                } else {
                    bOK = false;
                }
                break;
            case ENDS_WITH:
                if (type == IData.TYPE.STRING) {
                    if (!predicate.isValueEmpty()) {
                        if (isNull) {
                            bOK = false;
                            break;
                        }
                        // ENDS_WITH uses a plain String.endsWith, which is case sensitive, unlike
                        // CONTAINS and STARTS_WITH, which go through the column.
                        bOK = getString(row, col).endsWith(predicate.getValue());
                    }
                } else {
                    bOK = false;
                }
                break;
            default:
                // Other operators compare a typed value chosen by the predicate's type, not the
                // column's; unknown types compare as strings.
                switch (type) {
                    case DOUBLE:
                        bOK = predicate.evaluate(getDoubleValue(row, col));
                        break;
                    case INTEGER:
                        bOK = predicate.evaluate(getIntValue(row, col));
                        break;
                    case LONG:
                        bOK = predicate.evaluate(getLongValue(row, col));
                        break;
                    case DATE:
                        Date dt = getDate(row, col);
                        bOK = predicate.evaluate(dt);
                        break;
                    case STRING:
                    default:
                        String strValue = getString(row, col);
                        bOK = predicate.evaluate(strValue);
                        break;
                }
                break;
        }
        return bOK;
    }
}
