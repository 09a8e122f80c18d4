package oracle.xdo.common.scalable;

public final class HashInt
{
  public HashInt(int size)
  {
    int sz;
    if(size <= 0)
    {
      // A size of zero or less selects 32768 buckets. Any positive size is used as given, without
      // the 1024 minimum that the double and long variants apply.
      sz = 0x8000;
    }
    else
    {
      sz = size;
    }

    mEntries = new Entry[sz];
    
    mCount = 0;
    
    // Threshold is 70% of the bucket count, but never below 3; for example, size 2 would otherwise
    // allow only 1 key.
    mMaxCount = (int) (sz * LOAD_FACTOR);
    
    if(mMaxCount < 3)
    {
      mMaxCount = 3;
    }
  }

  public HashInt()
  {
    this(-1);
  }

  public int[] getKeys()
  {
    int[] result = new int[mCount];
    Entry[] entries = mEntries;
    
    int idx = 0;
    
    for(int i =0 ; i < entries.length; i ++)
    {
      for(Entry entry = entries[i]; entry!=null ; entry = entry.mNext)
      {
        // Keys come back in bucket order, not insertion order.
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

  private static int indexFor(int h, int length)
  {
    // Remainder division rather than masking, so bucket counts need not be powers of two.
    return (h & 0x7FFFFFFF) % length;
  }
  
  /**
   * get the size that will be used to ensure the capacity.
   * @param n minimal size
   * @return adjusted size
   */
  public static int getAdjustedSize(int n)
  {
    // Capacity needed to hold n keys without resizing; for example, n = 10 gives ceil(10 / 0.7) =
    // 15.
    return (int) Math.ceil(n / LOAD_FACTOR);
  }

  
  /**
   * get the object
   * @param key the key int
   * @return the value Object
   */
  public Object get(int key)
  {
    Entry[] entries = mEntries;
    int hash = hash(key);
    int bucket = indexFor(hash, entries.length);

    for(Entry entry = entries[bucket]; entry!=null; entry = entry.mNext)
    {
      if(entry.mKey == key)
      {
        return entry.mValue; 
      }
    }
    
    return null;
  }
  
  /**
   * put the hash pair; an existing pair for the same key is kept
   * @param key the key int
   * @param value the value Object
   * @return the existing object for the same key, or null if it was added
   */
  public Object put(int key, Object value)
  {
    Entry[] entries = mEntries;
    // The int key itself goes straight into the bit mixing, with no sign adjustment.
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
    
    newEntry.mNext = entries[bucket];
    
    entries[bucket] = newEntry;
    
    mCount ++;
    
    if(mCount > mMaxCount)
    {
      // Doubles the bucket count once the key count exceeds 70% of the current capacity.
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
    public Entry(int key, int hash, Object value)
    {
      mKey = key;
      mHash = hash;
      mValue = value;
    }
    
    private int mKey;

    private int mHash;
    
    private Entry mNext;
    
    private Object mValue;
  }

  private Entry[] mEntries;

  private int mCount;
  
  private int mMaxCount;
  
  private static final double LOAD_FACTOR = 0.7;
}
