/*
 * Holds the font converters' one setting, the temp directory, defaulting to java.io.tmpdir;
 * setProperty ignores every key except system-temp-dir, and getProperties copies it into the
 * caller's Properties.
 */
package oracle.xdo.pdf2x.pdf2image.fonts;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

public class PDF2ImageFontProps
{
   public String mSystemTempDir;
   
   public PDF2ImageFontProps()
   {
   	  init();
   }
   
   public void init()
   {
     mSystemTempDir = System.getProperty("java.io.tmpdir");
   }
   
   public void setProperty(String key, String val)
   {
      if (key.equals("system-temp-dir"))
         mSystemTempDir = val;
   }
   
   public void getProperties(Properties props)
   {
       PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
   }
}
