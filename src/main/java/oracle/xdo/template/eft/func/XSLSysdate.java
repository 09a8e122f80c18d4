package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * SYSDATE: the current date and time in ISO form (YYYY-MM-DDTHH:MI:SS).
 */
public class XSLSysdate extends XSLFunction
{
  protected String select(String[] a, Vector args)
  {
    // Arguments are ignored, so SYSDATE may be written without parentheses.
    return "xdoxslt:sysdate_as_xsdformat()";
  }
}
