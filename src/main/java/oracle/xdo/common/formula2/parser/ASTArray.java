/*
 * Parse-tree node for a comma-separated list of parameters that evaluates to an array value. Its
 * children are wrapped as Parameters on first use and cached for later calls. Evaluation computes
 * each element through its Parameter and collects the results in order. Validation checks only
 * whether an array result is acceptable where the node is used.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.impl.Parameter;

/**
 * &lt;param&gt; (',' &lt;param&gt;)*
 *
 */
public class ASTArray extends SimpleNode
{
    private Parameter[] mParams;

    public ASTArray(int id)
    {
        super(id);
    }

    public ASTArray(FormulaParser p, int id)
    {
        super(p, id);
    }

    /**
     * Runs once per node: later calls reuse the cached array, so children added after the first
     * evaluation or validation are ignored.
     */
    private void bindParams()
    {
        if (mParams != null)
            return;

        mParams = new Parameter[jjtGetNumChildren()];
        for (int i = 0; i < jjtGetNumChildren(); i++) {
            mParams[i] = new Parameter(jjtGetChild(i));
        }
    }

    /** Accept the visitor. **/
    public Object jjtAccept(FormulaParserVisitor visitor, Object data)
                    throws ParseException
    {
        return visitor.visit(this, data);
    }

    public FPData computeValue(FPContext context)
    {
        bindParams();

        Object[] values = new Object[mParams.length];
        for (int i = 0; i < values.length; i++) {
            FPData val = mParams[i].computeValue(context);
            // A null element result leaves its slot null, so the array length always equals the
            // child count: for example, (1, null, 3) gives a three-slot array whose middle slot is
            // null.
            if (!val.isNull()) {
                values[i] = val.getValue();
            }
        }
        return FPData.create(values);
    }

    public boolean validate(FPContext context, int expectedReturnType, Vector errors)
    {
        // If the caller's mask lacks the array bit, the mask is reported as a decimal number in
        // the error. The element expressions are not validated here.
        if ((FPData.FPDT_ARRAY & expectedReturnType) == 0){
            errors.add(FPErrorMsgToken.ERR_FML_VALID2.getMessage((String.valueOf(expectedReturnType))));
            return false;
        }
        return true;
    }

    public int getAllValidReturnTypes()
    {
        return 16;
    }
}
