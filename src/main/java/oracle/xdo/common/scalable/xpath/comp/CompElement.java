/*
 * Compiled element name test, created by XPathEngine.nodeNameTest, holding the element name and
 * lazily resolving the matching SDElement objects from the document; the name "*" marks the
 * wildcard.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDElement;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

public class CompElement extends CompObj {
    private String mName;
    private SDElement[] mElems;
    private SDLocation mLocation;
    private Object[] mPredicates;
    private ScalableArray mIndex = null;

    public CompElement(String eName, Object[] predicates) {
        mName = eName;
        mPredicates = predicates;
    }

    public boolean isStar() {
        return "*".equals(mName);
    }

    /**
     * The document passed on the first call fixes the cache, so later calls with a different
     * document still get the first result.
     */
    public SDElement[] getElements(SDDocument doc) {
        if (mElems == null) {
            // Looked up once and cached; an empty array marks "no such elements".
            mElems = doc.findElements(mName, null);
            if (mElems == null) {
                mElems = new SDElement[0];
            }
        }
        return mElems;
    }

    public String getName() {
        return mName;
    }

    protected CompElement processPredicates(XPathEngine engine, SDCursor cursor) {
        return null;
    }


}
