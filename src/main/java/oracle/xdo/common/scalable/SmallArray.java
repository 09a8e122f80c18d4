/*
 * A growable column of values of one ScalableArray.DataType, kept in a single primitive or
 * BigDecimal array chosen at construction. Each typed setter writes at an index, doubles the
 * storage when the index reaches capacity, and extends the logical size when it writes at or past
 * the end. Each typed getter returns a sentinel for indexes outside 0..size-1. Null is encoded per
 * type: -1 for string indexes and dates, NaN for doubles, a negative byte for booleans and a null
 * reference for BigDecimal. Strings are stored as indexes obtained from the InternStrScalable
 * passed in, and reads resolve them through the instance passed to the getter.
 */
package oracle.xdo.common.scalable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class SmallArray
{
  private static final int INIT_SIZE = 4;

  /**
   * Fixed at construction, it selects the array type of mArray, and every setter and getter casts
   * mArray to its own array type. Calling one whose array type differs throws ClassCastException;
   * DT_INT and DT_STRING share int[], and DT_LONG and DT_DATE share long[].
   */
  private ScalableArray.DataType mType;
  private Object   mArray;
  /**
   * One past the highest index written since construction or the last clear; mCapacity is the
   * physical array length.
   */
  private int          mSize   = 0;
  private int          mCapacity = 0;
  /**
   * Counts only writes that extended mSize, so writing index 5 into an empty array gives size 6
   * but a count of 1, and overwriting an existing slot leaves it unchanged.
   */
  private int          mRecCount = 0;

  public SmallArray(ScalableArray.DataType type)
  {
    mType   = type;
    // resize doubles while the capacity is not greater than the request, so a new array actually
    // starts with 8 slots.
    resize(INIT_SIZE);
  }

  public int size()
  {
    return mSize;
  }

  public int recCount()
  {
    return mRecCount;
  }

  /**
   * Only the counters reset; the array keeps its capacity and old contents, which the getters no
   * longer reach because they check against mSize.
   */
  public void clear() {
    mSize = 0;
    mRecCount = 0;
  }

  /**
   * Grows to the first doubling of the current capacity that is strictly greater than newCap and
   * copies the old contents; capacity 8 with newCap 8 gives 16, and newCap 20 gives 32. Callers
   * pass the index they are about to write, so the new array always has room for it.
   */
  private void resize(int newCap)
  {
    int newCapacity = mCapacity;

    if(newCapacity <= 0)
      newCapacity = INIT_SIZE;

    while(newCapacity <= newCap)
      newCapacity *= 2;

    Object oData = mArray;
    // New slots hold Java defaults (0 or null), which read back as false, 0, the epoch or string
    // index 0 rather than as null.
    switch(mType) {
    case DT_BOOL:
      {
        byte [] newData = new byte[newCapacity];
        mArray = newData;
        if(oData != null) {
          byte [] oldData = (byte [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_INT:
      {
        int [] newData = new int[newCapacity];
        mArray = newData;
        if(oData != null) {
          int [] oldData = (int [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_LONG:
      {
        long [] newData = new long[newCapacity];
        mArray = newData;
        if(oData != null) {
          long [] oldData = (long [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_DOUBLE:
      {
        double [] newData = new double[newCapacity];
        mArray = newData;
        if(oData != null) {
          double [] oldData = (double [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_DATE:
      {
        long [] newData = new long[newCapacity];
        mArray = newData;
        if(oData != null) {
          long [] oldData = (long [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_STRING:
      {
        int [] newData = new int[newCapacity];
        mArray = newData;
        if(oData != null) {
          int [] oldData = (int [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    case DT_BIGDECIMAL:
      {
        BigDecimal [] newData = new BigDecimal[newCapacity];
        mArray = newData;
        if(oData != null) {
          BigDecimal [] oldData = (BigDecimal [])oData;
          System.arraycopy(oldData, 0, newData, 0, oldData.length);
        }
      }
      break;
    }

    mCapacity = newCapacity;
  }

  /**
   * DT_INT and DT_LONG have no case here and report false. idx is not range-checked; it must be
   * below capacity, and slots at or past mSize show whatever the array holds.
   */
  public boolean isNull(int idx)
  {
    boolean result = false;
    switch(mType) {
    case DT_BOOL:
      {
        byte [] array = (byte [])mArray;
        result =  (array[idx] < 0);
      }
      break;
    case DT_DOUBLE:
      {
        double [] array = (double [])mArray;
        result = Double.isNaN(array[idx]);
      }
      break;
    case DT_DATE:
      {
        long [] array = (long [])mArray;
        // Only the -1 marker counts as null, matching getValueAsDate.
        result = (array[idx] == -1);
      }
      break;
    case DT_STRING:
      {
        int [] array = (int [])mArray;
        result = (array[idx] < 0);
      }
      break;
    case DT_BIGDECIMAL:
      {
        BigDecimal [] array = (BigDecimal [])mArray;
        result = (array[idx] == null);
      }
      break;
    }

    return result;
  }

  public void setValueAsString(InternStrScalable internStr, int idx, String val)
  {
    // Setters expect idx >= 0; a negative index passes this check and then fails on the array
    // access.
    if(idx >= mCapacity) 
      resize(idx);

    int [] array = (int [])mArray;
    if(idx > mSize)
      Arrays.fill(array, mSize, idx, -1);
    if(val == null) 
      array[idx] = -1;
    else 
      array[idx] = internStr.geIndex(val);

    // Writing past the end extends mSize; slots skipped over are marked null (-1).
    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount ++;
    }
  }

  public String getValueAsString(InternStrScalable internStr, int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return null;

    int [] array = (int [])mArray;
    int sidx = array[idx];

    if(sidx < 0)
      return null;
    else
      return internStr.getString(sidx);
  }

  /**
   * Returns -1 both for a null value and for idx outside the size, so callers cannot tell those
   * cases apart.
   */
  public int getValueAsStringIndex(int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return -1;

    int [] array = (int [])mArray;
    return array[idx];
  }

  /**
   * No gap fill is done here, so skipped slots keep what the array holds, 0 in fresh storage.
   */
  public void setValueAsInt(int idx, int val)
  {
    if(idx >= mCapacity) 
      resize(idx);

    int [] array = (int [])mArray;
    array[idx] = val;

    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public int getValueAsInt(int idx)
  {
    // A stored Integer.MIN_VALUE cannot be told apart from this out-of-range result.
    if(idx < 0 || idx >= mSize) 
      return Integer.MIN_VALUE;

    int [] array = (int [])mArray;
    return array[idx];
  }

  public void setValueAsBoolean(int idx, boolean val)
  {
    if(idx >= mCapacity) 
      resize(idx);

    byte [] array = (byte [])mArray;
    if(val) 
      array[idx] = (byte)1;
    else 
      array[idx] = (byte)0;

    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public boolean getValueAsBoolean(int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return false;

    byte [] array = (byte [])mArray;
    byte b = array[idx];
    // Any positive byte reads as true; 0 and the negative null marker read as false.
    return (b > 0);
  }

  public void setValueAsLong(int idx, long val)
  {
    if(idx >= mCapacity) 
      resize(idx);

    long [] array = (long [])mArray;
    array[idx] = val;

    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public long getValueAsLong(int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return Long.MIN_VALUE;

    long [] array = (long [])mArray;
    return array[idx];
  }

  public void setValueAsDouble(int idx, double val)
  {
    if(idx >= mCapacity) resize(idx);

    double [] array = (double [])mArray;
    array[idx] = val;

    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public double getValueAsDouble(int idx)
  {
    // NaN here matches the null marker that isNull tests for.
    if(idx < 0 || idx >= mSize) return Double.NaN;
    double [] array = (double [])mArray;
    return array[idx];
  }

  public void setValueAsDate(int idx, Date val)
  {
    if(idx >= mCapacity) resize(idx);

    long [] array = (long [])mArray;
    // Same gap fill as setValueAsString, so skipped dates read back as null rather than as the
    // epoch.
    if(idx > mSize)
      Arrays.fill(array, mSize, idx, -1);
    if(val == null) 
      array[idx] = -1;
    else 
      array[idx] = val.getTime();

    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public Date getValueAsDate(int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return null;

    long [] array = (long [])mArray;
    long val = array[idx];
 
    if(val == -1)
      return null;
    else
      return new Date(val);
  }


  public void setValueAsBigDecimal(int idx, BigDecimal val)
  {
    if(idx >= mCapacity) 
      resize(idx);

    BigDecimal [] array = (BigDecimal [])mArray;
    array[idx] = val;
    if(idx >= mSize) {
      mSize = idx+1;
      mRecCount++;
    }
  }

  public BigDecimal getValueAsBigDecimal(int idx)
  {
    if(idx < 0 || idx >= mSize) 
      return null;

    BigDecimal [] array = (BigDecimal [])mArray;
    return array[idx];
  }
}
