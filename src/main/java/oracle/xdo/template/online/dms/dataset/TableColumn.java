/*
 * Defines the contract for one typed table column: a subclass picks the storage and implements
 * row-indexed typed getters and setters, row-to-row comparison, equality and hashing, copying from
 * another column, and binary write and read for a given row count. It also provides a shared
 * date-time pattern and a memory estimate hook.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public abstract class TableColumn extends Column {
  /**
   * Shared date-time pattern with millisecond precision, for subclasses that format or parse dates
   * as text.
   */
  protected static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

  public TableColumn() {
    super();
  }

  public abstract TableColumn derive();

  /**
   * Called with the table's row count so rows never set explicitly get this column's empty value.
   */
  public abstract void commitData(int rowNo);

  @Override
  public abstract void intialize(final int capacity);

  public abstract void allocate(final int capacity);

  public abstract void resize(final int capacity, final int newCapacity);

  @Override
  public abstract boolean isEmptyOrNull(final int row);

  @Override
  public abstract String getString(final int row);

  @Override
  public abstract double getDoubleValue(final int row);

  @Override
  public abstract int getIntValue(final int row);

  @Override
  public abstract long getLongValue(final int row);

  @Override
  public abstract Date getDate(final int row);

  @Override
  public abstract Object getValue(final int row);

  @Override
  public abstract int hashCode(final int row);

  public abstract void setString(final int row, final String value);

  public abstract void setDate(final int row, final Date value);

  public abstract void setDoubleValue(final int row, final double value);

  public abstract void setIntValue(final int row, final int value);

  public abstract void setLongValue(final int row, final long value);

  public abstract void setKeyIfNull(int row, int value);

  public abstract void copyValue(int row, TableColumn sourceTableColumn, int sourceRow);

  @Override
  public abstract int compare(int row1, int row2);

  /**
   * The row count passed to read must match the one passed here, since implementations store
   * values without a length prefix.
   */
  public abstract void write(DataOutputStream f, final int rowNo) throws IOException;

  public abstract void read(DataInputStream f, final int rowNo) throws IOException;

  public abstract long getMemory(final int rows);

  @Override
  public abstract void printDiagnostics();
}
