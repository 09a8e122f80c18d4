package oracle.xdo.template.mobile.dms.common.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.mobile.dms.common.IData;

/**
 * The base item class :
 * 1. Any property passed for a DMS is eventually stored as a key value pair in this class
 * 2. Each instance of a sub-class of field like Div, Table, Field etc is a BaseItem.
 *      For eg. a Div object will have all the properties like isRepeating, onClick, Mask etc
 */
public class BaseItem implements Item, IData
{
	/**
	 * Holds every attribute; the CSS and non-CSS maps below each hold a subset, split by
	 * SUPPORTED_CSS_KEYS in setAttribute.
	 */
	Map<String, String> mAttrMap = new HashMap<String,String>();
	Map<String, String> mCSSAttrMap = new HashMap<String,String>();
    Map<String, String> mNonCSSAttrMap = new HashMap<String,String>();
    
	public BaseItem()
	{
		super();
	}

	/*
	 * Constructor that takes a Map of attribute key-value pairs
	 */
	public BaseItem(Map<String,String> attrMap)
	{
        // A null map leaves the item with no attributes.
        if (attrMap != null)
        {
            for (Map.Entry<String, String> ent : attrMap.entrySet())
            {
                // Goes through setAttribute so each entry also lands in the CSS or non-CSS map.
                setAttribute(ent.getKey(), ent.getValue());
            }
        }
	}

	public String getAttribute(String attrName)
	{
		return mAttrMap.get(attrName);
	}
	
    /**
     * Removes the key from the full map and from the CSS and non-CSS maps, so the views stay in
     * step.
     */
    public void removeAttribute(String attributeKey)
    {
        mAttrMap.remove(attributeKey);
        mCSSAttrMap.remove(attributeKey);
        mNonCSSAttrMap.remove(attributeKey);
    }
    
	public void setAttribute(String attrName, String attrValue)
	{
		mAttrMap.put(attrName, attrValue);
        
        // Each key goes to exactly one of the two subset maps, so together they partition the full
        // map.
        if (SUPPORTED_CSS_KEYS.contains(attrName))
        {
            mCSSAttrMap.put(attrName, attrValue);
        }
        else
        {
            mNonCSSAttrMap.put(attrName, attrValue);
        }
	}
	
	public Map<String,String> getAttributes()
	{
		// Returns the live map; changes made through it bypass the CSS/non-CSS split.
		return mAttrMap;
	}

	public boolean hasAttribute()
	{
        return (mAttrMap.size() > 0) ? true : false;
	}
	
	public void printAttributes()
	{
        System.out.println(mAttrMap.toString());
	}
    
    public Map<String,String> getCSSAttributes()
    {
        return mCSSAttrMap;
    }
    
    public Map<String,String> getNonCSSAttributes()
    {
        return mNonCSSAttrMap;
    }
    
    public String generateProperties()
    {
        String props = "";
        for(Map.Entry<String, String> ent:mAttrMap.entrySet())
        {
            // Entries come out in HashMap order, e.g. color=red gives "color:red;".
            props += ent.getKey() + ":" + ent.getValue() + ";";
        }
        return props;
    }
		
}
