/*
 * A message-only FormulaException subtype, so handlers can catch this failure by its type.
 */
package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

public class InvalidVariableException extends FormulaException {

    private static final long serialVersionUID = 363391196144459028L;

    public InvalidVariableException(String msg) {
        super(msg);
    }

}
