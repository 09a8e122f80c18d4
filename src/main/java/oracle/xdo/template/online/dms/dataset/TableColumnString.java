/*
 * Stores a text column as one offset per row into a shared StringPool, kept in a short[] while
 * offsets fit in 16 bits and widened to an int[] once a larger offset appears. The numeric and
 * date setters turn values into strings before pooling them, and the getters read the string back
 * and parse it, so every value round-trips through text. Row comparison walks the pool's character
 * array from each offset up to a terminating zero char. allocate or intialize must run before any
 * row is read or written; derived columns share the same pool.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.common.IData;

public final class TableColumnString extends TableColumn {
  /**
   * Holds a short[] when mBits is 16 and an int[] otherwise; every accessor casts by mBits, so the
   * array type and mBits must always change together.
   */
  protected Object data = null;
  /**
   * Offsets stored in data index into this pool, which derive hands on to derived columns.
   */
  StringPool pool = new StringPool();
  @Override
  public TableColumn derive() {
    TableColumnString derived = new TableColumnString();
    derived.columnType = Column.COLUMN_TYPE.FIELD;
    derived.table = table;
    derived.name = name;
    derived.dataType = dataType;
    derived.childTable = null;
    derived.mBits = mBits;
    // Sharing the pool keeps offsets copied from this column valid in the derived one; data is
    // left unset, so allocate must run before rows are used.
    derived.pool = pool;

    return derived;
  }
  @Override
  public void commitData(int rowNo) {
    pool.commitData();
  }
  @Override
  public void intialize(int capacity) {
    allocate(capacity);
    pool.intialize();
  }
  @Override
  public void allocate(int capacity) {
    // Replaces any existing array, so earlier row values are dropped.
    if (mBits == 16)
      data = new short[capacity];
    else
      data = new int[capacity];
  }
  @Override
  public void resize(int capacity, int newCapacity) {
    // Copies only the first capacity entries, so capacity must not exceed the old array length or
    // newCapacity.
    if (mBits == 16) {
      short[] sdata1 = ((short[])data);
      short[] sdata2 = new short[newCapacity];
      System.arraycopy(sdata1, 0, sdata2, 0, capacity);
      data = sdata2;
    } else {
      int[] sdata1 = ((int[])data);
      int[] sdata2 = new int[newCapacity];
      System.arraycopy(sdata1, 0, sdata2, 0, capacity);
      data = sdata2;
    }
  }
  public void increaseBitLenght() {
    if (mBits == 16) {
      short[] sData = (short[]) data;
      int capacity = sData.length;
      int[] iData = new int[capacity];

      for (int i = 0; i < capacity; i++) {
        iData[i] = sData[i];
      }
      data = iData;
      mBits = 32;
    }
  }
  @Override
  public boolean isEmptyOrNull(int row) {
    // setString stores offset 0 for a null value, so a zero offset is reported as empty or null.
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      return sdata[row] == 0;
    } else {
      int[] sdata = ((int[])data);
      return sdata[row] == 0;
    }
  }
  @Override
  public String getString(int row) {
    String s;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      s = pool.readString(sdata[row]);
    } else {
      int[] sdata = ((int[])data);
      s = pool.readString(sdata[row]);
    }
    return s;
  }
  @Override
  public double getDoubleValue(int row) {
    String s;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      s = pool.readString(sdata[row]);
    } else {
      int[] sdata = ((int[])data);
      s = pool.readString(sdata[row]);
    }
    // Any text that does not parse, such as "abc", yields NaN rather than an exception.
    try {
      return Double.parseDouble(s);
    } catch (Exception e) {
      return Double.NaN;
    }
  }
  @Override
  public int getIntValue(int row) {
    String s;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      s = pool.readString(sdata[row]);
    } else {
      int[] sdata = ((int[])data);
      s = pool.readString(sdata[row]);
    }
    // parseInt rejects decimals, so a stored "12.5" returns 0 here.
    try {
      return Integer.parseInt(s);
    } catch (Exception ex) {
      return 0;
    }
  }
  @Override
  public long getLongValue(int row) {
    String s;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      s = pool.readString(sdata[row]);
    } else {
      int[] sdata = ((int[])data);
      s = pool.readString(sdata[row]);
    }
    // Unlike the int and double getters, non-numeric text throws NumberFormatException here.
    return Long.parseLong(s);
  }
  @Override
  public Date getDate(int row) {
    String dateString;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      dateString = pool.readString(sdata[row]);
    } else {
      int[] sdata = ((int[])data);
      dateString = pool.readString(sdata[row]);
    }
    // setDate stores dates as XSD strings, which this call parses back.
    return FormatUtil.xsdStringToDate(dateString);
  }
  @Override
  public Object getValue(int row) {
    return getString(row);
  }
  @Override
  public int hashCode(int row) {
    int index = 0;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      index = sdata[row];
    } else {
      int[] sdata = ((int[])data);
      index = sdata[row];
    }
    // When the pool reports a unique-value count, the offset itself is the hash; otherwise the
    // pool hashes the string at that offset.
    if (pool.getUniqueValues() > -1)
      return index;
    return pool.hashCode(index);
  }

  @Override
  public void setString(int row, String pValue) {
    int stringPos = 0;
    if (pValue != null)
      stringPos = pool.addString(pValue);
    // Widening happens before the store: offset 40000 would wrap to a negative short, so the
    // column switches to int[] first.
    if (mBits == 16 && (stringPos > 32767)) 
      increaseBitLenght();
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      sdata[row] = (short) stringPos;
    } else {
      int[] sdata = ((int[])data);
      sdata[row] = stringPos;
    }
  }
  @Override
  public void setDate(int row, Date pValue) {
    if (pValue != null) {
      String date = FormatUtil.dateToXSDString(pValue);
      setString(row, date);
    } else {
      setString(row, null);
    }
  }
  @Override
  public void setDoubleValue(int row, double value) {
    // Double.toString(1.0) stores "1.0", so getIntValue on that row returns 0.
    setString(row, Double.toString(value));
  }
  @Override
  public void setKeyIfNull(int row, int value) {
  }
  @Override
  public void setIntValue(int row, int value) {
    setString(row, Integer.toString(value));
  }
  @Override
  public void setLongValue(int row, long value) {
    setString(row, Long.toString(value));
  }
  @Override
  public void copyValue(int row, TableColumn source, int sourceRow) {
    // When the data types differ, nothing is copied; a matching type is assumed to mean the source
    // is also a TableColumnString.
    if (dataType == source.dataType) {
      TableColumnString tcs = (TableColumnString)source;
      // A 32-bit source widens this column first; the branch then follows this column's width and
      // the source array is cast to the same element type.
      if (mBits == 16 && tcs.mBits != 16)
        increaseBitLenght();
      if (mBits == 16) {
        short[] sdata1 = ((short[])data);
        short[] sdata2 = ((short[])tcs.data);
        sdata1[row] = sdata2[sourceRow];
      } else {
        int[] sdata1 = ((int[])data);
        int[] sdata2 = ((int[])tcs.data);
        sdata1[row] = sdata2[sourceRow];
      }
    }
  }
  @Override
  public int compare(int row1, int row2) {
    int result = 0;
    int index1;
    int index2;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      index1 = sdata[row1];
      index2 = sdata[row2];
    } else {
      int[] sdata = ((int[])data);
      index1 = sdata[row1];
      index2 = sdata[row2];
    }
    // Compares char by char, ignoring case through toUpperCase: "abc" against "ABD" matches a/A
    // and b/B, then 'C' - 'D' gives -1.
    if (index1 != index2) {
      char c1 = pool.characters[index1++];
      char c2 = pool.characters[index2++];
      while (c1 != 0) {
        if (c1 != c2) {
          c1 = Character.toUpperCase(c1);
          c2 = Character.toUpperCase(c2);
          if (c1 != c2) {
            result =  c1 - c2;
            break;
          }
        }
        c1 = pool.characters[index1++];
        c2 = pool.characters[index2++];
      }
      // A zero c1 here means the first string ended, so a longer second string gives a negative
      // result and two strings of equal length give 0.
      if (result == 0)
        result =  c1 - c2;
    }

    return result;
  }
  @Override
  public boolean equals(int row1, int row2) {
    int index1;
    int index2;
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      index1 = sdata[row1];
      index2 = sdata[row2];
    } else {
      int[] sdata = ((int[])data);
      index1 = sdata[row1];
      index2 = sdata[row2];
    }
    // Unlike compare, this check is case-sensitive, so "a" and "A" compare as 0 but are not equal.
    if (index1 == index2) {
      return true;
    }
    char c1 = pool.characters[index1++];
    char c2 = pool.characters[index2++];
    while (c1 != 0) {
      if (c1 != c2) {
        return false;
      }
      c1 = pool.characters[index1++];
      c2 = pool.characters[index2++];
    }
    return (c1 == c2);
  }
  @Override
  public double getTotal(int from, int to, IData.FUNC_TYPE function) {
    // Sums the parsed values over rows from up to but not including to; function is not used, and
    // one non-numeric row makes the total NaN.
    double result = 0;
    for (int i = from; i < to; i++)
      result += getDoubleValue(i);

    return result;
  }
  @Override
  public void write(DataOutputStream out, int rowNo) throws IOException {
    // The layout is a magic int, the bit width, rowNo offsets in that width, then the pool; read
    // must consume the same order.
    out.writeInt(12345672);
    out.writeInt(mBits);
    if (mBits == 16) {
      short[] sdata = (short[])data;
      for (int row = 0; row < rowNo; row++) {
        out.writeShort(sdata[row]);
      }
    } else {
      int[] sdata = ((int[])data);
      for (int row = 0; row < rowNo; row++) {
        out.writeInt(sdata[row]);
      }
    }
    pool.write(out);
  }
  @Override
  public void read(DataInputStream in, int rowNo) throws IOException {
    int magic = in.readInt();
    if (magic != 12345672)
      throw new IOException("File Format corrupted in Table Column read");
    // mBits is read first so that intialize allocates the matching array type and initializes the
    // pool before pool.read fills it.
    mBits = in.readInt();
    intialize(rowNo);
 
    if (mBits == 16) {
      short[] sdata = ((short[])data);
      for (int row = 0; row < rowNo; row++) {
        sdata[row] = in.readShort();
      }
    } else {
      int[] sdata = ((int[])data);
      for (int row = 0; row < rowNo; row++) {
        sdata[row] = in.readInt();
      }
    }
    pool.read(in);
  }
  @Override
  public void printDiagnostics() {
    System.out.print(name);
    pool.printDiagnostics();
  }
}
