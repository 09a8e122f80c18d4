/*
 * Lowercases the argument's string form with String.toLowerCase(), which uses the JVM default
 * locale, and maps a null value to NULL_STRING; arity and type checks come from StringFunctions.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * lowercase(str) function: Converts the string to lower case.
 */
public class FuncToLowerCase extends StringFunctions
{
  public String getName()
  {
    return "lowercase";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final FPData rdata = args[0].computeValue(context);
    if (rdata.isNull())
    {
      return FPData.NULL_STRING;
    }
    return FPData.create(rdata.getValueAsString().toLowerCase());
  }
}
