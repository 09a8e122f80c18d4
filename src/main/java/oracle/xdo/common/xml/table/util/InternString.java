/*
 * Keeps one shared instance per distinct string in a chained hash table whose bucket count comes
 * from PrimeTable. Each insertion adds an Entry holding the string, its cached hash code and its
 * insertion number. When the count passes three quarters of the bucket count, the table grows to
 * three times plus one, rounded by PrimeTable. The insertion numbers let writeToRAF dump the
 * strings in the order they were added, and readFromRAF loads such a dump back in. The put path
 * locks the instance, while get reads the volatile array reference without locking.
 */
package oracle.xdo.common.xml.table.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class InternString {
  private static final double LOAD_FACTOR = 0.75;

  private volatile Entry[] mEntries;
  private int mCount;
  private int mMaxCount;

  /**
   * A non-positive size picks 131071 buckets, sizes below 1067 are raised to 1067, and larger
   * sizes go through PrimeTable.getPrime. For example, 2000 gives 2099 buckets and a growth
   * threshold of 1574 entries.
   */
  public InternString(int size) {
    int sz;
    if (size <= 0) {
      sz = 131071;
    } else if (size < 1067) {
      sz = 1067;
    } else {
      sz = PrimeTable.getPrime(size);
    }
    mEntries = new Entry[sz];
    mCount = 0;
    mMaxCount = (int) (sz * LOAD_FACTOR);
    if (mMaxCount < 3) {
      mMaxCount = 3;
    }
  }

  public InternString() {
    this(-1);
  }

  /**
   * Returns the stored equal string when there is one; otherwise it inserts the argument and
   * returns it, so equal strings passed later get this same instance back.
   */
  public String intern(String s) {
    String v = get(s);
    if (v == null) {
      put(s);
      return s;
    }
    return v;
  }

  private String get(String key) {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    // Masking off the sign bit keeps the bucket index non-negative when hashCode is negative.
    int j = (hash & 0x7FFFFFFF) % (entries.length);
    for (Entry entry = entries[j]; entry != null; entry = entry.mNext) {
      if (hash == entry.mHash) {
        if (entry.mKey == key || entry.mKey.equals(key)) {
          return entry.mKey;
        }
      }
    }
    return null;
  }

  private synchronized String put(String key) {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    int j = (hash & 0x7FFFFFFF) % (entries.length);
    // The chain is scanned again under the lock because another thread may have inserted the key
    // after get missed it.
    for (Entry entry = entries[j]; entry != null; entry = entry.mNext) {
      if (hash == entry.mHash) {
        if (entry.mKey == key || entry.mKey.equals(key)) {
          return entry.mKey;
        }
      }
    }

    // The count before the increment becomes the entry's index, so indices run from 0 to count
    // minus 1 in insertion order.
    Entry newEntry = new Entry(key, hash, mCount);
    newEntry.mNext = entries[j];
    entries[j] = newEntry;

    mCount++;
    if (mCount > mMaxCount) {
      resize(calcNewSize(entries.length));
    }
    return null;
  }

  /**
   * Does the same as put but returns the Entry, either the existing one or the new one, so a
   * caller can read the string's index from it.
   */
  public Entry putAndGetEntry(String key) {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    int j = (hash & 0x7FFFFFFF) % (entries.length);
    for (Entry entry = entries[j]; entry != null; entry = entry.mNext) {
      if (hash == entry.mHash) {
        if (entry.mKey == key || entry.mKey.equals(key)) {
          return entry;
        }
      }
    }

    Entry newEntry = new Entry(key, hash, mCount);
    newEntry.mNext = entries[j];
    entries[j] = newEntry;

    mCount++;
    if (mCount > mMaxCount) {
      resize(calcNewSize(entries.length));
    }
    return newEntry;
  }

  private static int calcNewSize(int oldSize) {
    // For example, 1067 buckets become 3202, which getPrime turns into 3413.
    int newSize = oldSize * 3 + 1;
    newSize = PrimeTable.getPrime(newSize);
    return newSize;
  }

  private void resize(int newSize) {
    Entry[] entries = mEntries;
    Entry[] newEntries = new Entry[newSize];
    for (int i = 0; i < entries.length; i++) {
      Entry entry = entries[i];
      while (entry != null) {
        Entry current = entry;
        entry = entry.mNext;
        // Entries are relinked rather than copied, and the cached hash avoids calling hashCode
        // again.
        int newIdx = (current.mHash & 0x7FFFFFFF) % newSize;
        current.mNext = newEntries[newIdx];
        newEntries[newIdx] = current;
      }
    }
    mEntries = newEntries;
    mMaxCount = (int) (newSize * LOAD_FACTOR);
  }

  //
  // The data format of the table dump:
  //    [size:int]
  //    [str][str]...[str]
  //
  public void writeToRAF(RandomAccessFile raf) throws IOException {
    Entry[] entries = mEntries;
    String strs[] = new String[mCount];

    raf.getFilePointer();
    raf.writeInt(mCount);
    for (int i = 0; i < entries.length; i++) {
      for (Entry entry = entries[i]; entry != null; entry = entry.mNext) {
        // Storing each key at its own index restores insertion order whatever the bucket layout
        // is.
        strs[entry.mIndex] = entry.mKey;
      }
    }
    for (int i = 0; i < mCount; i++) {
      DataIO.writeStr(raf, strs[i]);
    }
  }

  public String[] readFromRAF(RandomAccessFile raf) throws IOException {
    String s = null;
    StringBuilder sb;
    String arr[];
    int i, sz;

    sz = raf.readInt();
    arr = new String[sz];
    s = null;
    sb = new StringBuilder(256);
    if (sz > 0) {
      // Presizing to twice the count sets the threshold at 1.5 times the count, so loading into an
      // empty table never grows it mid-loop. For example, 1000 strings give 2000 buckets and a
      // threshold of 1500.
      resize(sz * 2);
    }
    for (i = 0; i < sz; i++) {
      s = DataIO.readStr(raf, sb);
      put(s);
      arr[i] = s;
    }
    return arr;
  }

  public int size() {
    return mCount;
  }

  public static final class Entry {
    private static final long serialVersionUID = -8698613997821876796L;
    private String mKey;
    /**
     * The cached hash lets a chain scan compare ints before it calls equals.
     */
    private int mHash;
    private Entry mNext;
    private int mIndex;

    public Entry(String key, int hash, int index) {
      mKey = key;
      mHash = hash;
      mIndex = index;
    }

    public String toString() {
      return mKey;
    }

    public String getKey() {
      return mKey;
    }

    public int getIndex() {
      return mIndex;
    }
  }
}
