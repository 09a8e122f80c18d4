package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * An XPath function called by name, written "XPATH:name(args)" in an expression.
 */
public class XSLXPathFunction extends XSLFunction
{
  public XSLXPathFunction(String name)
  {
    // The prefix up to the first colon is dropped, so "XPATH:concat" gives "concat". A name
    // without a colon is kept whole.
    mName = name.substring(name.indexOf(':') + 1);
  }

  protected String select(String[] a, Vector args)
  {
    StringBuffer sb = new StringBuffer(mName).append('(');
    for (int i = 0; i < a.length; i++)
      sb.append(i > 0 ? ", " : "").append(a[i]);
    return sb.append(')').toString();
  }
}
