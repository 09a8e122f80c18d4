/*
 * Holds one level of a chain of XSL contexts: the items the level points at, a bitmask of the
 * construct that opened it, and its enclosing level. The compiler starts relative paths from the
 * current items and asks the chain for for-each and for-each-group items.
 */
package oracle.xdo.template.fo.xml2xsd;

public class XSLContext {
    public static final int TYPE_CURRENT = 0x0001;
    public static final int TYPE_FOREACH = 0x0002;
    public static final int TYPE_FOREACHGROUP = 0x0004;

    private ItemData[] mCurrItems;
    private int mType = 0;
    private XSLContext mParent;

    public XSLContext(XSLContext parent, final ItemData[] currItems, int type) {
        mCurrItems = currItems;
        mType = type;
        mParent = parent;
    }

    public ItemData[] getForEachGroupItems() {
        return getItemByType(TYPE_FOREACHGROUP);
    }

    public ItemData getForEachGroupItem() {
        ItemData[] items = getForEachGroupItems();
        if (items != null && items.length > 0) {
           return items[0];
        }
        return null;
    }

    public ItemData[] getForEachItems() {
        // A for-each-group context also counts as a for-each context.
        return getItemByType(TYPE_FOREACH | TYPE_FOREACHGROUP);
    }

    public ItemData getForEachItem() {
        ItemData[] items = getForEachItems();
        if (items != null && items.length > 0) {
           return items[0];
        }
        return null;
    }

    public ItemData[] getCurrentItems() {
        return mCurrItems;
    }

    public ItemData getCurrentItem() {
        ItemData[] items = getCurrentItems();
        if (items != null && items.length > 0) {
           return items[0];
        }
        return null;
    }

    /**
     * Returns the items of the nearest level, this one first, whose type shares a bit with the
     * mask; with no match it returns this level's own items.
     */
    private ItemData[] getItemByType(int type) {
        for (XSLContext p = this; p != null; p = p.mParent) {
            if ((p.mType & type) != 0) {
                return p.mCurrItems;
            }
        }
        return mCurrItems;
    }

    /**
     * Shows '/' for the root, the qualified name otherwise, and '<NULL>' when there are no items.
     */
    public String toString() {
        ItemData item = getCurrentItem();
        String curr = null;
        if (item != null) {
            curr = item.isRoot() ? "/" : item.getQName();
        } else {
           curr = "<NULL>";
        }
        return curr;
    }
}
