/*
 * Holds one field binding: the select string it binds to, an optional SortInfo built from
 * "ascending" or "descending", and the index of its view field. The index starts at -1 until
 * setViewFieldIndex is called. When there is no SortInfo, getSortOrder returns null and
 * getSortPriority returns 0, so callers need not null-check.
 */
package oracle.xdo.template.online.dms.common.internal;

import oracle.xdo.template.online.dms.common.IData;

/**
 * Binding Info
 */
public class BindingInfo implements IData {

    int mViewFieldIndex = -1;
    SortInfo mSortInfo = null;
    String mBindingSelect = null;

    /**
     * Constructor
     * @param bindingSelect
     */
    public BindingInfo(String bindingSelect) {
        mBindingSelect = bindingSelect;
    }

    /**
     * Constructor
     * @param bindingSelect
     * @param bindingSortOrder
     * @param sortPriority
     */
    public BindingInfo(String bindingSelect, String bindingSortOrder,
            int sortPriority) {
        mBindingSelect = bindingSelect;
        // A null order leaves mSortInfo at its initial null; any other string that is not exactly
        // "ascending" or "descending" (case-sensitive) also gives no sort.
        if (bindingSortOrder != null) {
            if ("descending".equals(bindingSortOrder)) {
                mSortInfo =
                        new SortInfo(IData.SORT_ORDER.DESCENDING, sortPriority);
            } else if ("ascending".equals(bindingSortOrder)) {
                mSortInfo =
                        new SortInfo(IData.SORT_ORDER.ASCENDING, sortPriority);
            } else {
                mSortInfo = null;
            }
        }
    }

    public void setSortInfo(String bindingSortOrder, int sortPriority) {
        // Unlike the constructor, this always replaces the current sort: null or an unknown order
        // clears it.
        if ("descending".equals(bindingSortOrder)) {
            mSortInfo =
                    new SortInfo(IData.SORT_ORDER.DESCENDING, sortPriority);
        } else if ("ascending".equals(bindingSortOrder)) {
            mSortInfo =
                    new SortInfo(IData.SORT_ORDER.ASCENDING, sortPriority);
        } else {
            mSortInfo = null;
        }
    }

    public int getViewFieldIndex() {
        return mViewFieldIndex;
    }

    public void setViewFieldIndex(int viewFieldIndex) {
        mViewFieldIndex = viewFieldIndex;
    }

    public String getBindingSelect() {
        return mBindingSelect;
    }

    public SortInfo getSortInfo() {
        return mSortInfo;
    }

    public void setSortInfo(SortInfo sortInfo) {
        mSortInfo = sortInfo;
    }

    public SORT_ORDER getSortOrder() {
        return mSortInfo != null ? mSortInfo.getSortOrder() : null;
    }

    public int getSortPriority() {
        return mSortInfo != null ? mSortInfo.getSortPriority() : 0;
    }

    /**
     * A non-null SortInfo is not enough; its own hasSort decides, so this can be false even when
     * getSortOrder is not null.
     */
    public boolean hasSort() {
        boolean hasSort = false;
        if (mSortInfo != null) {
            hasSort = mSortInfo.hasSort();
        }
        return hasSort;
    }

    @Override
    public String toString() {
        // For index 2, select "A" and priority 1 this gives "Index: 2, ID: A_", then the order,
        // then "_1_END; ". Without a sort it gives "Index: 2, ID: A__END; ".
        String retStr = "";
        retStr =
                retStr + "Index: " + mViewFieldIndex + ", " + "ID: " + mBindingSelect +
                "_";
        if (mSortInfo != null) {
            retStr =
                    retStr + mSortInfo.getSortOrder() + "_" + mSortInfo.getSortPriority();
        }
        return retStr + "_END; ";
    }

}
