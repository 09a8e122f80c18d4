/*
 * Holds a set of conditions over data fields that all have to hold: evaluate accepts a row only
 * when every predicate accepts its value, stops at the first failure, and accepts everything when
 * no list exists. Predicates come from the filter children of an XML element, from parallel arrays
 * of field paths and values, from addCondition or from merging another filter. A TOP_N or BOTTOM_N
 * predicate is kept apart in mTopOrBottomPredicate and is not evaluated per row. The XML
 * constructor sets it aside while parsing, and updateForTopOrBottomPredicate moves one out of the
 * list for predicates that were added later.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class DMSFilter
{
	/**
	 * Stays null when the XML has no filter children or the path array is empty; every method here
	 * treats null as no conditions.
	 */
	List<IPredicate> mPredicates = null;
	/**
	 * Only one is held: while parsing XML, a later TOP_N or BOTTOM_N filter replaces an earlier
	 * one.
	 */
	DMSPredicate mTopOrBottomPredicate = null;
	BusinessContext mBusinessContext = null;
	
	public DMSFilter()
	{
		mPredicates = new ArrayList<IPredicate>();
	}
	
	public DMSFilter(XMLElement filtersElement, BusinessContext businessContext)
	{
            mBusinessContext = businessContext;
        
            NodeList filters = filtersElement.getChildrenByTagName("filter");
            if (filters != null && filters.getLength() > 0)
            {
                mPredicates = new ArrayList<IPredicate>();
                
                XMLElement filter;
                DMSPredicate predicate;                                
                for (int j=0; j<filters.getLength(); j++)
                {
                    filter = (XMLElement)filters.item(j);
                     
                    predicate = new DMSPredicate(filter, businessContext);
                    
                    IPredicate.OPERATOR operator = predicate.getOperator();
                    
                    if (operator == IPredicate.OPERATOR.TOP_N ||
                        operator == IPredicate.OPERATOR.BOTTOM_N)
                    {
                        mTopOrBottomPredicate = predicate;
                    }
                    else
                    {
                        mPredicates.add(predicate);
                    }
                }
            }
	}
        
    /**
     * The new list shares the same predicate objects; the top or bottom predicate and the business
     * context are not carried over.
     */
    public DMSFilter(DMSFilter filter)
    {
        if (filter != null && filter.getPredicates() != null)
        {
            mPredicates = new ArrayList<IPredicate>(filter.getPredicates());
        }
        else
        {
            mPredicates = new ArrayList<IPredicate>();
        }
    }
    
    public List<IPredicate> getPredicates()
    {
        return mPredicates;
    }
    
    public int getPredicateCount()
    {
        return (mPredicates == null) ? 0 : mPredicates.size();
    }
    
	/**
	 * filterValues has to be at least as long as filterPaths, and each path's type is looked up in
	 * the business context's field types. This constructor does not store businessContext, so
	 * addCondition afterwards passes a null mBusinessContext.
	 */
	public DMSFilter(String [] filterPaths, String [] filterValues, 
                     BusinessContext businessContext)
	{
		if (filterPaths != null && filterPaths.length > 0)
		{
			mPredicates = new ArrayList<IPredicate>();
			for (int j=0; j<filterPaths.length; j++)
			{
				String fieldID = filterPaths[j];
				IData.TYPE ty = (IData.TYPE) businessContext.getFieldTypes().get(fieldID);
                
				mPredicates.add(new DMSPredicate(businessContext, fieldID, ty,
                                                 filterValues[j], true));
			}
		}
	}
	
	/**
	 * Gives one unsorted BindingInfo per predicate, repeating a field that several predicates use;
	 * with no predicates it returns null rather than an empty list.
	 */
	public List<BindingInfo> getBindingInfoList()
	{
		List<BindingInfo> bindings = null;	
		if (mPredicates != null && mPredicates.size() > 0)
		{
			bindings = new ArrayList<BindingInfo>(mPredicates.size());
			for (IPredicate pred: mPredicates)
			{
				String fld = pred.getFieldID(); 
				bindings.add(new BindingInfo(fld));
			}
		}
		
		return bindings;
	}
	
    public void addCondition(String filterFieldID, IData.TYPE ty, 
                             IPredicate.OPERATOR op, String... filterValue)
    {
        // The list is created here if the XML or path-array constructors left it null because
        // no filters were given.
        if (mPredicates == null)
            mPredicates = new ArrayList<IPredicate>();
        mPredicates.add(new DMSPredicate(mBusinessContext, filterFieldID, 
                                         ty, op, filterValue));
    }
        
	/**
	 * Changes this filter and returns it, appending the other filter's predicate objects; the
	 * other filter's top or bottom predicate is not merged.
	 */
	public DMSFilter mergeFilter(DMSFilter filter)
	{
		DMSFilter mergedFilter = this;
		if (filter != null && filter.mPredicates != null)
		{
			if (mPredicates == null)
				mPredicates = new ArrayList<IPredicate>();
			for (IPredicate pred: filter.mPredicates)
			{
				mPredicates.add(pred);
			}
		}
		return mergedFilter;
	}
	
	/**
	 * Each predicate's field ID has to have a view in idfvs, and index selects the row whose
	 * string value is tested.
	 */
	public boolean evaluate(int index, Map<String, IDataFieldView> idfvs)
	{
		boolean bSuccess = true;
		if (mPredicates == null)
			return bSuccess;
		
		for (IPredicate predicate: mPredicates)
		{
			IDataFieldView idfv = idfvs.get(predicate.getFieldID());
			String v = idfv.getString(index);
			if (!predicate.evaluate(v))
			{
				bSuccess = false;
				break;	
			}
		}
		
		return bSuccess;
	}
    
    /**
     * The same value is tested against every predicate, whatever field each one names.
     */
    public boolean evaluate(String v)
    {
        boolean bSuccess = true;
        if (mPredicates == null)
            return bSuccess;
        
        for (IPredicate predicate: mPredicates)
        {
            if (!predicate.evaluate(v))
            {
                bSuccess = false;
                break;	
            }
        }
        
        return bSuccess;
    }
    
    /*
     * This method is to update mPredicates and mTopOrBottomPredicate to avoid 
     * changing the mPredicates list while looping through it
     */
    public void updateForTopOrBottomPredicate()
    {
        if (mPredicates != null && mPredicates.size() > 0)
        {
            for (IPredicate predicate: mPredicates)
            {
                // Every listed predicate has to be a DMSPredicate for this cast; only the first
                // TOP_N or BOTTOM_N one is moved out.
                IPredicate.OPERATOR operator = ((DMSPredicate)predicate).getOperator();
                
                if (operator == IPredicate.OPERATOR.TOP_N ||
                    operator == IPredicate.OPERATOR.BOTTOM_N)
                {
                    mTopOrBottomPredicate = (DMSPredicate)predicate;
                    break;
                }
            }
            
            if (mTopOrBottomPredicate != null)
            {
                mPredicates.remove(mTopOrBottomPredicate);
            }
        }
    }
    
    public boolean hasTopOrBottomOperator()
    {
        return (mTopOrBottomPredicate != null);
    }
    
    public DMSPredicate getTopOrBottomPredicate()
    {
        return mTopOrBottomPredicate;
    }
    
    /**
     * Merges the fields of all predicates into a sorted set without duplicates; returns null when
     * there are no predicates.
     */
    public Set<String> getUsedDataFields()
    {
        Set<String> fields = null;
        
        if (mPredicates != null && mPredicates.size() > 0)
        {
            fields = new TreeSet<String>();
            for (IPredicate pred: mPredicates)
            {
                Set<String> flds = pred.getUsedDataFields();
                if (flds != null)
                {
                    fields.addAll(flds);    
                }
            }
        }
        
        return fields;
    }
    
    @Override
    public String toString()
    {
        // With two predicates this gives the list form "[p1, p2]" from each predicate's own
        // toString.
        return (mPredicates != null) ? mPredicates.toString() : "";
    }
}
