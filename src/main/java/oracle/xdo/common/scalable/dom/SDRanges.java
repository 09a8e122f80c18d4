/*
 * Stores an ascending sequence of non-negative ints compactly and walks it with a cursor in either
 * direction. add writes values into an IntArray where a plain slot holds a value and a negative
 * slot between two values marks a run stepping by its magnitude, so 0,2,4,6 is kept as [0,-2,6].
 * The cursor is mPosition, mCurrentValue and mIncValue: on a plain slot mIncValue is 0, and inside
 * a run it holds the step while mCurrentValue holds the value reached. resetToStart, gotoFirst,
 * gotoLast and setCurrent place the cursor, and goNext and goPrevious move it, with the two
 * walkers swapped when the direction flag is false.
 */
package oracle.xdo.common.scalable.dom;

import oracle.xdo.common.log.Logger;

public final class SDRanges {

    /**
     * Step sizes for the compact constructor; incByToInt turns each one into the negative step
     * slot stored between a run's bounds.
     */
    public static enum IncBy {
        INC_BY1,
        INC_BY2,
        INC_BY3;
    }
    
    /**
     * Encoded slots. add always writes its value last and the first value is plain, so the first
     * and last used slots are plain values and a step slot always has neighbours on both sides.
     */
    private IntArray mArray = new IntArray();
    /**
     * Cursor slot; -1 or mCount means the cursor has run off an end, which hasValue reports as
     * false.
     */
    private int mPosition;
    /**
     * Slots in use, which the goto methods and both walkers treat as the end of the data.
     */
    private int mCount = 0;
    /**
     * Step of the run the cursor is inside, or 0 when it sits on a plain value.
     */
    private int mIncValue = 0;
    private int mCurrentValue;
    /**
     * Gap between the last two added values; add compares the new gap with it to decide whether to
     * extend a run.
     */
    private int mLastDiff = 0;
    /**
     * Last value passed to add, -1 before the first; each new value must be at least this.
     */
    private int mSetLastValue = -1;
    private boolean mIsForward = true;

    /**
     * With nothing added, resetToStart leaves mCurrentValue at -1, and in reverse mPosition at -1
     * too.
     */
    public SDRanges(boolean forward) {
        mIsForward = forward;
        resetToStart();
    }
    
    /**
     * Copies cursor and builder state, and gives the slots fresh IntArray storage so adding to the
     * copy leaves src's slots alone; the direction comes from the argument, not from src.
     */
    public SDRanges(SDRanges src, boolean forward) {
        mPosition       = src.mPosition;
        mCount          = src.mCount;
        mIncValue       = src.mIncValue;
        mCurrentValue   = src.mCurrentValue;
        mLastDiff       = src.mLastDiff;
        mSetLastValue   = src.mSetLastValue;
        mIsForward      = forward;
        
        mArray          = new IntArray(src.mArray);
    }
    
    /**
     * Builds a single run: 10, INC_BY2, 20 gives slots [10,-2,20], which step through 10, 12, and
     * so on up to 20, starting forward.
     */
    public SDRanges(int startVal, IncBy ib, int endVal) {
        /* Compact form: start, -increment, end */
        mArray.set(0, startVal);
        mArray.set(1, incByToInt(ib));
        mArray.set(2, endVal);
        mCount = 3;
        
        resetToStart();
    }
    
    /**
     * INC_BY2 becomes -2, the negative form the encoding uses to tell a step slot from a value.
     */
    private int incByToInt(IncBy ib) {
        int result = -1;
        
        switch (ib) {
        case INC_BY1:
            result = -1;
            break;
        case INC_BY2:
            result = -2;
            break;
        case INC_BY3:
            result = -3;
            break;
        }
        
        return result;
    }
    
    /**
     * Inverse of incByToInt; any value other than -1, -2 or -3 maps to INC_BY1.
     */
    private IncBy intToIncBy(int ibInt) {
        IncBy result = IncBy.INC_BY1;
        
        switch (ibInt) {
        case -1:
            result = IncBy.INC_BY1;
            break;
        case -2:
            result = IncBy.INC_BY2;
            break;
        case -3:
            result = IncBy.INC_BY3;
            break;
        }
        
        return result;
    }
    
