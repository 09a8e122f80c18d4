/*
 * A FormulaException subtype with only a message, letting handlers catch this failure by its type.
 */
package oracle.xdo.template.online.dms.formula.util;

import oracle.xdo.template.online.dms.formula.FormulaException;

public class UnmatchedPairException extends FormulaException{

    private static final long serialVersionUID = -427816165847891001L;

    public UnmatchedPairException(String msg) {
        super(msg);
    }

}
