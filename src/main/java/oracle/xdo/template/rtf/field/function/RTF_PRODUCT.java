package oracle.xdo.template.rtf.field.function;

import java.util.Vector;

/** The Word formula function PRODUCT(a, b, ...); see RTF_SUM. */
public class RTF_PRODUCT
{
  public String evaluateExpression(Vector params)
  {
    // For example, a, b and c give (number(a) * number(b) * number(c)).
    return RTF_SUM.join(params, " * ");
  }
}
