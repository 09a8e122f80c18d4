/*
 * Base of the compiled XPath tree. Each node evaluates through process, whose default null makes
 * XPathEngine.process fall back to the cursor location's value. convertToOutType is the shared
 * coercion used by both the engine and the subclasses, delegating numbers and booleans to
 * NumericCalc. toString builds the identifiers and summaries seen in the engine's trace output.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.Utils;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathParser;

public abstract class CompObj {
    /**
     * Returns a value that represents a value for this object in current cursor position.
     * The base implementation returns null; subclasses override it.
     * @param engine processing engine
     * @param cursor current cursor
     * @param loc optional SDLocation, could be null
     * @param outType type of object expected to be returned or passed to calling method
     * @return SDLocation or String or Number OBJECT
     */
    public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType) {
        return null;
    }

    /** Converts output to required type - String, Number, Boolean, or node(s). */
    public static final Object convertToOutType(Object me, XPathEngine engine, Object val, XPathEngine.ObjType outType) {
        Object result = val;
        switch (outType) {
        case OT_STR:
            if (result != null) {
                return String.valueOf(result);
            }
            break;
        case OT_NUM:
            return engine.getNumericCalc().convertToNumber(result);
        case OT_BOOL:
            return engine.getNumericCalc().convertToBoolean(result);
        case OT_NODE:
        case OT_NODESET:
            // An empty branch: null and SDLocation values are accepted as they are.
            if ((result == null) || (result instanceof SDLocation)) {
            } else {
                engine.logError(me, "Variable contains '" + String.valueOf(result) +
                    "' of class '" + Utils.getBaseClassName(result) + "', SDCursor is expected.");
                result = null;
            }
            break;
        default:
        }
        return result;
    }

    /**
     * Scans only the steps with a negative axis. At the first one whose node is a comment() or
     * processing-instruction() test, or is neither a CompElement nor a CompNodeType, it logs an
     * error and stops. It returns null in every case, so callers can learn of a rejection only
     * through engine.hasError().
     */
    protected SDLocation optimizeSteps(XPathEngine engine, SDCursor cursor, Object[] steps) {
        for (int i = 0; i < steps.length; i++) {
            // Every entry must be a CompStep; anything else throws ClassCastException.
            CompStep cs = (CompStep)steps[i];
            if (cs.getAxis() < 0) {
                Object node = cs.getNode();
                if (node instanceof CompElement) {

                } else if (node instanceof CompNodeType) {
                    CompNodeType cnt = (CompNodeType)node;
                    switch (cnt.getNodeType()) {
                    case 37:
                        engine.logError(this, "XPath function comment() is not supported.");
                        return null;
                    case 38:
                        engine.logError(this, "XPath function processing-instruction() is not supported.");
                        return null;
                    default:
                        break;
                    }
                } else {
                    engine.logError(this, "XSL command <xsl:processing-instruction> is not supported.");
                    return null;
                }
            } else {
                switch (cs.getAxis()) {
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Simple class name plus the hex hash code, e.g. "CompStep1b6d3586", used to tell nodes apart
     * in trace output.
     */
    private static String genObjectName(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.getClass().getSimpleName() + Integer.toHexString(obj.hashCode());
    }

    @Override
    public String toString() {
        String result = genObjectName(this);
        if (this instanceof CompStep) {
            CompStep v = (CompStep)this;
            result += "@axis='" + XPathParser.getTokenImage(v.getAxis()) + "'@node=(" + v.getNode() + ")";
        } else if (this instanceof CompName) {
            CompName v = (CompName)this;
            result += "@name='" + v.getName() + "'";
        } else if (this instanceof CompPath) {
            CompPath v = (CompPath)this;
            StringBuilder sb = new StringBuilder(256);
            sb.append(result);
            sb.append("@abs=" + String.valueOf(v.isAbsolute()));
            sb.append("@path=(");
            Object[] steps = v.getSteps();
            if (steps != null) {
                for (int i = 0; i < steps.length; i++) {
                    if (i > 0) {
                        sb.append(';');
                    }
                    sb.append(genObjectName(steps[i]));
                }
            }
            sb.append(")");
            result = sb.toString();
        } else if (this instanceof CompNodeType) {
            CompNodeType v = (CompNodeType)this;
            result += "@ntype='" + XPathParser.getTokenImage(v.getNodeType()) + "'";
        }
        return result;
    }
}
