package oracle.xdo.template.eft.func;

import java.util.Vector;

/**
 * CHR(code): the character of a code given as a number. The converter adds the output
 * character set as a last argument; the code is taken as a Unicode code point.
 */
public class XSLChr extends XSLFunction
{
  protected String select(String[] a, Vector args) throws ParseException
  {
    try
    {
      // The literal text is read, not its XPath, so the code must be a plain integer literal.
      int code = Integer.parseInt(((SqlExpComponent)args.elementAt(0)).getComponent());
      // A single quote can't stand inside a single-quoted XPath string, so it goes in double
      // quotes.
      return code == '\'' ? "\"'\"" : "'" + (char)code + "'";
    }
    catch (NumberFormatException e)
    {
      throw new ParseException("CHR needs a number: " + a[0]);
    }
  }
}
