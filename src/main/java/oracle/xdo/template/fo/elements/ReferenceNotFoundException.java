/*
 * Runtime exception built on XDORuntimeException, created with no message or with a message.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.XDORuntimeException;

public class ReferenceNotFoundException extends XDORuntimeException
{
  public ReferenceNotFoundException()
  {
    super();
  }

  public ReferenceNotFoundException(String s)
  {
    super(s);
  }
}
