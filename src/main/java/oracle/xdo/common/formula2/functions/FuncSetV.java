package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.Parameter;

/**
 * setv function:
 *   setv(variablename, expression)
 */
public class FuncSetV implements FPFunction 
{
  public String getName()
  {
    return "setv";
  }

  // Set V can return any types depends on what type the second 
  // argument value is.
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    // The bitmask comes from the second argument, so validate checks args.length before any caller
    // can rely on args[1] existing.
    return args[1].getAllValidReturnTypes();
  }
  
  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors)
  {
    final String cname = "'" + getName() + "'";
     
    if (args.length != 2)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), String.valueOf(2)));
      return false;
    }

    // Validate the second argument.  If the expectedReturnType 
    // is not found in the types the second argument can return, 
    // this is an error.
    final int t2 = args[1].getAllValidReturnTypes();
    // Types are bit flags; any overlap with the expected type is enough to accept the expression.
    if ((expectedReturnType & t2) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 FPData.convertTypeToString(t2)));
      return false;
    }

    // Validate the first argument.  The first argument must be a variable.
    if(((Parameter)args[0]).getVariable() == null)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT.getMessage(cname, 
                 String.valueOf(1), "variable"));
      return false;
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPVariable v1 = ((Parameter)args[0]).getVariable();
    // The expression is computed even when no variable is bound, so its side effects always
    // happen.
    FPData rv = args[1].computeValue(context);
    
    // Set V will only set the value when variable can be found.
    // Any variable that is not found, the function will 
    // do nothing and simply return the value as the function result.
    if(v1 != null)
    {
      //Value is set only if the variable is not null.
      v1.setValue(rv);
    }
    
    return rv;
  }
}
