/*
 * Stores one column of a dataset table as a single primitive array whose element type follows the
 * column's data type: double for DOUBLE, int for INTEGER and KEY, long for LONG and DATE, byte for
 * BOOLEAN. Each type has its own empty marker, which allocate and resize write into unfilled slots
 * and isEmptyOrNull tests: the minimum value for the numeric types, BOOLEAN_NULL for booleans and
 * -1 for keys. The typed getters and setters convert between representations and fall back to the
 * target type's empty marker when a value cannot be carried over. A KEY row holds the index of its
 * first row in the child table; commitData fills unset keys once rows are loaded, and
 * isEmptyOrNull then reads each row's child range from that key and the next one. write and read
 * move the first rowNo values through a data stream behind a fixed marker int.
 */
package oracle.xdo.template.online.dms.dataset;

import com.sun.java.util.collections.Arrays;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.common.IData;

/**
 * Default implementation for TableColumn
 *
 */
public final class TableColumnDefault extends TableColumn
{
    /**
     * The typed array behind this column. Its runtime class must match dataType, because every
     * accessor casts it without checking. It stays null until intialize or allocate runs, and
     * resize and read replace it with a new array.
     */
    protected Object data = null;

    /**
     * Builds an empty FIELD column bound to the same table, name and data type. The copy has no
     * values and no child table, so it must be allocated before any getter or setter is used.
     */
    @Override
    public TableColumn derive()
    {
        TableColumnDefault derived = new TableColumnDefault();
        derived.columnType = Column.COLUMN_TYPE.FIELD;
        derived.table = table;
        derived.name = name;
        derived.dataType = dataType;
        derived.data = null;
        derived.childTable = null;
        return derived;
    }

    /**
     * Only KEY columns with a child table do any work. rowNo is the number of rows filled so far,
     * and only rows below it are touched.
     */
    @Override
    public void commitData(int rowNo)
    {
        // Need to calculate keys for non-leaf tables so that parent entities
        // know the first child
        if(dataType == IData.TYPE.KEY && childTable != null)
        {
            // Walks the rows from last to first, carrying the key of the nearest later row that
            // has one; the last row's default is the child table's row count. Example with keys
            // [0, -1, 2, -1], 5 child rows and rowNo 4: row 3 becomes 5, row 2 sets next to 2, row
            // 1 becomes 2, and row 0 keeps 0, giving [0, 2, 2, 5].
            int next = childTable.getRowCount();
            for(int row = rowNo - 1; row >= 0; row--)
            {
                int value = getIntValue(row);
                if(value == -1)
                    setIntValue(row, next);
                else
                    next = value;
            }
        }
    }

    /**
     * Discards any existing values, because allocate always builds a new array.
     */
    @Override
    public void intialize(int capacity)
    {
        allocate(capacity);
    }

