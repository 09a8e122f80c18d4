/*
 * Stand-in for the outside i18n formatting library, over java.text and java.time: formats a date
 * with an SQL (TO_CHAR) mask (DD-MON-YYYY, HH24:MI:SS, FMMonth DDth ...), a java.text pattern,
 * an MS mask or a named style, in the calendar that is set (Gregorian, Japanese, Thai Buddhist,
 * Hijrah or ROC).
 */
package oracle.apps.fnd.i18n.common.text;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.text.resources.CalendarResourceAccessor;
import oracle.apps.fnd.i18n.common.util.Calendar;

public class DateFormatter
{
  /** The SQL (TO_CHAR) date elements, each before any element it starts with. */
  private static final String[] ELEMENTS =
  { "SSSSS", "HH24", "HH12", "MONTH", "IYYY", "YYYY", "RRRR", "A.M.", "P.M.", "A.D.", "B.C.",
    "DAY", "DDD", "MON", "YYY", "TZH", "TZM", "TZR", "TZD", "FF", "FM", "FX", "HH", "MI", "MM",
    "SS", "DD", "DY", "DL", "DS", "TS", "AM", "PM", "AD", "BC", "CC", "RM", "RR", "YY", "IW", "WW",
    "EE", "D", "E", "J", "Q", "W", "X", "Y" };

  /** Elements whose text follows the case of the mask: MON, Mon or mon. */
  private static final String WORDS = " MONTH MON DAY DY AM PM A.M. P.M. AD BC A.D. B.C. RM ";

  private final Locale loc;
  private TimeZone tz;
  private Calendar cal = Calendar.getInstance(Calendar.GREGORIAN);

  DateFormatter(TimeZone tz, Locale loc)
  {
    this.tz = tz == null ? TimeZone.getDefault() : tz;
    this.loc = loc == null ? Locale.getDefault() : loc;
  }

  public static DateFormatter getInstance(Locale loc)
  {
    return new DateFormatter(null, loc);
  }

  public static DateFormatter getInstance(TimeZone tz, Locale loc)
  {
    return new DateFormatter(tz, loc);
  }

  public void setCalendar(Calendar cal)
  {
    this.cal = cal;
  }

  public void setTimeZone(TimeZone tz)
  {
    this.tz = tz;
  }

  /** Formats d in a named style (see CalendarResourceAccessor for the ids). */
  public String format(Date d, int styleId)
  {
    return format(d, CalendarResourceAccessor.getDateTimeFormatMask(styleId, loc));
  }

  /**
   * style 10: mask is an SQL (TO_CHAR) mask, 11: a java.text pattern, 12: an MS mask. The
   * resource (JDK or own names) is not told apart: the JDK's names serve both.
   */
  public String format(Date d, int style, String mask, int resource)
  {
    return style == 10 ? sqlMask(d, mask) : format(d, style == 12 ? msPattern(mask) : mask);
  }

  /** An MS (Word) date mask as a java.text pattern: AM/PM and ddd(d) differ, the rest agrees. */
  static String msPattern(String mask)
  {
    return mask.replaceAll("(?i)am/pm|a/p", "a").replace("dddd", "EEEE").replace("ddd", "EEE");
  }

  /** Formats with a java.text pattern in this calendar, time zone and locale. */
  private String format(Date d, String pattern)
  {
    Chronology chrono = cal.getChronology();
    if (chrono == null)
    {
      SimpleDateFormat f = new SimpleDateFormat(pattern, loc);
      f.setCalendar(new GregorianCalendar(tz, loc));
      return f.format(d);
    }
    return DateTimeFormatter.ofPattern(pattern, cal.getNameLocale(loc)).withChronology(chrono)
      .format(d.toInstant().atZone(tz.toZoneId()));
  }

  private String sqlMask(Date d, String m)
  {
    String u = m.toUpperCase(Locale.ENGLISH);
    StringBuilder out = new StringBuilder();
    GregorianCalendar g = new GregorianCalendar(tz, loc);
    g.setTime(d);
    boolean fm = false;
    for (int i = 0; i < m.length(); )
    {
      if (m.charAt(i) == '"')
      {
        int end = m.indexOf('"', i + 1);
        end = end < 0 ? m.length() : end;
        out.append(m, i + 1, end);
        i = end + 1;
        continue;
      }
      String e = null;
      for (String k : ELEMENTS)
      {
        if (u.startsWith(k, i))
        {
          e = k;
          break;
        }
      }
      if (e == null)
      {
        out.append(m.charAt(i++));
        continue;
      }
      int at = i;
      i += e.length();
      String v;
      if (e.equals("FM") || e.equals("FX"))
      {
        fm ^= e.equals("FM");
        continue;
      }
      else if (e.equals("FF"))
      {
        int n = i < m.length() ? "123456789".indexOf(m.charAt(i)) + 1 : 0;
        i += n > 0 ? 1 : 0;
        v = String.format("%03d000000", g.get(java.util.Calendar.MILLISECOND));
        v = v.substring(0, n > 0 ? n : 3);
      }
      else
      {
        v = element(e, d, g, fm);
      }
      if (WORDS.contains(" " + e + " "))
      {
        v = matchCase(v, m, at);
      }
      else if (v.matches("\\d+"))
      {
        if (fm)
        {
          v = v.replaceFirst("^0+(?=\\d)", "");
        }
        if (u.startsWith("TH", i))
        {
          int n = Integer.parseInt(v) % 100;
          String th = n / 10 == 1 || n % 10 == 0 || n % 10 > 3 ? "th"
            : new String[] { "", "st", "nd", "rd" }[n % 10];
          v += Character.isLowerCase(m.charAt(i)) ? th : th.toUpperCase(Locale.ENGLISH);
          i += 2;
        }
      }
      out.append(v);
    }
    return out.toString();
  }