    public String      toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDRanges:");
        sb.append("pos=");
        sb.append(mPosition);
        sb.append(",count=");
        sb.append(mCount);
        sb.append(",IncVal=");
        sb.append(mIncValue);
        sb.append(",CurVal=");
        sb.append(mCurrentValue);

        sb.append(",array=(");
        for (int i=0; i<mArray.size(); ++i) {
            if(i>0) {
                sb.append(",");
            }
            sb.append(mArray.get(i));
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * False after a move past either end or a failed setCurrent, since both leave mPosition
     * outside 0..mCount-1.
     */
    public boolean  hasValue() {
        return mPosition>=0 && mPosition<mCount;
    }
    
    /**
     * Appends p, extending the last run when the gap repeats. Trace 0,2,4,6: 0 and 2 go in as
     * plain slots with mLastDiff 2; 4 repeats the gap and slot mCount-2 is the plain 0, so 2
     * becomes -2 and 4 is appended, giving [0,-2,4]; 6 finds -2 at mCount-2 and only replaces the
     * end, giving [0,-2,6]. A new gap appends a plain slot, so 7 then 8 give [0,-2,6,7] and then
     * [0,-2,6,-1,8].
     */
    public void add(int p) {
        assert p >=0;
        assert mSetLastValue<=p;
        
        if(mCount>=2) {
            int diff = p - mSetLastValue;
            if (diff == mLastDiff) {
                // The slot before the last holds -diff only when the last value already ends a run
                // of this step; otherwise the previous plain value turns into the step slot and p
                // becomes the run's new end.
                if (mArray.get(mCount-2)==-diff) {
                    mArray.set(mCount-1, p);
                } else {
                    mArray.set(mCount-1, -diff );
                    mArray.set(mCount, p);
                    ++mCount;
                }
            } else {
                mArray.set(mCount, p);
                ++mCount;
                mLastDiff = diff;
            }
        } else {
            // With fewer than two slots the first value also puts the cursor on slot 0, whatever
            // the direction, and the second only records the gap.
            mArray.set(mCount, p);
            
            if(mCount>=1) {        
                mLastDiff = p - mSetLastValue;
            } else {
                mCurrentValue   = p;
                mPosition       = 0;
            }
            ++mCount;
        }
        
        mSetLastValue = p;
    }
    
    /**
     * Slot 0 forward or slot mCount-1 in reverse; both are plain values, so mCurrentValue can be
     * read straight from the slot.
     */
    public void resetToStart() {
        if(mIsForward) {        
            mPosition     = 0;
        } else {
            mPosition     = mCount-1;
        }
        
        mIncValue     = 0;
        if(mCount>0) {
            mCurrentValue = mArray.get( mPosition );
        } else {
            mCurrentValue = -1;
        }
    }
    
    public int  getCurrent() {
        return mCurrentValue;
    }

    /**
     * Same placement as resetToStart, but when empty it returns false and leaves the cursor
     * untouched.
     */
    public boolean gotoFirst() {
        if(mCount>0) {
            if(mIsForward) {        
                mPosition     = 0;
            } else {
                mPosition     = mCount-1;
            }
            
            mIncValue     = 0;
            mCurrentValue = mArray.get( mPosition );
            return true;
        }
        
        return false;
    }

    /**
     * True when currentVal is stored or lies on a run's step, with the cursor then on it;
     * otherwise the cursor is off the data and mCurrentValue holds currentVal.
     */
    public boolean  setCurrent(int currentVal) {
        return binarySearch(currentVal) >=0;
    }

    /**
     * Binary search over the encoded array. A negative mid is a step slot, so its neighbours bound
     * a run and the search skips two slots past it. A value inside a run leaves the cursor on the
     * step slot with mIncValue set, so stepping continues from it; a value the run's step skips is
     * not found. Not found puts the cursor at -1 and returns -(insertion point + 1).
     * Searches mArray.size(), which can hold stale slots beyond mCount.
     */
    private int binarySearch(int key) {
        int low  = 0;
        int high = mArray.size()-1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = mArray.get(mid);
            
            if(midVal<0) {
                // Slot 0 and the last slot are plain values, so mid-1 and mid+1 both exist here.
                int v1,v2;

                // [low v1 mid v2 high]
                v1 = mArray.get(mid-1);
                v2 = mArray.get(mid+1);
  
                if(v2 < key ) {
                    // Skipping two slots passes both the step slot and the run end v2, which was
                    // just compared.
                    low = mid + 2;
                } else if(key<v1) {
                    high = mid - 2;
                } else if(key == v1) {
                    mCurrentValue = key;
                    mPosition   = mid-1;
                    mIncValue   = 0;
                    return mPosition;
                } else if(key == v2) {
                    mCurrentValue = key;
                    mPosition   = mid+1;
                    mIncValue   = 0;
                    return mPosition;
                } else if ((key - v1) % midVal != 0) {
                    break;
                } else {            
                    mCurrentValue = key;
                    mPosition   = mid;
                    mIncValue   = -midVal;
                    return mPosition;
                }
                continue;
            }

            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {            
                mCurrentValue = key;
                mPosition   = mid;
                mIncValue   = 0;
                return mPosition;
            }
        }

        // The cursor goes off the data, so hasValue stays false until another placement.
        mPosition   = -1;
        mCurrentValue = key;
        mIncValue   = 0;
        return -(low + 1);  // key not found.
    }
    
