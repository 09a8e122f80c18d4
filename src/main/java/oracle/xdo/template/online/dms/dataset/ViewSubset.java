package oracle.xdo.template.online.dms.dataset;

import java.util.Date;

import oracle.xdo.template.online.dms.common.IData;

/**
 * Selection of rows in a view.
 * This class is used for filtering, sorting, etc.
 * Rows are added incrementally to the index as they are selected.
 */
public final class ViewSubset implements ReadView {
    /**
     * The number of rows in this selection
     */
    private int mRows = 0;
    /**
     * The capacity for the partial row index
     */
    private int mCapacity = 4;
    /**
     * The local row index, this corresponds create the row number in the multidimensional dataset.
     * The first mRow elements in this array are used.
     */
    private int[] mIndex = new int[mCapacity];
    /**
     * The view the selection is associated with. A new properview must be
     * set before reuse of this object.
     */
    private View mView = null;

    /**
     * Construct an empty row selction
     */
    public ViewSubset() {
    }

    /**
     * Construct an empty row selction
     * @param v The view this row selction is associated with
     */
    public ViewSubset(final View v) {
        mView = v;
    }

    /**
     * Set the view for this subset
     * @param v a view
     */
    public void setView(final View v) {
        mView = v;
    }

    /**
     * Get the number of rows in this selection
     * @return the number of rows
     */
    public int size() {
        return mRows;
    }

    /**
     * Add a new index row to the selection
     * @param row The row to add
     */

    public void add(final int row) {
        // Storage doubles from an initial 4, so appends take amortised constant time.
        if (mRows >= mCapacity) {
                // expand capacity and reallocate storage
            int newCapacity = Math.max(mCapacity * 2, 1);
            int[] newData = new int[newCapacity];
            System.arraycopy(mIndex, 0, newData, 0, mCapacity);
            mIndex = newData;
            mCapacity = newCapacity;
          }
       mIndex[mRows++] = row;
    }

    /**
     * Add all rows of the view to the subset.
     */
    public void addAll() {
        // This replaces the current selection with every view row in order, and sets capacity to
        // exactly the row count; the next add then doubles it.
        mRows = mView.getRowCount();
        mCapacity = mRows;
        mIndex = new int[mCapacity];
        for (int i = 0; i < mRows; i++) {
            mIndex[i] = i;
        }
    }
    /**
     * Get the view the selction is associated with
     * @return The view
     */
    public ReadView getView() {
        return mView;
    }
    
    /**
     * Get the index for a row in the selection
     * @param i The index in the selection
     * @return the local row index
     */
    public int get(final int i) {
        // Indexes at or past the size return -1; a negative index throws.
        if (i < mRows) {
            return mIndex[i];
        } else {
            return -1;
        }
    }

    // methods carried-over from View.
    
    /**
     * Get the context path of this view
     * @return The context path
     */
    @Override
    public String getContextPath() {
        return mView.getContextPath();
    }
    
    /**
     * Get the internal context table for this vew
     * @return The context table
     */
    @Override
    public Table getContextTable() {
        return mView.getContextTable();
    }

    /**
     * Get the name of a column
     * @param col The command number
     * @return The name
     */
    @Override
    public String getColumnName(final int col) {
        return mView.getColumnName(col);
    }
    /**
     * Get the xpath of the associated column
     * @param col The column number
     * @return The xpath of the column
     */
    @Override
    public String getXPath(int col) {
        return mView.getXPath(col);
    }

    /**
     * Get the number of columns of the underlying view
     * @return The number of columns
     */
    @Override
    public int getColumnCount() {
        return mView.getColumnCount();
    }

    /**
     * Get the number of rows in this selection
     * @return The number of rows
     */
    @Override
    public int getRowCount() {
        return mRows;
    }
     /**
     * Get the column number given the column name
     * @param name The name of the column
     * @return The column number return -1 if column is not found
     */
    @Override
     public int getColumn(final String name) {
        return mView.getColumn(name);
    }

