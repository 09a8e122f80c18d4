package oracle.xdo.template.rtf.field.function;

import java.util.Vector;

/** The Word formula function AVERAGE(a, b, ...); see RTF_SUM. */
public class RTF_AVERAGE
{
  public String evaluateExpression(Vector params)
  {
    if (RTF_SUM.isAbove(params))
    {
      return "(sum(" + RTF_SUM.COLUMN + ") div count(" + RTF_SUM.COLUMN + "))";
    }
    // For example, a and b give (number(a) + number(b)) div 2.
    return RTF_SUM.join(params, " + ") + " div " + params.size();
  }
}
