/*
 * Base for one-value numeric functions such as abs, round, ceil and floor. A subclass sets
 * mFuncCode to choose the NumberCalc operation and raises mMaxNoOfArgument to allow an optional
 * second argument. validate checks an argument count from 1 to mMaxNoOfArgument, a numeric
 * expected result and a numeric first argument. evaluate computes the arguments and calls the
 * chosen operation on NumberCalc from the DefaultContext. A null first value, or a non-numeric
 * runtime value, gives NULL_NUMERIC.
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
import oracle.xdo.common.log.Logger;

/**
 * Abstract class for the type of function which returns numeric.
 * For example: abs(value), round(value), floor(value), ceil(value).
 * Since this kind of function has a standard input type and return type, 
 * type checking is done here.
 */
public abstract class NumericFunction implements FPFunction
{
  //Each object of this class needs a function code which tell 
  //which function it is, like following:
  enum FuncCode
  {
    ABS, ROUND, CEIL, FLOOR
  }

  /**
   * Upper bound on the argument count; with the default of 1, a second argument fails validation
   * and evaluate never reads args[1].
   */
  protected int      mMaxNoOfArgument = 1;
  /**
   * Defaults to ABS, so a subclass that sets no code evaluates as abs.
   */
  protected FuncCode mFuncCode = FuncCode.ABS;
  
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors)
  {
    final String cname = "Function " + getName();
  
    if (args.length < 1 || args.length > mMaxNoOfArgument)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), "1.." 
                 + String.valueOf(mMaxNoOfArgument)));
      return false;  
    }

    if ((expectedReturnType & FPData.FPDT_NUMERIC) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "numeric"));
      return false;
    }

    // Only the first argument's type is checked here; a second argument's type is checked at
    // evaluation time instead.
    final int t = args[0].getAllValidReturnTypes();
    if ( (t & 1) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                 String.valueOf(1), FPData.convertTypeToString(t), 
                 "numeric"));
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final String fname = getName();
    FPData rdata = FPData.NULL_NUMERIC;

    FPData v1 = args[0].computeValue(context);
    FPData v2 = null;
    final NumberCalc nc = ((DefaultContext)context).getNumberCalc();
  

    // The second argument is computed and type-checked before the null check on v1, so a
    // non-numeric second value gives NULL_NUMERIC even when v1 is null.
    if(mMaxNoOfArgument > 1 && args.length > 1)
    {
      v2 = args[1].computeValue(context);
      int t2 = v2.getType();
      if((t2 & 1) ==0)
      {
        Logger.log("Function " + fname + 
                   "'s second parameter is of type "
                   + FPData.convertTypeToString(t2) 
                   + ", expected a numeric type.", 
                   1);
        return rdata; 
      }
    }                       
                                               
    if(v1.isNull())
      return rdata;                       
                

    final int t1 = v1.getType();
    if ((t1 & 1) != 0)
    {
      switch(mFuncCode)
      {
      // ABS ignores v2. ROUND, CEIL and FLOOR pass it on, as null when only one argument was
      // given, and NumberCalc decides what that means.
      case ABS:
        rdata = nc.abs(v1);
        break;
      case ROUND:
        rdata = nc.round(v1, v2);
        break;
      case CEIL:
        rdata = nc.ceil(v1, v2);
        break;
      case FLOOR:
        rdata = nc.floor(v1, v2);
        break;
      default:
        break;
      }
    }
    else
    {
      Logger.log("Function " + fname + "'s first parameter is of type "
                 + FPData.convertTypeToString(t1) 
                 + ", expected a numeric type.",
                 1);
    }
    
    return rdata;
  }
}
