package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * DATE(value): the date part (YYYY-MM-DD) of a date in ISO form.
 */
public class XSLDate extends XSLFunction
{
  protected String select(String[] a, Vector args)
  {
    // The first ten characters are kept, which is the YYYY-MM-DD part of an ISO date-time.
    return "substring(string(" + a[0] + "), 1, 10)";
  }
}
