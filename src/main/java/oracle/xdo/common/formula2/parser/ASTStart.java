/*
 * Root node of a formula's parse tree, which must have exactly one child expression. Evaluation,
 * validation and return-type queries all wrap the children as Parameters once, check the count,
 * and delegate to that one child. Any other child count raises a runtime exception instead of an
 * error message.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.impl.Parameter;

/**
 * &lt;expr&gt;
 */
public class ASTStart extends SimpleNode
{
    private Parameter[] mParams;

    public ASTStart(int id)
    {
        super(id);
    }

    public ASTStart(FormulaParser p, int id)
    {
        super(p, id);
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

        // A tree with zero or several top-level children cannot be evaluated, so this case fails
        // fast and names the actual count.
        if (mParams.length != 1)
            throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length + ", expected to be 1.");
        
        return mParams[0].computeValue(context);
    }

    public boolean validate(FPContext context, int expectedReturnType, Vector errors)
    {
        bindParams();

        if (mParams.length != 1)
            throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length + ", expected to be 1.");
        
        // The caller's expected type passes straight through, since the root adds no conversion of
        // its own.
        return mParams[0].validate(context, expectedReturnType, errors);
    }
    
    /**
     * Cached after the first call, like the other nodes' argument arrays. All three public methods
     * call it before reading the array.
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

    public int getAllValidReturnTypes()
    {
        bindParams();

        if (mParams.length != 1)
            throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length + ", expected to be 1.");
        
        return mParams[0].getAllValidReturnTypes();
    }
}
