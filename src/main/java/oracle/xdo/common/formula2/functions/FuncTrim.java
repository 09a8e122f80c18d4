package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * trim(str) - Trims leading and trailing blank spaces from a passed in string.
 */
public class FuncTrim extends StringFunctions
{
  public String getName()
  {
    return "trim";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final FPData rdata = args[0].computeValue(context);
    if (rdata.isNull())
    {
      return FPData.NULL_STRING;
    }
    // String.trim removes every leading and trailing character at or below U+0020, control
    // characters included, not only spaces.
    return FPData.create(rdata.getValueAsString().trim());
  }
}
