/*
 * Parse-tree node for a function call. It resolves its function through the parser when the
 * function id or name is set, wraps its children as Parameter arguments, and delegates evaluation,
 * validation and return-type queries to that function. An unresolved function makes evaluation and
 * return-type queries throw, while validation reports it as an error.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.impl.Parameter;

public class ASTFuncNode extends SimpleNode
{
    /**
     * The token id. When the name comes from setFunction it is the token's image, otherwise the
     * name passed to setFunctionName.
     */
    private int mFuncID;
    private String mFuncName;
    private FPFunction mFunc;
    private Parameter[] mParams;

    public ASTFuncNode(int id)
    {
        super(id);
    }

    public ASTFuncNode(FormulaParser p, int id)
    {
        super(p, id);
    }

    /**
     * Used when the function is named by a parser token: the token image becomes the lookup name.
     * This relies on the parser reference held by SimpleNode, so it needs the parser-taking
     * constructor.
     */
    public void setFunction(int funcId)
    {
        mFuncID = funcId;
        mFuncName = FormulaParser.getTokenImage(mFuncID);
        mFunc = parser.lookupFunctionByAST(mFuncName);
    }

    public FPFunction getFunction()
    {
        return mFunc;
    }

    /**
     * Used for functions given by name and not by a dedicated token. The name is kept even when
     * the lookup fails, so error messages can quote it.
     */
    public void setFunctionName(int funcId, String fname)
    {
        mFuncID = funcId;
        mFuncName = fname;
        mFunc = parser.lookupFunctionByAST(fname);
    }

    public String toString()
    {
        String s;
        if (mFuncName != null)
            s = super.toString() + " : \"" + mFuncName + "\"";
        else
            s = super.toString() + " : " + FormulaParser.getTokenImage(mFuncID);

        return s;
    }

    public FPData computeValue(FPContext context)
    {
        // The lookup result may be null. In that case the call fails at evaluation time instead of
        // at parse time.
        if (mFunc == null)
            throw new XDORuntimeException("FormulaParser: Function '" + mFuncName + "' is not found.");

        bindParams();
        return mFunc.evaluate(context, mParams);
    }

    public boolean validate(FPContext context, int expectedReturnType, Vector errors)
    {
        boolean status = true;
        if (mFunc == null){
            errors.add(FPErrorMsgToken.ERR_FML_VALID3.getMessage((mFuncName)));
            return false;
        }

        bindParams();

        // The function checks its own argument count and types and the expected result first.
        // Arguments are validated individually only if that passes.
        status = mFunc.validate(mParams, expectedReturnType, errors);

        if(status){
            //validate parameters, accepting any type (31)
            for(Parameter param: mParams){
                status = param.validate(context, 31, errors);
                // Stops at the first invalid argument, so only that argument's errors are added.
                if(!status)
                    return false;
            }
        }
        return status;
    }

    /**
     * Builds the argument array once and caches it, so it is shared across evaluate, validate and
     * return-type calls.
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
        if (mFunc == null)
            throw new XDORuntimeException("FormulaParser: Function '" + mFuncName + "' is not found.");

        bindParams();

        return mFunc.getAllValidReturnTypes(mParams);
    }
}
