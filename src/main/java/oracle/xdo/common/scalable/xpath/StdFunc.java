package oracle.xdo.common.scalable.xpath;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.comp.CompObj;

public class StdFunc {


    /**
     * Needs exactly two arguments. Only CompObj arguments are evaluated, as numbers; the operands
     * are summed.
     */
    public static double arithmatic(XPathEngine engine, SDCursor cursor, int oper, Object[] values) throws Exception {
        if(values.length != 2) {
            throw new Exception("add: number of parameters is " + values.length + ", expected is 2.");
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
        return v1 + v2;
    }

}
