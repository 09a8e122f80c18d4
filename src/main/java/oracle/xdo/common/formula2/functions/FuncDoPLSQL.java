/*
 * Implements 'doplsql', which takes exactly one argument, evaluates it to block text and asks the
 * context to run it, returning the boolean the context reports. validate enforces the single
 * argument and an expected type that includes FPDT_BOOLEAN. evaluate returns NULL_BOOL for a null
 * argument without contacting the context.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/**
 * doplsql() function which runs the plsql block and returns true/false from its result.
 */
public class FuncDoPLSQL implements FPFunction
{
  public String getName()
  {
    return "doplsql";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_BOOLEAN;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType,
                          Vector errors) throws XDORuntimeException
  {
    String cname = getName();
    if(args.length != 1)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(
        cname, String.valueOf(args.length), "1"));
      return false;
    }
    if((expectedReturnType & FPData.FPDT_BOOLEAN) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(
        cname, FPData.convertTypeToString(expectedReturnType), "boolean"));
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
    throws XDORuntimeException
  {
    FPData rdata = args[0].computeValue(context);
    if(rdata.isNull())
    {
      return FPData.NULL_BOOL;
    }
    String plsql = rdata.getValueAsString();
    boolean rc = false;
    try
    {
      // Execution is left entirely to FPContext.doPLSQL, and its result becomes the function
      // value.
      rc = context.doPLSQL(plsql);
    }
    catch (XDOException e)
    {
      Logger.log("SQLException in '"+ getName()+"', sql='"+
                 plsql+"'.", 5);
      throw new XDORuntimeException(e);
    }
    rdata = FPData.create(Boolean.valueOf(rc));
    return rdata;
  }
}
