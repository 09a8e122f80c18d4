/*
 * Holds the RTF generator's settings as typed public fields: init sets the defaults, setProperties
 * or setProperty overwrite them from string key/value pairs, and getProperties writes the same
 * keys back into a new Properties object.
 */
package oracle.xdo.flowgenerator.rtf;

import java.util.Enumeration;
import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

public class RTFGenProps
{
  //Directory of temporary files
  public String mSystemTempDir;
  public boolean mTrackChanges;
  public boolean mProtectTrackedChanges;
  public String mFoImageHandlingVer;
  public String mDocDefaultFont;
  public boolean mProtectForms;
  public boolean mHideVersionNumber;

  public RTFGenProps()
  {
    init();
  }


  public void init()
  {
    mSystemTempDir = null;
    mTrackChanges = false;
    mProtectTrackedChanges = false;
    mFoImageHandlingVer = "5.5";
    mProtectForms = false;
    mHideVersionNumber = false;
  }


  //Set all the properties
  public void setProperties(Properties props)
  {
    Enumeration e = props.keys();

    while(e.hasMoreElements())
    {
      // Each key is cast to String and its value is read with get, so entries that live only in a
      // Properties default table are not seen here.
      String key = (String) e.nextElement();
      String val = (String) props.get(key);
      setProperty(key, val);
    }    
  }

  private boolean stringToBoolean(String b)
  {
    // Only the exact lowercase text "true" gives true; "TRUE", "yes" or any other text gives
    // false, and a null value throws NullPointerException.
    if(b.equals("true"))
      return true;
    else
      return false;
  }

  //Set an individual property
  public void setProperty(String key, String val)
  {
      // Keys are matched exactly and case-sensitively; an unknown key is ignored without error,
      // and a known key overwrites whatever value its field held.
      if(key.equals("system-temp-dir"))
        mSystemTempDir = val;      
      else if(key.equals("rtf-track-changes"))
        mTrackChanges = stringToBoolean(val);
      else if(key.equals("rtf-protect-document-for-tracked-changes"))
        mProtectTrackedChanges = stringToBoolean(val);
      else if(key.equals("fo-image-handling-ver"))
        mFoImageHandlingVer = val;
      else if(key.equals("rtf-output-default-font"))
        mDocDefaultFont = val;
      else if(key.equals("rtf-protect-forms"))
      	mProtectForms = stringToBoolean(val);
      else if(key.equals("hide-bip-version-number"))
      	mHideVersionNumber = stringToBoolean(val);
  }

  public Properties getProperties()
  {
    Properties props = new Properties();

    // Uses the same key names that setProperty reads, so the result can be passed back to
    // setProperties to restore these fields.
    PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
    PropsUtil.putBoolean(props, "rtf-track-changes", mTrackChanges);
    PropsUtil.putBoolean(props, "rtf-protect-document-for-tracked-changes", mProtectTrackedChanges);
    PropsUtil.putString(props, "fo-image-handling-ver", mFoImageHandlingVer);
    PropsUtil.putString(props, "rtf-output-default-font", mDocDefaultFont);
    PropsUtil.putBoolean(props, "rtf-protect-forms", mProtectForms);
    PropsUtil.putBoolean(props, "hide-bip-version-number", mHideVersionNumber);

    return props;
  }
}
