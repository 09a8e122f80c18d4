/*
 * Gives one class for every comparison operator by branching on the name a subclass returns.
 * validate checks only the argument count and that a boolean result is acceptable. evaluate
 * computes both arguments, picks a date, numeric or text comparison, and then maps the sign of
 * that comparison onto the operator.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Base of the comparison operators, which work by name: "==", "!=", "<", "<=", ">", ">=".
 * Two numbers (or a number and a text that reads as one) compare as numbers, two dates as
 * dates, anything else as text. With a null operand, "==" and "!=" test for null; the others
 * give a null boolean.
 */
public abstract class CompareOperator implements FPFunction
{
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.FPDT_BOOLEAN;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors)
  {
    final String cname = "'" + getName() + "'";
    if (args.length != 2)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
                 String.valueOf(args.length), "2"));
      return false;
    }
    if ((expectedReturnType & FPData.FPDT_BOOLEAN) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
                 FPData.convertTypeToString(expectedReturnType), "boolean"));
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    final FPData a1 = args[0].computeValue(context);
    final FPData a2 = args[1].computeValue(context);
    final String op = getName();
    // Example: null == null gives true, null != 5 gives true, and null < 5 gives NULL_BOOL; for
    // '!=' the test on the two null flags is inverted.
    if (a1.isNull() || a2.isNull())
      return "==".equals(op) || "!=".equals(op)
        ? FPData.create(Boolean.valueOf((a1.isNull() == a2.isNull()) == "==".equals(op))) : FPData.NULL_BOOL;
    final Object v1 = a1.getValue(), v2 = a2.getValue();
    int c;
    Number n1 = a1.getValueAsNumber(), n2 = a2.getValueAsNumber();
    if (v1 instanceof Date && v2 instanceof Date)
      c = ((Date)v1).compareTo((Date)v2);
    else if (n1 != null && n2 != null && !(v1 instanceof String && v2 instanceof String))
      c = new BigDecimal(n1.toString()).compareTo(new BigDecimal(n2.toString()));
    else
      c = a1.getValueAsString().compareTo(a2.getValueAsString());
    boolean r;
    // Any name other than the five tested here is treated as '>='.
    if ("==".equals(op))
      r = c == 0;
    else if ("!=".equals(op))
      r = c != 0;
    else if ("<".equals(op))
      r = c < 0;
    else if ("<=".equals(op))
      r = c <= 0;
    else if (">".equals(op))
      r = c > 0;
    else
      r = c >= 0;
    return FPData.create(Boolean.valueOf(r));
  }
}
