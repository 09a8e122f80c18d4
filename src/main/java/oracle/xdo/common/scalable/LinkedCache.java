/*
 * Keeps CacheEntry objects in a doubly linked list ordered by use and limits the memory they
 * occupy, with subclasses supplying how an entry is written out and read back. addToHead links an
 * entry at the head, loads it if needed, stamps it with an access counter and evicts from the tail
 * until mMemoryCacheSize fits mMaxCacheSize. moveToHead skips relinking entries that were used
 * recently, and removeFromAnyWhere unlinks an entry from any position and releases it.
 */
package oracle.xdo.common.scalable;

public abstract class LinkedCache
{
  private CacheEntry mHead;
  private CacheEntry mTail;
  protected int mMaxCacheSize = 0;
  private int mMemoryCacheSize = 0;

  /**
   * Number of linked entries; half of it sets the window moveToHead treats as recent.
   */
  private int mCounter = 0;
  private int mAccessCounter = 0;


  public abstract void saveToStorageAndRelease(CacheEntry entry);
  public abstract void loadFromStorage(CacheEntry entry);


  public void setMaxCacsheSize(int sz)
  {
    this.mMaxCacheSize = sz;
  }


  /**
   * Unlinks the entry from any position, fixing mHead or mTail when it sits at an end, then
   * subtracts its size, releases it through the subclass and decrements the count.
   */
  void  removeFromAnyWhere(CacheEntry entry)
  {
    if ( entry.mUp != null )
    {
      entry.mUp.mDown = entry.mDown;
    }
    else
    {
      if ( mHead == entry )
      {
        mHead = entry.mDown;
        if ( mHead != null )
        {
          mHead.mUp = null;
        }
      }
    }

    if ( entry.mDown != null )
    {
      entry.mDown.mUp = entry.mUp;
    }
    else
    {
      if ( mTail == entry )
      {
        mTail = entry.mUp;
        if ( mTail != null )
        {
          mTail.mDown = null;
        }
      }
    }
    entry.mDown = null;
    entry.mUp = null;

    this.mMemoryCacheSize -= entry.getMemSize();

    saveToStorageAndRelease(entry);

    this.mCounter--;
  }//removeFromAnyWhere


  // adds to head of the link and may remove entries from the tail
  void  addToHead(CacheEntry datum)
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
      datum.mUp = null;
      datum.mDown = null;
    }

    // Only entries that needed loading are charged to mMemoryCacheSize here.
    if ( !datum.isLoaded() )
    {
      loadFromStorage(datum);
      this.mMemoryCacheSize += datum.getMemSize();
    }

    this.mCounter++;
    datum.setAccessIndex( ++this.mAccessCounter );

    while ( this.mMemoryCacheSize > this.mMaxCacheSize )
    {
      removeFromTail();
    }
  }

  void  moveToHead(CacheEntry datum)
  {
    if ( this.mHead == datum )
    {
      //already on head, do nothing

      return;
    }

    if ( datum.mDown == null && datum.mUp == null )
    {
      addToHead(datum);

      return;
    }

    // Skips relinking when the entry was stamped within the last mCounter/2 accesses: with 100
    // entries, an entry stamped 960 while the counter is 1000 differs by 40 < 50 and stays put.
    if ( this.mAccessCounter > datum.getAccessIndex()
          &&  this.mAccessCounter - datum.getAccessIndex() < (this.mCounter>>>1)  )
    {
      //entry was accessed recently
      //do nothing
      return;
    }


    //remove datum from the linked list
    if ( this.mTail == datum )
    {
      // datum is not the head, so its mUp is non-null here.
      this.mTail = datum.mUp;
      this.mTail.mDown = null;
    }
    else
    {
      CacheEntry myUp = datum.mUp;
      CacheEntry myDown = datum.mDown;

      myUp.mDown = myDown;
      myDown.mUp = myUp;
    }

    //put datum on  top of the linked list
    this.mHead.mUp = datum;
    datum.mUp = null;
    datum.mDown = this.mHead;
    this.mHead = datum;
    datum.setAccessIndex( ++this.mAccessCounter );
  }


  /**
   * Evicts the least recently used entry and hands it to saveToStorageAndRelease; does nothing on
   * an empty list.
   */
  void  removeFromTail()
  {
    CacheEntry datum = this.mTail;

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

      datum.mDown = null;
      datum.mUp = null;

      this.mMemoryCacheSize -= datum.getMemSize();

      saveToStorageAndRelease( datum );

      this.mCounter--;

    }
  }//end removeFromTail


  protected void close()
  {
    this.mTail = null;
    this.mHead = null;
  }//close

}//end class LinkedCache