     /**
     * Get the type of a column
     * @param col The column number
     * @return The type as defined in IData
     */
    @Override
    public IData.TYPE getType(final int col) {
         return mView.getType(col);
     }

    /**
     * Test to see if the value is empty or null (not present)
     * @param row The row number (in the view row selction)
     * @param col The column number
     * @return True if column has empty or null value
     */
    @Override
    public boolean isEmptyOrNull( final int row, final int col) {
        // Row arguments here and below are positions in the selection and are mapped to view rows
        // through mIndex; there is no bounds check against mRows.
        return mView.isEmptyOrNull(mIndex[row], col);
    }

    /**
     * Get the string value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The string
     */
    @Override
   public String getString(final int row, final int col) {
        return mView.getString(mIndex[row], col);
    }

    /**
     * Get the date value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The date value
     */
    @Override
     public Date getDate(final int row, final int col) {
         return mView.getDate(mIndex[row], col);
    }

    /**
     * Get the double value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The double value
     */
    @Override
    public double getDoubleValue(final int row, final int col) {
        return mView.getDoubleValue(mIndex[row], col);
     }

    /**
     * Get the integer value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The integer value
     */
    @Override
    public int getIntValue(int row, int col) {
        return mView.getIntValue(mIndex[row], col);
    }

   /**
     * Get the long integer value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The long integer value
     */

    @Override
    public long getLongValue(int row, int col) {
        return mView.getLongValue(mIndex[row], col);
    }
    

    /**
     * Get the object value at the specified row and column
     * @param row The row number (in the view row selction)
     * @param col The column number
     * @return The object value
     */
    @Override
    public Object getValue(int row, int col) {
        return mView.getValue(mIndex[row], col);
    }

   /**
     * Get the hashcode of the object value at the specified row and column
     * @param row The row number (in the view row selection)
     * @param col The column number
     * @return The integer value
     */
    @Override
    public int hashCode(int row, int col) {
        return mView.hashCode(mIndex[row], col);
    }

    /**
     * Print diagnostics for debugging purposes
     */
    @Override
    public void printDiagnostics() {
        System.out.println("Rows:"+mRows);
        mView.printDiagnostics();
    }

