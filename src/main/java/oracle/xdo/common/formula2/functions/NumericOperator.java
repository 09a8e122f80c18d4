/*
 * Evaluates a binary arithmetic operator chosen by the subclass's name and hands the numeric work
 * to the context's NumberCalc. getAllValidReturnTypes feeds validate, which checks the count, the
 * expected type and each argument against the operator's result types. evaluate casts the context
 * to DefaultContext, so it needs that context class.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

/**
 * Base of the binary arithmetic operators: "+", "-", "*", "/", "%".
 * "+" joins the two values as text when either one is a string.
 */
public abstract class NumericOperator implements FPFunction
{
  private boolean isPlus()
  {
    return "+".equals(getName());
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    // Example: when neither argument of '+' can give a number, as in 'a' + 'b', '+' narrows to
    // string only; if either can be numeric it may give numeric or string.
    if (isPlus() && args.length == 2
        && ((args[0].getAllValidReturnTypes() | args[1].getAllValidReturnTypes())
            & FPData.FPDT_NUMERIC) == 0)
      return FPData.FPDT_STRING;
    return isPlus() ? FPData.FPDT_NUMERIC | FPData.FPDT_STRING : FPData.FPDT_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors)
  {
    final String cname = "'" + getName() + "'";
    if (args.length != 2)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
                 String.valueOf(args.length), "2"));
      return false;
    }
    final int rt = getAllValidReturnTypes(args);
    if ((expectedReturnType & rt) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
                 FPData.convertTypeToString(expectedReturnType),
                 FPData.convertTypeToString(rt)));
      return false;
    }
    for (int i = 0; i < 2; i++)
    {
      final int t = args[i].getAllValidReturnTypes();
      // An argument passes when it shares any type with the result, so a string argument passes
      // for '+', while the other operators need one that can give a number.
      if ((t & rt) == 0)
      {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
                   String.valueOf(i + 1), FPData.convertTypeToString(t), "numeric"));
        return false;
      }
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final FPData a1 = args[0].computeValue(context);
    final FPData a2 = args[1].computeValue(context);
    // The string test runs before the null test, so '+' with a string operand takes the text path
    // even when the other operand is null.
    if (isPlus() && (a1.getType() == FPData.FPDT_STRING || a2.getType() == FPData.FPDT_STRING))
      return FPData.create(a1.getValueAsString() + a2.getValueAsString());
    if (a1.isNull() || a2.isNull())
      return FPData.NULL_NUMERIC;
    final NumberCalc nc = ((DefaultContext)context).getNumberCalc();
    final String op = getName();
    if ("+".equals(op))
      return nc.add(a1, a2);
    if ("-".equals(op))
      return nc.subtract(a1, a2);
    if ("*".equals(op))
      return nc.multiply(a1, a2);
    if ("/".equals(op))
      return nc.divide(a1, a2);
    // Any name other than +, -, * and / falls through to mod.
    return nc.mod(a1, a2);
  }
}
