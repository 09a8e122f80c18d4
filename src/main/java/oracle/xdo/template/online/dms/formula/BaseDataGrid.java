/*
 * Implements the shared parts of a data grid on top of abstract cell access. Each (row, column)
 * cell gets an accessor that reads and writes its measures through grid.getData, and each accessor
 * is wrapped as a Row. The accessor and row lists are built on first request and cached, so they
 * reflect the row and column counts at that moment. Labels come from '|'-delimited strings split
 * into lists, and the stored sort arrays drive RowImpl.compareTo.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common part of the data grids that running and analytic functions write their results
 * into: datum accessors over the (row, column) cells, rows made of those accessors, sort and
 * update state.
 */
public abstract class BaseDataGrid
    implements DataGrid
{
    /**
     * Built once by getDatumAccessors in row-major order; null until then.
     */
    protected List<Accessor> mDatumAccessors = null;
    /**
     * Holds one RowImpl per accessor, so a grid of r rows and c columns gives r*c rows, not r.
     */
    protected List<Row> mRows = null;
    protected List<Integer> mUpdatedRowIndices = null;
    protected List<Integer> mUpdatedColumnIndices = null;
    /**
     * Measure indices to sort on, in priority order; mSortDirection is matched to it by position.
     */
    protected int[] mSortSequence = null;
    protected int[] mSortDirection = null;

    /** The accessor of the cell (row, column) of a grid; its data is the grid's cell data. */
    public static Accessor createAccessor(final int rowIndex, final int columnIndex, final DataGrid grid)
    {
        return new Accessor()
        {
            public int getRowIndex()
            {
                return rowIndex;
            }

            public int getColumnIndex()
            {
                return columnIndex;
            }

            public List<Object> getData() throws FormulaException
            {
                // Each call asks the grid again; the accessor keeps no copy.
                return grid.getData(rowIndex, columnIndex);
            }

            public boolean isNullData()
            {
                // A failing read counts as null data instead of propagating.
                try
                {
                    List<Object> data = getData();
                    return data == null || data.isEmpty();
                }
                catch (FormulaException e)
                {
                    return true;
                }
            }

            public Number getMeasure(int measureIndex) throws FormulaException
            {
                List<Object> data = getData();
                // A null list, an index past its end or a non-numeric entry all give null.
                if (data == null || measureIndex >= data.size())
                {
                    return null;
                }
                Object v = data.get(measureIndex);
                return (v instanceof Number) ? (Number)v : null;
            }

            public void setMeasure(int measureIndex, Number value) throws FormulaException
            {
                List<Object> data = getData();
                // A null list or an out-of-range index leaves the data unchanged without error.
                if (data != null && measureIndex < data.size())
                {
                    data.set(measureIndex, value);
                }
            }

            public DataGrid getDataGrid()
            {
                return grid;
            }
        };
    }

    /** A row of a grid, standing for one datum accessor. */
    public static class RowImpl
        implements Row
    {
        private final Accessor mAccessor;

        public RowImpl(Accessor accessor)
        {
            mAccessor = accessor;
        }

        public List<Object> getData()
        {
            try
            {
                return mAccessor.getData();
            }
            catch (FormulaException e)
            {
                // A failing read yields null rather than an exception.
                return null;
            }
        }

        public List<Object> getLabels()
        {
            // Passes the accessor's row index as the label group index, so every cell of one grid
            // row gets the same labels.
            return mAccessor.getDataGrid().getRowLabelValues(mAccessor.getRowIndex());
        }

        public List<Object> getCells()
        {
            return getData();
        }

        public void setMeasureAt(int measureIndex, Number value)
        {
            try
            {
                mAccessor.setMeasure(measureIndex, value);
            }
            catch (FormulaException e)
            {
                // Wraps the checked exception as unchecked, since this method declares none.
                throw new IllegalStateException(e);
            }
        }

        public Accessor getAccessor()
        {
            return mAccessor;
        }

        /**
         * Orders rows by the measures of the grid's sort sequence, each in its direction (a
         * negative direction is descending), then by row and column index.
         */
        public int compareTo(Row o)
        {
            DataGrid grid = mAccessor.getDataGrid();
            int[] seq = grid.getSortSequence();
            int[] dir = grid.getSortDirection();
            for (int k = 0; seq != null && k < seq.length; k++)
            {
                try
                {
                    Number n1 = mAccessor.getMeasure(seq[k]);
                    Number n2 = o.getAccessor().getMeasure(seq[k]);
                    // A null measure sorts before a non-null one and two nulls tie; measures 5 and
                    // null give c = 1 before direction is applied.
                    int c = (n1 == null || n2 == null) ? (n1 == null ? (n2 == null ? 0 : -1) : 1) :
                            Double.compare(n1.doubleValue(), n2.doubleValue());
                    if (c != 0)
                    {
                        // An entry missing from the direction array counts as ascending.
                        return (dir != null && k < dir.length && dir[k] < 0) ? -c : c;
                    }
                }
                catch (FormulaException e)
                {
                    // A failed read ends the measure comparison and falls through to the index
                    // tie-break.
                    break;
                }
            }
            // No two cells share both indices, so distinct cells never compare as equal.
            int c = mAccessor.getRowIndex() - o.getAccessor().getRowIndex();
            return c != 0 ? c : mAccessor.getColumnIndex() - o.getAccessor().getColumnIndex();
        }
    }

    /** A grid seen as a list of table rows. */
    public static abstract class TableGridImpl
        extends BaseDataGrid
        implements TableDataGrid
    {
        public List<Row> getRows()
        {
            return getTableRows();
        }

        public Row getRowAt(int index)
        {
            return getRows().get(index);
        }
    }

    public Object getValue(int edgeIndex, int level, int position) throws FormulaException
    {
        // Edge 0 means rows and any other edge columns; position picks the label list and level
        // the entry, giving null when out of range.
        List<Object> labels = edgeIndex == 0 ? getRowLabelValues(position) : getColumnLabelValues(position);
        return (labels != null && level < labels.size()) ? labels.get(level) : null;
    }

    public void setValue(int edgeIndex, int level, int position, Object value) throws FormulaException
    {
        List<Object> labels = edgeIndex == 0 ? getRowLabelValues(position) : getColumnLabelValues(position);
        if (labels != null && level < labels.size())
        {
            labels.set(level, value);
        }
    }

    public List<Object> getRowLabelValues(int groupLevelIndex)
    {
        return labelValues(getRowLabels(groupLevelIndex));
    }

    public List<Object> getColumnLabelValues(int groupLevelIndex)
    {
        return labelValues(getColumnLabels(groupLevelIndex));
    }

    private static List<Object> labelValues(String labels)
    {
        List<Object> values = new ArrayList<Object>();
        if (labels != null)
        {
            // Splits on a literal '|' (the regex escapes it); "East|Q1" gives two String entries,
            // a null string an empty list, and trailing empty parts are dropped.
            Collections.addAll(values, (Object[])labels.split("\\|"));
        }
        return values;
    }

    public List<Integer> getDetailedRowIndices(int groupIndex)
    {
        // Each group counts as a single detail row with the same index.
        return Collections.singletonList(groupIndex);
    }

    public List<Integer> getGroupRowIndices()
    {
        // Returns whatever setUpdatedRowIndices stored, null until then.
        return getUpdatedRowIndices();
    }

    public List<Integer> getGroupColumnIndices()
    {
        return getUpdatedColumnIndices();
    }

    public List<Integer> getUpdatedRowIndices()
    {
        return mUpdatedRowIndices;
    }

    public List<Integer> getUpdatedColumnIndices()
    {
        return mUpdatedColumnIndices;
    }

    public void setUpdatedRowIndices(List<Integer> updatedRowIndices)
    {
        mUpdatedRowIndices = updatedRowIndices;
    }

    public void setUpdatedColumnIndices(List<Integer> updatedColumnIndices)
    {
        mUpdatedColumnIndices = updatedColumnIndices;
    }

    public Group getStartGroupAtLevel(int level)
    {
        return null;
    }

    public List<String> getRowHeaders()
    {
        return new ArrayList<String>();
    }

    public List<String> getColumnHeaders()
    {
        return new ArrayList<String>();
    }

    public List<Accessor> getDatumAccessors()
    {
        if (mDatumAccessors == null)
        {
            mDatumAccessors = new ArrayList<Accessor>();
            // Row-major order: accessor k is at row k / columns and column k % columns, so with 3
            // columns index 4 is row 1, column 1.
            for (int i = 0; i < getRowCount(); i++)
            {
                for (int j = 0; j < getColumnCount(); j++)
                {
                    mDatumAccessors.add(createAccessor(i, j, this));
                }
            }
        }
        return mDatumAccessors;
    }

    public List<Row> getTableRows()
    {
        if (mRows == null)
        {
            mRows = new ArrayList<Row>();
            // Reuses the cached accessors, so rows and accessors line up one to one.
            for (Accessor acc : getDatumAccessors())
            {
                mRows.add(new RowImpl(acc));
            }
        }
        return mRows;
    }

    public boolean hasDataSort()
    {
        // A null or empty sequence means no sort.
        return mSortSequence != null && mSortSequence.length > 0;
    }

    public int[] getSortSequence()
    {
        return mSortSequence;
    }

    public int[] getSortDirection()
    {
        return mSortDirection;
    }

    public void setSortSequence(int[] sortSequence)
    {
        mSortSequence = sortSequence;
    }

    public void setSortDirection(int[] sortDirection)
    {
        mSortDirection = sortDirection;
    }
}
