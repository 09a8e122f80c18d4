package oracle.xdo.common.config;

import java.io.File;

/**
 * Finds the configuration files under XDO_TOP (a system property, else the environment):
 * XDO_TOP/resource/xdo.cfg (0), xdodelivery.cfg (1) and xdodebug.cfg (2), and the font
 * directory XDO_TOP/fonts.
 */
public class ConfigLocation
{
  public static final int CONFIG = 0;
  public static final int DELIVERY_CONFIG = 1;
  public static final int DEBUG_CONFIG = 2;

  private static final String[] FILES = {"xdo.cfg", "xdodelivery.cfg", "xdodebug.cfg"};

  public static String getXDOTOP()
  {
    // The XDO_TOP system property wins over the environment variable.
    String top = System.getProperty("XDO_TOP");
    return top != null ? top : System.getenv("XDO_TOP");
  }

  /** Path of the given configuration file, or null when there is none. */
  public static String getPath(int type)
  {
    String top = getXDOTOP();
    // A type outside 0 to 2, or no XDO_TOP, gives null.
    if (top == null || type < 0 || type >= FILES.length)
      return null;
    File f = new File(new File(top, "resource"), FILES[type]);
    // It is also null when the file is missing or is a directory.
    return f.isFile() ? f.getPath() : null;
  }

  /** The font directory, ending with a separator, or null without XDO_TOP. */
  public static String getXDOFontDir()
  {
    String top = getXDOTOP();
    // With XDO_TOP /opt/xdo this gives "/opt/xdo/fonts/" on Unix.
    return top == null ? null : new File(top, "fonts").getPath() + File.separator;
  }
}
