package oracle.xdo.delivery;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.log.Logger;

/**
 * The delivery configuration in use: XDO_TOP/resource/xdodelivery.cfg, read on first use,
 * or the file given to reloadConfig().
 */
public class DeliveryConfigReader
{
  /**
   * Null until first use or a reload; accessed only under the class lock.
   */
  private static DeliveryConfig sConfig = null;

  private DeliveryConfigReader()
  {
  }

  /** Reads the given configuration file; on an error the configuration is left empty. */
  public static synchronized void reloadConfig(String configFile)
  {
    // Set empty first, so that a null name or a read error leaves an empty configuration rather
    // than the previous one.
    sConfig = new DeliveryConfig();
    if (configFile == null)
      return;
    try
    {
      sConfig = new DeliveryConfig(configFile);
    }
    catch (DeliveryException e)
    {
      Logger.log("Could not read the delivery configuration " + configFile + " : " + e.getMessage(), Logger.EXCEPTION);
    }
  }

  static synchronized DeliveryConfig getConfig()
  {
    if (sConfig == null)
      reloadConfig(ConfigLocation.getPath(ConfigLocation.DELIVERY_CONFIG));
    return sConfig;
  }

  public static Hashtable getServerProperties(String serverName)
  {
    return getConfig().getServerProperties(serverName);
  }

  public static Hashtable getServerProperties(String serverName, String type)
  {
    return getConfig().getServerProperties(serverName, type);
  }

  public static Hashtable getDefaultServerProperties(String type)
  {
    return getConfig().getDefaultServerProperties(type);
  }

  public static Vector getFilters()
  {
    return getConfig().getFilters();
  }
}
