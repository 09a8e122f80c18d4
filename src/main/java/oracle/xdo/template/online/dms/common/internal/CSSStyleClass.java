/*
 * Builds the text of one CSS rule from a property map: the parent class name, a space, the class
 * name, then each key:value; pair inside braces. The BaseItem constructors keep the item's CSS
 * attribute map itself rather than a copy, so removeProperty also changes that item's CSS map.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Map;

/**
 *
 * CSS Style Class info
 */
public class CSSStyleClass {

    String mParentClassName = null;
    String mClassName = null;
    Map<String, String> mPropertyMap = null;

    /**
     * Constructor
     * @param baseItem
     */
    public CSSStyleClass(BaseItem baseItem) {
        // With no names given, the rule has an empty parent and the class ".DEFAULT". For
        // {color:red} the descriptor is " .DEFAULT{color:red;}", with a leading space.
        init(baseItem.getCSSAttributes(), "", ".DEFAULT");
    }

    /**
     * Constructor
     * @param propertyMap
     * @param parentClassName
     * @param className
     */
    public CSSStyleClass(Map<String, String> propertyMap,
            String parentClassName, String className) {
        init(propertyMap, parentClassName, className);
    }

    /**
     *
     * Constructor
     * @param baseItem
     * @param parentClassName
     * @param className
     */
    protected CSSStyleClass(BaseItem baseItem, String parentClassName,
                            String className) {
        init(baseItem.getCSSAttributes(), parentClassName, className);
    }

    private void init(Map<String, String> propertyMap,
                      String parentClassName, String className) {
        mPropertyMap = propertyMap;
        mParentClassName = parentClassName;
        mClassName = className;
    }

    public Map<String, String> getPropertyMap() {
        return mPropertyMap;
    }

    public String getClassName() {
        return mClassName;
    }

    /**
     * Works on the shared map, so when built from a BaseItem the key also leaves that item's CSS
     * attribute map.
     */
    public String removeProperty(String key) {
        return mPropertyMap.remove(key);
    }

    /**
     * Pairs appear in the map's iteration order, which for a HashMap has no fixed order. A null
     * map gives an empty string, not null.
     */
    public static String getStyleAttributeValue(Map<String, String> propertyMap) {
        String styleAttributeValue = "";
        if (propertyMap != null) {
            for (Map.Entry<String, String> ent : propertyMap.entrySet()) {
                styleAttributeValue +=
                        ent.getKey() + ":" + ent.getValue() + ";";
            }
        }
        return styleAttributeValue;
    }

    public String getDescriptor() {
        String styleProperties = "";
        // With no map the descriptor is empty, even when class names are set.
        if (mPropertyMap != null) {
            String styleAttributeValue =
                getStyleAttributeValue(mPropertyMap);

            styleProperties =
                    mParentClassName + " " + mClassName + "{" + styleAttributeValue +
                    "}";
        }
        return styleProperties;
    }

    @Override
    public String toString() {
        return getDescriptor();
    }
}
