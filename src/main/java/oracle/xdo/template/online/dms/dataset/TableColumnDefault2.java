package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.common.IData;

/**
 * Table column which stores its values in pages of primitive arrays.
 * The kind of array (double, int, long or byte) depends on the data type of the column.
 */
public class TableColumnDefault2 extends TableColumn {
  /**
   * SHIFT must equal log2(PAGE_SIZE) and PAGE_MASK must equal PAGE_SIZE - 1, since every access
   * splits a row with >>> SHIFT and & PAGE_MASK. For example, row 5000 maps to page 1, offset 904.
   */
  private int PAGE_SIZE = 4096;
  private int PAGE_MASK = PAGE_SIZE - 1;
  private int SHIFT = 12;

  private Object[] mPage = null; // defines a page to contain values. Can be either a double array, an int array, a long array, or a byte array
  private int mPages = 0;                 // number of pages for which memory is allocated.
  private int mPageCapacity = 0;        // number of slots in the mPage array. The array is doubled when more pages are needed.
  private int mRowNo = -1;                       // the number of rows passed to commitData

  /**
   * Constructor
   */
  public TableColumnDefault2() {
    // This starts with 256 page slots, which covers 256 * 4096 rows before the slot array must
    // double. No pages are allocated yet.
    mPageCapacity = 256;
    mPage = new Object[mPageCapacity];
    mPages = 0;
  }


  /**
   * Derives a column from the actual column
   * Needed for child tables which need definitions of parent row keys
   */
  @Override
  public TableColumn derive() {
    // The derived column shares the table, name and data type, gets fresh empty pages, and has no
    // child table.
    TableColumnDefault2 derived = new TableColumnDefault2();
    derived.columnType =  Column.COLUMN_TYPE.FIELD;
    derived.table = table;
    derived.name = name;
    derived.dataType = dataType;
    derived.childTable = null; // no child table in derived column
    return derived;
  }


  /**
   * Complete page which have been used and have not been set to NULL or EMPTY value
   * @param rowNo number of rows in column. Equal to the capacity
   */
  @Override
  public void commitData(int rowNo) {
    // This is the first row of the first page not yet allocated. Rows below it sit in pages that
    // extend already filled with null markers, so only rows past the allocated pages need explicit
    // nulls. For example, mPages 2 gives 8192.
    int nextRow = mPages * PAGE_SIZE;

    mRowNo = rowNo;

    switch (dataType) {
      case DOUBLE:
        for (int row = nextRow; row < rowNo; row++) {
          // This loop starts at the first unallocated page, so rows within allocated pages keep
          // whatever extend or a setter put there.
          setDoubleValue(row, Double.MIN_VALUE);
        }
        break;
      case INTEGER:
        for (int row = nextRow; row < rowNo; row++) {
          setIntValue(row, Integer.MIN_VALUE);
        }
        break;
      case DATE:
        for (int row = nextRow; row < rowNo; row++) {
          setDate(row, DATE_NULL);
        }
        break;
      case LONG:
        for (int row = nextRow; row < rowNo; row++) {
          setLongValue(row, Long.MIN_VALUE);
        }
        break;
      case BOOLEAN:
        // byte pages are already filled with BOOLEAN_NULL when allocated
        if (rowNo > nextRow) {
          extend(rowNo - 1);
        }
        break;
      case KEY:
        for (int row = nextRow; row < rowNo; row++) {
          // Only rows still at -1 are touched, so keys already assigned survive the backward pass
          // below.
          setKeyIfNull(row, -1);
        }
        if (childTable != null) {
          int next = childTable.getRowCount();
          // count backwards
          for (int row = rowNo - 1; row >= 0; row--) {
            int value = getIntValue(row);
            if (value == -1) {
              setIntValue(row, next);
            } else {
              next = value;
            }
          }
        }
        break;
      default:
        Logger.log(this, "Unknown data type TableColumnDefault2.commitData", 4);
    }
  }


  /**
   * Sets the initial capacity of a column
   * @param capacity
   */
  @Override
  public void intialize(int capacity) {
    // Pages are created lazily by the setters, so this call reserves nothing.
    allocate(capacity);
  }

  /**
   * Does nothing; pages are allocated on demand when values are set
   * @param capacity
   */
  @Override
  public void allocate(int capacity) {

  }

