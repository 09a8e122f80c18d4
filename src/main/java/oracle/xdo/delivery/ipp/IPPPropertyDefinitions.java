package oracle.xdo.delivery.ipp;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the ipp_printer and ipp_fax delivery types.
 */
public interface IPPPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /** The printer URL (http://, https:// or ipp://); else it is made from HOST, PORT and IPP_PRINTER_NAME. */
  public static final String URI = "URI:String";
  public static final String IPP_PRINTER_NAME = "IPP_PRINTER_NAME:String";
  /**
   * Sent in every IPP operation, together with IPP_NATURAL_LANGUAGE, as the first operation
   * attributes.
   */
  public static final String IPP_ATTRIBUTE_CHARSET = "IPP_ATTRIBUTE_CHARSET:String";
  public static final String IPP_NATURAL_LANGUAGE = "IPP_NATURAL_LANGUAGE:String";
  /** The job name; for ipp_fax, the fax number. */
  public static final String IPP_JOB_NAME = "IPP_JOB_NAME:String";
  /**
   * Sent only when set: COPIES as an integer job attribute, ORIENTATIONS converted to an enum.
   */
  public static final String COPIES = "COPIES:Integer";
  public static final String SIDES = "SIDES:String";
  public static final String ORIENTATIONS = "ORIENTATIONS:String";
  public static final String MEDIA = "MEDIA:String";
}
