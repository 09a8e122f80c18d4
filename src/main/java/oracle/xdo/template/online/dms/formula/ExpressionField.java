/*
 * Backs one column of values for the formula engine in one of two modes. Until fillValues runs,
 * mValues is null and every read goes to the data set at the stored column index, which
 * setFieldIndex must supply. After fillValues, reads come from a list holding one computed value
 * per row. On top of either mode it orders rows for sorting, using a direction and a choice of
 * where empty values go, and it groups rows by distinct value for lists of values.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/**
 * A column for the formula engine: either a field of a data set, read at its column index, or
 * the values of a formula, computed once per row by fillValues.
 */
public class ExpressionField
    implements DataField
{
    private static final Logger sLog = Logger.getLogger(ExpressionField.class.getName());

    private final String mFieldID;
    private final ExpressionDataSet mDataSet;
    private final ExpressionContext.DATA_TYPE mType;
    /**
     * Stays -1 until setFieldIndex is called. Every data-set-mode read passes it straight to the
     * data set, so it must be set before any value is read from a plain field.
     */
    private int mFieldIndex = -1;
    /**
     * 1 for ascending, -1 after setDescendingOrder. It multiplies the result of compareValues but
     * is never applied to empty values.
     */
    private int mSortDirection = 1;
    private boolean bNullsOrderFirst = false;
    /**
     * Null marks a data-set field. fillValues replaces it with the computed list, which switches
     * every accessor to that list and makes isExpression return true.
     */
    private List<Object> mValues = null;

    public ExpressionField(String fieldID, ExpressionDataSet dataSet)
    {
        // The type is taken from the data set's declaration for this field ID.
        this(fieldID, dataSet, dataSet.getDataFieldType(fieldID));
    }

    public ExpressionField(String fieldID, ExpressionDataSet dataSet, ExpressionContext.DATA_TYPE type)
    {
        mFieldID = fieldID;
        mDataSet = dataSet;
        mType = type;
    }

    /** Computes the formula's value for every row of the data set. */
    public void fillValues(ExpressionHandler handler)
    {
        int n = mDataSet.getRecordCount();
        mValues = new ArrayList<Object>(n);
        for (int i = 0; i < n; i++)
        {
            // A row whose evaluation throws is logged and stored as null, so the list still holds
            // exactly one entry per row and row numbers stay aligned. That row then counts as
            // empty.
            Object v = null;
            try
            {
                v = handler.getValue(i);
            }
            catch (FormulaException e)
            {
                sLog.warning(mFieldID + ": row " + i + ": " + e.getMessage());
            }
            mValues.add(v);
        }
    }

    public void setNullsOrderFirst(boolean nullsOrderFirst)
    {
        bNullsOrderFirst = nullsOrderFirst;
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        return mType;
    }

    public String getFieldID()
    {
        return mFieldID;
    }

    public int size()
    {
        // In computed mode the size is the length of the filled list, which equals the record
        // count at the time fillValues ran.
        return mValues != null ? mValues.size() : mDataSet.getRecordCount();
    }

    public boolean isEmptyOrNull(int rowNo)
    {
        if (mValues == null)
        {
            return mDataSet.isEmptyOrNull(rowNo, mFieldIndex);
        }
        Object v = mValues.get(rowNo);
        // Computed values count as empty when they are null, the empty string, or a Double NaN.
        return v == null || "".equals(v) || (v instanceof Double && ((Double)v).isNaN());
    }

    public void setDescendingOrder()
    {
        mSortDirection = -1;
    }

    public int getSortDirection()
    {
        return mSortDirection;
    }

    public boolean isExpression()
    {
        return mValues != null;
    }

    public Object getValue(int rowNo)
    {
        return mValues != null ? mValues.get(rowNo) : mDataSet.getValue(rowNo, mFieldIndex);
    }

    public String getString(int rowNo)
    {
        if (mValues == null)
        {
            return mDataSet.getString(rowNo, mFieldIndex);
        }
        Object v = mValues.get(rowNo);
        // Null reads as "", and a Date is printed through formatDate in XML Schema dateTime form.
        return v == null ? "" : (v instanceof Date) ? formatDate((Date)v) : v.toString();
    }

    private Number number(int rowNo)
    {
        Object v = getValue(rowNo);
        return (v instanceof Number) ? (Number)v : null;
    }

    public double getDoubleValue(int rowNo)
    {
        if (mValues == null)
        {
            return mDataSet.getDoubleValue(rowNo, mFieldIndex);
        }
        Number n = number(rowNo);
        // A value that is not a Number, including null, gives NaN rather than an exception.
        return n == null ? Double.NaN : n.doubleValue();
    }

    public int getIntValue(int rowNo)
    {
        if (mValues == null)
        {
            return mDataSet.getIntValue(rowNo, mFieldIndex);
        }
        Number n = number(rowNo);
        // A non-numeric value gives Integer.MIN_VALUE, so callers must treat that value as "no
        // number".
        return n == null ? Integer.MIN_VALUE : n.intValue();
    }

    public long getLongValue(int rowNo)
    {
        if (mValues == null)
        {
            return mDataSet.getLongValue(rowNo, mFieldIndex);
        }
        Number n = number(rowNo);
        // A non-numeric value gives Long.MIN_VALUE in the same way.
        return n == null ? Long.MIN_VALUE : n.longValue();
    }

    public int getFieldIndex()
    {
        return mFieldIndex;
    }

    public void setFieldIndex(int idx)
    {
        mFieldIndex = idx;
    }

    @SuppressWarnings("unchecked")
    private int compareValues(Object v1, Object v2)
    {
        // Any two Numbers are compared as doubles, so an Integer 3 against a Double 2.5 gives 1.
        if (v1 instanceof Number && v2 instanceof Number)
        {
            return Double.compare(((Number)v1).doubleValue(), ((Number)v2).doubleValue());
        }
        // If v2 is an instance of v1's class, the natural order is used. Otherwise both values are
        // compared by their toString text.
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
        {
            return ((Comparable<Object>)v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }

    /** Compares two rows in the sort direction; empty values go first or last as set. */
    public int compareRecords(int ridx, int ridx2)
    {
        // The same row always compares equal, without reading any values.
        if (ridx == ridx2)
        {
            return 0;
        }
        boolean n1 = isEmptyOrNull(ridx);
        boolean n2 = isEmptyOrNull(ridx2);
        if (n1 || n2)
        {
            if (n1 && n2)
            {
                return 0;
            }
            // Empty rows ignore the sort direction. With bNullsOrderFirst false, an empty first
            // row gives true == false, which is false, so the result is 1 and the empty row goes
            // last. With bNullsOrderFirst true, the result is -1. If only the second row is empty,
            // n1 is false, so the result is -1 when nulls go last.
            return (n1 == bNullsOrderFirst) ? -1 : 1;
        }
        return mSortDirection * compareValues(getValue(ridx), getValue(ridx2));
    }

    public boolean hasDateFormat()
    {
        return mType == ExpressionContext.DATA_TYPE.DATE;
    }

    public String formatDate(Date date)
    {
        // The Calendar uses the JVM's default time zone, so the printed offset depends on where
        // the code runs.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        return DatatypeConverter.printDateTime(cal);
    }

    /** The rows of each value, values in the order first seen; an empty value is "". */
    public Map<Object, List<Integer>> getLOVsSubIndicesMap(List<Integer> indices) throws FormulaException
    {
        Map<Object, List<Integer>> map = new LinkedHashMap<Object, List<Integer>>();
        // A null indices list means all rows 0 to size()-1. Otherwise only the listed rows are
        // read, in list order.
        int cnt = (indices == null) ? size() : indices.size();
        for (int i = 0; i < cnt; i++)
        {
            int row = (indices == null) ? i : indices.get(i);
            // Every empty value is collapsed to the key "", so null, "" and NaN rows fall into one
            // group.
            Object v = isEmptyOrNull(row) ? "" : getValue(row);
            List<Integer> rows = map.get(v);
            if (rows == null)
            {
                rows = new ArrayList<Integer>();
                map.put(v, rows);
            }
            rows.add(row);
        }
        return map;
    }

    /** The distinct values of the rows, sorted "ascending" or "descending", else as first seen. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<Comparable> getListOfValues(List<Integer> indices, String sortOrder) throws FormulaException
    {
        Set<Comparable> values = new LinkedHashSet<Comparable>();
        for (Object v : getLOVsSubIndicesMap(indices).keySet())
        {
            // Values that are not Comparable are replaced by their toString text so that they can
            // be sorted.
            values.add(v instanceof Comparable ? (Comparable)v : v.toString());
        }
        List<Comparable> list = new ArrayList<Comparable>(values);
        if (sortOrder != null)
        {
            // Any non-null sortOrder sorts ascending with compareValues. Only a string starting
            // with lower-case "desc" reverses the result. A null sortOrder keeps the order in
            // which values were first seen.
            Collections.sort(list, (a, b) -> compareValues(a, b));
            if (sortOrder.startsWith("desc"))
            {
                Collections.reverse(list);
            }
        }
        return list;
    }
}
