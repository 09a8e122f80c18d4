package oracle.xdo.template.online.dms.common.internal;

import java.util.HashMap;
import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;

/**
 *
 * This class is base class for all of the items
 */
public class BaseItem implements Item, IData {

    /**
     * Holds every attribute; the CSS and non-CSS maps below split the same entries by whether the
     * key is in SUPPORTED_CSS_KEYS.
     */
    Map<String, String> mAttrMap = new HashMap<String, String>();
    Map<String, String> mCSSAttrMap = new HashMap<String, String>();
    Map<String, String> mNonCSSAttrMap = new HashMap<String, String>();

    /**
     * Constructor
     */
    public BaseItem() {
    }

    /**
     *
     * Constructor
     * @param attrMap
     */
    public BaseItem(Map<String, String> attrMap) {
        if (attrMap != null) {
            // Goes through setAttribute so each entry also lands in the CSS or non-CSS map.
            for (Map.Entry<String, String> ent : attrMap.entrySet()) {
                String attrKey = ent.getKey();
                setAttribute(attrKey, ent.getValue());
            }
        }
    }

    public String getAttribute(String attrName) {
        return mAttrMap.get(attrName);
    }

    /**
     * Removes the key from mAttrMap and from the CSS and non-CSS maps, so the views stay in step.
     */
    public void removeAttribute(String attributeKey) {
        mAttrMap.remove(attributeKey);
        mCSSAttrMap.remove(attributeKey);
        mNonCSSAttrMap.remove(attributeKey);
    }

    public void setAttribute(String attrName, String attrValue) {
        mAttrMap.put(attrName, attrValue);
        // Each key goes to exactly one of the two split maps; a later set with the same key
        // overwrites the value in that map too.
        if (SUPPORTED_CSS_KEYS.contains(attrName)) {
            mCSSAttrMap.put(attrName, attrValue);
        } else {
            mNonCSSAttrMap.put(attrName, attrValue);
        }
    }

    /**
     * Returns the live map, so callers that change it skip the CSS split.
     */
    public Map<String, String> getAttributes() {
        return mAttrMap;
    }

    public boolean hasAttribute() {
        return mAttrMap.size() > 0;
    }

    public void printAttributes() {
        System.out.println(mAttrMap);
    }

    /** 
     * get css attribute map
     * @return map for css attributes
     */
    public Map<String, String> getCSSAttributes() {
        return mCSSAttrMap;
    }


    /** 
     * get non css attribute map
     * @return map for non css attributes
     */
    public Map<String, String> getNonCSSAttributes() {
        return mNonCSSAttrMap;
    }

    public String generateProperties() {
        // Builds "key:value;" pairs in map iteration order, e.g. "color:red;width:10;"; an empty
        // map gives "".
        String props = "";
        for (Map.Entry<String, String> ent : mAttrMap.entrySet())
            props += ent.getKey() + ":" + ent.getValue() + ";";
        return props;
    }
}
