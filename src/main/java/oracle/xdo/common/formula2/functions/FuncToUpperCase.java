package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * uppercase(str) function: Converts the string to upper case.
 * For example, uppercase('abc') returns "ABC".
 */
public class FuncToUpperCase extends StringFunctions
{
  public String getName()
  {
    return "uppercase";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final FPData rdata = args[0].computeValue(context);
    if (rdata.isNull())
    {
      return FPData.NULL_STRING;
    }
    // toUpperCase() without a Locale uses the JVM default locale, so results can vary by locale.
    return FPData.create(rdata.getValueAsString().toUpperCase());
  }
}
