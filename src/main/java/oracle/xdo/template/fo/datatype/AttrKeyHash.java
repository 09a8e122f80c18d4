package oracle.xdo.template.fo.datatype;

import java.io.Serializable;
import java.util.Enumeration;

import oracle.xdo.common.log.Logger;

/**
 * The AttrKeyHash class implements a hashtable. The hashcode produced by AttrKey
 * object is used as the key of the hashtable.
 */
class AttrKeyHash implements Cloneable, Serializable 
{
    
    private static final long serialVersionUID = 6546868626966151330L;
    
  private final static double LOAD_FACTOR = 0.7;

  //
  // data
  private Entry[] mEntries;
  private int     mMaxCount;
  private int     mCount;


  public AttrKeyHash()
  {
    this(13);
  }

  public AttrKeyHash(int i)
  {
    int sz = calcNewSize(i);
    mEntries = new Entry[sz];
    // The threshold is 70% of the bucket count, but never less than 3. For example, 13 buckets
    // give 9.
    mMaxCount = (int)(sz * LOAD_FACTOR);
    if (mMaxCount < 3)
      mMaxCount = 3;
    mCount = 0;
  }

  /**
   * Retrieves the object from the dictionary that is represented by the given key.
   *
   * @param o  key
   * @return object represented by key. This method returns null if the key does not exist.
   */
  public final Object get(AttrKey o)
  {
    return get(o.hashCode());
  }


  /**
   * Retrieves the object from the dictionary that is represented by the given key.
   *
   * @param i  key
   * @return object represented by key. This method returns null if the key does not exist.
   */
  public final Object get(int i)
  {
    Entry[] entries = mEntries;
    // The sign bit is masked off so that negative hash codes still give a non-negative bucket
    // index.
    int j = (i & 0x7fffffff) % entries.length;
    for(Entry entry = entries[j]; entry != null; entry = entry.next)
    {
      // Entries are matched on the int hash alone. Two AttrKeys with equal hashCode share one
      // slot.
      if(entry.key == i)
        return entry.objVal;
    }

    return null;
  }


  public final Object remove(Object o)
  {
    return remove(o.hashCode());
  }


  /**
   * Removes the given key from the dictionary.
   *
   * @param i  key
   * @return object represented by key. This method returns null if the key does not exist.
   */
  public final Object remove(int i)
  {
    int j = (i & 0x7fffffff) % mEntries.length;
    if(mEntries[j] == null)
    {
      return null;
    }
    Entry entry1 = mEntries[j];
    Object obj = null;
    int k = entry1.key;
    if(k != i)
    {
      for(Entry entry = entry1.next; entry != null; entry = entry.next)
      {
        if(entry.key == i)
        {
          entry1.next = entry.next;
          obj = entry.objVal;
          mCount--;
          return obj;
        }
        entry1 = entry;
      }
      return null;
    }
    obj = entry1.objVal;
    mEntries[j] = mEntries[j].next;
    mCount--;
    return obj;
  }


  /**
   * Insert particular object, represented by given key, into the dictionary.
   * An existing value for the key is overwritten.
   *
   * @param o   key
   * @param obj  object
   * @return the previous value. This method returns
   *            null if the key has not been added to the dictionary previously.
   */
  public final Object put(AttrKey o, Object obj)
  {
    return put(o.hashCode(), obj);
  }


  /**
   * Insert particular object, represented by given key, into the dictionary.
   * An existing value for the key is overwritten.
   *
   * @param i  key
   * @param obj  object
   * @return the previous value. This method returns
   *            null if the key has not been added to the dictionary previously.
   */
  public final Object put(int i, Object obj)
  {
    Entry[] entries = mEntries;
    // j is based on the current table. After a resize, the index is recomputed with jj against the
    // new length.
    int j = (i & 0x7fffffff) % entries.length;

    //
    // overwrite current entry?
    //
    for(Entry entry = entries[j]; entry != null; entry = entry.next)
    {
      if(entry.key == i)
      {
        Object oldValue = entry.objVal;
        entry.objVal = obj;
        return oldValue;
      }
    }

    //
    // insert new
    //
    if(mCount >= mMaxCount)
    {
      //
      // exceeded limit, rehash table
      //
      resize(calcNewSize(entries.length * 3 + 2));

      //
      // insert new element
      //
      Entry[] entries2 = mEntries;
      int jj = (i & 0x7fffffff) % entries2.length;
      Entry entry1 = new Entry(i, obj);
      entry1.next = entries2[jj];
      entries2[jj] = entry1;

    }
    else
    {
      //
      // insert new at current location
      //
      Entry entry1 = new Entry(i, obj);
      entry1.next = entries[j];
      entries[j] = entry1;
    }

    mCount++;
    return null;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(1024);
    Enumeration enu = keys();
    sb.append("[");
    if (enu.hasMoreElements() )
    {
      AttrKey key = (AttrKey)enu.nextElement();
      sb.append(key)
        .append(":")
        .append(get(key.hashCode()));
    }
    while (enu.hasMoreElements() )
    {
      sb.append(", ");
      AttrKey key = (AttrKey)enu.nextElement();
      sb.append(key)
        .append(":")
        .append(get(key.hashCode()));
    }
    sb.append("]");

    return sb.toString();
  }


