/*
 * Evaluates a string literal by handing its stored text to convertToOutType, so the requested
 * output type decides the returned form. The cursor and location are ignored.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

    public class CompStrValue extends CompObj
    {
        private String mValue;

        public CompStrValue(String sval)
        {
            mValue = sval;
        }

        public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType)
        {
            return convertToOutType(this, engine, mValue, outType);
        }
    }
