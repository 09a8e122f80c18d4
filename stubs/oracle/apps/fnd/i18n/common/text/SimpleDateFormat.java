/*
 * Stand-in for the outside i18n formatting library: java.text.SimpleDateFormat taking a style
 * with its pattern (12: MS mask, else a java.text pattern).
 */
package oracle.apps.fnd.i18n.common.text;

import java.util.Locale;

public class SimpleDateFormat extends java.text.SimpleDateFormat
{
  public SimpleDateFormat(int style, String pattern, Locale loc)
  {
    super(style == 12 ? DateFormatter.msPattern(pattern) : pattern, loc);
  }
}
