/*
 * Evaluates the '/' operator by computing both operands and handing them to the context's
 * NumberCalc. It returns FPData.NULL_NUMERIC when either operand is null or cannot return type 1.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

public class FuncDivide extends NumericOperator
{
  public FuncDivide()
  {
  }

  public String getName()
  {
    return "/";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rdata = FPData.NULL_NUMERIC;
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    // The context must be a DefaultContext. The cast happens before the null checks, so any other
    // context fails even when the operands are null.
    NumberCalc nc = ((DefaultContext)context).getNumberCalc();
    if(a1.isNull() || a2.isNull())
    {
      return rdata;
    }
    if(a1.canReturnType(1) &&
       a2.canReturnType(1))
    {
      rdata = nc.divide(a1, a2);
    }
    return rdata;
  }
}
