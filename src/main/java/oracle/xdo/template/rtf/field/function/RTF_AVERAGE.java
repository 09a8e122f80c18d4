package oracle.xdo.template.rtf.field.function;

import java.util.Vector;

/** The Word formula function AVERAGE(a, b, ...); see RTF_SUM. */
public class RTF_AVERAGE
{
  public String evaluateExpression(Vector params)
  {
    return RTF_SUM.join(params, " + ") + " div " + params.size();
  }
}