    /**
     * Find descendants rows of a set of parent rows relative to a path
     * @param path The path to descendant in the dataset
     * @return The descendant rows as a view subset
     */
    public ViewSubset getDescendants(final int[] path) {
        ViewSubset children = new ViewSubset();
        // Only downward paths are followed; the result has no view set and needs setView before
        // view-based calls.
        if (path[0] == 0) { // are actually going down
            int n = mRows;
            Table currentTable = mView.getContextTable();
            for (int i = 0; i < n; i++) {
                int currentRow = mIndex[i];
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
          return mView.compare(mIndex[row1], mIndex[row2], sortCols, directions);
    }
    /**
     * Do a quick sort on a view 
     * @param columns An array an array of columns to sort by in prioritized order
     * @param low The start low index of the selection
     * @param high the end high index of the selection
     * @param directions Directions to sort the columns, 1 for ascending order, -1 for descending
     */

    private void sort(final int[] columns, final int low, final int high,
                      final int[] directions) {
         if (low >= high) {
             return;
         }
         int i = low;
         int j = high;
         // Get the pivot element from the middle of the list
         int pivot = mIndex[(low + high) / 2];
         // Divide into two lists
         while (i <= j) {
              // If the current value from the left list is smaller then the pivot
              // element then get the next element from the left list
              while ( mView.compare(mIndex[i], pivot, columns, directions) < 0) {
                  i++;
              }
              // If the current value from the right list is larger then the pivot
              // element then get the next element from the right list
              while ( mView.compare(pivot, mIndex[j], columns, directions) < 0) {
                  j--;
              }
              // If we have found a values in the left list which is smaller then
              // the pivot element and if we have found a value in the right list
              // which is larger then the pivot element then we exchange the
              // values.
              // As we are done we can increase i and j
              if (i <= j) {
                    int h = mIndex[i];
                    mIndex[i] = mIndex[j];
                    mIndex[j] = h;
                    i++;
                    j--;
              }
         }
         // Recursion
        if (low < j) {
             sort(columns, low, j, directions);
        }
         if (high > i) {
             sort(columns, i, high, directions);
        }
     }
     /**
       * Set up and perform the sort on a view selection
       * @param columns An array an array of columns to sort by in prioritized order
       * @param directions Directions for columns
       */
     public void sort(final int[] columns, final int[] directions) {
         // An empty or single-row selection gives high <= low and returns at once.
         sort(columns, 0, mRows - 1, directions);
     }

     /**
       * Set up and perform a non-descending (ascending) sort on a view selection
       * @param columns An array an array of columns to sort by in prioritized order
       */
     public void sort(final int[] columns) {
        int[] directions = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // +1 means ascending for every column.
            directions[i] = +1;
        }
        sort(columns, directions);
     }

   /**
     * Search for a string in a column and return the rows that 
     * contains that string as a Subset.
     * @param col The column to search in 
     * @param find The string to find
     * @param maxNum The maximum number of rows to return, all rows if not positive
     * @return A ViewSubset containing all rows in a view that contains
     * this string in the column
     */
    public ViewSubset contains(final int col, final String find, 
                               final int maxNum) {
        ViewSubset result = new ViewSubset(mView);
        int currentRow;
        int num = maxNum;
        if (maxNum <= 0) {
            // A maxNum of zero or less means no limit, capped at the selection size.
            num = mRows;
        }
        int findLen = find.length();
        // Each array has one extra slot holding a terminating 0 char after the search text; findLC
        // is the text in lower case.
        char [] findMC = new char[findLen+1];
        char [] findLC = new char[findLen+1];
        for (int i = 0; i < findLen; i++) {
            char c = find.charAt(i);
            findMC[i] = c;
            findLC[i] = Character.toLowerCase(c);
        }
        findMC[findLen] = 0;
        findLC[findLen] = 0;
        Column c = mView.getInternalColumn(col);
        int found = 0;
        for (int i = 0; i < mRows; i++) {
            currentRow = mIndex[i];
            if (c.contains(currentRow, findMC, findLC)) {
                result.add(currentRow);
                found++;
                // The search stops as soon as the limit is reached, so only the first matching
                // rows in selection order are kept.
                if (found >= num) {
                    return result;
                }
             }
        }
        return result;
    }
    
    /**
     * Search for a string in a column and return the rows that 
     * start with the value as a Subset.
     * @param col The column to search in 
     * @param find The string to find
     * @param maxNum The maximum number of rows to return, all rows if not positive
     * @return A ViewSubset containing all rows in a view that starts
     * with  this string in the column
     */
    public ViewSubset startsWith(final int col, final String find, 
                                 final int maxNum) {
        ViewSubset result = new ViewSubset(mView);
        int currentRow;
        int num = maxNum;
        if (maxNum <= 0) {
            num = mRows;
        }
        int findLen = find.length();
        char [] findMC = new char[findLen+1];
        char [] findLC = new char[findLen+1];
        for (int i = 0; i < findLen; i++) {
            char c = find.charAt(i);
            findMC[i] = c;
            findLC[i] = Character.toLowerCase(c);
        }
        findMC[findLen] = 0;
        findLC[findLen] = 0;
        Column c = mView.getInternalColumn(col);
        int found = 0;
        for (int i = 0; i < mRows; i++) {
            currentRow = mIndex[i];
            if (c.startsWith(currentRow, findMC, findLC)) {
                result.add(currentRow);
                found++;
                if (found >= num) {
                    return result;
                }
             }
        }
        return result;
    }

    
}
