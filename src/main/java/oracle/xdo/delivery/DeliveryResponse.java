package oracle.xdo.delivery;

/**
 * Result of a delivery request. Status 0 is success; 11 failed, 12 SMTP send failed,
 * 14 submitting, 15 in process, 18 async timeout, 19 internal error.
 */
public interface DeliveryResponse
{
  /**
   * One of the codes listed above, as set on the request by its handler.
   */
  public int getStatus();

  public String getStatusMessage();
}
