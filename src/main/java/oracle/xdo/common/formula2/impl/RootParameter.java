/*
 * Wraps the parse tree's root node as a Parameter that also serves as the parsed-formula result,
 * carrying the formula text and its variables; both stay null until their setters run, and the
 * getters return exactly what was stored.
 */
package oracle.xdo.common.formula2.impl;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.parser.SimpleNode;

public class RootParameter extends Parameter implements FPParsedFormula
{
    private FPVariable[] mVariables;
    private String mFormula;

    public RootParameter(SimpleNode snode) {
        super(snode);
    }

    public FPVariable[] getVariables() {
        return mVariables;
    }

    public void setVariables(FPVariable[] vars) {
        mVariables = vars;
    }

    public void setFormula(String s) {
        mFormula = s;
    }

    public String getFormula() {
        return mFormula;
    }
}
