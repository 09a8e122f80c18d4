package oracle.xdo.common.scalable;

/**
 * A fast hashing algorithm for mapping double to Object.
 * Unlike Java's HashMap, this class maps objects to double keys 
 * without allocating a new object for the keys.
 */
public final class HashDouble
{
  public HashDouble(int size)
  {
    int sz;
    // A size of zero or less selects 32768 buckets, and anything below 1024 is raised to 1024.
    if(size <= 0)
    {
      sz = 0x8000;
    }
    else if(size < 1024)
    {
      sz = 1024;
    }
    else
    {
      sz = size;
    }

    mEntries = new Entry[sz];
    
    mCount = 0;
    
    // The resize threshold is 70% of the bucket count; for example, 1024 buckets allow 716 keys
    // before doubling.
    mMaxCount = (int) (sz * LOAD_FACTOR);
    
    if(mMaxCount < 3)
    {
      mMaxCount = 3;
    }
  }

  public HashDouble()
  {
    this(-1);
  }

  /**
   * gets all the keys for the hash
   * @return the keys in an array
   */
  public double[] getKeys()
  {
    // Keys come back in bucket order, not insertion order.
    double[] result = new double[mCount];
    Entry[] entries = mEntries;
    
    int idx = 0;
    
    for(int i =0 ; i < entries.length; i ++)
    {
      for(Entry entry = entries[i]; entry!=null ; entry = entry.mNext)
      {
        result[idx++] = entry.mKey;
      }
    }
    
    return result;
  }

  private static int hash(int h)
  {
    // This function ensures that hashCodes that differ only by
    // constant multiples at each bit position have a bounded
    // number of collisions (approximately 8 at default load factor).
    h ^= (h >>> 20) ^ (h >>> 12);
    
    return h ^ (h >>> 7) ^ (h >>> 4);
  }

  /**
   * calculates a hash for the value
   * @param v the value to calculate hash
   * @return the hash value
   */
  private static int hash(double v)
  {
    long bits = Double.doubleToLongBits(v);
    
    // Folds the 64 bits of the double into an int, and makes that int non-negative so indexFor
    // yields a valid bucket.
    int h = (int) (bits ^ (bits >>> 32));

    if(h < 0)
    {
      h = (- h) & 0x7FFFFFFF;
    }
    
    return hash(h);
  }

  private static int indexFor(int h, int length)
  {
    return h % length;
  }
  
  /**
   * get the size that will be used to ensure the capacity.
   * @param n minimal size
   * @return adjusted size
   */
  public static int getAdjustedSize(int n)
  {
    // Capacity needed to hold n keys without resizing; for example, n = 100 gives ceil(100 / 0.7)
    // = 143.
    return (int) Math.ceil(n / LOAD_FACTOR);
  }

  
  /**
   * get the object
   * @param key the key double
   * @return the value Object
   */
  public Object get(double key)
  {
    Entry[] entries = mEntries;
    int hash = hash(key);
    int bucket = indexFor(hash, entries.length);

    for(Entry entry = entries[bucket]; entry!=null; entry = entry.mNext)
    {
      // Keys are compared with ==, so NaN can never be found, while 0.0 and -0.0 count as equal
      // yet usually hash to different buckets.
      if(entry.mKey == key)
      {
        return entry.mValue; 
      }
    }
    
    return null;
  }
  
  /**
   * put the hash pair; an existing pair for the same key is kept
   * @param key the key double
   * @param value the value Object
   * @return the existing object for the same key, or null if it was added
   */
  public Object put(double key, Object value)
  {
    Entry[] entries = mEntries;
    int hash = hash(key);
    int bucket = indexFor(hash, entries.length);

    // An existing key keeps its old value; put never overwrites. Callers must check for a non-null
    // return.
    for(Entry entry = entries[bucket]; entry!=null; entry = entry.mNext)
    {
      if(entry.mKey == key)
      {
        return entry.mValue;
      }
    }
    
    Entry newEntry = new Entry(key, hash, value);
    
    // New entries go at the head of the bucket's chain.
    newEntry.mNext = entries[bucket];
    
    entries[bucket] = newEntry;
    
    mCount ++;
    
    if(mCount > mMaxCount)
    {
      resize(calcNewSize(entries.length));
    }
    
    return null;
  }
  
  private static int calcNewSize(int oldSize)
  {
    int newSize = oldSize * 2;
    
    return newSize;
  }

  private void resize(int newSize)
  {
    Entry[] newEntries = new Entry[newSize];
    Entry[] entries = mEntries;
    
    for(int i = 0 ; i < entries.length; i ++)
    {
      Entry entry = entries[i];

      while(entry!=null)
      {
        Entry current = entry;
        entry = entry.mNext;

        // Uses the stored hash, so the key is not rehashed; entries are relinked rather than
        // copied.
        int newIdx = indexFor(current.mHash, newSize);

        current.mNext = newEntries[newIdx];
        newEntries[newIdx] = current;
      }
    }
    
    mEntries = newEntries;
    
    // The threshold follows the new capacity, so 1024 buckets become 2048 with room for 1433 keys.
    mMaxCount = (int) (newSize * LOAD_FACTOR);
  }
  
  /**
   * gets the current number of keys
   * @return number of keys
   */
  public int size()
  {
    return mCount;
  }

  static final class Entry
  {
    public Entry(double key, int hash, Object value)
    {
      mKey = key;
      mHash = hash;
      mValue = value;
    }
    
    private double mKey;

    private int mHash;
    
    private Entry mNext;
    
    private Object mValue;
  }

  private Entry[] mEntries;

  private int mCount;
  
  private int mMaxCount;
  
  private static final double LOAD_FACTOR = 0.7;
}
