/*
 * A FormulaException subtype holding just a message, so handlers can single out this error kind by
 * its type.
 */
package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

public class InvalidOperandException extends FormulaException {

    private static final long serialVersionUID = -2543465037262296353L;

    public InvalidOperandException(String msg) {
        super(msg);
    }

}
