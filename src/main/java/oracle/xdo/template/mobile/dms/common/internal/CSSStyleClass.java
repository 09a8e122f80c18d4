/*
 * Turns a map of CSS property values into one CSS rule text, made of a parent selector, a class
 * name and the properties in braces. When built from a BaseItem it keeps that item's own CSS
 * attribute map by reference, not a copy, so removeProperty also drops the key from the item's CSS
 * view but not from its full attribute map.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CSSStyleClass
{
    String mParentClassName = null;
    String mClassName = null;
    Map<String,String> mPropertyMap = null;

    /**
     * Uses an empty parent and ".DEFAULT", so the descriptor starts with a space, e.g. "
     * .DEFAULT{color:red;}".
     */
    public CSSStyleClass(BaseItem baseItem)
    {
        init(baseItem.getCSSAttributes(), "", ".DEFAULT");
    }
    
    public CSSStyleClass(Map<String,String> propertyMap, String parentClassName, String className)
    {
        init(propertyMap, parentClassName, className);
    }

    protected CSSStyleClass(BaseItem baseItem, String parentClassName, String className)
    {
        init(baseItem.getCSSAttributes(), parentClassName, className);
    }

    private void init(Map<String,String> propertyMap, String parentClassName, String className)
    {
        mPropertyMap = propertyMap;
        mParentClassName = parentClassName;
        mClassName = className;
    }
    
    public Map<String,String> getPropertyMap()
    {
        return mPropertyMap;
    }
    
    public String getClassName()
    {
        return mClassName;
    }

    public String removeProperty(String key)
    {
        return mPropertyMap.remove(key);
    }
    
    /**
     * Each entry becomes "key:value;" in the map's iteration order, which a HashMap does not fix;
     * {color=red} gives "color:red;", and a null map gives "".
     */
    public static String getStyleAttributeValue(Map<String,String> propertyMap)
    {
        String styleAttributeValue = "";
        
        if (propertyMap != null)
        {
            for(Iterator<Entry<String, String>> it = propertyMap.entrySet().iterator(); it.hasNext(); )
            {
                Entry<String, String> ent = it.next();
                styleAttributeValue += ent.getKey() + ":" + ent.getValue() + ";";
            }
        }
        
        return styleAttributeValue;
    }
    
    /**
     * With parent ".p", class ".c" and {color=red} this returns ".p .c{color:red;}"; with a null
     * map it returns "" instead of an empty rule.
     */
    public String getDescriptor()
    {
        String styleProperties = "";
        
        if (mPropertyMap != null)
        {            
            String styleAttributeValue = getStyleAttributeValue(mPropertyMap);
            
            styleProperties = mParentClassName + " " + mClassName + "{" +styleAttributeValue+"}";                
        }
        
        return styleProperties;
    }
    
    public String toString()
    {
        return getDescriptor();
    }    
}
