package oracle.xdo.common.formula2.impl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.lang.MessageTranslator;

/**
 *  This is the base class for all expression parsers. It is a skeletal
 *  implementation of the FPParser interface. It is assumed that all
 *  variables will be stored in some HashMap or Hashtable.
 */
public abstract class BaseParser implements FPParser
{

   /**
    * Variables registered with this parser, keyed by name; shared across parsing sessions until
    * clearVariables is called.
    */
   private FunctionManager mFunctionManager = new FunctionManager ();
    private Hashtable mVariables = new Hashtable (61);

    /* the key is the variable name, the value is the Variable */
    private Hashtable mParsedVariables = new Hashtable (13);
    private Vector mErrorMsgs = new Vector (3);
    private boolean mShareVariableAmongFormula = false;
    private boolean mRemovePrefixDollar = false;


    /** Getting the  specified variable, if variable not found, create a new one. */

    public FPVariable getOrCreateVariable (String vname)
    {
        FPVariable var = (FPVariable)mVariables.get (vname);
        if (var == null)
        {
            var = new Variable (vname);
            mVariables.put (vname, var);
        }
        return var;
    }

    private FPVariable getVariable (String vname)
    {
        return (FPVariable)mVariables.get (vname);
    }

    /** add the variable to collection which holds the variables used by
     * the current  parsing session.
     */

    protected void addParsedVariable (FPVariable newv)
    {
        // The first variable registered under a name wins; later ones with the same name are
        // ignored.
        FPVariable var = (FPVariable)mParsedVariables.get (newv.getName ());

        if (var == null)
            mParsedVariables.put (newv.getName (), newv);
    }

    protected void clearParsedVariable ()
    {
        mParsedVariables.clear ();
    }

    /** Getting the  specified variable, if variable not found, create a new one
     *  from hashtable which holds the variables used by the current parsing
     *  session.
     */
    protected FPVariable getOrCreateParsedVariable (String vname)
    {
        FPVariable var = (FPVariable)mParsedVariables.get (vname);
        if (var == null)
        {
            // A variable unknown to the parser is created only for the current session and is not
            // added to mVariables.
            var = new Variable (vname);
            mParsedVariables.put (vname, var);
        }
        return var;
    }

    /** Return the variables added to this parser instance. */
    public FPVariable[] getVariables ()
    {
        // Order follows the Hashtable enumeration, not insertion order.
        FPVariable[] vars = new FPVariable[mVariables.size ()];
        Enumeration en = mVariables.elements ();
        int i = 0;
        while (en.hasMoreElements ())
        {
            vars[i] = (FPVariable)en.nextElement ();
            i++;
        }
        return vars;
    }

    /**
     * Return the variables used by the current parsing session.
     */
    protected FPVariable[] getParsedVariables ()
    {
        FPVariable[] vars = new FPVariable[mParsedVariables.size ()];
        Enumeration en = mParsedVariables.elements ();
        int i = 0;
        while (en.hasMoreElements ())
        {
            vars[i] = (FPVariable)en.nextElement ();
            i++;
        }
        return vars;
    }

    /** Clear all the variables added to this parser instance */
    public void clearVariables ()
    {
        mVariables.clear ();
    }

    /**  add variables to parser  */
    public void addVariables (FPVariable[] vars)
    {
        for (int i = 0; i < vars.length; i++)
        {
            FPVariable v = vars[i];
            String vname = v.getName ();
            // A variable with the same name as an existing one replaces it.
            mVariables.put (vname, v);
        }
    }

    public void reportError (String errMsg)
    {
        mErrorMsgs.addElement (errMsg);
    }

    protected void clearReportError ()
    {
        mErrorMsgs.removeAllElements ();
    }

    /** Return  parse errors  */
    public String[] getParseErrors ()
    {
        return (String[])mErrorMsgs.toArray (new String[mErrorMsgs.size ()]);
    }

    public void setShareVariablesAmongFormula (boolean toShare)
    {
        mShareVariableAmongFormula = toShare;
    }

    public void setRemovePrefixDollarVariableName (boolean toRemove)
    {
        mRemovePrefixDollar = toRemove;
    }

    /** Register a variable recognized by parser. Parser should
     * encounter this method whenever it sees a variable. User
     * defined FP function can use this method as well.
     */
    public FPVariable registerVariableByAST (String vname)
    {
        FPVariable result = null;

        // With prefix removal on, "$amount" and "amount" resolve to the same variable.
        if (this.mRemovePrefixDollar &&
            vname.length () > 0 && vname.charAt (0) == '$')
            vname = vname.substring (1);

        // When sharing, every formula uses and may create the parser-wide variable; otherwise a
        // known parser variable is reused but new names stay local to this parsing session.
        if (mShareVariableAmongFormula)
        {
            result = getOrCreateVariable (vname);
            addParsedVariable (result);
        }
        else
        {
            result = getVariable (vname);
            if (result == null)
            {
                result = getOrCreateParsedVariable (vname);
            }
            else
            {
                addParsedVariable (result);
            }
        }

        return result;
    }

    /** The function or operator the parser found under this name; null if none. */
    public FPFunction lookupFunctionByAST (String fname)
    {
        return mFunctionManager.getFunction (fname);
    }

    public void setMessageTranslator (MessageTranslator mt)
    {
        // This sets a static translator, so it affects every parser, not just this instance.
        FPErrorMsgToken.setTranslatedMessage (mt);
    }


}
