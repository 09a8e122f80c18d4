/*
 * Shares the string return type and the argument check among the string functions; subclasses
 * supply getName and evaluate. The arity comes from the name, so only 'concat' accepts more than
 * one argument.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Base of the functions that return a string: string, trim, lowercase, uppercase take one
 * argument, concat one or more.
 */
public abstract class StringFunctions implements FPFunction
{
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_STRING;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors)
  {
    final String cname = "'" + getName() + "'";
    final boolean many = "concat".equals(getName());
    // concat fails only with zero arguments; any other name needs exactly one, so trim(a, b)
    // reports "'trim': 2 argument(s) given, 1 expected."
    if (many ? args.length == 0 : args.length != 1)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
                 String.valueOf(args.length), many ? "1 or more" : "1"));
      return false;
    }
    if ((expectedReturnType & FPData.FPDT_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
                 FPData.convertTypeToString(expectedReturnType), "string"));
      return false;
    }
    return true;
  }
}
