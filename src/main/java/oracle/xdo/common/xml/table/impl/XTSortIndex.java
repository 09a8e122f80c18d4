package oracle.xdo.common.xml.table.impl;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.xml.table.XTConstants;

/**
 * Sorts the rows of a view once and keeps the resulting row order; the temporary SortData is
 * dropped after the first successful sort.
 */
public class XTSortIndex {

    private int[]                mSortIndex;
    private String            mKeyStr; // Key string consists of each sort column's key string
    private boolean           mIsReady = false;
    private SortData          mData;
    
    /**
     * Keeps the temporary sorting related data and algorithm.
     * After the doSort() call, this object is discarded and mSortIndex is returned by XTSortIndex.
     * Note that this class is not a data cache, but only a temporary structure for doing sort.
     */
    class SortData {
            
        private XTSortItemImpl[]    mSortItems;
        private SortInfo[]          mArray;
        private int                 mCount;
        private FPParser            mFParser;
        private XTColumnManager     mColMan;
        private XTObjectImpl        mView;

        /**
         * @param view The view whose rows are sorted
         * @param sortItems The sort columns or formulas
         * @param size The number of rows to sort
         */
        SortData(XTObjectImpl view, XTSortItemImpl[] sortItems, int size) {
            mSortItems = sortItems;
            // Each SortData owns its own parser, so formula variables set for one row are seen by
            // every sort formula of that row.
            mFParser = FPParserFactory.createFormulaParser();
            // Share the global variables among formulas.
            mFParser.setShareVariablesAmongFormula(true);
            mArray = new SortInfo[size];
            mView  = view;
            // A child column manager over the view's manager, so formula lookups see the view's
            // columns without changing the view's manager.
            mColMan = new XTColumnManager(null, mView.getColumnManager());
            
            // Retrieve column info (If it is not a formula).
            for (int i = 0; i < sortItems.length; i++) {
                // Must run before doSort, which reads the column info or formula this call stores
                // on each sort item.
                sortItems[i].retrieveCInfoAndFormula(mColMan, mFParser, mView);
            }
        }
        
        protected int[] doSort(Locale loc) {
            // Repeated calls reuse the first result instead of evaluating the rows again.
            if (mIsReady) return mSortIndex;

            // Rows are counted from the view, not from size; if the view holds more rows than
            // size, add() throws.
            int count = mView.getLength();
            for (int row = 0; row < count; row++) {
                // Formula variables must be set to this row before any sort formula is computed.
                mView.updateFormulaVariables(mFParser, row);
                Comparable<?>[] values = new Comparable[mSortItems.length];
                
                // Retrieve the column values into values array
                for (int col = 0; col < mSortItems.length; col++) {
                    XTColumnInfo cInfo = mSortItems[col].getSortColumnInfo();
                    FPParsedFormula f = mSortItems[col].getSortFormula();
                    XTConstants.DTYPE vtype = mSortItems[col].getSortType();
                    // An item with neither column info nor formula leaves a null value, which
                    // sorts before every non-null value in ascending order.
                    if (cInfo != null) {
                        // The value should have been normalized to the proper java class
                        values[col] = (Comparable) mView.getValue(cInfo, row, vtype);
                    } else if (f != null) {
                        values[col] = mView.computeFormula(f, vtype);
                    }
                }
                
                add(values, row);
            } // for each row
    
            // Arrays.sort on objects is stable, so rows with equal keys keep their original row
            // order.
            Arrays.sort(mArray, new XTSComparator(loc));
            mSortIndex = new int[mArray.length];
            for (int i = 0; i < mArray.length; i++) {
                // The result maps sorted position to original row: mSortIndex[0] is the row that
                // sorts first.
                mSortIndex[i] = mArray[i].mIndex;
            }
            // Only the index array is kept, so the per-row values can be garbage collected.
            mArray = null; // release
            mIsReady = true;
            return mSortIndex;
        }

