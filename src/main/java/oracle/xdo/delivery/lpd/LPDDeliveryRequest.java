/*
 * Declares which properties an lpd delivery needs and which it may use. HOST and LPD_PRINTER_NAME
 * are required, and the rest are optional.
 */
package oracle.xdo.delivery.lpd;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for a printer served by an LPD (RFC 1179).
 */
public class LPDDeliveryRequest extends AbstractDeliveryRequest implements LPDPropertyDefinitions
{
  private static final String[] MANDATORY_PROPS = { HOST, LPD_PRINTER_NAME };

  private static final String[] OPTIONAL_PROPS = { PORT, USERNAME, LPD_JOB_NUMBER, LPD_BANNER };

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }
}
