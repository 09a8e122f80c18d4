package oracle.xdo.template.eftin;

/**
 * The keywords of an inbound eText template. Setup rows are "&lt;KEY&gt;" and a value; the
 * t2xml builder reads the same keys from its global settings.
 */
public interface EFTINTextTokenTypes
{
  /**
   * Keys include their brackets and are upper case, matching template cells after trim and
   * toUpperCase.
   */
  public static final String TEMPLATE_TYPE = "<TEMPLATE TYPE>";
  public static final String RECORD_TERMINATOR = "<RECORD TERMINATOR>";
  public static final String FIELD_SEPARATORS = "<FIELD SEPARATORS>";
  public static final String ESCAPE_CHARACTER = "<ESCAPE CHARACTER>";
  public static final String RECORD_LENGTH = "<RECORD LENGTH>";
  public static final String RECORD_KEY_POSITION = "<RECORD KEY POSITION>";
  public static final String ROOT_ELEMENT = "<ROOT ELEMENT>";
  public static final String LEVEL = "<LEVEL>";
  public static final String END_LEVEL = "<END LEVEL>";
  public static final String NEW_RECORD = "<NEW RECORD>";
  public static final String RECORD_ID = "<RECORD ID>";
  /**
   * TEMPLATE TYPE values. The schema writer treats any type containing FIXED as fixed position.
   */
  public static final String DELIMITER_BASED = "INBOUND_DELIMITER_BASED";
  public static final String FIXED_POSITION_BASED = "INBOUND_FIXED_POSITION_BASED";
  /** The namespace of the t2xml annotations in the generated schema. */
  public static final String T2XML_NS = "http://xmlns.oracle.com/t2xml";
}
