/*
 * Holds one parsed location step: an axis code, an optional node test and optional predicates.
 * CompPath reads these through the getters rather than evaluating the step itself.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

    public class CompStep extends CompObj
    {
        private int mAxis;
        private CompObj mNode;
        /**
         * Null until setPredicates is called; CompPath skips predicate handling when this is null
         * or empty.
         */
        private Object[] mPredicates;

        public CompStep(int axis, CompObj node)
        {
            mAxis = axis;
            mNode = node;
        }

        public void setPredicates(Object[] predicates)
        {
            mPredicates = predicates;
        }

        public int getAxis()
        {
            return mAxis;
        }

        public CompObj getNode()
        {
            return mNode;
        }

        public Object[] getPredicates()
        {
            return mPredicates;
        }

        /**
         * Steps are consumed only through their getters, so evaluating one directly logs an error
         * and yields null.
         */
        public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType)
        {
            engine.logError(this, "CompStep.process(...) should not be called.");

            return null;
        }

    }