        /**
         * Adds the sort values of a row.
         *
         * @param values
         * @param idx
         * @throws XDORuntimeException
         */
        protected void add(Comparable<?>[] values, int idx) {
            // mArray has a fixed length of size; rows past it are rejected instead of growing the
            // array.
            if (mCount >= mArray.length) {
                throw new XDORuntimeException(
                    "XTSortIndex: number of items exceed specified array size of " +
                        mArray.length);
            }
    
            // The comparator walks values by sort item index, so every row must carry exactly one
            // value per sort item.
            if (values.length != mSortItems.length) {
                throw new XDORuntimeException("XTSortIndex: number of item values (" + 
                    values.length + ") not the same as sort column (" + mSortItems.length + ").");
            }
            SortInfo data = new SortInfo(values, idx);
            mArray[mCount++] = data;
        }
    }
    
    /**
     * The key string is computed up front because the sort items stay reachable only through
     * mData, which is dropped after sorting.
     */
    public XTSortIndex(XTObjectImpl view, XTSortItemImpl[] sortItems, int size) {
        mKeyStr    = getKeyString(sortItems);
        mData      = new SortData(view, sortItems, size);
    }

    /**
     * Do sort by using the sort information data of the view rows.
     * @param loc
     * @return Returns the sorted index array 
     * @throws XDORuntimeException when number of items exceeds specified array size 
     */
    public int[] doSort(Locale loc) {
        // mData is null once sorting has finished; getSortIndex and this method then return the
        // stored index.
        if (mData != null) { // Sorting was done already?
            if (!mIsReady) {
                mData.doSort(loc);
                // The comparator reads mData.mSortItems, so mData may be released only after
                // Arrays.sort returns.
                mData = null; // release the temporary sorting data
            }
        }
        return mSortIndex;
    }

    /**
     * Get the sorted index result that is created by doSort().
     * @return int[]
    * @see XTSortIndex#doSort(Locale)
     */
    public int[] getSortIndex() {
        return mSortIndex;
    }
    public boolean isReady() {
        return mIsReady;
    }
    /**
     * An internal implementation of Comparator used to sort the data.
     */
     final class XTSComparator implements Comparator<SortInfo> {
        Collator mStrCollator;
        public XTSComparator(Locale loc) { 
            if (loc != null) {
                mStrCollator = Collator.getInstance(loc);
            }
        }
        public int compare(SortInfo o1, SortInfo o2) {
            int rc = 0;

            // Without a locale, strings compare by UTF-16 code unit order; with one, the locale
            // collator is used.
            if (mStrCollator == null) {
                for (int i = 0; i < o1.mValues.length; i++) {
                    // The first sort item that differs decides the order; later items break ties
                    // only.
                    rc = mData.mSortItems[i].compare(o1.mValues[i], o2.mValues[i]);
                    if (rc != 0) {
                        return rc;
                    }
                } // for each sort item
            } else { // has locale
                for (int i = 0; i < o1.mValues.length; i++) {
                    rc = mData.mSortItems[i].compare(mStrCollator, o1.mValues[i], o2.mValues[i]);
                    if (rc != 0) {
                        break;
                    }
                } // for each sort item
            }
            return rc;
        }
    } // XTSComparator

    /**
     * The sort values of a row together with its original row index.
     */
    private static final class SortInfo {
        Comparable<?>[] mValues;
        int    mIndex;
        /**
         * The values array is kept as given, not copied.
         */
        public SortInfo(Comparable<?>[] values, int idx) {
          mValues = values;
          mIndex = idx;
        }
    }

    /**
     * Generates the key string from the specified SColumns.
     * @param SColumns 
     * @return Returns the key string of the given sort columns (every comma separated SortColumn key string) 
     */
    public static String getKeyString(XTSortItemImpl[] SColumns) {
        // For items A and B this gives "{keyA,keyB}"; an empty array gives "{}".
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (int i = 0; i < SColumns.length; i++) {
            sb.append(SColumns[i].getKeyString());
            if (i < SColumns.length - 1) {
                sb.append(',');
            }
        }
        sb.append('}');
        return sb.toString();
    }

    public String getKeyString() {
        return mKeyStr;
    }
}