    /**
     * Mirror of gotoFirst: last slot forward, slot 0 in reverse.
     */
    public boolean gotoLast() {
        if(mCount>0) {
            if(mIsForward) {        
                mPosition     = mCount-1;
            } else {
                mPosition     = 0;
            }
            
            mIncValue     = 0;
            
            mCurrentValue = mArray.get( mPosition );
            return true;
        }
        
        return false;
    }
    
    /**
     * Counts slots, not values: inside a run the cursor sits on a step slot whose neighbour still
     * lies ahead, so this stays true until the final plain value is reached.
     */
    public boolean hasNext() {
        if(mIsForward) {        
            return (mPosition+1) < mCount;
        }
        
        return (mPosition-1) >= 0;
    }
    
    /**
     * In reverse the walkers swap, so next moves toward smaller values.
     */
    public boolean goNext() {
        if(mIsForward) {        
            return goForwardNext();
        }
        
        return goForwardPrevious();
    }

    /**
     * Moves toward larger values. On [0,-2,6] from slot 0 it enters slot 1, takes step 2 and
     * yields 2; the next call yields 4 and stays on slot 1; the next reaches 6, not below the
     * peeked end, so it moves to slot 2 and clears the step; one more call finds no slot, parks at
     * mCount with -1 and returns false.
     */
    private boolean goForwardNext() {
        boolean result = false;

        if ((mPosition+1) < mCount) {
            result = true;
            
            if (mIncValue > 0) { // handle 1,-3 case
                int nval = mArray.get(mPosition + 1);   // peek the next value

                mCurrentValue += mIncValue;
                // add only builds runs whose span is a multiple of the step, so for those the sum
                // lands exactly on nval.
                if (mCurrentValue >= nval) { // want to stop at the next item
                    mPosition++;
                    mIncValue = 0;
                }
            } else {
                mPosition++;
                
                int val = mArray.get(mPosition);        // read the value        
                // Entering a step slot from its left bound yields the first value past that bound.
                if (val < 0) {
                    mIncValue = -val;
                    mCurrentValue += mIncValue;
                } else {            
                    mCurrentValue = val;
                }
            }
        } else {
            mPosition = mCount;
            mCurrentValue = -1;
            mIncValue   = 0;
        }
        
        return result;
    }

    /**
     * Mirror of hasNext with the directions exchanged.
     */
    public boolean hasPrevious() {
        if(mIsForward) {        
            return (mPosition-1) >= 0;
        }
        
        return (mPosition+1) < mCount;
    }
    
    public boolean goPrevious() {
        if(mIsForward) {        
            return goForwardPrevious();
        }
        
        return goForwardNext();
    }
    
