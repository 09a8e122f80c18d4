/*
 * Evaluates a variable reference by looking its name up on the cursor and converting the value to
 * the requested output type.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

    public class CompVariable extends CompObj
    {
        private String mVarName;

        /**
         * Only a CompName supplies the name; any other argument leaves mVarName null, and process
         * passes that null to getVariable.
         */
        public CompVariable(CompObj obj)
        {
            if ((obj instanceof CompName))
            {
                mVarName = ((CompName)obj).getName();
            }
        }

        public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType)
        {
            Object result = cursor.getVariable(mVarName);

            return convertToOutType(this, engine, result, outType);
        }

    }
