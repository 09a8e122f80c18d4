package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * concat(str1, str2, ...) - Joins the string forms of its arguments; a null argument adds nothing.
 * For example, concat('a', ' ', 1) returns "a 1".
 */
public class FuncConcat extends StringFunctions
{
  public String getName()
  {
    return "concat";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final StringBuffer sb = new StringBuffer();
    for (int i = 0; i < args.length; i++)
    {
      final FPData d = args[i].computeValue(context);
      // A null is skipped, so concat(null, 'a') gives "a".
      if (!d.isNull())
        sb.append(d.getValueAsString());
    }
    return FPData.create(sb.toString());
  }
}
