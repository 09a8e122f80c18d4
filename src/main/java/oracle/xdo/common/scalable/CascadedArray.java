/*
 * Stores a growing list in chunks of 8192 slots, held by an outer array of chunk references, so
 * growth adds a chunk and at most doubles the outer array instead of copying elements. Each
 * position splits into a chunk number (high bits) and a slot (low 13 bits); add appends at the
 * size, setValue writes anywhere and extends the size past it, and get reads within the size.
 */
package oracle.xdo.common.scalable;

import oracle.xdo.XDORuntimeException;

/**
 * This is the minimum alternative to java Vector object. Elements are stored
 * in fixed-size sub-arrays, so growing never copies the elements themselves.
 */
public final class CascadedArray<T>
{
  // Add method is not threadsafe
  public void add(T data)
  {
    if(mArray == null)
    {
      throw new XDORuntimeException("mArray is null, compact has been called before add.");
    }

    // With mSize 8193, this gives chunk 8193 >>> 13 = 1 and slot 8193 & 8191 = 1.
    int arrayIndex = mSize >>> ARRAY_SIZE_SHIFT_LEFT;
    int elementIndex = mSize & ARRAY_SIZE_MASK;
    
    Object[] subArr = null; 
    
    // Adds fill chunks in order, so a missing chunk is always the next one, mArrayCnt.
    if(arrayIndex >= mArrayCnt)
    {
      if(mArrayCnt >= mArray.length)
      {
        int size = mArray.length;
        int newSize = size * 2;
        Object[][] newArray = new Object[newSize][];
        System.arraycopy(mArray, 0, newArray, 0, size);
        mArray = newArray;
      }
      
      mArrayCnt++;
      mArray[arrayIndex] = subArr = new Object[ARRAY_SIZE];
    }
    else
    {
      subArr = mArray[arrayIndex];
    }
    
    subArr[elementIndex] = data;
    mSize ++;
  }

  public void setValue(int idx, T data)
  {
    if(mArray == null)
    {
      throw new XDORuntimeException("mArray is null, compact has been called before add.");
    }

    int arrayIndex = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int elementIndex = idx & ARRAY_SIZE_MASK;
    
    Object[] subArr = null; 
    
    if(arrayIndex >= mArrayCnt)
    {
      // Allocates every chunk up to the target, so subArr ends as the target chunk; skipped slots
      // read back as null.
      while(arrayIndex >= mArrayCnt)
      {
      
        if(mArrayCnt >= mArray.length)
        {
          int size = mArray.length;
          int newSize = size * 2;
          Object[][] newArray = new Object[newSize][];
          System.arraycopy(mArray, 0, newArray, 0, size);
          mArray = newArray;
        }
        mArray[mArrayCnt++] = subArr = new Object[ARRAY_SIZE];
      }
    }
    else
    {
      subArr = mArray[arrayIndex];
    }
    
    subArr[elementIndex] = data;
    idx++;
    
    // idx now counts the positions the write needs; the size only grows here.
    if(idx >= mSize)
    {
      mSize = idx;
    }
  }

  public T get(int idx)
  {
      if(idx < 0 || idx >= mSize)
      {
          throw new XDORuntimeException("Array index (" + String.valueOf(idx) + ") out of bound . Expected between 0 to " + String.valueOf(mSize - 1) + ".");
      }
      
      int arrayIndex = idx >>> ARRAY_SIZE_SHIFT_LEFT;
      int elementIndex = idx & ARRAY_SIZE_MASK;

      Object[] subArr = mArray[arrayIndex];
      
      return (T) subArr[elementIndex];
  }

  public int size()
  {
    return mSize;
  }

  public void clear()
  {
    // Only the count resets; chunks and their old references stay and are reused.
    mSize = 0;
  }

  private final int ARRAY_SIZE_SHIFT_LEFT = 13;
  private final int ARRAY_SIZE = 1<<ARRAY_SIZE_SHIFT_LEFT;
  private final int ARRAY_SIZE_MASK = ARRAY_SIZE-1;

  private final int INIT_SIZE = 4096;

  private int mSize = 0;
  private Object[][] mArray = new Object[INIT_SIZE][];
  private int mArrayCnt = 0;
}
