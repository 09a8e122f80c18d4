/*
 * Groups the rows of a View by the value in one column, using an open-addressing hash table with
 * linear probing. Each occupied slot holds a ViewSubset listing the rows that share one value.
 * putRow hashes the row through the view, probes until it finds the matching group or an empty
 * slot, and appends the row. Capacity comes from a prime table, and the table rehashes into the
 * next prime once the group count reaches 75% of it. Callers walk the groups with first and next,
 * which return slot indexes, then read each group with getValue and its shared value with getKey.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.Arrays;

public final class Grouping {
    /**
     * Fraction of capacity that may be filled before a resize; with 13 slots the limit is (int)(13
     * * 0.75) = 9 groups.
     */
    private static double sLoadFactor = 0.75;

    private View    mView     = null;
    private int     mCol      = -1;

    /**
     * Slot array in which null marks a free slot; mSize counts occupied slots, which is the number
     * of distinct values.
     */
    private ViewSubset[] mValue    = null;

    private int     mSize     = 0;
    private int     mLimit    = 0;
    private int     mCapacity = 0;

    private static final int[] sPrimes = {
          7, 13, 31, 61, 127, 251, 509, 1021, 2039, 4093, 8191, 16381, 32749,
          65521, 131071, 262139, 524287, 1048573, 2097143, 4194301, 8388593,
          16777213, 33554393, 67108859, 134217689, 268435399, 536870909,
          1073741789, Integer.MAX_VALUE };

    Grouping(View v, int col) {
        mView = v;
        mCol  = col;
        allocate(7);
    }

    /**
     * Resets the count and creates an empty table sized to the smallest listed prime not below
     * minsize, so allocate(7) gives 7 slots and a limit of 5.
     */
    private void allocate(int minsize) {
        mSize  = 0;
        mCapacity = findPrime(minsize);
        mLimit = (int)(mCapacity * sLoadFactor);
        mValue = new ViewSubset[mCapacity];
        Arrays.fill(mValue, null);
    }

    /**
     * Keeps the old slots, reallocates at the next prime above the current capacity (7 becomes
     * 13), then reinserts each group. Groups keep their row lists; only their positions change.
     */
    private void resize() {
        ViewSubset[] value  = mValue;
        int capacity        = mCapacity;

        // let allocate handle the upsizing
        allocate(mCapacity + 1);
        for(int i = 0; i < capacity; i++) {
            ViewSubset val = value[i];
            if (val != null) {
                putSet(value[i]);
            }
        }
    }

    public void putRow(int row) {
        if(mSize == mLimit) {
            resize();
        }

        ViewSubset list = null;
        int hash   = mView.hashCode(row, mCol);
        // Negating Integer.MIN_VALUE stays negative, so the remainder is made non-negative
        // afterwards in that case.
        int pos    = Math.abs((hash > 0 ? hash : -hash) % mCapacity);
        Boolean found  = false;
        // Probing moves one slot at a time and wraps at the end. It stops at a free slot or at the
        // group whose first row equals this row in the column; resizing first keeps a free slot
        // available, so the loop ends.
        while(!found) {
            list = mValue[pos];
            if((list == null) || (list.size() == 0)) {
                found = true;
            } else {
                int value = list.get(0);
                if(mView.equals(row, value, mCol)) {
                    found = true;
                } else {
                    pos   = (pos + 1) % mCapacity;
                }
            }
        }

        // A null slot starts a new group and raises the distinct-value count; otherwise the row
        // joins the existing group.
        if(list == null) {
            list = new ViewSubset(mView);
            mValue[pos] = list;
            mSize++;
        } else {
            list = mValue[pos];
        }

        list.add(row);
    }

    /**
     * Used only while rehashing, where every group holds a different value, so it skips equality
     * checks and takes the first free slot from the hashed position.
     */
    private void putSet(ViewSubset value) {
        if(mSize == mLimit) {
            resize();
        }

        if((value != null) && (value.size() > 0)) {
            int hash   = value.hashCode(0, mCol);
            int pos    = Math.abs((hash > 0 ? hash : -hash) % mCapacity);

            while(mValue[pos] != null) {
                pos   = (pos + 1) % mCapacity;
            }

            mValue[pos] = value;
            mSize++;
        }
    }

    /**
     * Returns the first occupied slot index, or -1 when no group exists.
     */
    public int first() {
        if(mValue[0] == null) {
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
     * The group's value is read from its first row, since all rows in a group share it.
     */
    public Object getKey(int i) {
        return mValue[i].getValue(0,mCol);
    }

    /**
     * Returns the index of the smallest prime in sPrimes that is at least val, or -1 when val
     * exceeds every entry.
     */
    private int findPrime(int val) {
        int top = sPrimes.length;
        int i   = 0;
        while((i < top) && (sPrimes[i] < val)) {
            i++;
        }
        return (i < top ? sPrimes[i] : -1);
    }

    public static void main() {
    }
}
