/*
 * Groups the rows of a View by their value in one column, using an open-addressing hash table in
 * which each slot holds the ViewSubset of rows that share a value. putRow hashes the row's value
 * through the View and probes linearly until it finds an empty slot or a group whose first row is
 * equal, then appends the row to that group. Capacity is taken from sPrimes and moves to the next
 * listed prime when the count of groups reaches 75% of it. first and next walk the occupied slots
 * in slot order, and getKey reads a group's value from its first row.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.util.Arrays;

public final class Grouping
{

    private View mView = null;
    private int mCol = -1;
    private ViewSubset[] mValue = null;
    private int mSize = 0;
    private int mLimit = 0;
    private int mCapacity = 0;
    /**
     * With capacity 7 the limit is (int)(7 * 0.75) = 5, so the put that finds 5 groups already
     * stored grows the table first.
     */
    private static double sLoadFactor = 0.75;
    // primes from 7 to 2^31
    private static final int[] sPrimes =
    { 7, 13, 31, 61, 127, 251, 509, 1021, 2039, 4093, 8191, 16381, 32749,
      65521, 131071, 262139, 524287, 1048573, 2097143, 4194301, 8388593,
      16777213, 33554393, 67108859, 134217689, 268435399, 536870909,
      1073741789, Integer.MAX_VALUE };

    Grouping(View v, int column)
    {
        mView = v;
        mCol = column;
        // The table starts at the smallest listed prime, 7.
        this.allocate(sPrimes[0]);
    }

    private void allocate(int size)
    {
        mSize = 0;
        // findPrime returns the first listed prime not below size, so a resize that asks for 7 + 1
        // = 8 gets 13.
        mCapacity = findPrime(size);
        mLimit = (int)(mCapacity * sLoadFactor);
        mValue = new ViewSubset[mCapacity];
        Arrays.fill(mValue, null);
    }

    // assumes that capacity would suffice.
    private void resize()
    {
        final ViewSubset[] value = mValue;
        final int capacity = mCapacity;
        // allocate replaces the array and resets mSize, so the old array and capacity are kept in
        // locals and each group is reinserted at its position for the new capacity.
        allocate(mCapacity + 1);
        for (int i = 0; i < capacity; i++)
        {
            final ViewSubset val = value[i];
            if (val != null) putSet(value[i]);
        }
    }

    public void putRow(final int row)
    {
        if (mSize == mLimit)
        {
            resize();
        }
        ViewSubset list = null;
        final int hash = mView.hashCode(row, mCol);
        // The hash is made non-negative before the remainder, and Math.abs also covers
        // Integer.MIN_VALUE, whose negation stays negative; a hash of -20 with capacity 7 gives 20
        // % 7 = 6.
        int pos = Math.abs((hash > 0 ? hash : -hash) % mCapacity);
        Boolean found = false;
        while (!found)
        {
            list = mValue[pos];
            // A null slot or a group with no rows ends the probe; the load limit keeps free slots,
            // so the loop ends.
            if (list == null || list.size() == 0)
            {
                found = true;
            }
            else
            {
                final int value = list.get(0);
                // The new row is matched against the group's first row in the column, so different
                // values that hash to the same slot move on to the next slot.
                if (mView.equals(row, value, mCol))
                {
                    found = true;
                }
                else
                {
                    pos = (pos + 1) % mCapacity;
                }
            }
        }

        // mSize counts groups, not rows; it grows only when a new group is created.
        if (list == null)
        {
            list = new ViewSubset(mView);
            mValue[pos] = list;
            mSize++;
        }
        else
        {
            list = mValue[pos];
        }
        list.add(row);
    }


    private void putSet(final ViewSubset value)
    {
        if (mSize == mLimit)
        {
            resize();
        }
        if (value != null)
        {
            if (value.size() > 0)
            {
                // The group is rehashed from its entry at position 0.
                final int hash = value.hashCode(0, mCol);
                int pos = Math.abs((hash > 0 ? hash : -hash) % mCapacity);
                // Groups reinserted during a resize are all distinct, so this only looks for a
                // free slot.
                while (mValue[pos] != null)
                {
                    pos = (pos + 1) % mCapacity;
                }
                mValue[pos] = value;
                mSize++;
            }
        }
    }

    public int first()
    {
        // Slot 0 is checked here because next starts looking at pos + 1.
        if (mValue[0] == null)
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
        // -1 tells the caller that no occupied slot is left.
        return -1;
    }

    public ViewSubset getValue(int pos)
    {
        return mValue[pos];
    }

    public Object getKey(int pos)
    {
        return mValue[pos].getValue(0, mCol);
    }

    private int findPrime(int n)
    {
        int top = sPrimes.length;
        int i = 0;
        // The scan stops at the first prime that is at least n; if n is above every entry, -1 is
        // returned.
        for (i = 0; i < top && sPrimes[i] < n; i++)
            ; // finding the appropriate size for
              // orders hash.
        i = i < top ? sPrimes[i] : -1;
        return i;
    }

    public static void main()
    {
    }

}
