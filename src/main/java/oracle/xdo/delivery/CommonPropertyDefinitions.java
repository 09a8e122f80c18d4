/*
 * Property keys in DeliveryComponent's "NAME:Type" form that name a server's host, port, login and
 * authentication type.
 */
package oracle.xdo.delivery;

/**
 * Server connection properties shared by the channels.
 */
public interface CommonPropertyDefinitions
{
  public static final String HOST = "HOST:String";
  public static final String PORT = "PORT:Integer";
  public static final String USERNAME = "USERNAME:String";
  public static final String PASSWORD = "PASSWORD:String";
  public static final String AUTHTYPE = "AUTHTYPE:String";
}