  /**
   * Does nothing; pages are allocated on demand when values are set
   * @param capacity
   * @param newCapacity
   */
  @Override
  public void resize(int capacity, int newCapacity) {

  }

  /**
   * Allocates data for a read column. Has a difference behavior compared to intialize. No arreays are extended, but
   * a new array is allocated because the capacity will not change
   * @param capacity
   */
  public void initializeRead(int capacity) {
    // This rounds up to whole pages. For example, capacity 5000 gives 1 page plus a partial page,
    // so 2 pages, while capacity 0 gives 0 pages.
    int pages = capacity >>> SHIFT;
    int offset = capacity & PAGE_MASK;
    if (offset != 0) { // need to increase number of pages for last row
      pages++;
    }
    mPageCapacity = pages;
    // Here the slot array is sized exactly to the page count rather than doubled, and extend
    // fills the pages with null markers. Read then overwrites every row below capacity, and slots
    // past it in the last page stay null.
    mPage= new Object[mPageCapacity];;
    mPages = 0;
    if (pages > 0) {
      extend(capacity - 1);
    }
  }


  /**
   * Allocates new pages
   * @param row row
   */
  private void extend(int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;


    // The slot array doubles until the target page index fits, and existing page references are
    // carried over. For example, capacity 256 with page 600 grows to 1024; capacity 0, as after
    // reading zero rows, grows to the target page.
    while (page >= mPageCapacity) {
      int newCapacity = Math.max(mPageCapacity * 2, page + 1);
      Object[] newPage = new Object[newCapacity];
      System.arraycopy(mPage, 0, newPage, 0, mPageCapacity);
      mPage = newPage;
      mPageCapacity = newCapacity;
    }

    switch (dataType) {
      case DOUBLE:
        // Pages are appended in order up to and including the target page, so every page below
        // mPages exists. That is why the setters only call extend when mPages <= page.
        while (mPages <= page) {
          // initialize with DOUBLE.MIN_VALUE as NULL
          double[] ddata = new double[PAGE_SIZE];
          Arrays.fill(ddata, Double.MIN_VALUE);
          mPage[mPages++] = ddata;
        }
        break;
      case INTEGER:
        while (mPages <= page) {
          // initialize with INTEGER.MIN_VALUE as NULL
          int[] idata = new int[PAGE_SIZE];
          Arrays.fill(idata, Integer.MIN_VALUE);
          mPage[mPages++] = idata;
        }
        break;
      case DATE:
        while (mPages <= page) {
          // initialize with 0 as NULL
          long[] dadata = new long[PAGE_SIZE];
          Arrays.fill(dadata, 0);
          mPage[mPages++] = dadata;
        }
        break;
      case LONG:
        while (mPages <= page) {
          // initialize with LONG.MIN_VALUE as NULL
          long[] ldata = new long[PAGE_SIZE];
          Arrays.fill(ldata, Long.MIN_VALUE);
          mPage[mPages++] = ldata;
        }
        break;
      case BOOLEAN:
        while (mPages <= page) {
          // allocate a new byte page which is initialized with BOOLEAN_NULL
          byte[] bdata = new byte[PAGE_SIZE];
          Arrays.fill(bdata, BOOLEAN_NULL);
          mPage[mPages++] = bdata;
        }
        break;
      case KEY:
        while (mPages <= page) {
          // initialize with -1 as NULL
          int[] kdata = new int[PAGE_SIZE];
          Arrays.fill(kdata, -1);
          mPage[mPages++] = kdata;
        }
        break;
      default:
        Logger.log(this, "Unknown data type TableColumnDefault2.extend", 4);
    }
  }

  /**
   * Returns true if the value in the row is empty or NULL
   * @return
   */
  @Override
  public boolean isEmptyOrNull(int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    switch (dataType) {
      case DOUBLE:
        double[] data = (double[]) mPage[page];
        return data[offset] == Double.MIN_VALUE;
      case INTEGER:
        int[] idata = (int[]) mPage[page];
        return idata[offset] == Integer.MIN_VALUE;
      case DATE:
        long[] dadata = (long[]) mPage[page];
        return dadata[offset] == 0 || dadata[offset] == Long.MIN_VALUE;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        return ldata[offset] == Long.MIN_VALUE;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        return bdata[offset] == BOOLEAN_NULL;
      case KEY:
        int[] kdata = (int[]) mPage[page];

        if (kdata[offset] == -1) { // value is not set
          return true;
        }
        // A KEY row is empty when the next row holds the same key, as commitData leaves it for
        // rows whose key was unset. The last row instead compares its key with the child table's
        // row count.
        if (row + 1 < table.getRowCount()) { // still rows to come
          return getIntValue(row + 1) == kdata[offset];
        } else if (kdata[offset] == childTable.getRowCount()) {
          return true;
        } else {
          return false;
        }
       default:
        Logger.log(this, "Unknown data type TableColumnDefault2.isEmptyOrNull", 4);
        return false;
    }
  }


