/*
 * Evaluates binary minus: both operands are computed and, when both are non-null and report
 * canReturnType(1), NumberCalc from the DefaultContext computes a1 minus a2. A null operand or any
 * other type yields FPData.NULL.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;

/**
 * Operator for "-"
 */
public class FuncSubtract extends NumericOperator
{
  public String getName()
  {
    return "-"; 
  }

  public FPData evaluate(FPContext context, FPParameter[] args) 
                         throws XDORuntimeException
  {
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    if (a1.isNull() || a2.isNull())
    {
      return FPData.NULL; 
    }
    if (a1.canReturnType(1) 
            && a2.canReturnType(1))
    {
      // The context must be a DefaultContext for this cast to succeed.
      final FPData rdata = ((DefaultContext)context).getNumberCalc().subtract(a1, a2);
      return rdata;
    }
    else
    {
      return FPData.NULL; 
    }
  }
}
