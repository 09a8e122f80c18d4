/*
 * Holds the MHT output settings, a temp directory and a version-hiding flag, defaulted by init,
 * filled key by key from a Properties object and written back through PropsUtil.
 */
package oracle.xdo.generator.pptmht;

import java.util.Enumeration;
import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

/**
 * Properties used for MHT output
 */
public class PPTMHTProps
{
  public String mSystemTempDir;
  public boolean mHideVersionNumber;

  public PPTMHTProps()
  {
    init();
  }

  public void init()
  {
    mSystemTempDir = null;
    mHideVersionNumber = false;
  }

  public void setProperties(Properties props)
  {
    String key;
    String val;
    Enumeration e = props.keys();
    while(e.hasMoreElements())
    {
      // Each key and value is cast to String and passed to setProperty.
      key = (String)e.nextElement();
      val = (String)props.get(key);
      setProperty(key, val);
    }
  }

  private boolean stringToBoolean(String b)
  {
    // Matching is exact and case-sensitive, so "TRUE" or "yes" yield false.
    if( b.equals("true") )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void setProperty( String key, String val )
  {
    // Unrecognized keys are ignored, leaving both fields unchanged.
    if( key.equals( "system-temp-dir" ) )
    {
      mSystemTempDir = val;
    }
    else if(key.equals("hide-bip-version-number"))
    {
      mHideVersionNumber = stringToBoolean(val);
    }
  }

  public void getProperties( Properties props )
  {
    PropsUtil.putString( props, "system-temp-dir", mSystemTempDir );
    PropsUtil.putBoolean( props, "hide-bip-version-number", mHideVersionNumber );
  }
}