    /**
     * Creates a new array of the given capacity filled with the type's empty marker, so a row that
     * is never written reads as empty through isEmptyOrNull. For an unknown type only a log entry
     * is written, and data keeps its previous value.
     */
    @Override
    public void allocate(int capacity)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = new double[capacity];
            // Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
            // empty marker for doubles lies just above zero.
            Arrays.fill(ddata, Double.MIN_VALUE);
            data = ddata;
            break;
        }
        case INTEGER:
        {
            int[] idata = new int[capacity];
            Arrays.fill(idata, Integer.MIN_VALUE);
            data = idata;
            break;
        }
        case LONG:
        case DATE:
        {
            long[] ldata = new long[capacity];
            Arrays.fill(ldata, Long.MIN_VALUE);
            data = ldata;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = new byte[capacity];
            Arrays.fill(bdata, BOOLEAN_NULL.byteValue());
            data = bdata;
            break;
        }
        case KEY:
        {
            // -1 marks a key that has not been set yet
            int[] kdata = new int[capacity];
            Arrays.fill(kdata, -1);
            data = kdata;
            break;
        }
        default:
            Logger.log(this, "Unknown data type in TableColumnDefault.allocate", 4);
        }
    }

    /**
     * Copies the first capacity values into an array of newCapacity and marks the slots from
     * capacity onward as empty. capacity must not exceed the old array's length or newCapacity, or
     * System.arraycopy throws IndexOutOfBoundsException. For example, resizing from 4 to 8 keeps
     * rows 0-3 and leaves rows 4-7 empty.
     */
    @Override
    public void resize(int capacity, int newCapacity)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata1 = (double[]) data;
            double[] ddata2 = new double[newCapacity];
            System.arraycopy(ddata1, 0, ddata2, 0, capacity);
            Arrays.fill(ddata2, capacity, newCapacity, Double.MIN_VALUE);
            data = ddata2;
            break;
        }
        case INTEGER:
        {
            int[] idata1 = (int[]) data;
            int[] idata2 = new int[newCapacity];
            System.arraycopy(idata1, 0, idata2, 0, capacity);
            Arrays.fill(idata2, capacity, newCapacity, Integer.MIN_VALUE);
            data = idata2;
            break;
        }
        case LONG:
        case DATE:
        {
            long[] ldata1 = (long[]) data;
            long[] ldata2 = new long[newCapacity];
            System.arraycopy(ldata1, 0, ldata2, 0, capacity);
            Arrays.fill(ldata2, capacity, newCapacity, Long.MIN_VALUE);
            data = ldata2;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata1 = (byte[]) data;
            byte[] bdata2 = new byte[newCapacity];
            System.arraycopy(bdata1, 0, bdata2, 0, capacity);
            Arrays.fill(bdata2, capacity, newCapacity, BOOLEAN_NULL.byteValue());
            data = bdata2;
            break;
        }
        case KEY:
        {
            int[] kdata1 = (int[]) data;
            int[] kdata2 = new int[newCapacity];
            System.arraycopy(kdata1, 0, kdata2, 0, capacity);
            Arrays.fill(kdata2, capacity, newCapacity, -1);
            data = kdata2;
            break;
        }
        default:
            Logger.log(this, "Unknown data type in TableColumnDefault.resize", 4);
        }
    }

    /**
     * Compares the stored value with the type's empty marker. A stored value that happens to equal
     * the marker, such as Integer.MIN_VALUE in an INTEGER column, also counts as empty. Unknown
     * types log and report not empty.
     */
    @Override
    public boolean isEmptyOrNull(int row)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] data = (double[]) this.data;
            return data[row] == Double.MIN_VALUE;
        }
        case INTEGER:
        {
            int[] idata = (int[]) this.data;
            return idata[row] == Integer.MIN_VALUE;
        }
        case LONG:
        case DATE:
        {
            long[] ldata = (long[]) this.data;
            return ldata[row] == Long.MIN_VALUE;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) this.data;
            return bdata[row] == BOOLEAN_NULL.byteValue();
        }
        case KEY:
        {
            // A row's children run from its key up to the next row's key, or up to the child
            // table's end for the last row. With keys [0, 2, 2, 5] and 5 child rows, row 0 owns
            // children 0-1, while rows 1 and 3 own none and are empty. The last-row test needs
            // childTable to be set.
            int[] kdata = (int[]) this.data;
            if(kdata[row] == -1)
                return true;

            // To determine whether an element is empty or not,
            // compare one row with the next row.
            // If both are same, then the element is empty
            // The last element needs to be compared to child table length

            if(row + 1 < table.getRowCount())
                return (kdata[row + 1] == kdata[row]);
            else
                return (kdata[row] == childTable.getRowCount());
        }
        default:
            Logger.log(this, "Unknown data type in TableColumnDefault.isEmptyOrNull", 4);
            return false;
        }
    }

    /**
     * Formats the raw stored value without checking the empty marker, so an empty INTEGER or KEY
     * row yields the text of Integer.MIN_VALUE or -1; only BOOLEAN turns its empty state into an
     * empty string. DATE values become a Date from the stored milliseconds, which FormatUtil then
     * formats. Unknown types return null.
     */
    @Override
    public String getString(int row)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            return Double.toString(ddata[row]);
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            return Integer.toString(idata[row]);
        }
        case DATE:
        {
            long[] dadata = (long[]) data;
            Date d = new Date(dadata[row]);
            return FormatUtil.dateToXSDString(d);
        }
        case LONG:
        {
            long[] ldata = (long[]) data;
            return Long.toString(ldata[row]);
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(bdata[row] == 1)
                return "true";
            else if(bdata[row] == 0)
                return "false";
            else
                return "";
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.getString", 4);
            return null;
        }
    }

    /**
     * Widens the stored number to double. DATE columns always give NaN rather than their
     * milliseconds, and a negative boolean byte gives the double empty marker. Empty INTEGER or
     * LONG rows pass through as their own minimum values, not as Double.MIN_VALUE.
     */
    @Override
    public double getDoubleValue(int row) {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] data = (double[]) this.data;
            return data[row];
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) this.data;
            return idata[row];
        }
        case DATE:
        {
            return Double.NaN;
        }
        case LONG:
        {
            long[] ldata = (long[]) this.data;
            return (double) ldata[row];
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) this.data;
            if(bdata[row] >= 0)
                return bdata[row];
            else
                return Double.MIN_VALUE;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.getDoubleValue",
                  4);
            return Double.MIN_VALUE;
        }
    }

    /**
     * commitData depends on KEY rows coming back unchanged here, so an unset key reads as -1. LONG
     * values are narrowed by a cast that keeps only the low 32 bits, so 4294967297 becomes 1. DATE
     * always gives Integer.MIN_VALUE, and unknown types give 0.
     */
    @Override
    public int getIntValue(int row)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] data = (double[]) this.data;
            return (int) data[row];  // can lose precision
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) this.data;
            return idata[row];
        }
        case DATE:
        {
            return Integer.MIN_VALUE;
        }
        case LONG:
        {
            long[] ldata = (long[]) this.data;
            return (int) ldata[row];
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) this.data;
            if(bdata[row] >= 0)
                return bdata[row];
            else
                return Integer.MIN_VALUE;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.getIntValue",
                  4);
            return 0;
        }
    }

    /**
     * Unlike getDoubleValue and getIntValue, this returns the stored milliseconds for DATE rows.
     * Double values are truncated toward zero by the cast, so 2.9 becomes 2 and -2.9 becomes -2.
     */
    @Override
    public long getLongValue(int row) {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] data = (double[]) this.data;
            return (long) data[row];  // can lose precision
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) this.data;
            return idata[row];
        }
        case DATE:
        case LONG:
        {
            long[] ldata = (long[]) this.data;
            return ldata[row];
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) this.data;
            if(bdata[row] >= 0)
                return bdata[row];
            else
                return Long.MIN_VALUE;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.getLongValue",
                  4);
            return Long.MIN_VALUE;
        }
    }

    /**
     * Reads LONG as well as DATE rows as milliseconds since the epoch. An empty row is not turned
     * into null but into a Date built from Long.MIN_VALUE. Every other type logs and returns null.
     */
    @Override
    public Date getDate(int row) {
        switch(this.dataType)
        {
        case DATE:
        case LONG:
            long ldata[] = (long[]) data;
            return new Date(ldata[row]);
        default:
            Logger.log(this, "Incorrect data type in TableColumnDefault.getDate",
                      4);
            return null;
        }
    }

    /**
     * Boxes the result of the matching typed getter: Double for DOUBLE; Integer for INTEGER, KEY
     * and BOOLEAN; Long for LONG; Date for DATE. Because BOOLEAN goes through getIntValue, callers
     * see an Integer rather than a Boolean.
     */
    @Override
    public Object getValue(int row) {
        switch(this.dataType)
        {
        case DOUBLE:
            return getDoubleValue(row);
        case INTEGER:
        case KEY:
            return getIntValue(row);
        case DATE:
            return getDate(row);
        case LONG:
            return getLongValue(row);
        case BOOLEAN:
            return getIntValue(row); // returns Integer.MIN_VALUE or 0 or 1
        default: Logger.log(this, "Unknown data type in TableColumnDefault.getValue",
                  4);
            return null;
        }
    }

    /**
     * Doubles and longs fold their high and low 32 bits together, the way Double.hashCode and
     * Long.hashCode do, and ints hash to themselves. Negative boolean bytes hash to 0, the same as
     * false, although equals still tells the two apart.
     */
    @Override
    public int hashCode(int row)
    {
        switch(this.dataType)
        {
        case DOUBLE:
            {
                double[] data = (double[])this.data;
                long dbits = Double.doubleToLongBits(data[row]);
                return (int)(dbits ^ (dbits >>> 32));
            }
        case INTEGER:
        case KEY:
            {
                int[] idata = (int[])this.data;
                return idata[row];
            }
        case DATE:
        case LONG:
            {
                long[] ldata = (long[])this.data;
                long lbits = ldata[row];
                return (int)(lbits ^ (lbits >>> 32));
            }
        case BOOLEAN:
            {
                byte[] bdata = (byte[])this.data;
                if(bdata[row] >= 0)
                    return bdata[row];
                else
                    return 0;
            }
        default:
            Logger.log(this, "Error: TableColumnDefault.hashCode - unknown data type", 4);
            return 0;
        }
    }

    /**
     * Parses the text into the row's type. For DOUBLE, INTEGER, KEY and LONG, text that fails to
     * parse, including null, stores the empty marker instead of raising the exception. BOOLEAN
     * matching is exact and case-sensitive: only "1", "true", "0" and "false" are recognized, and
     * anything else stores BOOLEAN_NULL. The DATE branch has no catch, so any exception from
     * FormatUtil.xsdStringToDate reaches the caller.
     */
    @Override
    public void setString(int row, String pValue)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            try {  ddata[row] = Double.parseDouble(pValue);
            }
            catch(Exception ex)
            {
                ddata[row] = Double.MIN_VALUE;
            }
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            try {  idata[row] = Integer.parseInt(pValue);
            }
            catch(Exception ex)
            {
                idata[row] = Integer.MIN_VALUE;
            }
            break;
        }
        case DATE:
        {
            long[] dadata = (long[]) data;
            Date d = FormatUtil.xsdStringToDate(pValue);
            dadata[row] = d.getTime();
            break;
        }
        case LONG:
        {
            long[] ldata = (long[]) data;
            try {  ldata[row] = Long.parseLong(pValue);
            }
            catch(Exception ex)
            {
                ldata[row] = Long.MIN_VALUE;
            }
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(pValue.equals("1") || pValue.equals("true"))
                bdata[row] = 1;
            else if(pValue.equals("0") || pValue.equals("false"))
                bdata[row] = 0;
            else
                bdata[row] = BOOLEAN_NULL.byteValue();
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.setString",
                  4);
        }
    }

    /**
     * Only a DATE column stores the date's milliseconds; every other type records its empty
     * marker. So a LONG column does not keep the timestamp, even though getDate reads LONG rows.
     */
    @Override
    public void setDate(int row, Date pValue)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            ddata[row] = Double.MIN_VALUE;
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            idata[row] = Integer.MIN_VALUE;
            break;
        }
        case DATE:
        {
            long[] dadata = (long[]) data;
            dadata[row] = pValue.getTime();
            break;
        }
        case LONG:
        {
            long[] ldata = (long[]) data;

             ldata[row] = Long.MIN_VALUE;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            bdata[row] = BOOLEAN_NULL.byteValue();
            break;
        }

        default: Logger.log(this, "Unknown data type in TableColumnDefault.setDate",
                  4);
        }
    }


    /**
     * Narrowing casts truncate toward zero, so 2.9 stores 2 in an INTEGER or KEY row and -2.9
     * stores -2. DATE rows become empty. BOOLEAN accepts only exactly 1 or 0, so 0.5 stores
     * BOOLEAN_NULL.
     */
    @Override
    public void setDoubleValue(int row, double value) {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            ddata[row] = value;
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            idata[row] = (int)value;
            break;
        }
        case DATE:
        {
            long[] dadata = (long[]) data;
            dadata[row] = Long.MIN_VALUE;
            break;
        }
        case LONG:
        {
            long[] ldata = (long[]) data;
            ldata[row] = (long)value;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(value == 1)
                bdata[row] = 1;
            else if(value == 0)
                bdata[row] = 0;
            else
                bdata[row] = BOOLEAN_NULL.byteValue();
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.setDoubleValue",
                  4);
        }
    }

    /**
     * commitData uses this setter to write keys. Ints widen without loss into DOUBLE and LONG
     * rows, DATE rows are set empty, and BOOLEAN keeps only 1 and 0.
     */
    @Override
    public void setIntValue(int row, int value)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            ddata[row] = value;
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            idata[row] = value;
            break;
        }
        case DATE:
        {
            long[] dadata = (long[]) data;
            dadata[row] = Long.MIN_VALUE;
            break;
        }
        case LONG:
        {
            long[] ldata = (long[]) data;
            ldata[row] = value;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(value == 1)
                bdata[row] = 1;
            else if(value == 0)
                bdata[row] = 0;
            else
                bdata[row] = BOOLEAN_NULL.byteValue();
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.setIntValue",
                  4);
        }
    }

    /**
     * KEY is not among the cases here, so a KEY column gets only a log entry and its row is left
     * as it was.
     */
    @Override
    public void setLongValue(int row, long value)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            ddata[row] = value;
            break;
        }
        case INTEGER:
        {
            int[] idata = (int[]) data;
            // Values outside the int range store the INTEGER empty marker rather than wrapping, so
            // 3000000000 becomes Integer.MIN_VALUE. Both bounds are inclusive, so
            // Integer.MAX_VALUE itself is also stored as empty.
            if (value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE )
                idata[row] = Integer.MIN_VALUE;
            else
                idata[row] = (int)value;
            break;
        }
        case LONG:
        case DATE:
        {
            long[] ldata = (long[]) data;
            ldata[row] = value;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(value == 1)
                bdata[row] = 1;
            else if(value == 0)
                bdata[row] = 0;
            else
                bdata[row] = BOOLEAN_NULL.byteValue();
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.setLongValue",
                  4);
        }
    }

    /**
     * Writes the key only while the row still holds the unset marker -1. The first value set wins,
     * and later calls for the same row are ignored. Non-KEY columns only log.
     */
    @Override
    public void setKeyIfNull(int row, int value)
    {
        if (dataType == IData.TYPE.KEY)
        {
            int[] idata = (int[]) data;
            if(idata[row] == -1)
                idata[row] = value;
        }
        else
        Logger.log(this, "Incorrect data type in TableColumnDefault.setKeyIfNull", 4);
    }

    /**
     * Copy a value from the source column into this column.
     */
    @Override
    public void copyValue(int row, TableColumn source, int sourceRow)
    {
        // Columns of different data types are skipped silently. The source must be a
        // TableColumnDefault, or the cast below throws ClassCastException. The raw value is
        // copied, so an empty marker stays empty and a key is copied as a plain index.
        if (dataType != source.dataType)
            return;

        TableColumnDefault tcs = (TableColumnDefault) source;
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata1 = (double[]) data;
            double[] ddata2 = (double[]) tcs.data;
            ddata1[row] = ddata2[sourceRow];
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata1 = (int[]) data;
            int[] idata2 = (int[]) tcs.data;
            idata1[row] = idata2[sourceRow];
            break;
        }
        case DATE:
        case LONG:
        {
            long[] ldata1 = (long[]) data;
            long[] ldata2 = (long[]) tcs.data;
            ldata1[row] = ldata2[sourceRow];
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata1 = (byte[]) data;
            byte[] bdata2 = (byte[]) tcs.data;
            bdata1[row] = bdata2[sourceRow];
            break;
        }
        default:
            Logger.log(this, "Unknown data type in TableColumnDefault.copyValue",
                  4);
        }
    }

    /**
     * Returns -1, 0 or 1 by raw stored value, so empty markers sort as ordinary numbers.
     * Integer.MIN_VALUE and Long.MIN_VALUE sort first, while the double marker sorts between 0 and
     * all larger positives. NaN compares as equal to anything, because both tests fail. KEY
     * columns give 0 after a log entry.
     */
    @Override
    public int compare(int row1, int row2)
    {
        int result = 0;
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            if(ddata[row1] > ddata[row2])
                result = 1;
            else if(ddata[row1] < ddata[row2])
                result = -1;
            break;
        }
        case INTEGER:
        {
            int[] idata = (int[]) data;
            if(idata[row1] > idata[row2])
                result = 1;
            else if(idata[row1] < idata[row2])
                result = -1;
            break;
        }
        case DATE:
        case LONG:
        {
            long[] ldata = (long[]) data;
            if(ldata[row1] > ldata[row2])
                result = 1;
            else if(ldata[row1] < ldata[row2])
                result = -1;
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            if(bdata[row1] > bdata[row2])
                result = 1;
            else if(bdata[row1] < bdata[row2])
                result = -1;
            break;
        }
        default:
            Logger.log( this, "Unknown data type in TableColumnDefault.compare", 4);
        }
        return result;
    }

    /**
     * Tests raw stored values, so two empty rows are equal to each other, while a NaN row never
     * equals itself under ==. KEY columns always give false after a log entry.
     */
    @Override
    public boolean equals(int row1, int row2)
    {
        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            return(ddata[row1] == ddata[row2]);
        }
        case INTEGER:
        {
            int[] idata = (int[]) data;
            return (idata[row1] == idata[row2]);
        }
        case DATE:
        case LONG:
        {
            long[] ldata = (long[]) data;
            return (ldata[row1] == ldata[row2]);
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            return (bdata[row1] == bdata[row2]);
        }
        default:
            Logger.log(this, "Unknown data type in TableColumnDefault.compare", 4);
            return false;
        }
    }

    /**
     * Sums rows from from up to but not including to, whatever function asks for. The column must
     * be DOUBLE, or the cast throws ClassCastException. For values 1.5 and 2.0 in rows 2 and 3,
     * from 2 and to 4 give 3.5. An empty row adds only Double.MIN_VALUE, and if from is not below
     * to the result is 0.
     */
    @Override
    public double getTotal(int from, int to, IData.FUNC_TYPE function)
    {
        double[] ddata = (double[]) data;
        double result = 0;
        for(int i = from; i < to; i++)
            result += ddata[i];
        return result;
    }

    /**
     * Writes the marker int first and then the first rowNo values in row order. The stream carries
     * no row count or type, so read must be called with the same rowNo on a column of the same
     * data type. Unknown types write only the marker.
     */
    @Override
    public void write(DataOutputStream f, int rowNo) throws IOException
    {
        f.writeInt(12345672); // Magic number for File format

        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            for(int row = 0; row < rowNo; row++)
                f.writeDouble(ddata[row]);
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            for(int row = 0; row < rowNo; row++)
                f.writeInt(idata[row]);
            break;
        }
        case DATE:
        case LONG:
        {
            long[] ldata = (long[]) data;
            for(int row = 0; row < rowNo; row++)
                f.writeLong(ldata[row]);
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            for(int row = 0; row < rowNo; row++)
                f.writeByte(bdata[row]);
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.write",
                  4);
        }
    }

    /**
     * Checks the marker that write put first and throws IOException on any other value before
     * touching data.
     */
    @Override
    public void read(DataInputStream f, int rowNo) throws IOException
    {
        int magic = f.readInt();

        if(magic != 12345672)
            throw(new IOException("File Format corrupted in Table Column read"));
        // Replaces the column's array, so for a known type it ends up exactly rowNo long and
        // earlier contents are lost.
        intialize(rowNo);

        switch(this.dataType)
        {
        case DOUBLE:
        {
            double[] ddata = (double[]) data;
            for(int row = 0; row < rowNo; row++)
                ddata[row] = f.readDouble();
            break;
        }
        case INTEGER:
        case KEY:
        {
            int[] idata = (int[]) data;
            for(int row = 0; row < rowNo; row++)
                idata[row] = f.readInt();
            break;
        }
        case DATE:
        case LONG:
        {
            long[] ldata = (long[]) data;
            for(int row = 0; row < rowNo; row++)
                ldata[row] = f.readLong();
            break;
        }
        case BOOLEAN:
        {
            byte[] bdata = (byte[]) data;
            for(int row = 0; row < rowNo; row++)
                bdata[row] = f.readByte();
            break;
        }
        default: Logger.log(this, "Unknown data type in TableColumnDefault.read",
                  4);
        }
    }

    /**
     * Prints only the column name to standard output, not its values.
     */
    @Override
    public void printDiagnostics()
    {
        System.out.println(name);
    }

}
