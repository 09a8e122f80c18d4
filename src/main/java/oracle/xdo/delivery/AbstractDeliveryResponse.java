package oracle.xdo.delivery;

/**
 * The response that a request fills in while it is submitted.
 */
public class AbstractDeliveryResponse implements DeliveryResponse
{
  /**
   * -1 until the request sets a status.
   */
  private int mStatus = -1;
  private String mStatusMessage = null;

  public int getStatus()
  {
    return mStatus;
  }

  public void setStatus(int status)
  {
    mStatus = status;
  }

  public String getStatusMessage()
  {
    return mStatusMessage;
  }

  public void setStatusMessage(String message)
  {
    mStatusMessage = message;
  }
}
