package oracle.xdo.delivery.lpd;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the lpd delivery type. HOST (required), PORT (515), USERNAME (the system user)
 * and CONTENT_TYPE (application/postscript or text/plain picks the print filter) are shared.
 */
public interface LPDPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /** Required: the print queue on the LPD host. */
  public static final String LPD_PRINTER_NAME = "LPD_PRINTER_NAME:String";
  /** The job number, 0-999; the request id by default. */
  public static final String LPD_JOB_NUMBER = "LPD_JOB_NUMBER:Integer";
  /**
   * Like every name in this interface, the part after the colon gives the Java type of the value,
   * here Boolean.
   */
  public static final String LPD_BANNER = "LPD_BANNER:Boolean";
}
