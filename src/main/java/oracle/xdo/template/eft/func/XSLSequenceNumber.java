package oracle.xdo.template.eft.func;

/**
 * The current value of a sequence defined in an eText template.
 */
public class XSLSequenceNumber
{
  public static String makeExpression(String key)
  {
    // The key goes between single quotes as it is, so it must not contain a single quote.
    return "xdoxslt:get_variable($_XDOCTX, '" + key + "')";
  }
}
