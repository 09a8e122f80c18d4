package oracle.xdo.delivery.as2;

import oracle.xdo.delivery.DeliveryException;

/**
 * An AS2 message that can't be made, sent or checked.
 */
public class AS2Exception extends DeliveryException
{
  /**
   * As a DeliveryException, it takes the handler's DeliveryException path and ends as status 19
   * during submit.
   */
  public AS2Exception()
  {
    super();
  }

  public AS2Exception(String message)
  {
    super(message);
  }

  public AS2Exception(Throwable cause)
  {
    super(cause);
  }
}
