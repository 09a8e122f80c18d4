/*
 * Runtime exception built on XDORuntimeException, created with no message or with a message.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.XDORuntimeException;

public class IllegalParameterException extends XDORuntimeException
{
  public IllegalParameterException()
  {
    super();
  }

  public IllegalParameterException(String s)
  {
    super(s);
  }
}
