/*
 * Shared base for the boolean operators: subclasses supply only getName(), and both validate and
 * evaluate branch on that name. The names '!' and 'not' make a one-argument negation, and every
 * other name takes two arguments. In the two-argument case, evaluate chooses OR when the name
 * starts with '|' or 'o' and AND otherwise. Evaluation short-circuits, so the right operand is
 * computed only when the left value does not already decide the result. A null operand gives
 * NULL_BOOL.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/**
 * Logical functions: "!", "|", "&" etc.
 */
public abstract class LogicalOperator implements FPFunction
{
  /**
   * Bit 4 serves both as the result type and as the operand type each argument must offer;
   * messages call it boolean.
   */
  static final int RETURN_TYPE = 4;
  static final int VALUE_TYPE = 4;
    
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return RETURN_TYPE;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, 
                          Vector errors) throws XDORuntimeException
  {
    final String cname = "'" + getName() + "'";

    int argNumber = 2;
    // Only these two names are unary; a subclass with any other name must be given exactly two
    // arguments.
    if ("!".equals(getName()) || "not".equals(getName()))
    {
      argNumber = 1;
    }

    if (args.length != argNumber)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
                 String.valueOf(args.length), String.valueOf(argNumber)));
      return false;
    }
    if((expectedReturnType & RETURN_TYPE) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                 FPData.convertTypeToString(expectedReturnType), 
                 "boolean"));
      return false;
    }
      
    final int t1 = args[0].getAllValidReturnTypes();
    if((t1 & VALUE_TYPE) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                 String.valueOf(1), FPData.convertTypeToString(t1), 
                 "boolean"));
      return false; 
    }
    
    if (argNumber >= 2)
    {
      final int t2 = args[1].getAllValidReturnTypes();
      if((t2 & VALUE_TYPE) == 0)
      {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
                   String.valueOf(2), FPData.convertTypeToString(t2), 
                   "boolean"));
        return false; 
      }
    }
  
    return true;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) 
                         throws XDORuntimeException
  {
    int argNumber = 2;
    final String fname = getName();
    // The same arity rule as in validate, derived again from the name on each call, so the two
    // methods must stay in step.
    if ("!".equals(fname) || "not".equals(fname))
    {
      argNumber = 1;
    }
    
    FPData a1, a2, rdata;
    boolean result1, result2, result;
    int t1, t2;
    char op;
    
    if(argNumber == 1)
    {
      a1 = args[0].computeValue(context);
      if(a1.isNull())
      {
        return FPData.NULL_BOOL;
      }
      t1 = a1.getType();
      
      // A non-null operand without the boolean bit skips this branch and ends at NULL_BOOL with no
      // log entry.
      if ((t1 & VALUE_TYPE) != 0)
      {
        result = !a1.getValueAsBoolean();
        rdata = FPData.create(Boolean.valueOf(result));
        return rdata;
      }
    }
    else
    {
      // Only the first character picks the operator: '|' or 'o' means OR. Any other character
      // combines with AND below, though only '&' or 'a' also short-circuits on false.
      op = fname.charAt(0);
      a1 = args[0].computeValue(context);
      if(a1.isNull())
      {
        return FPData.NULL_BOOL;
      }
      t1 = a1.getType();
  
      if ((t1 & VALUE_TYPE) != 0)
      {
        result1 = a1.getValueAsBoolean();
        // Short-circuit: true OR x is true and false AND x is false, so args[1] is never computed;
        // for example false AND (anything) returns false even if the right side would be null.
        if((op == '|' || op == 'o') && result1)  //OR operator
        {
          return FPData.create(Boolean.valueOf(result1));
        }
        if((op == '&' || op == 'a') && !result1)  //AND operator
        {
          return FPData.create(Boolean.valueOf(result1));
        }
        
        //the left result has no conclusion for logical operator, 
        //continue to get right value.
        a2 = args[1].computeValue(context);
        // A null right operand reaches here only when the left did not decide, so true AND null
        // gives NULL_BOOL while false AND null already returned false.
        if(a2.isNull())
        {
          return FPData.NULL_BOOL;
        }
        t2 = a2.getType();

        if ((t2 & VALUE_TYPE) != 0)
        {
          result2 = a2.getValueAsBoolean();
          if (op == '|' || op == 'o') 
          {
            result = result1 || result2;
          }
          else 
          {
            result = result1 && result2;
          }
          return FPData.create(Boolean.valueOf(result));
        }
        else
          Logger.log(this, fname + ": Failed to convert '" + a2.toString()
                     + "' to a boolean.", 5);
      }
      else
        Logger.log(this, fname + ": Failed to convert '" + a1.toString()
                   + "' to a boolean.", 5);
    }
    
    return FPData.NULL_BOOL;
  }
}
