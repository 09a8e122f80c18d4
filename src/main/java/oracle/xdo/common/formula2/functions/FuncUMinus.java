/*
 * Implements unary minus under the internal name @U-MINUS. validate requires exactly one argument,
 * an expected return set that includes the VALID_TYPE bit, and an argument that can produce that
 * bit. evaluate negates the value through NumberCalc from the DefaultContext. A null operand, or a
 * runtime value without that bit, yields NULL_NUMERIC rather than an exception.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

/**
 * Operator for "-", unary minus
 */
public class FuncUMinus implements FPFunction 
{
  /**
   * Bit required both in the expected return set and in the operand's types; the error messages
   * name it numeric.
   */
  private static final int VALID_TYPE = 1;
  
  public String getName()
  {
    return "@U-MINUS"; 
  }
  
  // U-Minus function only returns the numeric type
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_NUMERIC;
  }
  
  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors) throws XDORuntimeException
  {
    // Messages use this label rather than getName(), so they show U-MINUS without the @ prefix.
    final String cname = "U-MINUS"; //Unary minus
    
    if (args.length != 1)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), String.valueOf(1)));
      return false;
    }

    if((expectedReturnType & VALID_TYPE) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "numeric"));
      return false;
    }
    
    final int t1 = args[0].getAllValidReturnTypes();
    if ((t1 & VALID_TYPE) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                 String.valueOf(1), FPData.convertTypeToString(t1), 
                 "numeric"));
      return false; 
    }
    
    return true;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) 
                         throws XDORuntimeException
  {
    FPData a1 = args[0].computeValue(context);
    // The context is cast before the null check, so even a null operand needs a DefaultContext.
    NumberCalc nc = ((DefaultContext)context).getNumberCalc();
    
    if(a1.isNull())
    {
      return FPData.NULL_NUMERIC;
    }
    
    final int t1 = a1.getType();
    // The test uses the runtime type of the computed value, not the types validate saw, so a value
    // lacking the bit falls through to NULL_NUMERIC.
    if((t1 & VALID_TYPE) != 0)
    {
        final FPData rdata = nc.neg(a1);
        return rdata;
    }
    
    return FPData.NULL_NUMERIC;
  }
}
