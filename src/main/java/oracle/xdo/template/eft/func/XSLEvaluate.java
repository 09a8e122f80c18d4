package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * EVALUATE(value, ...): the value of its first argument.
 */
public class XSLEvaluate extends XSLFunction
{
  protected String select(String[] a, Vector args)
  {
    // Any further arguments are accepted and ignored.
    return a[0];
  }
}