    /**
     * Mirror of goForwardNext toward smaller values: entering a step slot from its right bound
     * subtracts the step, and reaching the left bound moves onto it. Past slot 0 it parks at -1
     * with value -1.
     */
    private boolean goForwardPrevious() {
        boolean result = false;

        if ((mPosition-1) >= 0) {
            result = true;
          
            if (mIncValue > 0) {            
                int nval = mArray.get( mPosition-1 );

                mCurrentValue-=mIncValue;
                if(mCurrentValue<=nval) { // could be [1 2 3] or [1,-3]
                    mPosition--;
                    mIncValue = 0;
                }
            } else {
                mPosition--;
                int val = mArray.get(mPosition); // read the value                      
                if( val <0 ) {
                    mIncValue = -val;
                    mCurrentValue-=mIncValue;
                } else {                
                    mCurrentValue = val;
                }
            }
        } else {
            mPosition   = -1;
            mCurrentValue = -1;
            mIncValue   = 0;
        }
      
        return result;
    }

    /**
     * Only swaps which walker goNext and goPrevious use; the cursor stays where it is.
     */
    public boolean toggleReverse() {
        mIsForward = !mIsForward;
        
        return mIsForward;
    }
    
    /**
     * Growable int store in rows. Row 0 doubles from 16 up to ARRAY_SIZE2 before a second row
     * exists, so while there is one row every index is below ARRAY_SIZE2 and idx/ARRAY_SIZE2 is 0;
     * after that every row has ARRAY_SIZE2 slots and the same split addresses any row.
     */
    public static class IntArray {
        public static final int ARRAY_SIZE1 = 1024;
        public static final int ARRAY_SIZE2 = 32768;
        
        private int[][] mArray;
        
        private int mSize1 = 1;
        private int mSize2 = 16;
        private int mSizeTotal = 0;
        /**
         * One past the highest index ever set; get and size use it and it only grows.
         */
        private int mArrCount = 0; 
        
        public IntArray() {
            mArray      = new int[mSize1][];
            
            mArray[0]   = new int[mSize2];
            mSizeTotal  = mSize1 * mSize2;
        }
        
        /**
         * Each allocated row is copied in full into new storage, so later sets on one array do not
         * show in the other.
         */
        public IntArray(IntArray src) {
            mSize1      = src.mSize1;
            mSize2      = src.mSize2;
            mSizeTotal  = src.mSizeTotal;
            mArrCount   = src.mArrCount;
            
            /* Copy the underlying array */
            mArray      = new int[mSize1][];            
            for (int idx1 = 0; idx1 < mSize1; ++idx1) {                
                if(src.mArray[ idx1 ]!=null) {
                    int srcArr[] = src.mArray[idx1];
                    int newArr[] = mArray[idx1] = new int[mSize2];
                    
                    System.arraycopy(srcArr, 0, newArr, 0, mSize2);
                }
            }
        }
        
        public String      toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("IntArray: ");
            sb.append("mSize1:"     );sb.append(String.valueOf(mSize1));
            sb.append(" mSize2:"    );sb.append(String.valueOf(mSize2));
            sb.append(" mSizeTotal:");sb.append(String.valueOf(mSizeTotal));
            sb.append(" mCount:"    );sb.append(String.valueOf(mArrCount));
            
            return sb.toString();
        }
        
        /**
         * Only indexes at or past the count need growth; lower ones write straight into an
         * allocated row.
         */
        public void set(int idx, int val) {
            if(idx>=mArrCount) {
                checkSize(idx);
            }
            
            int idx1 = idx/ARRAY_SIZE2;
            int idx2 = idx%ARRAY_SIZE2;
            
            mArray[ idx1 ][ idx2 ] = val;
        }
        
        /**
         * An index at or past the count is logged at level 5 and still read, so inside an
         * allocated row it returns whatever that slot holds.
         */
        public int get(int idx) {
            if(idx>=mArrCount) {
                Logger.log(this, 
                            "get(): idx=" + String.valueOf(idx) + " out of range, expected between 0.." + String.valueOf(mArrCount-1),
                            5);
            }
            
            int idx1 = idx/ARRAY_SIZE2;
            int idx2 = idx%ARRAY_SIZE2;
            
            return mArray[ idx1 ][ idx2 ];
        }
        
        public int size() { return mArrCount; }

