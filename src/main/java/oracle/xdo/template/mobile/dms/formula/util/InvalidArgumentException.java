package oracle.xdo.template.mobile.dms.formula.util;

import oracle.xdo.template.mobile.dms.formula.FormulaException;

/**
 * Formula error for a function argument of the wrong type.
 */
public class InvalidArgumentException extends FormulaException {

    private static final long serialVersionUID = 8702402390855508139L;

    public InvalidArgumentException(String msg) {
        super(msg);
    }

}
