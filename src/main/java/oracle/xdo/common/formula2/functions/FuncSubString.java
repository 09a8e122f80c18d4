/*
 * Implements substring(str, start[, end]) for the formula evaluator. validate checks that there
 * are two or three arguments, that a string result is acceptable, and each argument's type bits,
 * returning false at the first failure. evaluate computes all arguments and cuts the string with
 * Java's String.substring. A null string or start value, or indexes the string cannot take, yield
 * NULL_STRING instead of an exception.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/**
 * substring(str,start[,end]) function: Returns a subset of the passed string.
 * If a missing argument, NULL will be returned.
 */
public class FuncSubString implements FPFunction
{
  public String getName()
  {
    return "substring";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_STRING;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors)
  {
    final String cname = "'" + getName() + "'";
    
    if (args.length != 2 && args.length != 3)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), "2 or 3"));
      return false;
    }
  
    if ((expectedReturnType & FPData.FPDT_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "string"));
      return false;  
    }
    
    final int t1 = args[0].getAllValidReturnTypes();
    final int t2 = args[1].getAllValidReturnTypes();
    // The first argument must have bit 2, which the message reports as string; the second and
    // third must have bit 1, reported as numeric.
    if ((t1 & 2) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                 String.valueOf(1), FPData.convertTypeToString(t1), 
                 "string"));
      return false;
    }
    if ((t2 & 1) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                 String.valueOf(2), FPData.convertTypeToString(t2), 
                 "numeric"));
      return false;
    }
    
    if (args.length == 3)
    {
      final int t3 = args[2].getAllValidReturnTypes();
      if ((t3 & 1) == 0)
      {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                   String.valueOf(3), FPData.convertTypeToString(t3), 
                   "numeric"));
        return false; 
      }
    }
    
    return true;
  }

  
  // Out-of-range indexes are logged and yield NULL_STRING instead of
  // throwing an exception.
  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rv = FPData.NULL_STRING;
    FPData d1 = args[0].computeValue(context);
    FPData d2 = args[1].computeValue(context);
    
    // -1 means no end index, so a missing, null or negative third value takes the tail from pos;
    // otherwise the value is an exclusive end index passed to substring(pos, lng), not a length:
    // substring('abcdef', 1, 3) gives 'bc'.
    int lng = -1;
    if (args.length == 3)
    {
      FPData d3 = args[2].computeValue(context);
      if (!d3.isNull())
        lng = (int)d3.getValueAsLong();
    }
    // The third argument is computed before this check, so it is evaluated even when the result
    // will be NULL_STRING.
    if (d1.isNull() || d2.isNull())
    {
      //Warning: if any parameter is null, then 
      //the return value will be NULL.
      return rv; //return NULL_STRING.
    }
    // Start is zero-based, as in String.substring: start 0 keeps the whole string and
    // substring('abcdef', 2) gives 'cdef'.
    int pos = (int)(d2.getValueAsLong());

    String s1 = d1.getValueAsString();

    // A start past the end, a negative start, an end before start or an end past the length, e.g.
    // substring('abc', 0, 10), throws an index exception caught below.
    try
    {
      if (lng >= 0)
        s1 = s1.substring(pos,lng);
      else
        s1 = s1.substring(pos);
      rv = FPData.create(s1);
    }
    catch(Exception ex)
    {
      // Only the exception message is logged and NULL_STRING is returned, so a bad index never
      // stops evaluation of the whole formula.
      Logger.log(ex.getMessage(), 4);
      return rv; //return NULL_STRING.
    }
    
    return rv;
  }
}
