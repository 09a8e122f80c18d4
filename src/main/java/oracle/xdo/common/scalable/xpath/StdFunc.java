package oracle.xdo.common.scalable.xpath;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.comp.CompObj;

public class StdFunc {


    /**
     * Needs exactly two arguments. Only CompObj arguments are evaluated, as numbers; the operands
     * are combined by the operator code: 9 add, 10 subtract, 11 multiply, 34 divide, 33 remainder.
     * Any other code gives NaN.
     */
    public static double arithmatic(XPathEngine engine, SDCursor cursor, int oper, Object[] values) throws Exception {
        if(values.length != 2) {
            throw new Exception("arithmatic: number of parameters is " + values.length + ", expected is 2.");
        }
        double v1 = Double.NaN;
        double v2 = Double.NaN;
        if(values[0] instanceof CompObj) {
            // A null result leaves v1 as NaN.
            Double dv = (Double)engine.process(cursor, (CompObj) values[0], XPathEngine.ObjType.OT_NUM);
            if(dv != null) {
                v1 = dv.doubleValue();
            }
        }
        if(values[1] instanceof CompObj) {
            Double dv = (Double)engine.process(cursor, (CompObj) values[1], XPathEngine.ObjType.OT_NUM);
            if(dv != null) {
                v2 = dv.doubleValue();
            }
        }
        switch(oper) {
        case 9:
            return v1 + v2;
        case 10:
            return v1 - v2;
        case 11:
            return v1 * v2;
        case 34:
            return v1 / v2;
        case 33:
            return v1 % v2;
        }
        return Double.NaN;
    }

}
