/*
 * Operator node for union, arithmetic, comparison and and/or. process evaluates one or two
 * operands through XPathEngine.process, with the operand type chosen by the operator code, and
 * hands the values to NumericCalc. The codes are the ones XPathEngine passes: 8 for union, 9 for
 * sum, 10 for minus, 31 for or, 32 for and, and the parser's token kind for the binary operators.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

public class CompOper extends CompObj {
    private int mOperType;
    private Object[] mParams;

    /**
     * Params may hold CompObj operands, which are evaluated, or raw values, which are used as they
     * are.
     */
    public CompOper(int operType, Object[] params) {
        mOperType = operType;
        mParams = params;
    }

    @Override
    public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType) {
        Object result = null;
        Object v1 = null, v2 = null;
        XPathEngine.ObjType vt = null;
        try {
            // Operand type expected by each operator
            switch(mOperType) {
            case 8:
                vt = XPathEngine.ObjType.OT_NODESET;
                break;
            case 9:
            case 10:
            case 11:
            case 33:
            case 34:
                vt = XPathEngine.ObjType.OT_NUM;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                vt = XPathEngine.ObjType.OT_ANY;
                break;
            case 31:
            case 32:
                vt = XPathEngine.ObjType.OT_BOOL;
                break;
            default:
                break;
            }
            // mParams must contain at least one entry; the first operand is always read.
            if (mParams[0] instanceof CompObj) {
                CompObj cobj1 = (CompObj)mParams[0];
                v1 = engine.process(cursor, cobj1, vt);
                if (engine.hasError()) {
                    return result;
                }
            } else {
                v1 = mParams[0];
            }
            // The second operand is read only when present, since unary minus has just one.
            if (mParams.length > 1) {
                if (mParams[1] instanceof CompObj) {
                    CompObj cobj2 = (CompObj)mParams[1];
                    v2 = engine.process(cursor, cobj2, vt);
                    if (engine.hasError()) {
                        return result;
                    }
                } else {
                    v2 = mParams[1];
                }
            }
            switch(mOperType) {
            case 9:
            case 11:
            case 33:
            case 34:
                result = engine.getNumericCalc().doOper(mOperType, v1, v2);
                break;
            case 10:
                // Code 10 serves both subtraction and unary negation; the number of params decides
                // which NumericCalc method runs.
                if (mParams.length > 1) {
                    result = engine.getNumericCalc().doOper(mOperType, v1, v2);
                } else {
                    result = engine.getNumericCalc().doOper1(mOperType, v1);
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                result = engine.getNumericCalc().doCompare(mOperType, v1, v2);
                break;
            case 31:
                // With both operands present, their booleans are ORed; if one is null, the other
                // alone is converted. For example, (null, "abc") yields convertToBoolean("abc").
                if ((v1 != null) && (v2 != null)) {
                    Boolean b1 = engine.getNumericCalc().convertToBoolean(v1);
                    Boolean b2 = engine.getNumericCalc().convertToBoolean(v2);
                    result = (b1 || b2);
                } else if (v1 != null) {
                    result = engine.getNumericCalc().convertToBoolean(v1);
                } else {
                    result = engine.getNumericCalc().convertToBoolean(v2);
                }
                break;
            case 32:
                // Any null operand yields FALSE without converting the other: (null, TRUE) gives
                // FALSE.
                if ((v1 != null) && (v2 != null)) {
                    Boolean b1 = engine.getNumericCalc().convertToBoolean(v1);
                    Boolean b2 = engine.getNumericCalc().convertToBoolean(v2);
                    result = (b1 && b2);
                } else {
                    result = Boolean.FALSE;
                }
                break;
            default:
                break;
            }
        }
        catch (Exception e) {
            engine.logError(this, e.getMessage());
        }
        return result;
    }


}
