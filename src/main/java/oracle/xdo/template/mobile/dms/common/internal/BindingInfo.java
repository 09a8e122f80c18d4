/*
 * Holds how one data field is bound: the select string that names it, an optional sort (order plus
 * priority) kept in a SortInfo, and the field's position in a view. Sort orders are given as the
 * exact lowercase strings "descending" or "ascending"; any other value leaves no sort. The
 * getSortOrder and getSortPriority accessors report null and 0 when no sort is set, so callers can
 * query them without checking first.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import oracle.xdo.template.mobile.dms.common.IData;

public class BindingInfo implements IData
{
    /**
     * -1 means no view position has been assigned yet; it changes only through setViewFieldIndex.
     */
    int mViewFieldIndex = -1;
	SortInfo mSortInfo = null;
    
    String mBindingSelect = null;
    
    public BindingInfo(String bindingSelect)
    {
        mBindingSelect = bindingSelect;
    }
    
    public BindingInfo(String bindingSelect, String bindingSortOrder, int sortPriority)
    {
        mBindingSelect = bindingSelect;
        // A null order leaves mSortInfo null, just as an unrecognised one does; the match is
        // case-sensitive, so "Ascending" gives no sort.
        if (bindingSortOrder != null)
        {
            if ("descending".equals(bindingSortOrder) == true)
            {
                mSortInfo = new SortInfo(SORT_ORDER.DESCENDING, sortPriority);
            }            
            else if ("ascending".equals(bindingSortOrder) == true)
            {
                mSortInfo = new SortInfo(SORT_ORDER.ASCENDING, sortPriority);
            }
            else
            {
                mSortInfo = null;
            }
        }
    }
    
    /**
     * Unlike the constructor, a null order here falls to the else branch and clears any sort
     * already set.
     */
    public void setSortInfo(String bindingSortOrder, int sortPriority)
    {
        if ("descending".equals(bindingSortOrder) == true)
        {
            mSortInfo = new SortInfo(SORT_ORDER.DESCENDING, sortPriority);
        }            
        else if ("ascending".equals(bindingSortOrder) == true)
        {
            mSortInfo = new SortInfo(SORT_ORDER.ASCENDING, sortPriority);
        }
        else
        {
            mSortInfo = null;
        }
    }
    
    public int getViewFieldIndex()
    {
        return mViewFieldIndex;
    }
    
    public void setViewFieldIndex(int viewFieldIndex)
    {
        this.mViewFieldIndex = viewFieldIndex;
    }
    
    public String getBindingSelect()
    {
        return mBindingSelect;
    }	
	
	public SortInfo getSortInfo()
	{
		return mSortInfo;	
	}
	
	public void setSortInfo(SortInfo sortInfo)
	{
		this.mSortInfo = sortInfo;
	}

	public SORT_ORDER getSortOrder()
	{
		return (mSortInfo != null) ? mSortInfo.getSortOrder() : null;
	}

	public int getSortPriority()
	{
		return (mSortInfo != null) ? mSortInfo.getSortPriority() : 0;
	}
	
	/**
	 * A SortInfo being present is not enough: the answer comes from its own hasSort.
	 */
	public boolean hasSort()
	{
		boolean hasSort = false;
		if (mSortInfo != null)
		{
			hasSort = mSortInfo.hasSort();			
		}
		return hasSort;
	}
	
	/**
	 * With select "X", index left at -1 and no sort, this gives "Index: -1, ID: X__END; "; with a
	 * sort, the order and priority go between the two underscores.
	 */
	public String toString()
	{
		String retStr = "";
		retStr += "Index: " + mViewFieldIndex + ", ";
		retStr += "ID: " + mBindingSelect + "_";
		if (mSortInfo != null)
		{
			retStr += mSortInfo.getSortOrder() + "_" + mSortInfo.getSortPriority();
		}	
		retStr += "_END; ";
		return retStr;
	}
}
