/*
 * Feeds an in-memory XML configuration to ConfigReader.read for two locales and checks the
 * flattened Properties it returns.
 */
package oracle.xdo.common.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigReaderTest
{
  private static final String CFG =
    "<config xmlns='urn:x'><properties><property name='system-temp-dir'> /tmp </property></properties>"
    + "<fonts><font family='Arial' style='normal' weight='bold'><truetype path='/f/a.ttc' ttcno='1'/></font>"
    + "<font family='Sans' style='*' weight='*'><type1 name='Helvetica'/></font></fonts>"
    + "<fonts locales='ja'><font family='Sans' style='*' weight='*'><truetype path='/f/j.ttf'/></font></fonts>"
    + "</config>";

  @Test
  void readsPropertiesAndFontsForTheLocale() throws Exception
  {
    // The property text " /tmp " is trimmed. Each font becomes a key font.family.style.weight,
    // with the value type.path, plus (ttcno) when a collection index is given, e.g.
    // truetype./f/a.ttc(1).
    Properties p = ConfigReader.read(new ByteArrayInputStream(CFG.getBytes("UTF-8")), "en-US");
    assertEquals("/tmp", p.getProperty("system-temp-dir"));
    assertEquals("truetype./f/a.ttc(1)", p.getProperty("font.Arial.normal.bold"));
    assertEquals("type1.Helvetica", p.getProperty("font.Sans.*.*"));
    // ja_JP picks up the fonts group marked locales='ja', whose Sans entry replaces the default
    // Type 1 mapping that en-US kept.
    p = ConfigReader.read(new ByteArrayInputStream(CFG.getBytes("UTF-8")), "ja_JP");
    assertEquals("truetype./f/j.ttf", p.getProperty("font.Sans.*.*"));
  }
}
