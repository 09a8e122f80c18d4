package oracle.xdo.excel.common;

import java.util.Properties;

/**
 * Settings of the workbook API, read from the caller's Properties.
 */
public class ExcelProps
{
  /** Directory for temp files ("system-temp-dir"); null when not given. */
  public String mSystemTempDir = null;

  public void setProperties(Properties props)
  {
    if (props == null) return;
    String dir = props.getProperty("system-temp-dir");
    // An unset key keeps the earlier value, so a later call overrides only what it names.
    if (dir != null) mSystemTempDir = dir;
  }
}