        /**
         * Makes index n addressable and raises the count to n+1. From a fresh array with n =
         * 40000: row 0 doubles from 16 to 32768 keeping its contents, then 1 + 40000/32768 = 2
         * rows are needed, the outer array grows from 1 to 2 entries, and the final block
         * allocates row 1 and sets the count to 40001.
         */
        private void checkSize(final int n) {
            if(n>=0 && n>=mSizeTotal) {
                
                int oldSize1 = mSize1;
                int oldSize2 = mSize2;

                if(n<mSize2 || mSize2>=ARRAY_SIZE2) {
                    // ok, no need to allocate a new 2nd array
                } else {
                    /* mSize2 needs to increase, up to ARRAY_SIZE2 */
                    /* Expand the 2nd array exponentially */
                    while(n>=mSize2 && mSize2<ARRAY_SIZE2) {
                        mSize2*=2;                    
                    }

                    if(mSize2!=oldSize2) {
                        int[] newArray2 = new int[mSize2];
                        for (int i2 = 0; i2 < oldSize2; i2++) {                        
                            newArray2[i2] = mArray[0][i2];
                        }
                        
                        /* Replace the inner array with a new one */
                        mArray[0] = newArray2;
                    }
                }
                                
                // The row count doubles up to ARRAY_SIZE1 and then grows by ARRAY_SIZE1 at a time,
                // always at least once, until nSize1 rows fit; new entries stay null until the
                // block below allocates them.
                if(n>=mSize2 && mSize2>= ARRAY_SIZE2 ) {
                    /* Expand the 1st array */
                    int  nSize1 = 1 + n / ARRAY_SIZE2;
                    /* Index = (/ N=5/ n=0 1 2 3 4)
                     *
                     * Size=1
                     *     [0]
                     *
                     * Size=2
                     *     [0 1]
                     *
                     * Size=4
                     *     [0 1 2 3]
                     * */
                    
                    for(;;) {
                        if(mSize1 >=ARRAY_SIZE1) {
                            mSize1+=ARRAY_SIZE1;
                        } else {            
                            /* 1, 2, 4, 8, 16 */
                            mSize1*=2;
                        }
                        
                        if(nSize1>mSize1) {
                            continue;
                        }
                        
                        break;
                    }
                    
                    int[][] newArray1 = new int[mSize1][];
                    for (int i1 = 0; i1 < oldSize1; i1++) {                        
                        newArray1[i1] = mArray[i1];
                    }
                                        
                    mSizeTotal = mSize1*mSize2;
                    
                    /* Replace the outer array with a new one */
                    mArray = newArray1;
                }
            }
            
            if(n>=mArrCount) {
                // On an empty array (0-1)/mSize2 truncates to 0 in Java, so row 0, already made by
                // the constructor, is not allocated again.
                int idx1 = n/mSize2;
                // row holding the last existing element; later rows still need allocating
                int oldIdx1 = (mArrCount-1)/mSize2;
                
                for(int i1=oldIdx1+1; i1<=idx1; ++i1) {
                    mArray[ i1 ] = new int[mSize2];
                }
                
                mArrCount = n+1;
            }
        }
    }
    
    /**
     * Demo in reverse: adding 12345 up to 13343 in steps of 2 compresses to [12345,-2,13343];
     * gotoLast then sits on 12345, goNext falls off with -1, goPrevious returns to 12345, and
     * resetToStart moves to 13343.
     */
    public static void main(String[] args) {
        SDRanges ranges = new SDRanges(false);
        System.out.println("INIT:" + ranges.toString());

        ranges.resetToStart();
        for(int i=0; i<1000; i+=2 ) {
            ranges.add(i+12345);
        }
        System.out.println("STAGE-1:" + ranges.toString());
        
        ranges.gotoLast();
        System.out.println("STAGE-1:after last:" + ranges.toString());
        
        System.out.println("STAGE-1:last="      + ranges.getCurrent());
        System.out.println("STAGE-1:goNext="    + ranges.goNext());
        System.out.println("STAGE-1:last2="     + ranges.getCurrent());
        System.out.println("STAGE-1:goPrevious="    + ranges.goPrevious());
        System.out.println("STAGE-1:last3="     + ranges.getCurrent());

        System.out.println("STAGE-1:" + ranges.toString());
        
        ranges.resetToStart();
        System.out.println("STAGE-3:" + ranges.toString());
    }
}
