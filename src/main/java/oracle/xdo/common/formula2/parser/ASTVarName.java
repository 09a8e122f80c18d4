/*
 * Parse-tree node for a variable reference that also acts as an FPVariable. Setting the name
 * registers it with the parser, and the node keeps the variable the parser returns. Value reads
 * and writes, the name and evaluation all pass through to that variable. Validation and type
 * queries tolerate a missing variable, but the other accessors assume one was obtained.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPVariable;

/**
 * &lt;var_name&gt;
 */
public class ASTVarName extends SimpleNode
    implements FPVariable
{
    private String   mName;
    /**
     * Obtained from the parser in setName. Until then, computeValue, getName, getValue and
     * setValue dereference null.
     */
    private FPVariable mVar;

    public ASTVarName(int id)
    {
        super(id);
    }

    public ASTVarName(FormulaParser p, int id)
    {
        super(p, id);
    }

    public void setName(String name)
    {
        mName = name;
        // Registration goes through the parser reference inherited from SimpleNode, so the node
        // needs the parser-taking constructor.
        mVar = parser.registerVariableByAST(name);
    }

    private FPVariable getVariable()
    {
        return mVar;
    }

    public String toString()
    {
        return super.toString() + " : " + String.valueOf(mName);
    }

    /**
     * Returns whatever value is bound to the variable when this runs, so evaluation sees the
     * latest setValue.
     */
    public FPData computeValue(FPContext content)
    {
        return mVar.getValue();
    }

    public boolean validate(FPContext context, int expectedReturnType, Vector errors)
    {
        // Fails only when a variable exists and none of its current value's type bits overlap the
        // expected mask. A missing variable passes.
        if(mVar != null && (mVar.getAllValidReturnTypes() & expectedReturnType) == 0){
            errors.add(FPErrorMsgToken.ERR_FML_VALID1.getMessage(mName, String.valueOf(expectedReturnType)));
            return false;
        }
        
        return true;
    }

    public int getAllValidReturnTypes()
    {
        if(mVar != null)
            return mVar.getAllValidReturnTypes();


        // Without a variable, no type bits are reported.
        return 0;
    }

    public String getName()
    {
        // Returns the registered variable's name, not the text given to setName.
        return mVar.getName();
    }

    public FPData getValue()
    {
        return mVar.getValue();
    }

    public void setValue(FPData data)
    {
        mVar.setValue(data);
    }

    public FormulaParser getFParser(){
        return parser;
    }
}
