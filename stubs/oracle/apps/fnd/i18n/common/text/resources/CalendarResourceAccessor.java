/*
 * Stand-in for the outside i18n formatting library, over java.text: the locale's date and time
 * patterns (java.text.SimpleDateFormat syntax) for the named style ids.
 */
package oracle.apps.fnd.i18n.common.text.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarResourceAccessor
{
  /**
   * Style ids: 10, 11, 12 date SHORT, MEDIUM, LONG; 20-22 the date with its time; 30-32 the same
   * with the time zone; 17 the short time alone.
   */
  public static String getDateTimeFormatMask(int id, Locale loc)
  {
    int date = DateFormat.SHORT - id % 10;
    int time = Math.max(date, DateFormat.MEDIUM);
    DateFormat f = id == 17 ? DateFormat.getTimeInstance(DateFormat.SHORT, loc)
      : id < 20 ? DateFormat.getDateInstance(date, loc)
      : DateFormat.getDateTimeInstance(date, time, loc);
    return ((SimpleDateFormat)f).toPattern() + (id >= 30 ? " z" : "");
  }
}
