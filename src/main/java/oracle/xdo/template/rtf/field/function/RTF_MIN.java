package oracle.xdo.template.rtf.field.function;

import java.util.Vector;

/** The Word formula function MIN(a, b, ...); see RTF_SUM. */
public class RTF_MIN
{
  public String evaluateExpression(Vector params)
  {
    // The smallest argument; a single argument a gives number(a).
    return RTF_SUM.extreme(params, false);
  }
}
