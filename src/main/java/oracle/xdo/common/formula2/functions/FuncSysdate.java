/*
 * Provides sysdate(), which takes no arguments and returns a date value holding the current system
 * time. validate fails when any argument is given or when the caller's expected type set lacks
 * FPDT_TIME. evaluate ignores both the context and the arguments.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Sysdate function: sysdate() 
 * Returns system date.
 */
public class FuncSysdate implements FPFunction
{
  public String getName()
  {
    return "sysdate";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_TIME;
  }
  
  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors)
  {
    final String cname = "'" + getName() + "'";
    
    if (args.length != 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), String.valueOf(0)));
      return false;  
    }

    if ((expectedReturnType & FPData.FPDT_TIME) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "date"));
      return false;  
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    // A new Date is made on every call, so two evaluations in one formula can differ by the
    // elapsed milliseconds.
    return FPData.create(new Date());
  }
}
