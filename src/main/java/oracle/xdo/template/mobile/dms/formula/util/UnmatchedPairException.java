package oracle.xdo.template.mobile.dms.formula.util;

import oracle.xdo.template.mobile.dms.formula.FormulaException;

public class UnmatchedPairException extends FormulaException{

    private static final long serialVersionUID = -427816165847891001L;

    public UnmatchedPairException(String msg) {
        super(msg);
    }

}