  //
  // Cloneable interface
  //
  public Object clone()
  {
    try
    {
      AttrKeyHash newobj = (AttrKeyHash) super.clone();

      // The entry chains are copied, but the values are shared.
      newobj.mEntries = new Entry[mEntries.length];
      for (int i=0; i<mEntries.length; i++)
      {
        if (mEntries[i] != null)
          newobj.mEntries[i] = (Entry) mEntries[i].clone();
      }

      return newobj;
    }
    catch (Exception e)
    {
      // On failure, clone logs the error and returns null instead of throwing.
      Logger.log(e, 4);
      return null;
    }
  }


  /**
   * Returns an enumeration of all keys as AttrKey objects.
   *
   * @return Enumeration of keys
   */
  public final Enumeration keys()
  {
    return new KeyEnum(mEntries);
  }


  /**
   * Returns an enumeration of all objects in the hashtable.
   *
   * @return Enumeration of objects
   */
  public final Enumeration values()
  {
    return new ValueEnum(mEntries);
  }


  //
  // calculate
  //
  private static int calcNewSize(int oldSize)
  {
    int newSize = oldSize;
    // Sizes of 5 or below are used unchanged. Larger sizes advance until they are coprime with 2,
    // 3, 5 and 7; for example, 20 becomes 23.
    if (oldSize > 5)
    {
      // Advance to the next number with no factor of 2, 3, 5 or 7.
      while (
             newSize % 2 == 0 ||
             newSize % 3 == 0 ||
             newSize % 5 == 0 ||
             newSize % 7 == 0
             )
      {
        newSize++;
      }

      return newSize;
    }

    return newSize;
  }


  private void resize(int newSize)
  {
    Entry[] newEntries = new Entry[newSize];

    Entry[] oldEntries = mEntries;
    for(int i = 0; i < oldEntries.length; i++)
    {
      for(Entry entry1 = oldEntries[i]; entry1 != null;)
      {
        Entry entry = entry1;
        entry1 = entry1.next;
        // Entries are relinked rather than copied, so the order within each chain is reversed.
        int j = (entry.key & 0x7fffffff) % newSize;
        entry.next = newEntries[j];
        newEntries[j] = entry;
      }
    }

    // Unlike the constructor, the threshold here has no floor of 3.
    mMaxCount = (int)(newSize * LOAD_FACTOR);
    mEntries = newEntries;
  }

  /**
   * Returns the size of this map.
   *
   * @return  the number of key-value mappings in this map
   */
  public int size()
  {
    return mCount;
  }

  //
  // Keys are kept as the int hash code of the AttrKey.
  //


  //
  // INNER CLASS Entry
  //
  static final class Entry implements Cloneable, Serializable
  {
    protected Object objVal;
    protected int key;
    protected Entry next;


    public Entry(int i, Object obj)
    {
      objVal = obj;
      key = i;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer(100);
      sb.append(key)
        .append("=>")
        .append(objVal);
      return sb.toString();
    }

    //
    // Cloneable interface
    //
    public Object clone()
    {
      try
      {
        Entry newobj = new Entry(key, objVal);

        // Cloning is recursive, one stack frame per chain entry.
        if (next != null)
          newobj.next = (Entry) next.clone();
          
        return newobj;
      }
      catch (Exception e)
      {
        Logger.log(e, 4);
        return null;
      }
    }

  } // end of Entry



    private final static class ValueEnum implements Enumeration {
        Entry[] mEntries;
        int mCount = -1;
        Entry mNext;

        public ValueEnum(Entry [] entries)
        {
          mEntries = entries;
          // The constructor calls nextElement once to prime mNext; the null it returns is
          // discarded.
          nextElement();
        }

        public Object nextElement()
        {
            Entry result = mNext;

            //
            // find the next object
            //
            if ( mNext != null)
                mNext = mNext.next;
            if ( mNext == null )
            {
                // step to the next pile
                mCount++;
                // mCount stays past the last bucket once the table is exhausted, so
                // hasMoreElements stays false from then on.
                while ( mCount < mEntries.length)
                {
                    if ( mEntries[mCount] != null )
                    {
                        mNext = mEntries[mCount];
                        break;
                    }
                    mCount++;
                }
             }

            if ( result != null )
              return result.objVal;

            return null;
        }

        public boolean hasMoreElements()
        {
            return mNext != null;
        }
    }

    private final static class KeyEnum implements Enumeration {
        Entry[] mEntries;
        int mCount = -1;
        Entry mNext;

        public KeyEnum(Entry [] entries)
        {
          mEntries = entries;
          nextElement();
        }

        public Object nextElement()
        {
            Entry result = mNext;

            //
            // find the next object
            //
            if ( mNext != null)
                mNext = mNext.next;
            if ( mNext == null )
            {
                // step to the next pile
                mCount++;
                while ( mCount < mEntries.length)
                {
                    if ( mEntries[mCount] != null )
                    {
                        mNext = mEntries[mCount];
                        break;
                    }
                    mCount++;
                }
             }

            // Keys are turned back into AttrKey objects through ATTR_INT_HASH using the stored int
            // hash.
            if ( result != null )
              return AttrKey.ATTR_INT_HASH.get(result.key);

            return null;
        }

        public boolean hasMoreElements()
        {
            return mNext != null;
        }
    }


} // end of AttrKeyHash class
