/*
 * Groups view rows by string: each key is a char index in the column's StringPool, so equal
 * strings share one key, and each slot holds the ViewSubset of rows with that key. Keys are kept
 * in mKey with -1 marking an empty slot, and probing is linear from key % capacity. Capacity comes
 * from sPrimes and moves to the next listed prime once the count of keys reaches 75% of it; resize
 * reinserts every key through putSet. The arrays are allocated only when the column's data type is
 * STRING.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.util.Arrays;

import oracle.xdo.template.mobile.dms.common.IData;

// the map assumes that the key and value don't mix up. the same key would
// always be passed.
public final class HashMapString
{
    private StringPool mPool;
    private View mView = null;
    private int[] mKey = null;// char index
    private ViewSubset[] mValue = null;
    private int mSize = 0;
    private int mLimit = 0;
    private int mCapacity = 0;
    private static double sLoadFactor = 0.75;
    // primes from 13 to 2^31
    private static final int[] sPrimes =
    { 13, 31, 61, 127, 251, 509, 1021, 2039, 4093, 8191, 16381, 32749, 65521,
      131071, 262139, 524287, 1048573, 2097143, 4194301, 8388593, 16777213,
      33554393, 67108859, 134217689, 268435399, 536870909, 1073741789,
      Integer.MAX_VALUE };

    HashMapString(View v, int column)
    {
        mView = v;
        Column c = v.getInternalColumn(column);
        if (c.getDataType() == IData.TYPE.STRING)
        {
            mPool = c.getPool();
            // findPrime(7) gives the first prime above 7, which is 13, so the first limit is
            // (int)(13 * 0.75) = 9.
            this.allocate(7);
        }
    }

    private void allocate(int size)
    {
        mSize = 0;
        mCapacity = findPrime(size);
        mLimit = (int)(mCapacity * sLoadFactor);
        mKey = new int[mCapacity];
        // -1 can mark empty slots because StringPool.addString returns indexes starting at 1.
        Arrays.fill(mKey, -1);
        mValue = new ViewSubset[mCapacity];
    }

    // assumes that capacity would suffice.
    private void resize()
    {
        final int[] key = mKey;
        final ViewSubset[] value = mValue;
        final int capacity = mCapacity;
        // A full table of capacity 13 asks for 14 and gets 31.
        allocate(mCapacity + 1);
        for (int i = 0; i < capacity; i++)
        {
            final int k = key[i];
            if (k != -1) putSet(k, value[i]);
        }
    }

    public void put(final int key, int value)
    {
        if (mSize == mLimit)
        {
            resize();
        }
        // Keys are non-negative pool indexes, so the remainder is a valid slot; key 40 with
        // capacity 13 starts at slot 1.
        int pos = key % mCapacity;
        int kval = mKey[pos];
        // Probing stops at the same key or at an empty slot.
        while (kval != key && kval != -1)
        {
            pos = (pos + 1) % mCapacity;
            kval = mKey[pos];
        }
        ViewSubset list = null;
        if (kval == -1)
        {
            mKey[pos] = key;
            list = new ViewSubset(mView);
            mValue[pos] = list;
            mSize++;
        }
        else
        {
            list = mValue[pos];
        }
        list.add(value);
    }


    public void putSet(final int key, ViewSubset value)
    {
        if (mSize == mLimit)
        {
            resize();
        }
        int pos = key % mCapacity;
        int kval = mKey[pos];
        while (kval != key && kval != -1)
        {
            pos = (pos + 1) % mCapacity;
            kval = mKey[pos];
        }
        // Called by resize with keys that are all distinct, so each call fills a fresh slot.
        mKey[pos] = key;
        mValue[pos] = value;
        mSize++;
    }

    public int first()
    {
        // Slot 0 is checked here because next starts looking at pos + 1.
        if (mKey[0] == -1)
        {
            return next(0);
        }
        return 0;
    }

    public int next(int pos)
    {
        pos++;
        while (pos < mCapacity && mValue[pos] == null)
            pos++;
        if (pos < mCapacity)
        {
            return pos;
        }
        return -1;
    }

    public ViewSubset getValue(int pos)
    {
        return mValue[pos];
    }

    public String getKey(int pos)
    {
        // The key is turned back into its string through the pool.
        return mPool.readString(mKey[pos]);
    }

    private int findPrime(int n)
    {
        int top = sPrimes.length;
        int i = 0;
        // The comparison is strict, so this picks the first prime above n: n = 13 gives 31.
        for (i = 0; i < top && sPrimes[i] <= n; i++)
            ; // finding the appropriate size for
              // orders hash.
        i = i < top ? sPrimes[i] : -1;
        return i;
    }

    public static void main()
    {
    }

}
