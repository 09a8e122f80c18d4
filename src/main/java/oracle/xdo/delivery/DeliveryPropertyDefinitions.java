/*
 * Property keys that every delivery request shares. Each key reads "NAME:Type", and the part after
 * the colon names the Java type of its value.
 */
package oracle.xdo.delivery;

/**
 * Properties that every request reads (see AbstractDeliveryRequest).
 */
public interface DeliveryPropertyDefinitions extends CommonPropertyDefinitions
{
  public static final String SERVER_NAME = "SERVER_NAME:String";
  public static final String CONTENT_TYPE = "CONTENT_TYPE:String";
  public static final String TEMP_DIR = "TEMP_DIR:String";
  public static final String BUFFERING_MODE = "BUFFERING_MODE:Boolean";
  /**
   * The class name of a Filter, which converts the buffered document file before it is delivered.
   */
  public static final String FILTER = "FILTER:String";
}
