/*
 * Stand-in for the settings of the MD renderer engine, which is not in this tree.
 * Only the temp directory that MDProcessor reads is kept.
 */
package oracle.xdo.template.md;

import java.util.Enumeration;
import java.util.Properties;

public class MDProcessorProps
{
  public String mSystemTempDir;

  public void setProperties(Properties props)
  {
    Enumeration e = props.keys();
    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      setProperty(key, props.getProperty(key));
    }
  }

  public void setProperty(String key, String val)
  {
    if ("system-temp-dir".equals(key))
      mSystemTempDir = val;
  }
}
