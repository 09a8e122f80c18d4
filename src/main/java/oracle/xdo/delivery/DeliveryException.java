package oracle.xdo.delivery;

import oracle.xdo.XDOException;

/**
 * Thrown when a delivery request can not be built, validated or submitted.
 */
public class DeliveryException extends XDOException
{
  public DeliveryException()
  {
    super();
  }

  public DeliveryException(String message)
  {
    super(message);
  }

  public DeliveryException(Throwable cause)
  {
    // Wraps another exception, as configuration reading and factory loading do.
    super(cause);
  }
}
