/*
 * Interns strings into a hash table whose string text may spill to a temporary file when the
 * in-memory total grows past a budget, so that large numbers of strings can be kept. Lookups hash
 * into chained buckets of StrEntry nodes, and each entry also gets a sequential index kept in
 * mIndexArray for getString and serialization. A doubly linked list ordered by use tracks which
 * entries still hold their text, and eviction from its tail writes the text to mStorage and drops
 * it. StrEntry.getKey locks the owner, moves the entry to the head (reloading it from disk if
 * needed) and returns the text, so every read of a string goes through that path.
 */
package oracle.xdo.common.scalable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.util.DataIO;
import oracle.xdo.common.xml.table.util.PrimeTable;

/**
 * similary to java.util.Hashtable, but supports memory overflow and spill to disk.
 *
 * Used in scalable data solution.
 */
public class InternStrScalable
{
  private static final double LOAD_FACTOR = 0.75;
  /**
   * Fixed per-string overhead added to the character count when charging the cache budget: a
   * 150-char string counts as 156.
   */
  private static final int STR_OBJECT_EXT_SIZE = 6;

  private BBRandomAccessFile mStorage;
  private File mStorageFile;
  /**
   * Bucket array of hash chains, replaced wholesale by resize.
   */
  private volatile StrEntry[] mEntries;
  /**
   * Number of entries, which is also the index given to the next new entry.
   */
  private int mCount;
  private int mMaxCount;

  /**
   * Entries linked between mHead and mTail hold their text in memory; entries evicted from the
   * tail are unlinked and have mKey null.
   */
  private StrEntry mHead; // head of the cache link
  private StrEntry mTail; // tail of the cache link

  /**
   * Budget compared against mStringMemorySize, which sums length plus STR_OBJECT_EXT_SIZE for each
   * string held in memory.
   */
  private int mCachSize =  0; // max memory size of cache
  private int mStringMemorySize = 0;

  private StringBuilder mLoadStrBuffer;

  private CascadedArray<StrEntry> mIndexArray = new CascadedArray<StrEntry>();


