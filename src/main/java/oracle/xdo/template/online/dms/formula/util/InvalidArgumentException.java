/*
 * A FormulaException subtype that carries only a message, so callers can catch this failure apart
 * from other formula errors.
 */
package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

public class InvalidArgumentException extends FormulaException {

    private static final long serialVersionUID = 8702402390855508139L;

    public InvalidArgumentException(String msg) {
        super(msg);
    }

}
