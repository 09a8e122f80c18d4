/*
 * Groups view rows by an int key, using parallel key and value arrays with open addressing and
 * linear probing; -1 in mKey marks a free slot. The keys are StringPool offsets of a string
 * column, and getKey turns a slot's key back into text through that pool. put appends a row to the
 * group for its key, creating the group the first time the key appears, and grows the table to the
 * next prime once 75% of slots are used. Iteration follows the same first, next and getValue
 * pattern as Grouping.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Arrays;

import oracle.xdo.template.online.dms.common.IData;

public final class HashMapString {
    private StringPool mPool;

    private View          mView     = null;
    private int[]         mKey      = null;
    private ViewSubset[]  mValue    = null;
    private int           mSize     = 0;
    private int           mLimit    = 0;
    private int           mCapacity = 0;

    private static double sLoadFactor = 0.75;

    private static final int[] sPrimes  = {
          13, 31, 61, 127, 251, 509, 1021, 2039, 4093, 8191, 16381, 32749,
          65521, 131071, 262139, 524287, 1048573, 2097143, 4194301, 8388593,
          16777213, 33554393, 67108859, 134217689, 268435399, 536870909,
          1073741789, Integer.MAX_VALUE };

    /**
     * The pool and arrays are set up only when the column holds strings; for other types the map
     * is left unallocated.
     */
    HashMapString(View v, int col) {
        mView = v;
        Column c = v.getInternalColumn(col);
        if(c.getDataType() == IData.TYPE.STRING) {
            mPool = c.getPool();
            allocate(7);
        }
    }

    /**
     * findPrime here picks the smallest prime strictly above minsize, so allocate(7) yields 13
     * slots with a limit of 9.
     */
    private void allocate(int minsize) {
        mSize  = 0;
        mCapacity = findPrime(minsize);
        mLimit = (int)(mCapacity * sLoadFactor);
        mKey   = new int[mCapacity];
        Arrays.fill(mKey, -1);
        mValue = new ViewSubset[mCapacity];
    }

    private void resize() {
        int[] key           = mKey;
        ViewSubset[] value  = mValue;
        int capacity        = mCapacity;

        // let allocate handle the upsizing
        allocate(mCapacity + 1);
        for(int i = 0; i < capacity; i++) {
            int k = key[i];
            if(k != -1) {
                putSet(key[i], value[i]);
            }
        }
    }

    public void put(int k, int v) {
        if(mSize == mLimit) {
            resize();
        }

        // The home slot is the key modulo capacity. Key 40 in 13 slots starts at 40 % 13 = 1 and
        // probes forward past other keys until it finds 40 or a free slot.
        int pos   = k % mCapacity;
        int kval  = mKey[pos];
        while((kval != k) && (kval != -1)) {
            pos   = (pos + 1) % mCapacity;
            kval  = mKey[pos];
        }

        ViewSubset list = null;
        if(kval == -1) {
            mKey[pos] = k;
            list = new ViewSubset(mView);
            mValue[pos] = list;
            mSize++;
        } else {
            list = mValue[pos];
        }

        list.add(v);
    }

    /**
     * Stores a whole group under its key, replacing the group of a matching key; resize uses it to
     * move existing groups.
     */
    public void putSet(int k, ViewSubset v) {
        if(mSize == mLimit) {
            resize();
        }

        int pos   = k % mCapacity;
        int kval  = mKey[pos];
        while((kval != k) && (kval != -1)) {
            pos   = (pos + 1) % mCapacity;
            kval  = mKey[pos];
        }

        mKey[pos]   = k;
        mValue[pos] = v;
        mSize++;
    }

    public int first() {
        if(mKey[0] == -1) {
            return next(0);
        }
        return 0;
    }

    public int next(int i) {
        int pos = i + 1;
        while((pos < mCapacity) && (mValue[pos] == null)) {
            pos++;
        }
        if(pos < mCapacity) {
            return pos;
        }
        return -1;
    }

    public ViewSubset getValue(int i) {
        return mValue[i];
    }

    /**
     * Converts the stored pool offset back to its string.
     */
    public String getKey(int i) {
        return mPool.readString(mKey[i]);
    }

    private int findPrime(int val) {
        int top = sPrimes.length;
        int i   = 0;
        while((i < top) && (sPrimes[i] <= val)) {
            i++;
        }
        return (i < top ? sPrimes[i] : -1);
    }

    public static void main() {
    }
}