  /**
   * Returns the value under string representation.
   * Unset date values will be returned as null
   */
  @Override
  public String getString(int row) {

    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        return Double.toString(ddata[offset]);
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        return Integer.toString(idata[offset]);
      case DATE:
        long[] dadata = (long[]) mPage[page];
        long d = dadata[offset];
        // A stored 0 is returned as null rather than as a formatted date.
        if (d != 0) {
          Date date = new Date(d);
          return FormatUtil.dateToXSDString(date);
        } else {
          return null;
        }
      case LONG:
        long[] ldata = (long[]) mPage[page];
        return Long.toString(ldata[offset]);
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        // Only 1 and 0 are real values, and every other byte is rendered as an empty string.
        if (bdata[offset] == 1) {
          return "true";
        } else if (bdata[offset] == 0) {
          return "false";
        } else {
          return "";
        }
      default:
        Logger.log(this, "Unknown data type TableColumnDefault2.getString", 4);
        return null;
    }
  }


  @Override
  public double getDoubleValue(int row) {

    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    switch (dataType) {
      case DOUBLE:
        double[] data = (double[]) mPage[page];
        return data[offset];
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        return idata[offset];
      case DATE:
        // DATE columns have no numeric view and always give NaN.
        return Double.NaN;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        return ldata[offset];
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        // Negative bytes count as null here, and only 0 and 1 are returned as numbers.
        if (bdata[offset] >= 0) {
          return bdata[offset];
        } else {
          return Double.MIN_VALUE;
        }
      default:
        Logger.log(this, "Error: TableColumnDefault2.getDoubleValue - unknown data type",4);
        return Double.MIN_VALUE;
    }
  }

  @Override
  public int getIntValue(int row) {

    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    switch (dataType) {
      case DOUBLE:
        double[] data = (double[]) mPage[page];
        return (int) data[offset];
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        return idata[offset];
      case DATE:
        // DATE columns have no int view and always give Integer.MIN_VALUE.
        return  Integer.MIN_VALUE;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        return (int) ldata[offset];
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        if (bdata[offset] >= 0) {
          return bdata[offset];
        } else {
          return Integer.MIN_VALUE;
        }

      default:
        Logger.log(this, "Error: TableColumnDefault2.getIntValue - unknown data type",4);
        return 0;
    }
  }


  @Override
  public long getLongValue(int row) {

    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    switch (dataType) {
      case DOUBLE:
        double[] data = (double[]) mPage[page];
        return (long) data[offset];
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        return idata[offset];
      case DATE:
      case LONG:
        long[] ldata = (long[]) mPage[page];
        return ldata[offset];
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        if (bdata[offset] >= 0) {
          return bdata[offset];
        } else {
          return Long.MIN_VALUE;
        }
      default:
        Logger.log(this, "Error: TableColumnDefault2.getLongValue - unknown data type",4);
        return Long.MIN_VALUE;
    }
  }

  @Override
  public Date getDate(int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    switch (dataType) {
      case DATE:
      case LONG:
        long[] ldata = (long[]) mPage[page];
        // A LONG column is read as milliseconds, and a stored 0 yields the epoch instead of null.
        return new Date(ldata[offset]);
      default:
        Logger.log(this, "Error: TableColumnDefault2.getDate - unknown data type", 4);
        return null;
    }
  }


  /**
   * Returns the value as an object, boxed according to the data type
   *
   * @param row row in result set
   * @return value (e.g. Long data type)
   */
  @Override
  public Object getValue(int row) {
    // BOOLEAN values come back as Integer, so null markers in such columns surface as
    // Integer.MIN_VALUE.
    switch (dataType) {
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
        return getIntValue(row);
    }

    System.out.println("ERROR: TableColumn.getString Unknown data type");
    return null;
  }


  @Override
  public int hashCode(int row) {

    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    switch (dataType) {
      case DOUBLE:
        double[] data = (double[]) mPage[page];
        // The 64-bit pattern is folded to 32 bits the same way Double.hashCode does, so equal
        // doubles hash equally.
        long dbits = Double.doubleToLongBits(data[offset]);
        return (int)(dbits ^ (dbits >>> 32));
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        return idata[offset];
      case DATE:
      case LONG:
        long[] ldata = (long[]) mPage[page];
        long lbits = ldata[offset];
        // The high and low halves are folded with XOR so that both contribute to the hash.
        return (int)(lbits ^ (lbits >>> 32));
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        if (bdata[offset] >= 0) {
          return bdata[offset];
        } else {
          return 0;
        }
      default:
        Logger.log(this, "Error: TableColumnDefault2.hashCode - unknown data type", 4);
    }

    return 0;
  }

  /**
   * Sets the value represented by the string. Unparsable numbers are stored as NULL values
   *
   * @param pValue String the value is derived from.
   * @param row row in table
   */
  @Override
  public void setString(int row, String pValue) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    // Extending only when the page is missing keeps existing pages and their values untouched.
    if (mPages <= page) {
      extend(row);
    }
    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        // Parse failures, including a null string, store the type's null marker instead of
        // throwing.
        try {
          ddata[offset] = Double.parseDouble(pValue);
        } catch (Exception ex) {
          ddata[offset] = Double.MIN_VALUE;
        }
        break;
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        try {
          idata[offset] = Integer.parseInt(pValue);
        } catch (Exception ex) {
          idata[offset] = Integer.MIN_VALUE;
        }
        break;
      case DATE:
        long[] dadata = (long[]) mPage[page];
        // No fallback applies here, so the result of xsdStringToDate is dereferenced directly.
        Date d = FormatUtil.xsdStringToDate(pValue);
        dadata[offset] = d.getTime();
        break;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        try {
          ldata[offset] = Long.parseLong(pValue);
        } catch (Exception ex) {
          ldata[offset] = Long.MIN_VALUE;
        }
        break;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        // The matching is case-sensitive, and any other text becomes BOOLEAN_NULL.
        if (pValue.equals("1") || pValue.equals("true")) {
          bdata[offset] = 1;
        } else if (pValue.equals("0") || pValue.equals("false")) {
          bdata[offset] = 0;
        } else {
          // set to null
          bdata[offset] = BOOLEAN_NULL;
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.setString - unknown data type", 4);
    }
  }

  /**
   * Sets the value represented by a date.
   *
   * @param pValue Date representing the value
   * @param row row in table
   *
   * @see TableColumn#setString
   */
  @Override
  public void setDate(int row, Date pValue) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    if (mPages <= page) {
      extend(row);
    }

    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        ddata[offset] = Double.MIN_VALUE;
        // Setting a date on a non-date column stores that column's null marker.
        break;
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        idata[offset] = Integer.MIN_VALUE;
        break;
      case DATE:
        long[] dadata = (long[]) mPage[page];
        dadata[offset] = pValue.getTime();
        break;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        ldata[offset] = Long.MIN_VALUE;
        break;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        bdata[offset] = BOOLEAN_NULL;
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.setDate - unknown data type", 4);
    }
  }

  /**
   * Sets the value represented by a double.
   *
   * @param value double representing the value
   * @param row row in table
   *
   * @see TableColumn#setString
   */
  @Override
  public void setDoubleValue(int row, double value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    if (mPages <= page) {
      extend(row);
    }

    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        ddata[offset] = value;
        break;
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        idata[offset] = (int)value;
        break;
      case DATE:
        long[] dadata = (long[]) mPage[page];
        // A number written to a DATE column stores Long.MIN_VALUE.
        dadata[offset] = Long.MIN_VALUE;
        break;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        ldata[offset] = (long)value;
        break;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        // Only exact 1 and 0 are kept, and any other number stores BOOLEAN_NULL.
        if (value == 1) {
          bdata[offset] = 1;
        } else if (value == 0) {
          bdata[offset] = 0;
        } else {
          // set to null
          bdata[offset] = BOOLEAN_NULL;
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.setDoubleValue - unknown data type",4);
    }
  }

  /**
   * Sets the value represented by a int.
   *
   * @param value int representing the value
   * @param row row in table
   *
   * @see TableColumn#setString
   */
  @Override
  public void setIntValue(int row, int value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    if (mPages <= page) {
      extend(row);
    }

    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        ddata[offset] = value;
        break;
      case INTEGER:
      case KEY:
        int[] idata = (int[]) mPage[page];
        idata[offset] = value;
        break;
      case DATE:
        // An int written to a DATE column stores Long.MIN_VALUE.
        long[] dadata = (long[]) mPage[page];
        dadata[offset] = Long.MIN_VALUE;
        break;
      case LONG:
        long[] ldata = (long[]) mPage[page];
        ldata[offset] = value;
        break;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        if (value == 1) {
          bdata[offset] = 1;
        } else if (value == 0) {
          bdata[offset] = 0;
        } else {
          // set to null
          bdata[offset] = BOOLEAN_NULL;
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.setIntVale - unknown data type",4);
      }

  }

  /**
   * Sets the value represented by a long.
   *
   * @param value long representing the value
   * @param row row in table
   *
   * @see TableColumn#setString
   */
  @Override
  public void setLongValue(int row, long value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    if (mPages <= page) {
      extend(row);
    }
    switch (dataType) {
      case DOUBLE:
        double[] ddata = (double[]) mPage[page];
        ddata[offset] = (double) value;
        break;
      case INTEGER:
        int[] idata = (int[]) mPage[page];
        // Both bounds are excluded, so Integer.MIN_VALUE, the null marker, and Integer.MAX_VALUE
        // are stored as null along with anything outside the int range.
        if (value < Integer.MAX_VALUE && value > Integer.MIN_VALUE) {
          idata[offset] = (int) value;
        } else {
          // null value
          idata[offset] = Integer.MIN_VALUE;
        }
        break;
      case DATE:
      case LONG:
        long[] ldata = (long[]) mPage[page];
        ldata[offset] = value;
        break;
      case BOOLEAN:
        byte[] bdata = (byte[]) mPage[page];
        if (value == 1) {
          bdata[offset] = 1;
        } else if (value == 0) {
          bdata[offset] = 0;
        } else {
          // set to null
          bdata[offset] = BOOLEAN_NULL;
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.setLongValue - unknown data type",4);
    }

  }

  /**
   * Sets the value to the value passed, if the current value is in NULL status
   * Only relevant for key columns
   *
   * @param value int representing the value
   * @param row row in table
   *
   * @see TableColumn#setString
   */
  @Override
  public void setKeyIfNull(int row, int value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;

    if (mPages <= page) {
      extend(row);
    }

    if (dataType == IData.TYPE.KEY) {
      int[] idata = (int[]) mPage[page];
      if (idata[offset] == -1) {
        idata[offset] = value;
      }
    } else {
      Logger.log(this, "Error: TableColumnDefault2.setKeyIfNull - unknown data type",4);
    }
  }

  /**
   * Copies a value from the source column in the sourceRow to this column in the row
   *
   * @param row
   * @param source
   * @param sourceRow
   */
  @Override
  public void copyValue(int row, TableColumn source, int sourceRow) {

    // Columns of different data types leave the target row unchanged.
    if (dataType != source.dataType) {
      return;
    }

    switch (dataType) {
      case DOUBLE:
        setDoubleValue(row, source.getDoubleValue(sourceRow));
        break;
      case INTEGER:
        setIntValue(row, source.getIntValue(sourceRow));
        break;
      case DATE:
      case LONG:
        if (source.dataType == IData.TYPE.DATE) {
          setDate(row, source.getDate(sourceRow));
        }
        // For DATE both calls write the same long slot, and the setLongValue write is the one that
        // remains.
        setLongValue(row, source.getLongValue(sourceRow));
        break;
      case BOOLEAN:
        setIntValue(row, source.getIntValue(sourceRow));
        break;
      case KEY:
        // A KEY copy only fills a row still unset (-1), so a key already assigned is kept.
        setKeyIfNull(row, source.getIntValue(sourceRow));
        break;
      default:
        Logger.log(this, "Error: TableColumnDefault2.copyValue - unknown data type",4);
    }

  }


  /**
   * Compares two rows within the column. If row1 > row2, a value > 0 is returned, if row1 < row2,
   * a value < 0 is returned. Both row numbers are physical row numbers (also in filtered results)
   */
  @Override
  public int compare(int row1, int row2) {
    // Results are only -1, 0 or 1. KEY columns fall through to the default branch and compare as
    // equal.
    int result = 0;
    int page1 = row1 >>> SHIFT;
    int page2 = row2 >>> SHIFT;

    int offset1 = row1 & PAGE_MASK;
    int offset2 = row2 & PAGE_MASK;

    switch (dataType) {
      case DOUBLE:
        double[] ddata1 = (double[]) mPage[page1];
        double[] ddata2 = (double[]) mPage[page2];
        double dv1 = ddata1[offset1];
        double dv2 = ddata2[offset2];
        if (dv1 > dv2) {
          result = 1;
        } else if (dv1 < dv2) {
          result = -1;
        }
        break;
      case INTEGER:
        int[] idata1 = (int[]) mPage[page1];
        int[] idata2 = (int[]) mPage[page2];
        int iv1 = idata1[offset1];
        int iv2 = idata2[offset2];
        if (iv1 > iv2) {
          result = 1;
        } else if (iv1 < iv2) {
          result = -1;
        }
        break;
      case DATE:
      case LONG:
        long[] ldata1 = (long[]) mPage[page1];
        long[] ldata2 = (long[]) mPage[page2];
        long lv1 = ldata1[offset1];
        long lv2 = ldata2[offset2];
        if (lv1 > lv2) {
          result = 1;
        } else if (lv1 < lv2) {
          result = -1;
        }
        break;
      case BOOLEAN:
        byte[] bdata1 = (byte[]) mPage[page1];
        byte[] bdata2 = (byte[]) mPage[page2];
        byte bv1 = bdata1[offset1];
        byte bv2 = bdata2[offset2];
        if (bv1 > bv2) {
          result = 1;
        } else if (bv1 < bv2) {
          result = -1;
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.compare - unknown data type",4);
    }
    return result;
  }

  /**
   * Checks whether two rows within the column hold the same value.
   * Both row numbers are physical row numbers (also in filtered results)
   */
  @Override
  public boolean equals(int row1, int row2) {

    int page1 = row1 >>> SHIFT;
    int page2 = row2 >>> SHIFT;

    int offset1 = row1 & PAGE_MASK;
    int offset2 = row2 & PAGE_MASK;

    // KEY columns reach the default branch and are never reported as equal.
    switch (dataType) {
      case DOUBLE:
        double[] ddata1 = (double[]) mPage[page1];
        double[] ddata2 = (double[]) mPage[page2];
        double dv1 = ddata1[offset1];
        double dv2 = ddata2[offset2];
        return (dv1 == dv2);
      case INTEGER:
        int[] idata1 = (int[]) mPage[page1];
        int[] idata2 = (int[]) mPage[page2];
        int iv1 = idata1[offset1];
        int iv2 = idata2[offset2];
        return (iv1 == iv2);
      case DATE:
      case LONG:
        long[] ldata1 = (long[]) mPage[page1];
        long[] ldata2 = (long[]) mPage[page2];
        long lv1 = ldata1[offset1];
        long lv2 = ldata2[offset2];
        return (lv1 == lv2);
      case BOOLEAN:
        byte[] bdata1 = (byte[]) mPage[page1];
        byte[] bdata2 = (byte[]) mPage[page2];
        byte bv1 = bdata1[offset1];
        byte bv2 = bdata2[offset2];
        return (bv1 == bv2);

      default:
        Logger.log(this, "Error: TableColumnDefault2.compare - unknown data type",4);
    }
    return false;

  }

  /**
   * Sums the double values for a range of rows in the column. The range is defined by a start and end row.
   * The range includes the start, but excludes the end.
   *
   * @param from
   * @param to
   * @param function
   */
  @Override
  public double getTotal(int from, int to, IData.FUNC_TYPE function) {
    // The function argument is not consulted. Every row in [from, to) is added through
    // getDoubleValue, except unset rows of integer and long columns.
    double result = 0;
    for (int i=from; i < to; i++) {
      if ((dataType == IData.TYPE.INTEGER || dataType == IData.TYPE.LONG) && isEmptyOrNull(i)) {
        continue;
      }
      result += getDoubleValue(i);
    }
    return result;
  }

  /**
   * Writes the data of the column
   */
  @Override
  public void write(DataOutputStream output, int rowNo) throws IOException {
    int num = 0;
    int lastPage = mPages - 1;

    // This format marker is checked by read before any values are consumed.
    output.writeInt(12345672); // format identifier

    switch (dataType) {
      case DOUBLE:
        for (int page=0; page < mPages; page++) {
          double[] ddata = (double[]) mPage[page];
          // Only the last page is partial. For example, rowNo 5000 with two pages writes 4096
          // values and then 5000 - 4096 = 904. The stream carries no row count, so read must
          // receive the same rowNo.
          num = (page == lastPage) ? rowNo - lastPage * PAGE_SIZE : PAGE_SIZE;
          for (int row=0; row < num; row++) {
            output.writeDouble(ddata[row]);
          }
        }
        break;
      case INTEGER:
      case KEY:
        for (int page=0; page < mPages; page++) {
          int[] idata = (int[]) mPage[page];
          num = (page == lastPage) ? rowNo - lastPage * PAGE_SIZE : PAGE_SIZE;

          for (int row=0; row < num; row++) {
            output.writeInt(idata[row]);
          }
        }
        break;
      case DATE:
      case LONG:
        for (int page=0; page < mPages; page++) {
          long[] ldata = (long[]) mPage[page];
          num = (page == lastPage) ? rowNo - lastPage * PAGE_SIZE : PAGE_SIZE;

          for (int row=0; row < num; row++) {
            output.writeLong(ldata[row]);
          }
        }
        break;
      case BOOLEAN:
        for (int page=0; page < mPages; page++) {
          byte[] bdata = (byte[]) mPage[page];
          num = (page == lastPage) ? rowNo - lastPage * PAGE_SIZE : PAGE_SIZE;

          for (int row=0; row < num; row++) {
            output.writeByte(bdata[row]);
          }
        }
        break;

      default:
        Logger.log(this, "Error: TableColumnDefault2.write - unknown data type",4);
    }
  }

  /**
   * Reads the data from the stream into the data arrays of the column
   */
  @Override
  public void read(DataInputStream input, int rowNo) throws IOException {
    int magic = input.readInt();
    // A wrong marker stops the read before the pages are reallocated, leaving the current data in
    // place.
    if (magic != 12345672) {
      throw new IOException("File Format corrupted in Table Column read");
    }
    initializeRead(rowNo);
    int num = 0;
    // The page count is recomputed the same way as in initializeRead, so lastPage and per-page
    // counts match what write produced for this rowNo.
    mPages = rowNo >>> SHIFT;
    int offset = rowNo & PAGE_MASK;
    if (offset != 0) { // need to increase number of pages for last row
      mPages++;
    }

    int lastPage = mPages - 1;

    for (int page = 0; page < mPages; page++) {
      num = (page == lastPage) ? rowNo - lastPage * PAGE_SIZE : PAGE_SIZE;

      switch (dataType) {
        case DOUBLE:
          double[] ddata = (double[]) mPage[page];
          for (int row = 0; row < num; row++) {
            ddata[row] = input.readDouble();
          }
          break;
        case INTEGER:
        case KEY:
          int[] idata = (int[]) mPage[page];
          for (int row = 0; row < num; row++) {
            idata[row] = input.readInt();
          }
          break;
        case DATE:
        case LONG:
          long[] ldata = (long[]) mPage[page];
          for (int row = 0; row < num; row++) {
            ldata[row] = input.readLong();
          }
          break;
        case BOOLEAN:
          byte[] bdata = (byte[]) mPage[page];
          for (int row = 0; row < num; row++) {
            bdata[row] = input.readByte();
          }
          break;
        default:
          Logger.log(this, "Error: TableColumnDefault2.read - unknown data type", 4);
      }
    }
  }

  /**
   * Gets the amount of memory the column consumes with a given row capacity
   * @param rows row capacity
   * @return memory in bytes
   */
  @Override
  public long getMemory(int rows) {
    // This estimates 8 bytes per page slot plus 256 bytes of fixed overhead, and then adds the
    // element size per row: 8 for double and long, 4 for int, 1 for byte.
    long mem = (mPageCapacity * 8) + 256; // we assume 256 for the additional members
    switch (dataType) {
      case DOUBLE:
      case DATE:
      case LONG:
        return mem + rows * 8;
      case INTEGER:
      case KEY:
        return mem + rows * 4;
      case BOOLEAN:
        return mem + rows;
      default:
        Logger.log(this, "Error: TableColumnDefault2.copyValue - unknown data type",4);
        return mem + rows * 8;
    }

  }


  /**
   * Prints diagnostic data about the column
   */
  @Override
  public void printDiagnostics() {
    System.out.println(name);
  }

}
