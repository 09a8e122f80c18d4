package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * MESSAGE_LENGTH: the length of the message written so far (the MESSAGE variable).
 */
public class XSLMessageLength extends XSLFunction
{
  protected String select(String[] a, Vector args)
  {
    // Takes no arguments; any that are given are ignored.
    return "string-length(xdoxslt:get_variable($_XDOCTX, 'MESSAGE'))";
  }
}
