/*
 * Stand-in for the outside i18n formatting library: maps a character set name to the name the
 * JDK knows it by (java.nio.charset).
 */
package oracle.apps.fnd.i18n.util;

import java.nio.charset.Charset;

public class NLSMapper
{
  /** Returns the JDK's canonical name for name, or null when the JDK has no such charset. */
  public static String getCharset(int from, int to, String name)
  {
    try
    {
      return Charset.forName(name).name();
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }
}
