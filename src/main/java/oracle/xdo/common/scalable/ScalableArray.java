/*
 * Stores a growable array of one element type (boolean, int, long, double, date, interned string
 * or BigDecimal) in 1024-element chunks, keeps chunks in memory up to a byte budget, and spills
 * the rest to a temporary file. Every get or set turns an index into a chunk and a slot, then goes
 * through moveToHead, which reloads an evicted chunk and may evict the least recently promoted
 * chunks from the tail of a doubly linked list. Dirty chunks are written at a fixed file offset
 * chosen at their first write, either through one shared direct buffer and a FileChannel or, for
 * BigDecimal, as a serialized block. On top of this storage, sortByBTree and qsort build a
 * separate int ScalableArray of row numbers in ascending value order, and the binarySearch
 * overloads search data kept sorted either directly or through such an index. close drops the
 * chunks and deletes the temporary file.
 */
package oracle.xdo.common.scalable;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Date;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.lang.Stdev;
import oracle.xdo.common.log.Logger;

/**
 * There is no synchronization, and even a read changes shared state: it can relink the LRU list,
 * reload a chunk or write one to disk.
 */
public final class ScalableArray
{
  /**
   * Chunks hold 2^10 = 1024 elements. Index i lives in chunk i >>> 10 at slot i & 1023, so index
   * 2500 is slot 452 of chunk 2.
   */
  private static final int ARRAY_SIZE_SHIFT_LEFT = 10;
  public static final int ARRAY_SIZE = 1 << ARRAY_SIZE_SHIFT_LEFT;
  private static final int ARRAY_SIZE_MASK = ARRAY_SIZE - 1;
  /**
   * The chunk directory starts with 4096 slots, enough for 4,194,304 elements before getArrayEntry
   * first has to double it.
   */
  private static final int INIT_SIZE = ARRAY_SIZE << 2;
  /**
   * Lower bound for the size of the distinct-value hash tables in sortByBTree. A smaller
   * maxDistinctValueCount is raised to 1024.
   */
  private static final int DEF_MAX_BTREE_HASHTABLE = ARRAY_SIZE;

  /**
   * Storage per type: DT_BOOL uses one byte per value, DT_INT an int, DT_LONG and DT_DATE a long
   * (dates as epoch milliseconds), DT_DOUBLE a double, DT_STRING an int index into the context's
   * string interner, and DT_BIGDECIMAL an object array.
   */
  public static enum DataType {DT_BOOL, DT_INT, DT_LONG, DT_DOUBLE, DT_DATE, DT_STRING, DT_BIGDECIMAL};

  // Start of Scalable structure
  protected int mMaxCacheSize = 0;
  /**
   * Sum of mMemSize over all chunks that currently hold a data array. addToHead evicts while this
   * exceeds mMaxCacheSize.
   */
  private int mMemoryCacheSize = 0;
  /**
   * Number of chunks that currently hold a data array. moveToHead uses half of it as its recency
   * window.
   */
  private int mCachedItems = 0;
  /**
   * Increasing stamp, bumped each time a chunk is added or relinked at the head, and copied into
   * that chunk's access index.
   */
  private int mAccessCounter = 0;

  /**
   * LRU list of loaded chunks, with the most recently promoted chunk at the head. Evicted chunks
   * are unlinked and have null links.
   */
  private ArrayEntry mHead;
  private ArrayEntry mTail;
  
  /**
   * One past the highest index written so far. All getters treat indexes at or beyond it as out of
   * range.
   */
  private int mSize = 0;
  /**
   * Counts appends, and only those setter calls that extend mSize, once each. See
   * setValueAsBigDecimal for how the two counters can differ.
   */
  private int mRecCount = 0;
  /**
   * Directory of chunks indexed by idx >>> 10. Only the first mArrayCnt slots are filled, and
   * entries stay here while their data is evicted.
   */
  private ArrayEntry [] mArrayEntries = new ArrayEntry [INIT_SIZE];
  private int mArrayCnt = 0;
  /**
   * The file and its handles stay null until the first dirty chunk is evicted, so an array that
   * fits in its budget never touches disk.
   */
  private File mStorageFile;
  private RandomAccessFile mStorage;
  private FileChannel mFChannel = null;
  private DataType mType;
  private ScalableContext mContext;
  /**
   * Transfer buffer of exactly one chunk, shared by every chunk of this array, with mFCBuffer as a
   * typed view over the same bytes.
   */
  private ByteBuffer mFCByteBuffer = null;
  private Buffer mFCBuffer = null;
  /**
   * Data array taken from the most recently evicted chunk, held so that the next load can reuse it
   * instead of allocating.
   */
  private Object mParkedArray = null;
  /**
   * Turns true at the first eviction. Until then moveToHead does not reorder the list at all.
   */
  private boolean mUsingCache = false;
  // End of Scalable structure

  public ScalableArray(ScalableContext context, DataType type, int cacheSize)
  {
    mType = type;
    mContext = context;
    // cacheSize is a byte budget compared with the summed mMemSize of loaded chunks. With int
    // chunks of 4096 bytes, a budget of 40960 keeps ten chunks resident.
    mMaxCacheSize = cacheSize;
  }

  public DataType getType()
  {
    return mType;
  }

  /**
   * Called from saveToStorageAndRelease the first time a dirty chunk must be written. Any
   * exception is logged, and when no file handle resulted it becomes an XDORuntimeException that
   * names the temporary directory.
   */
  private void createStorage()
  {
    try
    {
      mStorageFile = File.createTempFile("XDOScalableArray", ".arr1", mContext.getTmpDir());
      if (mStorageFile != null)
      {
        // BigDecimal chunks have no fixed byte width, so they get no channel or transfer buffer.
        // mFChannel stays null, and loading and saving then take the stream-based readFromRAF and
        // writeToRAF paths.
        if (mType == DataType.DT_BIGDECIMAL)
        {
          mStorage = new MBRandomAccessFile(mStorageFile, "rw", 512*1024);
        }
        else
        {
          mStorage = new RandomAccessFile(mStorageFile, "rw");
          mFChannel = mStorage.getChannel();
          // Must follow getChannel: loads and saves take the channel path whenever mFChannel is
          // set, and that path needs these buffers to exist.
          allocateBuffer();
        }
      }
    }catch (Exception e)
    {
      Logger.log(e);
    }
    if (mStorage == null)
    {
      throw new XDORuntimeException("Unable to create file storage on tmp directory '" + mContext.getTmpDir() + "'.");
    }
  }
  
