package oracle.xdo.template;

import java.io.InputStream;
import java.util.Properties;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;

/**
 * The properties a processor runs with: those of the configuration file (by default the one
 * ConfigLocation finds), with the ones given by setConfig over them.
 */
public class PropertyManager
{
  private String mConfigFile;
  private Properties mConfig;
  private String mLocale;

  public PropertyManager()
  {
    this(ConfigLocation.getPath(ConfigLocation.CONFIG));
  }

  public PropertyManager(String configFile)
  {
    mConfigFile = configFile;
  }

  public void setConfig(Properties config)
  {
    mConfig = config;
  }

  public void setConfig(String configFile)
  {
    mConfigFile = configFile;
  }

  public void setConfig(InputStream in)
  {
    try
    {
      // No locale is applied here; on failure mConfig keeps its old value.
      mConfig = ConfigReader.read(in, null);
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
  }

  /** The locale of the data, as a locale string (language_country_variant). */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  public Properties getRuntimeProperties()
  {
    // A new set on each call, with the file read again each time.
    Properties props = new Properties();
    if (mConfigFile != null)
    {
      try
      {
        props.putAll(ConfigReader.read(mConfigFile, mLocale));
      }
      catch (Exception e)
      {
        // An unreadable file is logged and the result then holds only the given properties.
        Logger.log(e);
      }
    }
    // Put in last, so these override the file's values of the same name.
    if (mConfig != null)
      props.putAll(mConfig);
    return props;
  }
}
