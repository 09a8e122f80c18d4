package oracle.xdo.flowgenerator.odt;

import java.util.Properties;

/**
 * Settings of the ODT writer, read from the configuration properties.
 */
public class ODTGenProps
{
  public boolean mHideVersionNumber;

  public void setProperties(Properties props)
  {
    // Null properties keep the current value; only "true", in any case, turns it on.
    if (props != null)
      mHideVersionNumber = "true".equalsIgnoreCase(props.getProperty("hide-version-number"));
  }
}
