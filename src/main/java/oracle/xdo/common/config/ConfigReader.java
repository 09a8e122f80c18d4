package oracle.xdo.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a configuration file into properties. The file is XML:
 * <pre>
 * &lt;config&gt;
 *   &lt;properties&gt;&lt;property name="system-temp-dir"&gt;/tmp&lt;/property&gt;&lt;/properties&gt;
 *   &lt;fonts&gt;
 *     &lt;font family="Arial" style="normal" weight="bold"&gt;&lt;truetype path="/f/arialbd.ttf"/&gt;&lt;/font&gt;
 *     &lt;font family="Sans" style="*" weight="*"&gt;&lt;type1 name="Helvetica"/&gt;&lt;/font&gt;
 *   &lt;/fonts&gt;
 * &lt;/config&gt;
 * </pre>
 * A font becomes font.family.style.weight = truetype.path, truetype.path(ttcno),
 * type1.name or type1custom.pfb=...;pfm=... A properties or fonts element with a locales
 * attribute (e.g. "ja-JP,ko") applies only to those locales (a language alone matches all its
 * countries) and wins over the others.
 */
public class ConfigReader
{
  public static Properties read(String cfgFile, String locale) throws IOException
  {
    // try-with-resources closes the file even when parsing fails.
    try (InputStream in = new FileInputStream(cfgFile))
    {
      return read(in, locale);
    }
  }

  public static Properties read(InputStream in, String locale) throws IOException
  {
    final Properties general = new Properties();
    final Properties specific = new Properties();
    // Underscores become hyphens, so "ja_JP" compares equal to "ja-JP".
    final String loc = locale == null ? null : locale.replace('_', '-');
    DefaultHandler h = new DefaultHandler()
    {
      // Entries outside any properties or fonts element go to general.
      Properties mTarget = general;
      String mName, mFont;
      StringBuilder mText = new StringBuilder();

      public void startElement(String uri, String local, String qName, Attributes a)
      {
        // Any namespace prefix is dropped, so "x:property" counts as "property".
        String name = qName.substring(qName.indexOf(':') + 1);
        if (name.equals("properties") || name.equals("fonts"))
          mTarget = a.getValue("locales") == null ? general : matches(a.getValue("locales"), loc) ? specific : null;
        else if (name.equals("property"))
        {
          mName = a.getValue("name");
          // characters() appends everywhere, so the text is reset here at the start of each
          // property.
          mText.setLength(0);
        }
        else if (name.equals("font"))
          mFont = "font." + a.getValue("family") + "." + a.getValue("style") + "." + a.getValue("weight");
        else if (mTarget != null && mFont != null)
        {
          String v = null;
          if (name.equals("truetype"))
            v = "truetype." + a.getValue("path") + (a.getValue("ttcno") != null ? "(" + a.getValue("ttcno") + ")" : "");
          else if (name.equals("type1"))
            v = "type1." + a.getValue("name");
          else if (name.equals("type1custom"))
            v = "type1custom.pfb=" + a.getValue("pfb") + ";pfm=" + a.getValue("pfm");
          if (v != null)
            mTarget.setProperty(mFont, v);
        }
      }

      public void characters(char[] ch, int start, int len)
      {
        mText.append(ch, start, len);
      }

      public void endElement(String uri, String local, String qName)
      {
        String name = qName.substring(qName.indexOf(':') + 1);
        if (name.equals("property") && mName != null && mTarget != null)
          mTarget.setProperty(mName, mText.toString().trim());
        else if (name.equals("font"))
          mFont = null;
        // The name is cleared after each property, so text outside a property is never stored
        // under it.
        mName = name.equals("property") ? null : mName;
      }
    };
    try
    {
      SAXParserFactory.newInstance().newSAXParser().parse(in, h);
    }
    catch (IOException e)
    {
      // I/O errors pass through as they are; parser and SAX errors are wrapped below.
      throw e;
    }
    catch (Exception e)
    {
      throw new IOException("Cannot read the configuration: " + e.getMessage(), e);
    }
    // Locale-specific entries override general ones, wherever they appear in the file.
    general.putAll(specific);
    return general;
  }

  /** A copy of props (which may be null) with the document's properties put over it. */
  public static Properties update(Properties props, Properties docProps)
  {
    Properties result = new Properties();
    if (props != null)
      result.putAll(props);
    // docProps must not be null, since putAll(null) throws NullPointerException; its entries
    // override props.
    result.putAll(docProps);
    return result;
  }

  private static boolean matches(String locales, String loc)
  {
    // Without a locale, no locales list matches.
    if (loc == null)
      return false;
    for (String l : locales.split(","))
    {
      l = l.trim().replace('_', '-');
      // The match ignores case. A language alone matches any country, so "ja" matches "ja-JP", but
      // "ja-JP" does not match "ja".
      if (l.equalsIgnoreCase(loc) || (l.indexOf('-') < 0 && loc.toLowerCase().startsWith(l.toLowerCase() + "-")))
        return true;
    }
    return false;
  }
}
