package oracle.xdo.delivery.local;

/**
 * Property definitions for the local delivery type.<br>
 */
public interface LocalPropertyDefinitions
{
  /**
   * Revision-control identifier string; it carries no delivery configuration.
   */
  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/delivery/local/LocalPropertyDefinitions.java /main/5 2010/09/28 15:16:43 xdodev Exp $";
  /**
   * Required property for the local filesystem delivery type. The delivering content will be written 
   * to this location. The value can include date formats.
   */
  public static final String LOCAL_DESTINATION = "local_destination:String";
}
