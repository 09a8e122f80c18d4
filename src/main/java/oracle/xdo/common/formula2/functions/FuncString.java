/*
 * Computes the single argument and returns its value converted to a string FPData, or NULL_STRING
 * when that value is null; arity and type checks are inherited from StringFunctions.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * string function:
 *   Converts a value to its string representation.
 *   string(obj)
 */
public class FuncString extends StringFunctions
{
  public String getName()
  {
    return "string";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rdata = args[0].computeValue(context);
    if (rdata.isNull())
    {
      return FPData.NULL_STRING;
    }
    rdata = FPData.create(rdata.getValueAsString());
    return rdata;
  }
}
