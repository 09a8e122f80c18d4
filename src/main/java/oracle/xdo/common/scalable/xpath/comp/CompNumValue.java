/*
 * Numeric literal node whose number was converted once at parse time by NumericCalc.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

public class CompNumValue extends CompObj {
    Number mValue;

    public CompNumValue(Number val) {
        mValue = val;
    }

    /**
     * Converts the stored number, which is null if the literal failed to convert, to the requested
     * type on every call; the cursor and location are ignored.
     */
    @Override
    public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType) {
        return convertToOutType(this, engine, mValue, outType);
    }

}
