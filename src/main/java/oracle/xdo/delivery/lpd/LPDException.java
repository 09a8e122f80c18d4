/*
 * Checked exception for failed LPD requests, with or without a message.
 */
package oracle.xdo.delivery.lpd;

public class LPDException extends Exception
{
  public LPDException()
  {
  }

  public LPDException(String message)
  {
    super(message);
  }
}