  /**
   * Sizes one direct buffer to a single chunk (1024 elements times the element width, e.g. 8192
   * bytes for longs) and builds a typed view over it. Dates share the long layout, and strings the
   * int layout of their intern indexes.
   */
  private void allocateBuffer()
  {
    switch (mType)
    {
      case DT_BOOL:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE);
        mFCBuffer = (Buffer)mFCByteBuffer;
        break;
      case DT_INT:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE*4);
        mFCBuffer = (Buffer)mFCByteBuffer.asIntBuffer();
        break;
      case DT_LONG:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE*8);
        mFCBuffer = (Buffer)mFCByteBuffer.asLongBuffer();
        break;
      case DT_DOUBLE:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE*8);
        mFCBuffer = (Buffer)mFCByteBuffer.asDoubleBuffer();
        break;
      case DT_DATE:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE*8);
        mFCBuffer = (Buffer)mFCByteBuffer.asLongBuffer();
        break;
      case DT_STRING:
        mFCByteBuffer = ByteBuffer.allocateDirect(ARRAY_SIZE*4);
        mFCBuffer = (Buffer)mFCByteBuffer.asIntBuffer();
        break;
      // DT_BIGDECIMAL leaves both buffers null, which is consistent with createStorage never
      // opening a channel for it.
      default:
        break;
    }
  }
  
  /**
   * Appends the per-type placeholder for a missing value. For int and long that is 0, the same as
   * a real zero. Dates use -1, which getValueAsDate turns back into null. Strings store "" through
   * the interner rather than the -1 slot marker that a null string gets.
   */
  public void addNullValue()
  {
    switch (mType)
    {
      case DT_BOOL:
        addValueAsBoolean(false); break;
      case DT_INT:
        addValueAsInt(0); break;
      case DT_LONG:
        addValueAsLong(0); break;
      case DT_DOUBLE:
        addValueAsDouble(Double.NaN); break;
      case DT_DATE:
        addValueAsLong(-1); break;
      case DT_STRING:
        addValueAsString(""); break;
      case DT_BIGDECIMAL:
        addValueAsBigDecimal(BigDecimal.ZERO); break;
      default:
        break;
    }
  }
  
  public void addValueAsBigDecimal(BigDecimal data)
  {
    // Appends at mSize. getArrayEntry creates the next chunk when mSize reaches a multiple of
    // 1024, so with mSize 1024 chunk 1 is created and slot 0 is written.
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsBigDecimal(this, idx2, data);
    mSize++;
    mRecCount++;
  }

  /**
   * Stored as one byte: 1 for true, 0 for false.
   */
  public void addValueAsBoolean(boolean data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsBoolean(this, idx2, data);
    mSize++;
    mRecCount++;
  }

  /**
   * Only the intern index of the string is kept in the chunk. A null string is stored as -1.
   */
  public void addValueAsString(String data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsString(this, idx2, data);
    mSize++;
    mRecCount++;
  }

  public void addValueAsInt(int data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsInt(this, idx2, data);
    mSize++;
    mRecCount++;
  }
  
  public void addValueAsLong(long data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsLong(this, idx2, data);
    mSize++;
    mRecCount++;
  }

  public void addValueAsDouble(double data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsDouble(this, idx2, data);
    mSize++;
    mRecCount++;
  }

  /**
   * Stores getTime() in milliseconds. A null date is stored as the -1 marker.
   */
  public void addValueAsDate(Date data)
  {
    int idx2 = mSize & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(mSize);
    subArr.setValueAsDate(this, idx2, data);
    mSize++;
    mRecCount++;
  }
  
  /**
   * Writes the same placeholders as addNullValue, but at idx, which can extend the array like any
   * other setter.
   */
  public void setNullValue(int idx)
  {
    switch (mType)
    {
      case DT_BOOL:
        setValueAsBoolean(idx, false); break;
      case DT_INT:
        setValueAsInt(idx, 0); break;
      case DT_LONG:
        setValueAsLong(idx, 0); break;
      case DT_DOUBLE:
        setValueAsDouble(idx, Double.NaN); break;
      case DT_DATE:
        setValueAsLong(idx, -1); break;
      case DT_STRING:
        setValueAsString(idx, ""); break;
      case DT_BIGDECIMAL:
        setValueAsBigDecimal(idx, BigDecimal.ZERO); break;
      default:
        break;
    }
  }

  public void setValueAsBigDecimal(int idx, BigDecimal data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsBigDecimal(this, idx2, data);
    // Writing past the end raises mSize to idx + 1 but counts a single record. On an empty array,
    // setValueAsBigDecimal(9, x) leaves mSize at 10 and mRecCount at 1, and the nine skipped slots
    // keep fillArray's defaults (null here).
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Slots skipped over by a write past the end read back as null strings, because fillArray seeds
   * string chunks with -1.
   */
  public void setValueAsString(int idx, String data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsString(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Slots skipped over by a write past the end read back as 0.
   */
  public void setValueAsInt(int idx, int data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsInt(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }
  
  /**
   * Slots skipped over by a write past the end read back as false.
   */
  public void setValueAsBoolean(int idx, boolean data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsBoolean(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Slots skipped over by a write past the end read back as 0.
   */
  public void setValueAsLong(int idx, long data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsLong(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Slots skipped over by a write past the end read back as 0.0, not as the NaN used for null
   * doubles.
   */
  public void setValueAsDouble(int idx, double data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsDouble(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Slots skipped over by a write past the end read back as null dates, because fillArray seeds
   * date chunks with -1.
   */
  public void setValueAsDate(int idx, Date data)
  {
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = getArrayEntry(idx);
    subArr.setValueAsDate(this, idx2, data);
    idx++;
    if (mSize < idx)
    {
      mSize = idx;
      mRecCount++;
    }
  }

  /**
   * Returns the chunk holding idx and first creates every missing chunk up to it. Writing index
   * 5000 into an empty array creates chunks 0 through 4 in order and returns chunk 4. Each new
   * ArrayEntry links itself into the LRU list in its constructor, so older chunks can be evicted
   * during this loop.
   */
  private ArrayEntry getArrayEntry(int idx)
  {
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    ArrayEntry subArr = null;

    if (idx1 >= mArrayCnt)
    {
      while (idx1 >= mArrayCnt)
      {
        // The directory is full, so it doubles (4096 to 8192 slots, and so on), copying the
        // existing chunk references across.
        if (mArrayCnt >= mArrayEntries.length)
        {
          int size = mArrayEntries.length;
          int newSize = size * 2;
          ArrayEntry [] newArray = new ArrayEntry [newSize];
          System.arraycopy(mArrayEntries, 0, newArray, 0, size);
          mArrayEntries = newArray;
        }
        mArrayEntries[mArrayCnt++] = subArr = new ArrayEntry(this, mType);
      }
    }
    else
    {
      // An existing chunk is returned even if it is evicted. The caller's ArrayEntry setter then
      // reloads it through moveToHead.
      subArr = mArrayEntries[idx1];
    }
    return subArr;
  }

  /**
   * Out-of-range indexes return null instead of throwing. In-range indexes always have a chunk,
   * because every setter creates chunks up to idx before it raises mSize.
   */
  public String getValueAsString(int idx)
  {
    if (idx < 0 || idx >= mSize) return null;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsString(this, idx2);
  }
  
  /**
   * Returns the raw intern index without building a String, so compare can settle equal indexes
   * cheaply. -1 means a null value or an out-of-range index.
   */
  private int getValueAsStringIdx(int idx)
  {
    if (idx < 0 || idx >= mSize) return -1;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsStringIndex(this, idx2);
  }
  
  public BigDecimal getValueAsBigDecimal(int idx)
  {
    if (idx < 0 || idx >= mSize) return null;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsBigDecimal(this, idx2);
  }

  public Date getValueAsDate(int idx)
  {
    if (idx < 0 || idx >= mSize) return null;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsDate(this, idx2);
  }
  
  /**
   * Out-of-range reads return NaN, the same value stored for a null double, so the two cannot be
   * told apart.
   */
  public double getValueAsDouble(int idx)
  {
    if (idx < 0 || idx >= mSize) return Double.NaN;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsDouble(this, idx2);
  }

  /**
   * Out-of-range reads return Integer.MIN_VALUE. In-range reads may reload the chunk and evict
   * others.
   */
  public int getValueAsInt(int idx)
  {
    if (idx < 0 || idx >= mSize) return Integer.MIN_VALUE;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsInt(this, idx2);
  }

  public boolean getValueAsBoolean(int idx)
  {
    if (idx < 0 || idx >= mSize) return false;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsBoolean(this, idx2);
  }

  /**
   * Out-of-range reads return Long.MIN_VALUE. Date arrays are read through this getter by compare
   * and the long sorts.
   */
  public long getValueAsLong(int idx)
  {
    if (idx < 0 || idx >= mSize) return Long.MIN_VALUE;
    int idx1 = idx >>> ARRAY_SIZE_SHIFT_LEFT;
    int idx2 = idx & ARRAY_SIZE_MASK;
    ArrayEntry subArr = mArrayEntries[idx1];
    return subArr.getValueAsLong(this, idx2);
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
   * Releases all chunks and storage. Afterwards the array cannot be used, because mArrayEntries is
   * null. I/O errors while closing are ignored, and the temporary file is deleted if one was
   * created.
   */
  public void close()
  {
    mSize = 0;
    mRecCount = 0;
    mArrayEntries = null;
    mTail = null;
    mHead = null;
    mFCBuffer = null;
    mFCByteBuffer = null;
    mParkedArray = null;
    // On the channel path only the channel is closed and mStorage is cleared, so the next block
    // runs only for BigDecimal storage.
    if (mFChannel != null)
    {
      try
      {
        mFChannel.close();
      }catch (IOException ex)
      {
        // Do nothing.
      }
      mFChannel = null;
      mStorage = null;
    }
    if (mStorage != null)
    {
      try
      {
        mStorage.close();
      } catch (IOException ex)
      {
        // Do nothing.
      }
      mStorage = null;
    }
    if (mStorageFile != null)
    {
      mStorageFile.delete();
      mStorageFile = null;
    }
    
    printStats();
  }
  
  /**
   * Reuses the last evicted data array when one is parked and the chunk will be read from disk;
   * otherwise a fresh array is allocated.
   */
  private void reuseOrCreateDataArray(ArrayEntry obj)
  {
    // Reuse is limited to chunks that have a file copy, because the readFrom methods overwrite
    // every slot. A chunk that was never written (mPos -1) needs fillArray's defaults, such as -1
    // in date and string slots, which a parked array would not hold.
    if (mParkedArray != null && obj.mPos >= 0)
    {
      obj.mArray = mParkedArray;
      mParkedArray = null;
    } else
    {
      // The parked array is dropped on this branch as well, so no more than one array is ever
      // parked.
      mParkedArray = null;
      obj.fillArray();
    }
    
  }

  /**
   * Gives the chunk a data array and charges its size to the budget before any read, so that
   * addToHead's eviction loop sees the new total. Only chunks with a file slot are read. Brand-new
   * chunks keep their fresh array and stay dirty.
   */
  private void loadFromStorage(ArrayEntry obj)
  {
    try
    {
      reuseOrCreateDataArray(obj);
      mCachedItems++;
      mMemoryCacheSize += obj.mMemSize;
      if (obj.mPos >= 0)
      {
        // This is NO READ ASSERTION
        assert obj.mIsDirty = false;
        // The channel path copies through the shared typed buffers. BigDecimal storage has no
        // channel and reads its serialized block with readFromRAF.
        if (mFChannel != null)
        {
          obj.readFromFChannel(mFChannel, mFCByteBuffer, mFCBuffer);
        } else
        {
          obj.readFromRAF(mStorage);
        }
        // The array now matches the file, so a later eviction can drop it without writing.
        obj.mIsDirty = false;
      }
    }catch (ClassNotFoundException e1)
    {
      // Read failures are logged and not rethrown, so the caller carries on with the array as
      // reuseOrCreateDataArray left it.
      Logger.log(e1);
    } catch (IOException e2)
    {
      Logger.log(e2);
    }
  }

  /**
   * Writes a dirty chunk at its own file slot and then detaches its data array. Clean chunks are
   * dropped without I/O because the file already holds their contents. An I/O error is logged and
   * rethrown, and the chunk is not released.
   */
  private void saveToStorageAndRelease(ArrayEntry obj)
  {
    assert obj.mArray != null;
    if (obj.mIsDirty)
    {
      try
      {
        // The temporary file is created only at this point, on the first eviction of a dirty
        // chunk.
        if (mStorage == null) createStorage();
        if (mFChannel != null)
        {
          obj.writeToFChannel(mFChannel, mFCByteBuffer, mFCBuffer);
        } else
        {
          obj.writeToRAF(mStorage);
        }
        obj.mIsDirty = false;
      }catch (IOException e)
      {
        Logger.log(e);
        throw new XDORuntimeException("Unable to write array chunk to file storage '" + mStorageFile + "'.");
      }
    }
    // Only one array can be parked at a time. A newly evicted array replaces any leftover one, and
    // a message goes to standard error.
    if (mParkedArray != null)
    {
      System.err.println("ScalableArray: mParkedArray is not null");
    }
    // Clearing mArray is what marks the chunk as evicted: moveToHead tests mArray == null to
    // decide whether it must reload through addToHead.
    mParkedArray = obj.mArray;
    obj.mArray = null;
    // Subtracted after the write, so a BigDecimal chunk gives back the serialized length that
    // writeToRAF just recorded in mMemSize.
    mMemoryCacheSize -= obj.mMemSize;
    mCachedItems--;
  }
  
  /**
   * Puts a chunk that has no data array at the head, loads or creates its array, stamps it, and
   * then evicts tail chunks until mMemoryCacheSize is within mMaxCacheSize. Serves both brand-new
   * chunks from the ArrayEntry constructor and evicted chunks that are touched again.
   */
  private void addToHead(ArrayEntry datum)
  {
    if (mHead != null)
    {
      mHead.mUp = datum;
      datum.mDown = mHead;
      mHead = datum;
    }
    else
    {
      // When the list is empty, the chunk becomes both head and tail.
      mTail = datum;
      mHead = datum;
      datum.mDown = datum.mUp = null;
    }
    assert (datum.mArray == null);
    loadFromStorage(datum);
    // The stamp lets moveToHead tell how many promotions ago this chunk last moved. Eviction then
    // runs from the tail until the budget holds.
    datum.setAccessIndex(++mAccessCounter);
    while (mMemoryCacheSize > mMaxCacheSize) removeFromTail();
  }

  /**
   * Every ArrayEntry getter and setter calls this before touching mArray, and that is what
   * guarantees the array is loaded. A chunk already at the head returns at once.
   */
  private void moveToHead(ArrayEntry datum)
  {
    if (mHead == datum) return;
    if (datum.mArray == null)
    {
      addToHead(datum);
    } else
    {
      if (!mUsingCache)
      {
        // Nothing evicted yet, order does not matter.
      } else if (mAccessCounter > datum.getAccessIndex()
              && (mAccessCounter - datum.getAccessIndex()) < (mCachedItems>>>1))
      {
        // Recently accessed, close enough to the head.
      } else
      {
        // A loaded chunk stays in place when its stamp trails mAccessCounter by less than half of
        // mCachedItems. With 100 cached chunks and a counter of 500, a stamp of 460 (gap 40, under
        // 50) does not move, while a stamp of 440 (gap 60) is unlinked here and moved to the head.
        if (mTail == datum)
        {
          // datum is not the head, so its mUp is non-null and can become the new tail.
          mTail = datum.mUp;
          mTail.mDown = null;
        } else
        {
          ArrayEntry myUp = datum.mUp;
          ArrayEntry myDown = datum.mDown;
          myUp.mDown = myDown;
          myDown.mUp = myUp;
        }
        mHead.mUp = datum;
        datum.mUp = null;
        datum.mDown = mHead;
        mHead = datum;
        datum.setAccessIndex(++mAccessCounter);
      }
    }
  }

  /**
   * Evicts the least recently promoted chunk and sets mUsingCache, which turns on LRU reordering
   * in moveToHead from then on. On an empty list it only sets the flag.
   */
  private void removeFromTail()
  {
    mUsingCache = true;
    ArrayEntry datum = mTail;
    if (mTail != null)
    {
      mTail = mTail.mUp;
      if (mTail != null)
      {
        mTail.mDown = null;
      } else
      {
        mHead = null;
      }
      // Links are cleared before saving, because an evicted chunk is outside the list until
      // addToHead relinks it.
      datum.mUp = datum.mDown = null;
      saveToStorageAndRelease(datum);
    }
  }

  /**
   * One 1024-element chunk: its typed data array (null while evicted), its slot in the temporary
   * file, its LRU links and its dirty flag. Every accessor takes the owning ScalableArray so it
   * can call moveToHead before using mArray.
   */
  public static final class ArrayEntry
  {
    private Object mArray = null;
    /**
     * Byte offset of this chunk's slot in the temporary file, or -1 before its first write. It is
     * set once, to the file's length at that moment.
     */
    private long mPos = -1;
    private DataType mDType;
    /**
     * Bytes charged against the owner's budget while the chunk is loaded: the element width times
     * 1024, e.g. 8192 for a double chunk.
     */
    private int mMemSize;
    /**
     * Set when a BigDecimal chunk is first serialized. From then on setValueAsBigDecimal throws.
     */
    private boolean mReadOnly = false;

    /**
     * mUp points toward the list head (more recent), mDown toward the tail.
     */
    private ArrayEntry mUp;
    private ArrayEntry mDown;
    private int mAccessIndex;
    /**
     * Starts true, so a chunk that has never been written is saved on its first eviction even if
     * no value was ever set in it.
     */
    private boolean mIsDirty = true;

    ArrayEntry(ScalableArray owner, DataType dType)
    {
      mDType = dType;
      setMemSize();
      // Registering in the constructor loads the new chunk, and may evict others, before
      // getArrayEntry stores it in the directory.
      owner.addToHead(this);
    }

    public int getAccessIndex()
    {
      return mAccessIndex;
    }

    public void setAccessIndex(int accessIndex)
    {
      mAccessIndex = accessIndex;
    }
    
    /**
     * BigDecimal chunks start at 0 bytes because their size is unknown until they are serialized.
     * Until writeToRAF records that length, they add nothing to mMemoryCacheSize.
     */
    private void setMemSize()
    {
      switch (mDType)
      {
        case DT_BOOL: mMemSize = ARRAY_SIZE; break;
        case DT_INT: mMemSize = ARRAY_SIZE * 4; break;
        case DT_LONG: mMemSize = ARRAY_SIZE * 8; break;
        case DT_DOUBLE: mMemSize = ARRAY_SIZE * 8; break;
        case DT_DATE: mMemSize = ARRAY_SIZE * 8; break;
        case DT_STRING: mMemSize = ARRAY_SIZE * 4; break;
        case DT_BIGDECIMAL: mMemSize = 0; break;
        default:
          break;
      }
    }
    
    /**
     * Fresh arrays start at each type's empty value: Java zeros for numbers and booleans, null for
     * BigDecimal, and -1 for dates and string indexes, which their getters read as null.
     */
    private void fillArray()
    {
      switch (mDType)
      {
        case DT_BOOL: mArray = new byte[ARRAY_SIZE]; break;
        case DT_INT: mArray = new int[ARRAY_SIZE]; break;
        case DT_LONG: mArray = new long[ARRAY_SIZE]; break;
        case DT_DOUBLE: mArray = new double[ARRAY_SIZE]; break;
        case DT_DATE:
        {
          long[] longArray = new long[ARRAY_SIZE];
          for (int idx = 0; idx < ARRAY_SIZE; idx++) longArray[idx] = -1;
          mArray = longArray;
        }
        break;
        case DT_STRING:
        {
          int[] intArray = new int[ARRAY_SIZE];
          for (int idx = 0; idx < ARRAY_SIZE; idx++) intArray[idx] = -1;
          mArray = intArray;
        }
        break;
        case DT_BIGDECIMAL: mArray = new BigDecimal[ARRAY_SIZE]; break;
        default:
          break;
      }
    }

    /**
     * Writes the chunk at mPos, taking the current file length as its slot on the first write.
     * Later writes of fixed-width types overwrite that same slot, e.g. 4096 bytes for an int
     * chunk.
     */
    public void writeToRAF(RandomAccessFile raf) throws IOException
    {
      if (mPos < 0)
      {
        mPos = raf.length();
      }
      raf.seek(mPos);
      int i;
      switch (mDType)
      {
        case DT_BOOL:
        {
          byte [] array = (byte [])mArray;
          for (i = 0; i < array.length; i++) raf.write(array[i]);
        }
        break;
        case DT_INT:
        {
          int [] array = (int [])mArray;
          for (i = 0; i < array.length; i++) raf.writeInt(array[i]);
        }
        break;
        case DT_LONG:
        {
          long [] array = (long [])mArray;
          for (i = 0; i < array.length; i++) raf.writeLong(array[i]);
        }
          break;
        case DT_DOUBLE:
        {
          double [] array = (double [])mArray;
          for (i = 0; i < array.length; i++) raf.writeDouble(array[i]);
        }
          break;
        case DT_DATE:
        {
          long [] array = (long [])mArray;
          for (i = 0; i < array.length; i++) raf.writeLong(array[i]);
        }
          break;
        case DT_STRING:
        {
          int [] array = (int [])mArray;
          for (i = 0; i < array.length; i++) raf.writeInt(array[i]);
        }
          break;
        case DT_BIGDECIMAL:
        {
          // The chunk is frozen once it is written, because a changed chunk could serialize to a
          // different length than the block already stored at mPos.
          mReadOnly = true;
          BigDecimal [] array = (BigDecimal [])mArray;
          ByteArrayOutputStream baos = new ByteArrayOutputStream(16*1024);
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          for (i = 0; i < array.length; i++) oos.writeObject(array[i]);
          oos.flush();
          oos.close();
          byte[] buf = baos.toByteArray();
          // The block is length-prefixed, so readFromRAF knows how many bytes to read back.
          raf.writeInt(buf.length);
          raf.write(buf);
          // From now on this chunk is charged at its serialized length whenever it is loaded.
          mMemSize = buf.length;
        }
          break;
        default:
          break;
      }
    }
    
    /**
     * Copies the chunk into the shared typed view, which fills the direct byte buffer underneath
     * it, then writes the whole byte buffer at mPos. A put on the view leaves the byte buffer's
     * own position at 0, and rewind makes sure the write starts from byte 0.
     */
    public void writeToFChannel(FileChannel raf, ByteBuffer bb, Buffer buf) throws IOException
    {
      if (mPos < 0)
      {
        // The first write appends at the current end of the channel. Every later write returns to
        // the same offset.
        mPos = raf.size();
      }
      // clear resets the view's position so that put starts at element 0.
      buf.clear();
      switch (mDType)
      {
        case DT_BOOL:
        {
          byte [] array = (byte [])mArray;
          ((ByteBuffer)buf).put(array);
        }
        break;
        case DT_INT:
        {
          int [] array = (int [])mArray;
          ((IntBuffer)buf).put(array);
        }
        break;
        case DT_LONG:
        {
          long [] array = (long [])mArray;
          ((LongBuffer)buf).put(array);
        }
          break;
        case DT_DOUBLE:
        {
          double [] array = (double [])mArray;
          ((DoubleBuffer)buf).put(array);
        }
          break;
        case DT_DATE:
        {
          long [] array = (long [])mArray;
          ((LongBuffer)buf).put(array);
        }
          break;
        case DT_STRING:
        {
          int [] array = (int [])mArray;
          ((IntBuffer)buf).put(array);
        }
          break;
        default:
          break;
      }

      raf.position(mPos);
      bb.rewind();
      raf.write(bb);
    }

    /**
     * Reads back exactly what writeToRAF stored at mPos. The array must already exist at full
     * length, because the loops fill it element by element.
     */
    public void readFromRAF(RandomAccessFile raf) throws IOException, ClassNotFoundException
    {
      raf.seek(mPos);
      int i;
      switch (mDType)
      {
        case DT_BOOL:
        {
          byte [] array = (byte [])mArray;
          for (i = 0; i < array.length; i++) array[i] = (byte)raf.read();
        }
        break;
        case DT_INT:
        {
          int [] array = (int [])mArray;
          for (i = 0; i < array.length; i++) array[i] = raf.readInt();
        }
        break;
        case DT_LONG:
        {
          long [] array = (long [])mArray;
          for (i = 0; i < array.length; i++) array[i] = raf.readLong();
        }
          break;
        case DT_DOUBLE:
        {
          double [] array = (double [])mArray;
          for (i = 0; i < array.length; i++) array[i] = raf.readDouble();
        }
          break;
        case DT_DATE:
        {
          long [] array = (long [])mArray;
          for (i = 0; i < array.length; i++) array[i] = raf.readLong();
        }
          break;
        case DT_STRING:
        {
          int [] array = (int [])mArray;
          for (i = 0; i < array.length; i++) array[i] = raf.readInt();
        }
          break;
        case DT_BIGDECIMAL:
        {
          BigDecimal [] array = (BigDecimal [])mArray;
          int bsize = raf.readInt();
          byte [] buf = new byte[bsize];
          int readCount = raf.read(buf);
          // A short read throws IOException, which loadFromStorage logs.
          if (readCount != bsize)
          {
            throw new IOException("readCount (" + readCount + ") not equals to expected buff size (" + bsize + ").");
          }
          ByteArrayInputStream bais = new ByteArrayInputStream(buf);
          ObjectInputStream ois = new ObjectInputStream(bais);
          for (i = 0; i < array.length; i++) array[i] = (BigDecimal)ois.readObject();
            ois.close();
        }
          break;
        default:
          break;
      }
    }
    
    /**
     * Fills the byte buffer from mPos, then copies the data out through the typed view. The view
     * is rewound separately because it keeps its own position apart from the byte buffer's.
     */
    public void readFromFChannel(FileChannel raf, ByteBuffer bb, Buffer buf) throws IOException, ClassNotFoundException
    {
      raf.position(mPos);
      bb.clear();
      raf.read(bb);
      buf.rewind();
      switch (mDType)
      {
        case DT_BOOL:
        {
          byte [] array = (byte [])mArray;
          ((ByteBuffer)buf).get(array);
        }
        break;
        case DT_INT:
        {
          int [] array = (int [])mArray;
          ((IntBuffer)buf).get(array);
        }
        break;
        case DT_LONG:
        {
          long [] array = (long [])mArray;
          ((LongBuffer)buf).get(array);
        }
          break;
        case DT_DOUBLE:
        {
          double [] array = (double [])mArray;
          ((DoubleBuffer)buf).get(array);
        }
          break;
        case DT_DATE:
        {
          long [] array = (long [])mArray;
          ((LongBuffer)buf).get(array);
        }
          break;
        case DT_STRING:
        {
          int [] array = (int [])mArray;
          ((IntBuffer)buf).get(array);
        }
          break;
        default:
          break;
      }
    }

    /**
     * Uses the markers the setters write: NaN for doubles, negative values for dates and string
     * indexes, and null for BigDecimal. DT_INT and DT_LONG have no marker and always report false.
     * It reads mArray without calling moveToHead, so the chunk must already be loaded.
     */
    public boolean isNull(int idx)
    {
      boolean result = false;
      switch (mDType)
      {
        case DT_BOOL:
        {
          byte [] array = (byte [])mArray;
          result = array[idx] < 0;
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
          result = array[idx] < 0;
        }
          break;
        case DT_STRING:
        {
          int [] array = (int [])mArray;
          result = array[idx] < 0;
        }
          break;
        case DT_BIGDECIMAL:
        {
          BigDecimal [] array = (BigDecimal [])mArray;
          result = array[idx] == null;
        }
          break;
        default:
          break;
      }
      return result;
    }
    
    public void setValueAsString(ScalableArray owner, int idx2, String val)
    {
      owner.moveToHead(this);
      int [] array = (int [])mArray;
      if (val == null)
      {
        array[idx2] = -1;
      }
      else
      {
        // compare treats equal intern indexes as equal strings without fetching them.
        array[idx2] = owner.mContext.getInternStrScalable().geIndex(val);
      }
      mIsDirty = true;
    }
    
    public String getValueAsString(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      int [] array = (int [])mArray;
      int sidx = array[idx2];
      // The -1 marker comes back as null, both for null strings and for untouched slots.
      if (sidx < 0) return null;
      return owner.mContext.getInternStrScalable().getString(sidx);
    }
    
    /**
     * Returns the raw stored index, -1 included.
     */
    public int getValueAsStringIndex(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      int [] array = (int [])mArray;
      return array[idx2];
    }
    
    public void setValueAsInt(ScalableArray owner, int idx2, int val)
    {
      owner.moveToHead(this);
      int [] array = (int [])mArray;
      array[idx2] = val;
      mIsDirty = true;
    }
    
    public int getValueAsInt(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      int [] array = (int [])mArray;
      return array[idx2];
    }
    
    public void setValueAsBoolean(ScalableArray owner, int idx2, boolean val)
    {
      owner.moveToHead(this);
      byte [] array = (byte [])mArray;
      if (val)
        array[idx2] = 1;
      else
        array[idx2] = 0;
      mIsDirty = true;
    }
    
    /**
     * Any positive byte reads as true, and 0 reads as false.
     */
    public boolean getValueAsBoolean(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      byte [] array = (byte [])mArray;
      byte b = array[idx2];
      return b > 0;
    }

    public void setValueAsLong(ScalableArray owner, int idx2, long val)
    {
      owner.moveToHead(this);
      long [] array = (long [])mArray;
      array[idx2] = val;
      mIsDirty = true;
    }

    public long getValueAsLong(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      long [] array = (long [])mArray;
      return array[idx2];
    }

    public void setValueAsDouble(ScalableArray owner, int idx2, double val)
    {
      owner.moveToHead(this);
      double [] array = (double [])mArray;
      array[idx2] = val;
      mIsDirty = true;
    }

    public double getValueAsDouble(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      double [] array = (double [])mArray;
      return array[idx2];
    }

    public void setValueAsDate(ScalableArray owner, int idx2, Date val)
    {
      owner.moveToHead(this);
      long [] array = (long [])mArray;
      if (val == null)
      {
        array[idx2] = -1;
      }
      else
      {
        array[idx2] = val.getTime();
      }
      mIsDirty = true;
    }

    public Date getValueAsDate(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      long [] array = (long [])mArray;
      long val = array[idx2];
      // Only the exact -1 marker maps back to null.
      if (val == -1) return null;
      return new Date(val);
    }

    public void setValueAsBigDecimal(ScalableArray owner, int idx2, BigDecimal val)
    {
      owner.moveToHead(this);
      BigDecimal [] array = (BigDecimal [])mArray;
      // Throws once writeToRAF has serialized this chunk, so after its first eviction none of the
      // chunk's 1024 slots can change.
      if (mReadOnly) throw new ArrayStoreException("ScalableArray: BigDecimal array is in ReadOnly mode.");
      array[idx2] = val;
      mIsDirty = true;
    }

    public BigDecimal getValueAsBigDecimal(ScalableArray owner, int idx2)
    {
      owner.moveToHead(this);
      BigDecimal [] array = (BigDecimal [])mArray;
      return array[idx2];
    }
  }
  
// BTreeSorting codes:  
  private static class BTreeCache
  {
    /**
     * Position of the most recent occurrence of a value, so that the next duplicate can be chained
     * directly after it.
     */
    int mIdx2;
    BTreeCache(int idx)
    {
      mIdx2 = idx;
    }
  }

  // Used in BTree constructing, comparing any two items in the data array, 
  // using index if provide.
  private int compare(int in1, int in2, ScalableArray index) 
  {
    int result = 0;
    // in1 and in2 are positions. When an index is given, each is first mapped to a row of this
    // array.
    int row1 = (index == null) ? in1 : index.getValueAsInt(in1);
    int row2 = (index == null) ? in2 : index.getValueAsInt(in2);
    switch (mType)
    {
      case DT_BOOL:
      {
        boolean v1 = getValueAsBoolean(row1);
        boolean v2 = getValueAsBoolean(row2);
        // false sorts before true, and two equal values compare as 0.
        result = (v1 && v2) ? 0 : (v1 ? 1 : (v2 ? -1 : 0));
      }
        break;
      case DT_INT:
      {
        int v1 = getValueAsInt(row1);
        int v2 = getValueAsInt(row2);
        result = (v1 < v2) ? -1 : ((v1 > v2) ? 1 : 0);
      }
        break;
      case DT_LONG:
      {
        long v1 = getValueAsLong(row1);
        long v2 = getValueAsLong(row2);
        result = (v1 < v2) ? -1 : ((v1 > v2) ? 1 : 0);
      }
        break;
      case DT_DOUBLE:
      {
        double v1 = getValueAsDouble(row1);
        double v2 = getValueAsDouble(row2);
        // NaN, the null double, sorts before every number, and two NaNs compare as equal.
        if (Double.isNaN(v1)) 
          result = Double.isNaN(v2) ? 0 : -1;
        else if (Double.isNaN(v2))
          result = 1;
        else 
          result = (v1 < v2) ? -1 : (v1 > v2) ? 1 : 0;
      }
        break;
      case DT_DATE:
      {
        long v1 = getValueAsLong(row1);
        long v2 = getValueAsLong(row2);
        result = (v1 < v2) ? -1 : ((v1 > v2) ? 1 : 0);
      }
        break;
      case DT_STRING:
      {
        int sIdx1 = getValueAsStringIdx(row1);
        int sIdx2 = getValueAsStringIdx(row2);
        // Equal intern indexes, including two nulls at -1, compare as equal without the strings
        // being fetched.
        if (sIdx1 == sIdx2)
        {
          result = 0;
        } else
        {
          String v1 = sIdx1 >= 0 ? mContext.getInternStrScalable().getString(sIdx1) : null;
          String v2 = sIdx2 >= 0 ? mContext.getInternStrScalable().getString(sIdx2) : null;
          // Null strings sort before all others.
          if (v1 != null)
          {
            if (v2 != null)
            {
              result = v1.compareTo(v2);
            } else
            {
              result = 1; 
            }
          } else
          {
            if (v2 != null)
            {
              result = -1;
            } else
            {
              result = 0;
            }
          }
        }
      }
        break;
      case DT_BIGDECIMAL:
      {
        BigDecimal v1 = getValueAsBigDecimal(row1);
        BigDecimal v2 = getValueAsBigDecimal(row2);
        // Null BigDecimals sort before all others. compareTo treats 2.0 and 2.00 as equal.
        if (v1 != null)
        {
          if (v2 != null)
          {
            result = v1.compareTo(v2);
          } else
          {
            result = 1; 
          }
        } else
        {
          if (v2 != null)
          {
            result = -1;
          } else
          {
            result = 0;
          }
        }
      } 
        break;
      default:
        break;
    }
    return result;
  }
  
  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param key Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, double key) 
  {
    int low = 0;
    // Searches positions 0..mSize-1 directly, or the positions of theIndex mapped to rows. The
    // data must already be ascending in that order, as in the output of qsort or sortByBTree, and
    // the returned value is a position in theIndex, not a row number.
    int high = theIndex == null ? mSize - 1 : theIndex.mSize - 1;

    // Bit patterns are compared only when neither < nor > holds, which orders -0.0 before 0.0 and
    // NaN after every other value. doubleToLongBits maps every NaN to one pattern, so all NaNs
    // match.
    long keyBits = Double.doubleToLongBits(key);
    while (low <= high) {
      int mid = (low + high) >>> 1;
      double midVal = theIndex == null ? getValueAsDouble(mid) : getValueAsDouble(theIndex.getValueAsInt(mid));
      
      int cmp;
      if (midVal < key)
        cmp = -1;   // Neither val is NaN, thisVal is smaller
      else if (midVal > key)
        cmp = 1;    // Neither val is NaN, thisVal is larger
      else {
        long midBits = Double.doubleToLongBits(midVal);
        cmp = (midBits == keyBits ? 0 : // Values are equal
            (midBits < keyBits ? -1 : // (-0.0, 0.0) or (!NaN, NaN)
                1));                      // (0.0, -0.0) or (NaN, !NaN)
      }

      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid; // key found
    }
    // Example: searching for 5 in [1, 3, 7] ends with low at 2 and returns -3.
    return -(low + 1);  // key not found.
  }

  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param key Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, long key) 
  {
    int low = 0;
    // As in the double overload, when theIndex is given the result is a position in theIndex.
    int high = theIndex == null ? mSize - 1 : theIndex.mSize - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      long midVal = theIndex == null ? getValueAsLong(mid) : getValueAsLong(theIndex.getValueAsInt(mid));
      
      if (midVal < key)
        low = mid + 1;
      else if (midVal > key)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -(low + 1);  // key not found.
  }

  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param dKey Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, Date dKey) 
  {
    // A null date searches for -1, the marker stored for null dates.
    long key = dKey == null ? -1 : dKey.getTime();
    return binarySearch(theIndex, key);
  }

  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param key Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, int key) 
  {
    int low = 0;
    int high = theIndex == null ? mSize - 1 : theIndex.mSize - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      int midVal = theIndex == null ? getValueAsInt(mid) : getValueAsInt(theIndex.getValueAsInt(mid));
      
      if (midVal < key)
        low = mid + 1;
      else if (midVal > key)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -(low + 1);  // key not found.
  }

  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param key Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, String key) 
  {
    int low = 0;
    int high = theIndex == null ? mSize - 1 : theIndex.mSize - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      int cmp = 0;
      String midVal = theIndex == null ? getValueAsString(mid) : getValueAsString(theIndex.getValueAsInt(mid));
      // Null strings order before all others, matching compare, so a null key finds a stored null.
      if (midVal != null)
      {
        if (key != null)
        {
          cmp = midVal.compareTo(key);
        } else
        {
          cmp = 1;
        }
      } else
      {
        if (key != null)
        {
          cmp = -1;
        } else
        {
          cmp = 0;
        }
      }
      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -(low + 1);  // key not found.
  }

  /**
   * Searching for the given key in data array - (optional) indexed by theIndex 
   * - performed in a binary search way. 
   *
   * @param theIndex Index to data array or null
   * @param key Searching key
   * @return the index of the search key, if it is contained in the array; otherwise, 
   * <i>(-(<i>insertion point</i>) - 1)</i>. The <i>insertion point</i> is defined as 
   * the point at which the key would be inserted into the array if searching with key. 
   * Note that this guarantees that the return value will be >= 0 if and only if the 
   * key is found.
   */
  public int binarySearch(ScalableArray theIndex, BigDecimal key) 
  {
    int low = 0;
    int high = theIndex == null ? mSize - 1 : theIndex.mSize - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      int cmp = 0;
      BigDecimal midVal = theIndex == null ? getValueAsBigDecimal(mid) : getValueAsBigDecimal(theIndex.getValueAsInt(mid));
      // Null values order before all others, matching compare. compareTo makes 2.0 and 2.00 a
      // match.
      if (midVal != null)
      {
        if (key != null)
        {
          cmp = midVal.compareTo(key);
        } else
        {
          cmp = 1;
        }
      } else
      {
        if (key != null)
        {
          cmp = -1;
        } else
        {
          cmp = 0;
        }
      }
      if (cmp < 0)
        low = mid + 1;
      else if (cmp > 0)
        high = mid - 1;
      else
        return mid; // key found
    }
    return -(low + 1);  // key not found.
  }

  /**
   *
   * @param theIndex Index to data array or null
   * @param maxDistinctValueCount Used to suggest the BTree maximum cache size, calculated value is
   * a un-finalised suggestion.
   * @return An integer ScalableArray contains the sorted index.
   */
  public ScalableArray sortByBTree(ScalableArray theIndex, int maxDistinctValueCount)
  {
    // Builds an unbalanced binary search tree over positions, with three temporary int arrays as
    // left, right and parent links, and then walks it in order to emit rows. Position 0 is the
    // root, and -1 means no link.
    long t1 = System.currentTimeMillis();
    ScalableArray result = new ScalableArray(mContext, DataType.DT_INT, mMaxCacheSize);
    Stdev stdev = new Stdev();
    ScalableArray leftIdx = new ScalableArray(mContext, DataType.DT_INT, mMaxCacheSize);
    ScalableArray rightIdx = new ScalableArray(mContext, DataType.DT_INT, mMaxCacheSize);
    ScalableArray parentIdx = new ScalableArray(mContext, DataType.DT_INT, mMaxCacheSize);
    HashInt btCacheInt = null;
    HashDouble btCacheDouble = null;
    HashLong btCacheLong = null;
    boolean btUseCache = true;
    // e.g. maxDistinctValueCount 1000 gives 1024 and 5000 gives 5000. The hash tables are created
    // with twice that capacity.
    int maxBTCacheSize = maxDistinctValueCount > DEF_MAX_BTREE_HASHTABLE ? maxDistinctValueCount : DEF_MAX_BTREE_HASHTABLE;

    int idxMax = -1;
    int idxMin = -1;
    
    boolean hasIndex = theIndex != null;
    // data supplies only the element count. Values are always read from this array, through
    // theIndex when one is given.
    ScalableArray data = hasIndex ? theIndex : this;
    
    // DT_BOOL gets a table here, but the lookup below has no DT_BOOL case, so booleans and
    // BigDecimals always take the tree path.
    switch (mType)
    {
      case DT_BOOL:
      case DT_INT:
      case DT_STRING:
      {
        btCacheInt = new HashInt(maxBTCacheSize * 2);
      }
        break;
      case DT_LONG:
      case DT_DATE:
      {
        btCacheLong = new HashLong(maxBTCacheSize * 2);
      }
        break;
      case DT_DOUBLE:
      {
        btCacheDouble = new HashDouble(maxBTCacheSize * 2);
      }
        break;
      default:
        break;
    }
    
    for (int i = 0; i < data.mSize; i++)
    {
      if (btUseCache)
      {
        BTreeCache btCache = null;
        switch (mType)
        {
          case DT_INT:
          case DT_STRING:
          {
            int val = hasIndex ? getValueAsInt(theIndex.getValueAsInt(i)) : getValueAsInt(i);
            btCache = (BTreeCache)btCacheInt.get(val);
            if (btCache == null)
            {
              // Once a new distinct value would go past the limit, the cache is switched off for
              // the rest of the build. break leaves only the switch, so this element falls through
              // to normal tree insertion.
              if (btCacheInt.size() >= maxBTCacheSize)
              {
                btUseCache = false;
                btCacheInt = null;
                break;
              }
              btCacheInt.put(val, new BTreeCache(i));
            }
          }
            break;
          case DT_LONG:
          case DT_DATE:
          {
            long val = hasIndex ? getValueAsLong(theIndex.getValueAsInt(i)) : getValueAsLong(i);
            btCache = (BTreeCache)btCacheLong.get(val);
            if (btCache == null)
            {
              if (btCacheLong.size() >= maxBTCacheSize)
              {
                btUseCache = false;
                btCacheLong = null;
                break;
              }
              btCacheLong.put(val, new BTreeCache(i));
            }            
          }
            break;
          case DT_DOUBLE:
          {
            double val = hasIndex ? getValueAsDouble(theIndex.getValueAsInt(i)) : getValueAsDouble(i);
            btCache = (BTreeCache)btCacheDouble.get(val);
            if (btCache == null)
            {
              if (btCacheDouble.size() >= maxBTCacheSize)
              {
                btUseCache = false;
                btCacheDouble = null;
                break;
              }
              btCacheDouble.put(val, new BTreeCache(i));
            }
          }
            break;
          default:
            break;
        }
        if (btCache != null)
        {
          // For a duplicate, i is spliced in as the right child of the last occurrence and takes
          // over that node's old right subtree. In order this emits the last occurrence, then i,
          // then the old subtree, so equal values keep input order. The subtree's parent link
          // still names the previous node, which the walk reaches by climbing from its right side.
          int rIdx = rightIdx.getValueAsInt(btCache.mIdx2);
          rightIdx.setValueAsInt(btCache.mIdx2, i);
          leftIdx.setValueAsInt(i, -1);
          rightIdx.setValueAsInt(i, rIdx);
          parentIdx.setValueAsInt(i, btCache.mIdx2);
          // Keeps idxMax on the rightmost node when the maximum value repeats, so the fast path
          // keeps attaching at the bottom of the right spine.
          if (idxMax == btCache.mIdx2) idxMax = i;
          btCache.mIdx2 = i;
          stdev.add(1);
          continue;
        }
      }
      // Element 0 always arrives here, because the cache cannot match it. It becomes both extremes
      // and falls into the loop below, which does not run when i is 0, so it ends with parent -1
      // as the root.
      if (idxMax == -1)
      {
        idxMin = idxMax = i;
      } else
      {
        int cmp = compare(i, idxMax,  theIndex);
        // Fast path for a new or tied maximum: it is attached as the right child of the old
        // maximum. This keeps presorted input at O(1) per element instead of a linear descent.
        if (cmp >= 0)
        {
          rightIdx.setValueAsInt(idxMax, i);
          leftIdx.setValueAsInt(i, -1);
          rightIdx.setValueAsInt(i, -1);
          parentIdx.setValueAsInt(i, idxMax);
          idxMax = i;
          stdev.add(1);
          continue;
        }
        // A new strict minimum becomes the left child of the current minimum, which never has a
        // left child of its own, because no other path moves left at that node.
        cmp = compare(i, idxMin, theIndex);
        if (cmp < 0)
        {
          leftIdx.setValueAsInt(idxMin, i);
          leftIdx.setValueAsInt(i, -1);
          rightIdx.setValueAsInt(i, -1);
          parentIdx.setValueAsInt(i, idxMin);
          idxMin = i;
          stdev.add(1);
          continue;
        }
      }
      // General descent from root 0. Ties go right, so a later equal value lands after earlier
      // ones. newj < i holds because only earlier positions are nodes, and -1 ends the descent.
      // count is the depth reached and is fed to Stdev for the log.
      int count = 0;
      int j = -1;
      for (int newj = 0; newj < i && newj >= 0;) 
      {
        j = newj;
        count++;
        int cmp = compare(i, j, theIndex);
        if (cmp >= 0) 
        {
          newj = rightIdx.getValueAsInt(j);
          if (newj < 0) 
          {
            rightIdx.setValueAsInt(j, i);
            break;
          }
        } else 
        {
          newj = leftIdx.getValueAsInt(j);
          if (newj < 0) 
          {
            leftIdx.setValueAsInt(j, i);
            break;
          }
        }
      }
      stdev.add(count);
      leftIdx.setValueAsInt(i, -1);
      rightIdx.setValueAsInt(i, -1);
      // j is the node the descent stopped on, and it becomes the parent.
      parentIdx.setValueAsInt(i, j);
    }
    
    Utils.printMemory("After Build BTree");
    Logger.log("ScalableArray.sortByBTree: Building BTree time: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " sec" + ", Stdev: " + stdev.toString(), 2);
    long t2 = System.currentTimeMillis();

    // Iterative in-order walk that uses parent links instead of a stack. Arriving from a left
    // child means the parent is next to emit (state 1). Arriving from a right child means the
    // parent is finished, so climbing continues until the root's parent of -1 ends the loop.
    int curIdx = 0;
    int nextVisitSide = 0; // 0:go left; 1:visit then go right; 2: go up;
    int nextIdx = -1;
    // An empty input skips the walk and returns an empty result.
    boolean loop = data.mSize > 0;
    while (loop) 
    {
      switch (nextVisitSide) 
      {
        case 0: 
        {
          nextIdx = leftIdx.getValueAsInt(curIdx);
          if (nextIdx >= 0) 
          {
            curIdx = nextIdx;
            nextVisitSide = 0;
          } else 
          {
            nextVisitSide = 1;
          }
        }
          break;
        case 1: 
        {
          // Emits a row number: the position curIdx itself, or the row that theIndex holds at that
          // position.
          result.addValueAsInt(theIndex == null ? curIdx : theIndex.getValueAsInt(curIdx));
          nextIdx = rightIdx.getValueAsInt(curIdx);
          if (nextIdx >= 0) 
          {
            curIdx = nextIdx;
            nextVisitSide = 0;
          } else 
          {
            nextVisitSide = 2;
          }
        }
          break;
        case 2: 
        {
          nextIdx = parentIdx.getValueAsInt(curIdx);
          if (nextIdx >= 0) 
          {
            if (leftIdx.getValueAsInt(nextIdx) == curIdx) 
            {
              curIdx = nextIdx;
              nextVisitSide = 1;
            } else
            {
              curIdx = nextIdx;
              nextVisitSide = 2;
            }
          } else 
          {
            loop = false;
          }
        }
          break;
      }
    }
    // Closing the link arrays deletes any temporary files they created.
    leftIdx.close(); leftIdx = null;
    rightIdx.close(); rightIdx = null;
    parentIdx.close(); parentIdx = null;
    Logger.log("ScalableArray.sortByBTree: BuildingIndexTime: " + String.valueOf((System.currentTimeMillis() - t2)/1000.0) + " sec" + ", TotalSortTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " sec", 2);
    Logger.log("ScalableArray.sortByBTree: size is: " + result.mSize, 1);
    return result;
  }
  
  /**
   * 
   * @param theIndex Index to data array or null
   * @return Index to the sorted data array
   */
  public ScalableArray qsort(ScalableArray theIndex)
  {
    // Copies theIndex, or the identity 0..size-1, into a new int array and sorts that array in
    // place by the values its entries point to. The data in this array never moves.
    long t1 = System.currentTimeMillis();
    ScalableArray result = new ScalableArray(mContext, DataType.DT_INT, mMaxCacheSize);
    Stdev stdev = new Stdev();
    
    boolean hasIndex = theIndex != null;
    if (hasIndex)
    {
      for (int i = 0; i < theIndex.size(); i++)
      {
        result.addValueAsInt(theIndex.getValueAsInt(i));
      }
    } else
    {
      for (int i = 0; i < this.size(); i++)
      {
        result.addValueAsInt(i);
      }
    }
    long t2 = System.currentTimeMillis();
    
    // DT_BOOL has no case here, so the copied order is returned unchanged.
    switch (mType)
    {
      case DT_INT:
        qsort1Int(result, 0, result.size());
        break;
      case DT_LONG:
        qsort1Long(result, 0, result.size());
        break;
      case DT_DOUBLE:
        qsort1Double(result, 0, result.size());
        break;
      case DT_DATE:
        qsort1Long(result, 0, result.size());
        break;
      case DT_STRING:
        qsort1String(result, 0, result.size());
        break;
      case DT_BIGDECIMAL:
        qsort1BigDecimal(result, 0, result.size());
        break;
      default:
        break;
    }
    Logger.log("ScalableArray.qsort: TotalQSortTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " sec, ActualQSortTime: " + String.valueOf((System.currentTimeMillis() - t2)/1000.0) + " sec.", 2);
    Logger.log("ScalableArray.qsort: Stdev: " + stdev.toString(), 2);
    Logger.log("ScalableArray.qsort: size is: " + result.mSize, 2);
    return result;
  }
  
  /**
   * Sorts the specified sub-array of doubles into ascending order.
   */
  private void qsort1Double(ScalableArray x, int off, int len) 
  {
    // Insertion sort on smallest arrays
    if (len < 7) 
    {
      for (int i=off; i<len+off; i++)
        for (int j=i; j>off && getValueAsDouble(x.getValueAsInt(j-1))>getValueAsDouble(x.getValueAsInt(j)); j--)
          swapIndex(x, j, j-1);
      return;
    }

    // Choose a partition element, v
    int m = off + (len >> 1);       // Small arrays, middle element
    // Pivot choice: a length of exactly 7 uses the middle element, 8 to 40 use the median of
    // first, middle and last, and above 40 a median of three medians. For len 100, s is 12 and the
    // samples are off+0, 12, 24, then off+38, 50, 62, then off+75, 87, 99.
    if (len > 7) 
    {
      int l = off;
      int n = off + len - 1;
      if (len > 40) 
      {        // Big arrays, pseudomedian of 9
        int s = len/8;
        l = med3Double(x, l, l + s, l + 2 * s);
        m = med3Double(x, m - s,  m, m + s);
        n = med3Double(x, n - 2*s, n - s, n);
      }
      m = med3Double(x, l, m, n); // Mid-size, med of 3
    }
    double v = getValueAsDouble(x.getValueAsInt(m));

    // Establish Invariant: v* (<v)* (>v)* v*
    int a = off, b = a, c = off + len - 1, d = c;
    // Values equal to v are swapped to the outer ends, with a growing from the left and d
    // shrinking from the right. Smaller values gather after a and larger ones before d, and the
    // loop stops when b passes c.
    while(true) {
      double vb;
      while (b <= c && (vb = getValueAsDouble(x.getValueAsInt(b))) <= v) {
        if (vb == v)
          swapIndex(x, a++, b);
        b++;
      }
      double vc;
      while (c >= b && (vc = getValueAsDouble(x.getValueAsInt(c))) >= v) {
        if (vc == v)
          swapIndex(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swapIndex(x, b++, c--);
    }

    // Swap partition elements back to middle
    int s, n = off + len;
    // s is the smaller of the left equal block and the less-than block, so swapping s elements is
    // enough to bring every equal value next to the middle. The same is done on the right side.
    s = Math.min(a-off, b-a ); vecswapIndex(x, off, b-s, s);
    s = Math.min(d-c, n-d-1); vecswapIndex(x, b,   n-s, s);

    // Recursively sort non-partition-elements
    if ((s = b-a) > 1)
      qsort1Double(x, off, s);
    // Only the strictly smaller (b-a) and strictly larger (d-c) groups recurse. Equal values are
    // already in their final place.
    if ((s = d-c) > 1)
      qsort1Double(x, n-s, s);
  }

  /**
   * Sorts the specified sub-array of ints into ascending order.
   */
  private void qsort1Int(ScalableArray x, int off, int len) 
  {
    // Insertion sort on smallest arrays
    if (len < 7) 
    {
      // Same steps as qsort1Double, with int comparisons. Entries of x are positions, and values
      // are read through them from this array.
      for (int i=off; i<len+off; i++)
        for (int j=i; j>off && getValueAsInt(x.getValueAsInt(j-1))>getValueAsInt(x.getValueAsInt(j)); j--)
          swapIndex(x, j, j-1);
      return;
    }

    // Choose a partition element, v
    int m = off + (len >> 1);       // Small arrays, middle element
    if (len > 7) 
    {
      int l = off;
      int n = off + len - 1;
      if (len > 40) 
      {        // Big arrays, pseudomedian of 9
        int s = len/8;
        l = med3Int(x, l, l + s, l + 2 * s);
        m = med3Int(x, m - s,  m, m + s);
        n = med3Int(x, n - 2*s, n - s, n);
      }
      m = med3Int(x, l, m, n); // Mid-size, med of 3
    }
    int v = getValueAsInt(x.getValueAsInt(m));

    // Establish Invariant: v* (<v)* (>v)* v*
    int a = off, b = a, c = off + len - 1, d = c;
    while(true) {
      int vb;
      while (b <= c && (vb = getValueAsInt(x.getValueAsInt(b))) <= v) {
        if (vb == v)
          swapIndex(x, a++, b);
        b++;
      }
      int vc;
      while (c >= b && (vc = getValueAsInt(x.getValueAsInt(c))) >= v) {
        if (vc == v)
          swapIndex(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swapIndex(x, b++, c--);
    }

    // Swap partition elements back to middle
    int s, n = off + len;
    s = Math.min(a-off, b-a ); vecswapIndex(x, off, b-s, s);
    s = Math.min(d-c, n-d-1); vecswapIndex(x, b,   n-s, s);

    // Recursively sort non-partition-elements
    if ((s = b-a) > 1)
      qsort1Int(x, off, s);
    if ((s = d-c) > 1)
      qsort1Int(x, n-s, s);
  }

  /**
   * Sorts the specified sub-array of BigDecimals into ascending order.
   */
  private void qsort1BigDecimal(ScalableArray x, int off, int len) 
  {
    // Insertion sort on smallest arrays
    if (len < 7) 
    {
      // Same steps as qsort1Double, ordered by compareTo.
      for (int i=off; i<len+off; i++)
        for (int j=i; j>off && getValueAsBigDecimal(x.getValueAsInt(j-1)).compareTo(getValueAsBigDecimal(x.getValueAsInt(j))) > 0; j--)
          swapIndex(x, j, j-1);
      return;
    }

    // Choose a partition element, v
    int m = off + (len >> 1);       // Small arrays, middle element
    if (len > 7) 
    {
      int l = off;
      int n = off + len - 1;
      if (len > 40) 
      {        // Big arrays, pseudomedian of 9
        int s = len/8;
        l = med3BigDecimal(x, l, l + s, l + 2 * s);
        m = med3BigDecimal(x, m - s,  m, m + s);
        n = med3BigDecimal(x, n - 2*s, n - s, n);
      }
      m = med3BigDecimal(x, l, m, n); // Mid-size, med of 3
    }
    // Partitioning uses compareTo, so values such as 2.0 and 2.00 fall into the same middle band
    // as the pivot.
    BigDecimal v = getValueAsBigDecimal(x.getValueAsInt(m));

    // Establish Invariant: v* (<v)* (>v)* v*
    int a = off, b = a, c = off + len - 1, d = c;
    while(true) {
      BigDecimal vb;
      while (b <= c && (vb = getValueAsBigDecimal(x.getValueAsInt(b))).compareTo(v) <= 0) {
        if (vb == v)
          swapIndex(x, a++, b);
        b++;
      }
      BigDecimal vc;
      while (c >= b && (vc = getValueAsBigDecimal(x.getValueAsInt(c))).compareTo(v) >= 0) {
        if (vc == v)
          swapIndex(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swapIndex(x, b++, c--);
    }

    // Swap partition elements back to middle
    int s, n = off + len;
    s = Math.min(a-off, b-a ); vecswapIndex(x, off, b-s, s);
    s = Math.min(d-c, n-d-1); vecswapIndex(x, b,   n-s, s);

    // Recursively sort non-partition-elements
    if ((s = b-a) > 1)
      qsort1BigDecimal(x, off, s);
    if ((s = d-c) > 1)
      qsort1BigDecimal(x, n-s, s);
  }
  
  /**
   * Sorts the specified sub-array of longs into ascending order.
   */
  private void qsort1Long(ScalableArray x, int off, int len) 
  {
    // Insertion sort on smallest arrays
    if (len < 7) 
    {
      // Also serves DT_DATE, whose values are stored as longs.
      for (int i=off; i<len+off; i++)
        for (int j=i; j>off && getValueAsLong(x.getValueAsInt(j-1))>getValueAsLong(x.getValueAsInt(j)); j--)
          swapIndex(x, j, j-1);
      return;
    }

    // Choose a partition element, v
    int m = off + (len >> 1);       // Small arrays, middle element
    if (len > 7) 
    {
      int l = off;
      int n = off + len - 1;
      if (len > 40) 
      {        // Big arrays, pseudomedian of 9
        int s = len/8;
        l = med3Long(x, l, l + s, l + 2 * s);
        m = med3Long(x, m - s,  m, m + s);
        n = med3Long(x, n - 2*s, n - s, n);
      }
      m = med3Long(x, l, m, n); // Mid-size, med of 3
    }
    long v = getValueAsLong(x.getValueAsInt(m));

    // Establish Invariant: v* (<v)* (>v)* v*
    int a = off, b = a, c = off + len - 1, d = c;
    while(true) {
      long vb;
      while (b <= c && (vb = getValueAsLong(x.getValueAsInt(b))) <= v) {
        if (vb == v)
          swapIndex(x, a++, b);
        b++;
      }
      long vc;
      while (c >= b && (vc = getValueAsLong(x.getValueAsInt(c))) >= v) {
        if (vc == v)
          swapIndex(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swapIndex(x, b++, c--);
    }

    // Swap partition elements back to middle
    int s, n = off + len;
    s = Math.min(a-off, b-a ); vecswapIndex(x, off, b-s, s);
    s = Math.min(d-c, n-d-1); vecswapIndex(x, b,   n-s, s);

    // Recursively sort non-partition-elements
    if ((s = b-a) > 1)
      qsort1Long(x, off, s);
    if ((s = d-c) > 1)
      qsort1Long(x, n-s, s);
  }

  /**
   * Sorts the specified sub-array of strings into ascending order.
   */
  private void qsort1String(ScalableArray x, int off, int len) 
  {
    // Insertion sort on smallest arrays
    if (len < 7) 
    {
      // Same steps as qsort1Double, ordered by String.compareTo on the fetched strings.
      for (int i=off; i<len+off; i++)
        for (int j=i; j>off && getValueAsString(x.getValueAsInt(j-1)).compareTo(getValueAsString(x.getValueAsInt(j))) > 0; j--)
          swapIndex(x, j, j-1);
      return;
    }

    // Choose a partition element, v
    int m = off + (len >> 1);       // Small arrays, middle element
    if (len > 7) 
    {
      int l = off;
      int n = off + len - 1;
      if (len > 40) 
      {        // Big arrays, pseudomedian of 9
        int s = len/8;
        l = med3String(x, l, l + s, l + 2 * s);
        m = med3String(x, m - s,  m, m + s);
        n = med3String(x, n - 2*s, n - s, n);
      }
      m = med3String(x, l, m, n); // Mid-size, med of 3
    }
    // Each comparison fetches the string through its intern index, so a sort step can reload
    // chunks of this array and of the interner.
    String v = getValueAsString(x.getValueAsInt(m));

    // Establish Invariant: v* (<v)* (>v)* v*
    int a = off, b = a, c = off + len - 1, d = c;
    while(true) {
      String vb;
      while (b <= c && (vb = getValueAsString(x.getValueAsInt(b))).compareTo(v) <= 0) {
        if (vb == v)
          swapIndex(x, a++, b);
        b++;
      }
      String vc;
      while (c >= b && (vc = getValueAsString(x.getValueAsInt(c))).compareTo(v) >= 0) {
        if (vc == v)
          swapIndex(x, c, d--);
        c--;
      }
      if (b > c)
        break;
      swapIndex(x, b++, c--);
    }

    // Swap partition elements back to middle
    int s, n = off + len;
    s = Math.min(a-off, b-a ); vecswapIndex(x, off, b-s, s);
    s = Math.min(d-c, n-d-1); vecswapIndex(x, b,   n-s, s);

    // Recursively sort non-partition-elements
    if ((s = b-a) > 1)
      qsort1String(x, off, s);
    if ((s = d-c) > 1)
      qsort1String(x, n-s, s);
  }

  /**
   * Swaps x[a] with x[b].
   */
  private void swapIndex(ScalableArray x, int a, int b) 
  {
    // Only the index entries move. The data they refer to stays where it is.
    int t = x.getValueAsInt(a);
    x.setValueAsInt(a, x.getValueAsInt(b));
    x.setValueAsInt(b, t);
  }

  /**
   * Swaps x[a .. (a+n-1)] with x[b .. (b+n-1)].
   */
  private void vecswapIndex(ScalableArray x, int a, int b, int n) 
  {
    // Swaps n pairs one at a time, so overlapping ranges are not supported.
    for (int i=0; i<n; i++, a++, b++)
      swapIndex(x, a, b);
  }

  /**
   * Returns the index of the median of the three indexed doubles.
   */
  private int med3Double(ScalableArray x, int a, int b, int c) 
  {
    double va = getValueAsDouble(x.getValueAsInt(a));
    double vb = getValueAsDouble(x.getValueAsInt(b));
    double vc = getValueAsDouble(x.getValueAsInt(c));
    // Example: for values 5, 1, 3 at a, b, c, va < vb is false, vb > vc is false and va > vc is
    // true, so c (value 3) is returned.
    return (va < vb ? (vb < vc ? b : va < vc ? c : a) : (vb > vc ? b : va > vc ? c : a));
  }

  /**
   * Returns the index of the median of the three indexed ints.
   */
  private int med3Int(ScalableArray x, int a, int b, int c) 
  {
    int va = getValueAsInt(x.getValueAsInt(a));
    int vb = getValueAsInt(x.getValueAsInt(b));
    int vc = getValueAsInt(x.getValueAsInt(c));
    // Same selection as med3Double, using int comparisons.
    return (va < vb ? (vb < vc ? b : va < vc ? c : a) : (vb > vc ? b : va > vc ? c : a));
  }

  /**
   * Returns the index of the median of the three indexed longs.
   */
  private int med3Long(ScalableArray x, int a, int b, int c) 
  {
    long va = getValueAsLong(x.getValueAsInt(a));
    long vb = getValueAsLong(x.getValueAsInt(b));
    long vc = getValueAsLong(x.getValueAsInt(c));
    return (va < vb ? (vb < vc ? b : va < vc ? c : a) : (vb > vc ? b : va > vc ? c : a));
  }

  /**
   * Returns the index of the median of the three indexed strings.
   */
  private int med3String(ScalableArray x, int a, int b, int c) 
  {
    String va = getValueAsString(x.getValueAsInt(a));
    String vb = getValueAsString(x.getValueAsInt(b));
    String vc = getValueAsString(x.getValueAsInt(c));
    // Same selection as med3Double, using String.compareTo.
    return (va.compareTo(vb) < 0 ? (vb.compareTo(vc) < 0 ? b : va.compareTo(vc) < 0 ? c : a) : (vb.compareTo(vc) > 0 ? b : va.compareTo(vc) > 0 ? c : a));
  }

  /**
   * Returns the index of the median of the three indexed BigDecimals.
   */
  private int med3BigDecimal(ScalableArray x, int a, int b, int c) 
  {
    BigDecimal va = getValueAsBigDecimal(x.getValueAsInt(a));
    BigDecimal vb = getValueAsBigDecimal(x.getValueAsInt(b));
    BigDecimal vc = getValueAsBigDecimal(x.getValueAsInt(c));
    // Same selection as med3Double, using BigDecimal.compareTo.
    return (va.compareTo(vb) < 0 ? (vb.compareTo(vc) < 0 ? b : va.compareTo(vc) < 0 ? c : a) : (vb.compareTo(vc) > 0 ? b : va.compareTo(vc) > 0 ? c : a));
  }
  
  /**
   * Test function
   * @param context Testing ScalableContext
   */
  private static void testString(ScalableContext context)
  {
    String [] data = new String[10000];
    int i;
    for (i = 0; i < data.length; i++)
    {
      data[i] = Utils.genString(150);
    }
    // A budget of 21,000,000 bytes holds about 5126 string chunks of 4096 bytes, while 10,000,000
    // values need 9766 chunks, so a large share spills to disk.
    ScalableArray sa = new ScalableArray(context, DataType.DT_STRING, 7*3*1000000);
    Utils.printMemory("Beginning");
    int count = 10000000;    

    long t1 = System.currentTimeMillis();
    for (i = 0; i < count; i++)
    {
      sa.addValueAsString(data[Utils.genInt(data.length - 1)]);
      if (i > 0 && i % 1000000 == 0)
      {
        Utils.printMemory("Adding " + i);
      }
    }
    System.out.println("ScalableArray: InsertDataTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " secs");
    Utils.printMemory("After Insert");
    long t2 = System.currentTimeMillis();
    context.getInternStrScalable().printStats();
    // The requested 1000 is raised to 1024 inside sortByBTree.
    ScalableArray srtIdx = sa.sortByBTree(null, data.length / 10);
    context.getInternStrScalable().printStats();
    sa.printStrArray(new File("output.txt"), srtIdx);
    context.getInternStrScalable().printStats();
    srtIdx.close();
    System.out.println("ScalableArray: SortAndPrintTime: " + String.valueOf((System.currentTimeMillis() - t2)/1000.0) + " secs, TotalTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " secs.");
    Utils.printMemory("After Sort");
    sa.close();
  }

  private static void testDouble(ScalableContext context, double [] dblArray, String outFileName)
  {
    // 20 MiB holds 2560 double chunks of 8192 bytes. Both sorts then run over the same data, and
    // the BTree result is written to outFileName.
    ScalableArray sa = new ScalableArray(context, DataType.DT_DOUBLE, 20*1024*1024);
    long t1 = System.currentTimeMillis();
    for (int i = 0; i < dblArray.length; i++)
    {
      sa.addValueAsDouble(dblArray[i]);
      if (i > 0 && i % 1000000 == 0)
      {
        sa.printStats();
        Utils.printMemory("Adding " + i);
      }
    }
    sa.printStats();
    System.out.println("ScalableArray: InsertDataTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " secs");
    Utils.printMemory("After Insert");
    long t2 = System.currentTimeMillis();
    ScalableArray srtIdx = sa.sortByBTree(null, DEF_MAX_BTREE_HASHTABLE);
    sa.printDoubleArray(new File(outFileName), srtIdx);
    srtIdx.close();
    System.out.println("ScalableArray: BTreeSortAndPrintTime: " + String.valueOf((System.currentTimeMillis() - t2)/1000.0) + " secs, TotalTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " secs.");
    Utils.printMemory("After Sort");
    srtIdx = sa.qsort(null);
    srtIdx.close();
    System.out.println("ScalableArray: QSortAndPrintTime: " + String.valueOf((System.currentTimeMillis() - t2)/1000.0) + " secs, TotalTime: " + String.valueOf((System.currentTimeMillis() - t1)/1000.0) + " secs.");
    Utils.printMemory("After Sort");
    sa.close();
  }
    
  private void printStats()
  {
  }

  /**
   * Writes the strings in the order given by theIndex, one per line, and times the lookups and the
   * file writes separately.
   */
  private void printStrArray(File outFileName, ScalableArray theIndex)
  {
    BufferedWriter pw = null;
    long timeStr = 0;
    long timeWrite = 0;
    try
    {
      pw = new BufferedWriter(new FileWriter(outFileName), 32*1024);
      for (int i = 0; i < theIndex.mSize; i++)
      {
        int j = theIndex.getValueAsInt(i);
        long t1 = System.currentTimeMillis();
        String s = getValueAsString(j);
        timeStr += (System.currentTimeMillis() - t1);
        t1 = System.currentTimeMillis();
        pw.write(s);
        pw.newLine();
        timeWrite += (System.currentTimeMillis() - t1);
      }
      pw.close();
    }catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("printArray: timeStr = " + String.valueOf(timeStr/1000.0) + " secs, timeWrite=" + String.valueOf(timeWrite/1000.0) + " secs.");
  }
  
  /**
   * Writes each double with grouping separators and three decimal places, in the order given by
   * theIndex.
   */
  private void printDoubleArray(File outFileName, ScalableArray theIndex)
  {
    DecimalFormat df = new DecimalFormat("#,##0.000");
    BufferedWriter pw = null;
    long timeGetValue = 0;
    long timeWrite = 0;
    try
    {
      pw = new BufferedWriter(new FileWriter(outFileName), 32*1024);
      for (int i = 0; i < theIndex.mSize; i++)
      {
        int j = theIndex.getValueAsInt(i);
        long t1 = System.currentTimeMillis();
        double dbl = getValueAsDouble(j);
        timeGetValue += (System.currentTimeMillis() - t1);
        t1 = System.currentTimeMillis();
        pw.write(df.format(dbl));
        pw.newLine();
        timeWrite += (System.currentTimeMillis() - t1);
      }
      pw.close();
    }catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("printArray: timeGetValue: " + String.valueOf(timeGetValue/1000.0) + " secs, timeWrite: " + String.valueOf(timeWrite/1000.0) + " secs.");
  }
  
  /**
   * Writes a plain double array in the same format as the instance version. Only the write time is
   * measured.
   */
  private static void printDoubleArray(File outFileName, double [] dblArray)
  {
    DecimalFormat df = new DecimalFormat("#,##0.000");
    BufferedWriter pw = null;
    long timeGetValue = 0;
    long timeWrite = 0;
    try
    {
      pw = new BufferedWriter(new FileWriter(outFileName), 32*1024);
      for (int i = 0; i < dblArray.length; i++)
      {
        long t1 = System.currentTimeMillis();
        pw.write(df.format(dblArray[i]));
        pw.newLine();
        timeWrite += (System.currentTimeMillis() - t1);
      }
      pw.close();
    }catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("printArray: timeGetValue: " + String.valueOf(timeGetValue/1000.0) + " secs, timeWrite: " + String.valueOf(timeWrite/1000.0) + " secs.");
  }
  
  /**
   * Prints the working directory, builds a context with the current directory, runs the string
   * benchmark and then closes the context.
   */
  public static void main(String[] args)
  {
    File curDir = new File(".");
    try
    {
      String curDirStr = curDir.getCanonicalPath();
      System.out.println("Current directory is: " + curDirStr);
    }catch (Exception e)
    {
      e.printStackTrace();
    }
    
    
    ScalableContext context = new ScalableContext(null, null, new File(".") ,null);
    testString(context);
    context.close();
    Utils.printMemory("Terminated.");
  }
}
