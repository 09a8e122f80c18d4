/*
 * Stores one column of double values for a table, split into pages of 4096 row slots so the column
 * can grow without copying existing values. Each row index is split into a page number (row >>>
 * SHIFT) and an offset inside that page (row & PAGE_MASK). Setters allocate missing pages through
 * extend, while getters, compare and equals expect the row's page to exist already.
 * Double.MIN_VALUE marks an empty row, and isEmptyOrNull tests for it. write and read serialize a
 * header int followed by exactly rowNo doubles, page by page, so read must be given the same rowNo
 * that write used.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.mobile.dms.common.IData;

public class TableColumnDouble extends TableColumn {
  /**
   * These three must agree: 1 << 12 is 4096 and the mask is 4095, so row 5000 maps to page 1,
   * offset 904.
   */
  private int PAGE_SIZE = 4096;
  private int PAGE_MASK = PAGE_SIZE - 1;
  private int SHIFT = 12;

  /**
   * Slots below mPages hold marker-filled double[] pages; slots from mPages up to mPageCapacity
   * stay null.
   */
  private Object[] mPage = null;
  private int mPages = 0;
  private int mPageCapacity = 0;

  private int mCompression = 0;
  public transient HashMap<Double, Integer> mExisting = null;
  private int mHashCapacity = 8192;
  private int mEntries = 0;

  /**
   * Reserves 256 page slots but allocates no page; the first setter call creates one.
   */
  public TableColumnDouble() {
    mPageCapacity = 256;
    mPage = new Object[mPageCapacity];
    mPages = 0;
  }

  @Override
  public TableColumn derive() {
    // Copies only the column's metadata into a new TableColumnDefault2, with no child table and
    // none of the values.
    TableColumnDefault2 derived = new TableColumnDefault2();
    derived.columnType = Column.COLUMN_TYPE.FIELD;
    derived.table = table;
    derived.name = name;
    derived.dataType = dataType;
    derived.childTable = null;
    return derived;
  }

  @Override
  public void commitData(int rowNo) {
    // Pages already allocated are marker-filled by extend, so only rows past them need the marker;
    // with mPages 1 and rowNo 5000, rows 4096 to 4999 are written, which allocates page 1.
    int nextRow = mPages * PAGE_SIZE;
    for (int row = nextRow; row < rowNo; row++) {
      setDoubleValue(row, Double.MIN_VALUE);
    }
  }

  @Override
  public void intialize(final int capacity) {
    allocate(capacity);
  }

  @Override
  public void allocate(final int capacity) {
  }

  @Override
  public void resize(final int capacity, final int newCapacity) {
  }

  /**
   * Rounds up to whole pages, e.g. capacity 5000 gives 2 pages; these pages are marker-filled, and
   * read then overwrites the rows it loads.
   */
  public void initializeRead(final int capacity) {
    int pages = capacity >>> SHIFT;
    int offset = capacity & PAGE_MASK;
    if (offset != 0) {
      pages++;
    }
    // Replaces the whole page array, so any values held before are dropped.
    mPageCapacity = pages;
    mPage = new Object[mPageCapacity];
    mPages = 0;
    while (mPages < pages) {
      double[] ddata = new double[PAGE_SIZE];
      Arrays.fill(ddata, Double.MIN_VALUE);
      mPage[mPages++] = ddata;
    }
  }

  /**
   * Doubles the slot array, or grows it to page + 1 if that is larger, then allocates
   * marker-filled pages up to and including page; row 2000000 is page 488, so 256 slots become
   * 512.
   */
  private void extend(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    Object[] newPage;
    while (page >= mPageCapacity) {
      int newCapacity = Math.max(mPageCapacity * 2, page + 1);
      newPage = new Object[newCapacity];
      System.arraycopy(mPage, 0, newPage, 0, mPageCapacity);
      mPage = newPage;
      mPageCapacity = newCapacity;
    }
    double[] ddata;
    while (mPages <= page) {
      ddata = new double[PAGE_SIZE];
      Arrays.fill(ddata, Double.MIN_VALUE);
      mPage[mPages++] = ddata;
    }
  }

  @Override
  public IData.TYPE getDataType() {
    return dataType;
  }

  @Override
  public boolean isEmptyOrNull(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    // The row's page must already be allocated: a null slot gives a NullPointerException, and a
    // page past the slot array gives an index exception.
    double[] data = (double[]) (mPage[page]);
    return (data[offset] == Double.MIN_VALUE);
  }

  @Override
  public String getString(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    double[] ddata = (double[]) (mPage[page]);
    // An empty row returns the marker's decimal text, not an empty string.
    return Double.toString(ddata[offset]);
  }

  @Override
  public double getDoubleValue(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    double[] data = (double[]) (mPage[page]);
    return data[offset];
  }

  @Override
  public int getIntValue(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    double[] data = (double[]) (mPage[page]);
    // The cast drops the fraction toward zero, turns NaN into 0 and clamps values outside the int
    // range to its bounds.
    return (int) data[offset];
  }

  @Override
  public long getLongValue(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    double[] data = (double[]) (mPage[page]);
    return (long) data[offset];
  }

  @Override
  public Date getDate(final int row) {
    {
      int page = row >>> SHIFT;
      int offset = row & PAGE_MASK;
    }
    return null;
  }

  @Override
  public Object getValue(final int row) {
    return getDoubleValue(row);
  }

  @Override
  public int hashCode(final int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    double[] data = (double[]) (mPage[page]);
    // Folds the 64 value bits to 32 the same way Double.hashCode does, so identical bit patterns
    // hash alike.
    long dbits = Double.doubleToLongBits(data[offset]);
    return (int) (dbits ^ (dbits >>> 32));
  }

  @Override
  public void setString(final int row, final String pValue) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    if (mPages <= page) {
      extend(row);
    }
    double[] ddata = (double[]) (mPage[page]);
    try {
      // A string that does not parse, or a null, throws inside parseDouble and stores the empty
      // marker instead.
      ddata[offset] = Double.parseDouble(pValue);
    } catch (Exception ex) {
      ddata[offset] = Double.MIN_VALUE;
    }
  }

  @Override
  public void setDate(final int row, final Date pValue) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    // Does not grow the column; the date is ignored and the row is set to the empty marker.
    double[] ddata = (double[]) (mPage[page]);
    ddata[offset] = Double.MIN_VALUE;
  }

  @Override
  public void setDoubleValue(final int row, final double value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    if (mPages <= page) {
      extend(row);
    }
    double[] ddata = (double[]) (mPage[page]);
    ddata[offset] = value;
  }

  @Override
  public void setIntValue(final int row, final int value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    if (mPages <= page) {
      extend(row);
    }
    double[] ddata = (double[]) (mPage[page]);
    ddata[offset] = (double) value;
  }

  @Override
  public void setLongValue(final int row, final long value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    if (mPages <= page) {
      extend(row);
    }
    double[] ddata = (double[]) (mPage[page]);
    // Longs above 2^53 in magnitude may be rounded when widened to double.
    ddata[offset] = (double) value;
  }

  @Override
  public void setKeyIfNull(int row, int value) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    // The given value is ignored; the row becomes the empty marker and an error is logged.
    double[] ddata = (double[]) (mPage[page]);
    ddata[offset] = Double.MIN_VALUE;
    Logger.log(this, "Error: TableColumnDouble.setKeyIfNull - conversion meaningless", 4);
  }

  @Override
  public void copyValue(int row, TableColumn sourceTableColumn, int sourceRow) {
    // Values are copied only between columns of the same data type; otherwise the target row is
    // left unchanged and an error is logged.
    if (dataType == sourceTableColumn.dataType) {
      setDoubleValue(row, sourceTableColumn.getDoubleValue(sourceRow));
    } else {
      Logger.log(this, "Error: TableColumnDefault2.copyValue - unknown data type", 4);
    }
  }

  @Override
  public int compare(int row1, int row2) {
    double dv1;
    double dv2;
    int page1 = row1 >>> SHIFT;
    int page2 = row2 >>> SHIFT;
    int offset1 = row1 & PAGE_MASK;
    int offset2 = row2 & PAGE_MASK;
    double[] ddata1, ddata2;
    ddata1 = (double[]) (mPage[page1]);
    ddata2 = (double[]) (mPage[page2]);
    dv1 = ddata1[offset1];
    dv2 = ddata2[offset2];
    // Returns 1 when row2's value is larger and -1 when it is smaller; a NaN fails both tests and
    // counts as equal.
    if (dv2 > dv1) {
      return 1;
    } else if (dv2 < dv1) {
      return -1;
    }
    return 0;
  }

  @Override
  public boolean equals(int row1, int row2) {
    double dv1;
    double dv2;
    int page1 = row1 >>> SHIFT;
    int page2 = row2 >>> SHIFT;
    int offset1 = row1 & PAGE_MASK;
    int offset2 = row2 & PAGE_MASK;
    double[] ddata1, ddata2;
    ddata1 = (double[]) (mPage[page1]);
    ddata2 = (double[]) (mPage[page2]);
    dv1 = ddata1[offset1];
    dv2 = ddata2[offset2];
    // Uses ==, so a NaN row never equals another row, even one holding NaN.
    return dv1 == dv2;
  }
  
  @Override
  public double getTotal(int from, int to, IData.FUNC_TYPE function) {
    // Sums rows from 'from' up to but not including 'to', whatever the function type; an empty row
    // adds the tiny marker value, and from == to gives 0.
    double result = 0;
    int i;
    for(i = from; i < to; i++) {
      result += getDoubleValue(i);
    }
    return result;
  }

  @Override
  public void write(DataOutputStream f, final int rowNo) throws IOException {
    int page, row, lastPage = (mPages - 1), num = 0;
    double[] ddata;
    // Header value that read checks before loading any doubles.
    f.writeInt(12345672);
    for (page = 0; page < mPages; page++) {
      ddata = (double[]) (mPage[page]);
      // Only the used part of the last page is written; with rowNo 5000 and 2 pages, page 1 writes
      // 5000 - 4096 = 904 doubles.
      num = (page == lastPage) ? (rowNo - (lastPage * PAGE_SIZE)) : PAGE_SIZE;
      for (row = 0; row < num; row++) {
        f.writeDouble(ddata[row]);
      }
    }
    return;
  }

  @Override
  public void read(DataInputStream f, final int rowNo) throws IOException {
    int page, row;
    int magic = f.readInt();
    if (magic != 12345672) {
      throw new IOException("File Format corrupted in Table Column read");
    }

    initializeRead(rowNo);

    double[] ddata;
    int lastPage;
    int offset;
    int num = 0;

    // Works out the same page count that initializeRead just allocated, so every page indexed
    // below is non-null.
    mPages = rowNo >>> SHIFT;
    offset = rowNo & PAGE_MASK;
    if (offset != 0) {
      mPages++;
    }
    lastPage = (mPages - 1);
    for (page = 0; page < mPages; page++) {
      num = (page == lastPage) ? (rowNo - (lastPage * PAGE_SIZE)) : PAGE_SIZE;
      ddata = (double[]) (mPage[page]);
      for (row = 0; row < num; row++) {
        ddata[row] = f.readDouble();
      }
    }
    return;
  }

  @Override
  public long getMemory(final int rows) {
    // Estimate: a fixed 256, plus 8 per page slot, plus rows times mCompression; values inside the
    // pages are not counted.
    return 256 + mPageCapacity * 8 + rows * mCompression;
  }

  @Override
  public void printDiagnostics() {
    System.out.println(name);
  }

}