  public InternStrScalable(File tmpDir,
                           int suggestedHashTableSize,
                           int cacheSize)
  {
    super();
    int sz;
    // Non-positive suggestions get the default 131071 buckets, small ones are raised to 1067, and
    // others take the size PrimeTable.getPrime returns.
    if (suggestedHashTableSize <= 0)
    {
      sz = 131071;
    }
    else if (suggestedHashTableSize<1067)
    {
      sz = 1067;
    }
    else
    {
      sz = PrimeTable.getPrime(suggestedHashTableSize);
    }
    mEntries = new StrEntry[sz];
    mCount = 0;
    // Resize threshold: with 1067 buckets it is (int)800.25 = 800, so the 801st insert grows the
    // table.
    mMaxCount = (int)(sz * LOAD_FACTOR);
    // Only half of the requested cache size is used, with a floor of 1<<20: a request of 10<<20
    // gives 5,242,880, while a request of 1,000,000 gives 500,000 and is raised to 1,048,576.
    mCachSize = cacheSize/2;

    if ( mCachSize < 1<<20 )
    {
      mCachSize = 1<<20;
    }

    mLoadStrBuffer = new StringBuilder(256);

    try
    {
      if ( tmpDir != null  &&  tmpDir.exists() )
      {
        mStorageFile = File.createTempFile("XDOInternStrScalable", ".str1", tmpDir);
      }
      else
      {
        mStorageFile = File.createTempFile("XDOInternStrScalable", ".str1");
      }

      if ( mStorageFile != null )
      {
        mStorage = new BBRandomAccessFile(mStorageFile,"rw", 1<<17);
      }
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
    // Any failure creating the temp file or opening it is logged above and then reported here as a
    // runtime exception.
    if ( null == mStorage )
    {
      if ( tmpDir != null )
      {
        throw new XDORuntimeException("Unable to create file storage on tmp directory '" + tmpDir.getPath() + "'.");
      }

      throw new XDORuntimeException("Unable to create file storage on system tmp directory.");
    }
  }

  public String intern(String s)
  {
    // The first lookup is done without the lock; on a miss, putWithGetStrEntry searches the chain
    // again under the lock, so a string that another thread inserted in between is found rather
    // than added twice.
    StrEntry v = getStrEntry(s);

    if ( v == null )
    {
      synchronized(this)
      {
        v = putWithGetStrEntry(s);
      }
    }

    return v.getKey(this);
  }

  /**
   * Returns the sequential index of the string, adding it first if it is absent.
   */
  public int geIndex(String s)
  {
    StrEntry v = getStrEntry(s);

    if ( v == null )
    {
      synchronized(this)
      {
        v = putWithGetStrEntry(s);
      }
    }

    return v.getIndex();
  }

  /**
   * Maps an index from geIndex back to its text, reloading it from storage if it was spilled;
   * returns null when no entry is found for idx.
   */
  public String getString(int idx)
  {
    StrEntry entry = mIndexArray.get(idx);

    if ( entry != null )
    {
      return entry.getKey(this);
    }

    return null;
  }

  private StrEntry getStrEntry(String key)
  {
    StrEntry[] entries = this.mEntries;

    int hash = key.hashCode();

    // Masking the sign bit keeps the bucket non-negative for negative hash codes.
    int j = (hash & 0X7FFFFFFF) % entries.length;

    StrEntry entry = entries[j];
  
    for ( ;  entry != null;  entry = entry.mNext)
    {
      if ( hash == entry.mHash )
      {
        // getKey is called only when the hashes match, because it may read the string back from
        // the file.
        String s = entry.getKey(this);

        if ((s==key) || s.equals(key))
        {
          return entry;
        }
      }
    }

    return null;
  }

  private StrEntry putWithGetStrEntry(String key)
  {
    StrEntry[] entries = this.mEntries;

    int hash = key.hashCode();

    int j = (hash & 0X7FFFFFFF) % entries.length;

    for (StrEntry entry = entries[j];  entry != null;  entry = entry.mNext)
    {
      if ( hash == entry.mHash )
      {
        String s = entry.getKey(this);

        if ((s==key) || s.equals(key))
        {
          return entry;
        }
      }
    }


    // A new entry takes mCount as its index, so indices run 0, 1, 2, ... in insertion order.
    StrEntry entry = new StrEntry(key, hash, this.mCount);

    entry.mNext = entries[j];
    entries[j] = entry;

    this.mIndexArray.add(entry);
    this.mCount++;

    // Charging the new string to the budget can evict older entries from the tail to disk.
    addToHead(entry);

    if (this.mCount > this.mMaxCount)
    {
      resize(calcNewSize(entries.length));
    }

    return entry;
  }


  public void sort(StrEntry[] arr)
  {
    // Each comparison reads both strings through getKey, so spilled strings are reloaded from the
    // file during the sort.
    Arrays.sort( arr, new CompStrEntry(this) );
  }

  private static class CompStrEntry
    implements Comparator
  {
    InternStrScalable mOwner;
    /**
     * Time of the last memory report; starts when the comparator is created.
     */
    long t1 =  System.currentTimeMillis();
    public CompStrEntry(InternStrScalable owner)
    {
      this.mOwner = owner;
    }


    private static final void printMemory()
    {
      Runtime rt = Runtime.getRuntime();

      rt.gc();
      Thread.yield();

      System.out.println("Memory: mx=" + rt.maxMemory()/(1024L*1024L) +
        "MB, tt=" + rt.totalMemory()/(1024L*1024L) +
        "MB, fr=" + rt.freeMemory()/(1024L*1024L) +
        "MB, used=" + (rt.totalMemory()-rt.freeMemory())/(1024L*1024L) +
        "MB.");
    }

    public int compare(Object o1, Object o2)
    {
      long t2 =  System.currentTimeMillis();


      // Prints memory usage, after a gc request, at most once per 10 minutes of sorting.
      if ( (t2-t1) > (10L*60L*1000L) )
      {
        printMemory();
        t1 = t2;
      }

      StrEntry entry1 = (StrEntry)o1;
      StrEntry entry2 = (StrEntry)o2;

      // Null entries sort before non-null ones, and two nulls compare equal.
      if ( entry1 != null && entry2 != null )
      {
        return entry1.getKey(this.mOwner).compareTo(entry2.getKey(this.mOwner));
      }

      if ( entry1 != null )
      {
        return 1;
      }

      if ( entry2 != null )
      {
        return -1;
      }

      return 0;
    }//compare

  }


  private static int calcNewSize(int oldSize)
  {
    // Roughly doubles the bucket count before PrimeTable.getPrime picks the final size: 1067 gives
    // (int)2208.69 = 2208.
    int newSize = (int)(oldSize * 2.07);

    newSize = PrimeTable.getPrime(newSize);

    return newSize;
  }

  private void resize(int newSize)
  {
    StrEntry[] entries = this.mEntries;
  
    StrEntry[] newEntries = new StrEntry[newSize];

    Logger.log("InternStrScalable: resize from old=" + entries.length + " to " + newSize, 1);

    // Entries are relinked into the new buckets in place; the next link is read before mNext is
    // overwritten.
    for (int i = 0;  i < entries.length;  i++)
    {
      StrEntry entry = entries[i];

      while ( entry != null )
      {
        StrEntry entry1 = entry;
        entry = entry.mNext;

        int newIdx = (entry1.mHash & 0X7FFFFFFF) % newSize;

        entry1.mNext = newEntries[newIdx];
        newEntries[newIdx] = entry1;
      }
    }
  
    this.mEntries = newEntries;
  
    // The threshold is recomputed from the new length so growth triggers again at 75% load.
    this.mMaxCount = (int)(newSize * LOAD_FACTOR);
  }

  public void close()
  {
    this.mEntries = null;
    this.mIndexArray = null;
    this.mTail = null;
    this.mHead = null;

    if ( this.mStorage != null )
    {
      try
      {
        this.mStorage.close();
      }
      catch(Exception e)
      {
        //ignore any exception
      }

      this.mStorage = null;
    }

    if ( this.mStorageFile != null )
    {
      this.mStorageFile.delete();
      this.mStorageFile = null;
    }
  }//close

  /**
   * Writes the count, then every string in index order, so readFromRAF rebuilds the same indices.
   */
  public void writeToRAF(RandomAccessFile raf)
    throws IOException
  {
    raf.writeInt(this.mCount);

    for(int i=0; i<this.mCount; i++)
    {
      DataIO.writeStr(raf, mIndexArray.get(i).getKey(this));
    }
  }//writeToRAF

  public void readFromRAF(RandomAccessFile raf)
    throws IOException
  {
    int sz = raf.readInt();
    String s = null;

    StringBuilder sb = new StringBuilder(256);

    // Expects an empty table: indices come from mCount, so they match the stored order only when
    // loading starts at zero.
    assert size()==0;

    // Sizes the table up front so the loaded count stays below the load threshold: 1000 strings
    // give getPrime(1412), and 75% of a table that size is above 1000.
    resize( PrimeTable.getPrime( (int) (sz * 1.4127) ) );

    for(int i=0; i<sz; i++)
    {
      s = DataIO.readStr(raf,sb);

      putWithGetStrEntry(s);

    }
  }


  public StrEntry[] getAllStrEntry()
  {
    StrEntry[] result = new StrEntry[this.mCount];

    for(int j=0; j<this.mCount; j++)
    {
      result[j] = this.mIndexArray.get(j);
    }

    return result;
  }

  public int size()
  {
    return this.mCount;
  }


  private void saveToStorageAndRelease(StrEntry entry)
  {

    // Text already written once is only dropped from memory; the file is append-only and each
    // string is written at most once.
    if ( entry.mStoragePos >= 0 )
    {
      if ( entry.mKey != null )
      {
        mStringMemorySize -= ( entry.mKey.length()+STR_OBJECT_EXT_SIZE );
        entry.mKey = null;
      }

      return;
    }

    if ( entry.mKey == null )
    {
      throw( new XDORuntimeException( "Unexpected entry.mKey == null." ) );
    }


    try
    {
      // New text is appended at the current end of the file, and that offset is kept in
      // mStoragePos for reloading.
      long pos = this.mStorage.length();
      this.mStorage.seek( pos );
      DataIO.writeStr( this.mStorage, entry.mKey );
      entry.mStoragePos = pos;

      mStringMemorySize -= ( entry.mKey.length()+STR_OBJECT_EXT_SIZE );
      entry.mKey = null;
    }
    catch(Exception e)
    {
      Logger.log(e);
      throw new XDORuntimeException("Unable to write string to file storage.");
    }

  }



  private void loadFromStorage(StrEntry entry)
  {
    if ( entry.mStoragePos < 0 )
    {
      throw( new XDORuntimeException( "Unexpected mStoragePos < 0." ) );
    }

    try
    {
      this.mStorage.seek( entry.mStoragePos );
      // Reads the text back into mKey and charges it to the budget again; a read error is only
      // logged and leaves mKey null, which getKey then reports.
      entry.mKey = DataIO.readStr( this.mStorage, mLoadStrBuffer );

      mStringMemorySize += ( entry.mKey.length()+STR_OBJECT_EXT_SIZE );
    }
    catch(Exception e)
    {
      Logger.log(e);
    }

  }


  private void removeFromTail()
  {
    StrEntry datum = this.mTail;

    if ( this.mTail != null )
    {
      this.mTail = this.mTail.mUp;

      if (  this.mTail != null )
      {
        this.mTail.mDown = null;
      }
      else
      {
        this.mHead = null;
      }

      datum.mUp = datum.mDown = null;

      // The evicted entry is unlinked before its text is released, keeping linked entries and
      // in-memory text in step.
      saveToStorageAndRelease( datum );
    }
  }

  // adds to head of the link and may spill entries from the tail
  private  void addToHead(StrEntry datum)
  {
    if ( this.mHead != null )
    {
      this.mHead.mUp = datum;
      datum.mDown = this.mHead;
      this.mHead  = datum;
    }
    else
    {
      this.mTail  = this.mHead = datum;
      datum.mDown = datum.mUp = null;
    }

    // Entries coming back from disk are reloaded here; the new size may push others out in the
    // loop below.
    if ( datum.mKey == null )
    {
      loadFromStorage(datum);
    }
    else
    {
      mStringMemorySize += ( datum.mKey.length()+STR_OBJECT_EXT_SIZE );
    }


    while ( mStringMemorySize > mCachSize )
    {
      removeFromTail();
    }

  }

  private  void moveToHead(StrEntry datum)
  {   

    // An entry without text is not in the list, so it is relinked at the head and reloaded instead
    // of moved.
    if ( datum.mKey == null )
    {
      addToHead( datum );

      return;
    }


    // While nothing has been written to the file yet, use order does not matter and the list is
    // left as it is.
    if ( this.mHead == datum  ||  this.mStorage.length() <= 0 )
    {
      //entry alread on head or no spill to file, do nothing

      return;
    }

    //remove datum from the linked list
    if ( this.mTail == datum )
    {
      // datum is not the head here, so mUp is non-null and becomes the new tail.
      this.mTail = datum.mUp;
      this.mTail.mDown = null;
    }
    else
    {
      StrEntry myUp = datum.mUp;
      StrEntry myDown = datum.mDown;

      myUp.mDown = myDown;
      myDown.mUp = myUp;
    }

    //put datum on  top of the linked list
    this.mHead.mUp = datum;
    datum.mDown = this.mHead;
    datum.mUp = null;
    this.mHead = datum;
  }


  /**
   * Hash chain node, use-list node and spill record in one; mKey is null while the text lives only
   * in the file, and mStoragePos stays -1 until the text is first written.
   */
  public static final class StrEntry
  {
    private String mKey;
    private int mHash;
    private StrEntry mNext;
    private int mIndex;
    private long mStoragePos = -1;

    private StrEntry mUp   = null;
    private StrEntry mDown = null;


    public StrEntry(String key, int hash, int index)
    {
      this.mKey   = key;
      this.mHash  = hash;
      this.mIndex = index;
    }

    protected String getKey(InternStrScalable owner)
    {
      // Locks the owner so its string is not spilled between reload and return.
      synchronized(owner)
      {
        owner.moveToHead(this);

        if ( this.mKey == null )
        {
          throw( new XDORuntimeException("mKey == null") );
        }

        return this.mKey;
      }
    }

    /**
     * Index given at insertion, usable with getString.
     */
    public int getIndex()
    {
      return this.mIndex;
    }
  }//end class StrEntry

  protected void printStats()
  {
    DecimalFormat df = new DecimalFormat("#,##0.00");
    mStorage.printStats();
  }


  /**
   * Stress run: interns 5,000,000 generated strings into a temp directory, then reads them all,
   * sorts them and prints timing and memory figures.
   */
  private static void testInternStrScalable()
  {
    File tmpDir = Utils.createTmpDirectory(new File("."));
    InternStrScalable obj = new InternStrScalable(tmpDir, 14*1024*1024, 200*1024*1024);

    long t1 = System.currentTimeMillis();

    int i;

    for(i=0; i<5000000; i++)
    {
      obj.intern(Utils.genString(150));

      if ( i > 0  &&  i%1000000 == 0 )
      {
        Utils.printMemory("Insert String "+i);
      }
    }

    System.out.println("testInternStrScalable: Insert time is: "+ String.valueOf( (System.currentTimeMillis()-t1)/1000.0 ) + "secs");

    Utils.printMemory("After Insert String");

    StrEntry[] result = obj.getAllStrEntry();

    Utils.printMemory("After getAllStrEntry");

    long totalStrLng = 0;

    for(i=0; i<result.length; i++)
    {
      totalStrLng += result[i].getKey(obj).length();
    }

    System.out.println("totalStrLng is: "+totalStrLng);


    long t2 = System.currentTimeMillis();

    obj.sort(result);

    System.out.println("testInternStrScalable: Sort time is: "+ String.valueOf( (System.currentTimeMillis()-t2)/1000.0 ) + "secs");
    System.out.println("testInternStrScalable: Total time is: "+ String.valueOf( (System.currentTimeMillis()-t1)/1000.0 ) + "secs");

    Utils.printMemory("After Sort");

    obj.printStats();

    obj.close();

    tmpDir.delete();

  }

  public static void main(String[] args)
  {
    testInternStrScalable();
  }

}