  private String element(String e, Date d, GregorianCalendar g, boolean fm)
  {
    int offset = tz.getOffset(d.getTime()) / 60000;
    DateFormatSymbols names = DateFormatSymbols.getInstance(loc);
    switch (e)
    {
      case "MONTH": return fill(format(d, "MMMM"), fm, names.getMonths());
      case "DAY": return fill(format(d, "EEEE"), fm, names.getWeekdays());
      case "MON": return format(d, "MMM");
      case "DY": return format(d, "EEE");
      case "AM": case "PM": return format(d, "a");
      case "A.M.": case "P.M.": return format(d, "a").replaceAll("(.)", "$1.");
      case "AD": case "BC": return format(d, "G");
      case "A.D.": case "B.C.": return format(d, "G").replaceAll("(.)", "$1.");
      case "EE": return format(d, "GGGG");
      case "E": return format(d, "G");
      case "RM": return fill(NumberFormatter.roman(number(d, "M")), fm, new String[] { "VIII" });
      case "TZD": return format(d, "z");
      case "TZR": return tz.getID();
      case "TZH": return (offset < 0 ? "-" : "+") + String.format("%02d", Math.abs(offset) / 60);
      case "TZM": return String.format("%02d", Math.abs(offset) % 60);
      case "DS": return format(d, 10);
      case "DL": return format(d, 12);
      case "TS": return format(d, 17);
      case "X": return String.valueOf(DecimalFormatSymbols.getInstance(loc).getDecimalSeparator());
      case "YYYY": case "RRRR": return format(d, "yyyy");
      // The digits of Y and YYY are taken apart, so Y,YYY gives 4,024 for 2024 here, where TO_CHAR
      // gives 2,024.
      case "YYY": case "YY": case "RR": case "Y":
        String y = format(d, "yyyy");
        return y.substring(y.length() - e.length());
      case "MM": return format(d, "MM");
      case "DD": return format(d, "dd");
      case "DDD": return format(d, "DDD");
      case "HH": case "HH12": return format(d, "hh");
      case "HH24": return format(d, "HH");
      case "MI": return format(d, "mm");
      case "SS": return format(d, "ss");
      case "Q": return String.valueOf((number(d, "M") + 2) / 3);
      case "W": return String.valueOf((number(d, "d") + 6) / 7);
      case "WW": return String.format("%02d", (number(d, "D") + 6) / 7);
      case "CC": return String.format("%02d", (number(d, "y") + 99) / 100);
      case "D":
        int day = g.get(java.util.Calendar.DAY_OF_WEEK) - g.getFirstDayOfWeek();
        return String.valueOf((day + 7) % 7 + 1);
      case "J":
        return String.valueOf(Math.floorDiv(d.getTime() + offset * 60000L, 86400000L) + 2440588);
      case "SSSSS":
        return String.format("%05d", g.get(java.util.Calendar.HOUR_OF_DAY) * 3600
                             + g.get(java.util.Calendar.MINUTE) * 60
                             + g.get(java.util.Calendar.SECOND));
      default: // IW, IYYY: the ISO week and its year
        GregorianCalendar iso = new GregorianCalendar(tz);
        iso.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        iso.setMinimalDaysInFirstWeek(4);
        iso.setTime(d);
        return e.equals("IW") ? String.format("%02d", iso.get(java.util.Calendar.WEEK_OF_YEAR))
          : String.valueOf(iso.getWeekYear());
    }
  }

  private int number(Date d, String pattern)
  {
    return Integer.parseInt(format(d, pattern));
  }

  /** Without FM a name is padded with blanks to the longest of its kind. */
  private static String fill(String v, boolean fm, String[] names)
  {
    int w = v.length();
    for (String n : names)
    {
      w = Math.max(w, n.length());
    }
    return fm ? v : String.format("%-" + w + "s", v);
  }

  private String matchCase(String v, String mask, int at)
  {
    char c0 = mask.charAt(at), c1 = at + 1 < mask.length() ? mask.charAt(at + 1) : c0;
    if (Character.isLowerCase(c0))
    {
      return v.toLowerCase(loc);
    }
    if (Character.isLowerCase(c1) && v.length() > 0)
    {
      return v.substring(0, 1).toUpperCase(loc) + v.substring(1).toLowerCase(loc);
    }
    return v.toUpperCase(loc);
  }
}
