/*
 * Stand-in for the outside i18n formatting library, over java.text: a DateFormatter for a time
 * zone and locale.
 */
package oracle.apps.fnd.i18n.common.text;

import java.util.Locale;
import java.util.TimeZone;

public class CalendarFormatter extends DateFormatter
{
  private CalendarFormatter(TimeZone tz, Locale loc)
  {
    super(tz, loc);
  }

  public static CalendarFormatter getInstance(TimeZone tz, Locale loc)
  {
    return new CalendarFormatter(tz, loc);
  }
}
