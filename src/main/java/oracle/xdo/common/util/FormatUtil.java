package oracle.xdo.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;

/**
 * Utility class to handle various format supports, including XML Schema
 * Datatype, Microsoft date formats and Oracle SQL 'to_char' formats.
 *
 * @see java.util.TimeZone#getDefault()
 *
 */
@SuppressWarnings({ "unused", "unchecked" }) public class FormatUtil {
  // This maps Microsoft date tokens to SimpleDateFormat patterns. Lower-case "m" alone means
  // month, and "h" alone becomes a 24-hour "H".
  protected final static Hashtable DATE_ELEMENT_MAP = new Hashtable(20);
  public static final String DEFAULT_DATE_FORMAT = "M/d/yyyy";
  // Index 0 holds December's 31 so that month numbers 1..12 index the table directly, and month-1
  // gives the previous month's length. February is stored as 29; callers lower it to 28 in common
  // years.
  protected static final int[] DAY_PER_MONTH =
    { 31, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
  protected static final String INVALID_ERROR =
    "Invalid XSD datetime string find: ";
  
  static {
    DATE_ELEMENT_MAP.put("M", "M");
    DATE_ELEMENT_MAP.put("MM", "MM");
    DATE_ELEMENT_MAP.put("MMM", "MMM");
    DATE_ELEMENT_MAP.put("MMMM", "MMMM");
    DATE_ELEMENT_MAP.put("d", "d");
    DATE_ELEMENT_MAP.put("D", "d");
    DATE_ELEMENT_MAP.put("dd", "dd");
    DATE_ELEMENT_MAP.put("ddd", "E");
    DATE_ELEMENT_MAP.put("yy", "yy");
    DATE_ELEMENT_MAP.put("yyyy", "yyyy");
    DATE_ELEMENT_MAP.put("YY", "yy");
    DATE_ELEMENT_MAP.put("YYYY", "yyyy");
    DATE_ELEMENT_MAP.put("h", "H");
    DATE_ELEMENT_MAP.put("hh", "hh");
    DATE_ELEMENT_MAP.put("H", "H");
    DATE_ELEMENT_MAP.put("HH", "HH");
    DATE_ELEMENT_MAP.put("m", "M");
    DATE_ELEMENT_MAP.put("mm", "mm");
    DATE_ELEMENT_MAP.put("mmm", "MMM");
    DATE_ELEMENT_MAP.put("mmmm", "MMMM");
    DATE_ELEMENT_MAP.put("mmmmm", "MMMMM");
    DATE_ELEMENT_MAP.put("s", "s");
    DATE_ELEMENT_MAP.put("ss", "ss");
    DATE_ELEMENT_MAP.put("am/pm", "a");
    DATE_ELEMENT_MAP.put("AM/PM", "a");
    DATE_ELEMENT_MAP.put("A/P", "a");
    DATE_ELEMENT_MAP.put("a/p", "a");
    DATE_ELEMENT_MAP.put("W", "E");
  }
  /**
   * convert a packed date-time stored in an int to java.util.Date.
   * <p>
   * bits 20-28: year - 1900, bits 16-19: month (1 based), bits 11-15: day,
   * bits 6-10: hours, bits 0-5: minutes
   * </p>
   * 
   * @param dttm
   *          packed date-time
   * @return java.util.Date
   */
  public static final Date dttmToDate(int dttm) {
    Calendar cal = Calendar.getInstance();
    // Calendar months are 0-based, so the packed 1-based month is lowered by one. For example,
    // 0x06A3A2CF unpacks to 2006, month 10, day 7, 11:15.
    cal.set(((dttm & 0x1ff00000) >> 20) + 1900,
      ((dttm & 0x000f0000) >> 16) - 1, (dttm & 0x0000f800) >> 11,
      (dttm & 0x000007c0) >> 6, dttm & 0x0000003f, 0);
    return cal.getTime();
  }
  /**
   * convert java.util.Date to xml schema format
   * <p>format: 2000-02-28T21:54:46.676+08:00</p>
   * @param date Date to be formatted
   * @return String conforming to xsd date-time format
   */
  public static final String dateToXSDString(Date date){
    return dateToXSDString(date, 0, null);
  }
  /**
   * convert java.util.Date to xsd date-time string
   *
   * @param date if date is null, than current time is used (usaully, this is
   *        how you to get a XSD string)
   * @param offset time zone offset
   * @param id time zone abbr or ID
   * @return xml schema format date
   */
  public static final String dateToXSDString(Date date, int offset, String id) {
    Calendar cal = Calendar.getInstance();
    if (id != null) {
      // offset is in whole hours and is turned into milliseconds. For example, 8 gives 28800000 ms
      // (+08:00).
      cal.setTimeZone(new SimpleTimeZone(offset * 60*60*1000, id));
    } else {
      // Without an id, the string is always written in UTC, so it ends in "+00:00".
      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    // A null date leaves the calendar at the current time.
    if (date != null) {
      cal.setTime(date);
    }
    return calendarToXSDString(cal);
  }
  /**
   * get zero prefixed string with certain length
   *
   * @param number
   * @param l length
   * @return length prefixed String
   * @see #getZeroPrefixString(String, int)
   */
  protected final static String getZeroPrefixString(int number, int l) {
    return getZeroPrefixString(String.valueOf(number), l);
  }
  /**
   * get zero prefixed string with certain length
   *
   * @param s String
   * @param l length
   * @return length prefixed String
   * @see #getZeroPrefixString(int, int)
   */
  protected final static String getZeroPrefixString(String s, int l) {
    int i = s.length();
    if (i >= l)
      return s;
    StringBuffer sb = new StringBuffer(l);
    for (int j = i; j < l; j++) {
      sb.append("0");
    }
    sb.append(s);
    return sb.toString();
  }
  /**
   * convert java.util.Calendar to xsd date string.
   * please note:
   * <p>
   * <ul>
   * <li>Java Calendar Field Month: JANUARY which value is 0</li>
   * <li>XSD Date month range is from 01 ~ 12</li>
   * </ul>
   * </p>
   * In this method, the month is written with +1 for XSD.
   *
   * @param cal Calendar
   * @return xsd date string
   */
  public static final String calendarToXSDString(Calendar cal) {
    StringBuffer sb = new StringBuffer(20);
    // year
    sb.append(getZeroPrefixString(cal.get(Calendar.YEAR), 4)).
    // month
      append("-").append(
      getZeroPrefixString((cal.get(Calendar.MONTH) + 1), 2)).
      // day
      append("-").append(getZeroPrefixString(cal.get(Calendar.DAY_OF_MONTH), 2)).
      // time
      append("T").append(
      getZeroPrefixString(cal.get(Calendar.HOUR_OF_DAY), 2)).append(":").append(
      getZeroPrefixString(cal.get(Calendar.MINUTE), 2)).append(":").append(
      getZeroPrefixString(cal.get(Calendar.SECOND), 2)).
      // millisecond
      append(".").append(getZeroPrefixString(cal.get(Calendar.MILLISECOND), 3));
    // time zone
    TimeZone tz = cal.getTimeZone();
    long date = cal.getTimeInMillis();
    // getOffset uses the instant itself, so daylight saving is included. For example, -18000
    // seconds is written as "-05:00".
    int offset = tz.getOffset(date) / 1000;
    sb.append(offset < 0 ? "-" : "+");
    offset = offset > 0 ? offset : -offset;
    sb.append(getZeroPrefixString(offset / 3600, 2)).append(":").
      append(getZeroPrefixString((offset % 3600) / 60, 2));
    return sb.toString();
  }
  /**
   * convert xsd date string to java.util.Date
   *
   * @param s xsd date-time string
   * @return java.util.Date
   * @see #xsdStringToCalendar(String s,TimeZone tz) null will be set
   */
  public static final Date xsdStringToDate(String s) {
    Calendar cal = xsdStringToCalendar(s,null);
    if (cal != null) {
      return cal.getTime();
    }
    return null;
  }
  /**
   * convert xsd date-time string to java.util.Date
   *
   * @param s xsd date-time string
   * @param tz null for xsd date-time string
   * @return java.util.Date
   * @see #xsdStringToCalendar(String s,TimeZone tz)
   */
  public static final Date xsdStringToDate(String s,TimeZone tz) {
    Calendar cal = xsdStringToCalendar(s,tz);
    if (cal != null) {
      return cal.getTime();
    }
    return null;
  }

  /**
   * convert xsd date-time string to java.util.Calendar, Timezone in the
   * xsdstring is used default.
   *
   * @param s xsd date-time string
   * @return java.util.Calendar in GMT, null if s is invalid
   */
  public static final Calendar xsdStringToCalendar(String s){
    return xsdStringToCalendar(s,null);
  }
  /**
   *
   * convert xsd date time string to java.util.Calendar,
   * a time zone in the xsd string is converted to GMT.
   * if xsd datetime string has no time zone info,
   * 1. passed timezone is set, if tz is not null
   * 2. GMT timezone is set otherwise, as a SimpleTimeZone.
   *
   * @param s xsd datetime string.
   * @param tz timezone
   * @return java.util.Calendar null if s is invalid
   */
  public static final Calendar xsdStringToCalendar(String s,TimeZone tz) {
    // local variable
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    float second = 0;
    boolean timeZone = false;
    if (s == null)
      return null;
    if (s.trim().length() == 0)
      return null;
    // enter parsing code
    try {
      // Only 7 (a date-time, with a 'T' after the first character) or 9 (a date only) are produced
      // here; the other basicType values select the branches for the partial forms.
      int basicType = s.indexOf("T") > 0 ? 7 : 9;
      int i = 0;
      int len = s.length();
      int idx = 0;
      byte sign = 1;
      // date part, skipped for a time only value
      get_date:{
          // Each check on basicType picks which parts of the string are read. Breaking out of
          // get_date leaves i at the start of the next unread part.
          if (basicType != 8) {
            if ((basicType == 9) || (basicType == 7) ||
                (basicType == 11) || (basicType == 10)) {
              // "-" sign?
              idx = s.indexOf('-');
              // A leading '-' is the sign of the year. Parsing then starts after it, so
              // "-0044-03-15" gives year -44.
              if (idx == 0) {
                sign = -1;
                i = 1;
              }
              // find idx until next '-' or 'T' or 'Z' or '+',
              // or come to the end
              idx = s.indexOf('-', i);
              if (idx < 0) {
                idx = s.indexOf('T');
              }
              if (idx < 0) {
                idx = s.indexOf('Z');
              }
              if (idx < 0) {
                idx = s.indexOf('+');
              }
              if (idx < 0) {
                idx = len;
              }
              year = sign * Integer.parseInt(s.substring(i, idx));
              //zero is invalid
              if (year == 0) {
                throw new XDOException(INVALID_ERROR + s);
              }
              // set start index
              i = idx + 1;
              // if year is the value, then skip
              if (basicType == 11) {
                break get_date;
              }
            } else {
              // values without a year start with "--"
              if (s.charAt(0) != '-' || s.charAt(1) != '-') {
                throw new XDOException(INVALID_ERROR + s);
              }
              if (basicType != 14) {
                i = 2;
              } else {
                i = 3;
              }
            }
            // month
            if ((basicType != 14)) {
              // assume 2 digits month
              idx = i + 2;
              month = Integer.parseInt(s.substring(i, idx));
              // invalid month
              if (month <= 0 || month > 12) {
                throw new XDOException(INVALID_ERROR + s);
              }
              // adjust 2 + 1 = 3 to get start for next token
              i = idx + 1;
              // skip "-"
              if (basicType == 12) {
                if (s.charAt(i++) != '-') {
                  throw new XDOException(INVALID_ERROR + s);
                }
                idx = i;
                break get_date;
                // skip DAY
              } else if (basicType == 10) {
                break get_date;
              }
            }
            // day, checked against the days of the month
            idx = i + 2;
            day = Integer.parseInt(s.substring(i, idx));
            if (day <= 0 || day > DAY_PER_MONTH[month]) {
              throw new XDOException(INVALID_ERROR + s);
            }
            if (month == 2 && day == 29) {
              // leap year: divisible by 4, but not by 100 unless by 400
              if (year % 4 != 0 || year % 100 == 0 && year % 400 != 0) {
                throw new XDOException(INVALID_ERROR + s);
              }
            }
            i = idx + 1;
          }
        }
      // time begins, the date must be followed by 'T'
      if (basicType == 8 || basicType == 7) {
        if (basicType == 8 || s.charAt(idx) == 'T') {
          idx = i + 2;
          hour = Integer.parseInt(s.substring(i, idx));
          // invalid hour
          if (hour < 0 || hour > 23) {
            throw new XDOException(INVALID_ERROR + s);
          }
          i = idx + 1;
          idx = s.indexOf(':', i);
          minute = Integer.parseInt(s.substring(i, idx));
          // invalid minute
          if (minute < 0 || minute > 59) {
            throw new XDOException(INVALID_ERROR + s);
          }
          i = idx + 1;
        } else {
          throw new XDOException(INVALID_ERROR + s);
        }
        // second
        idx = s.indexOf('Z', i);
        if (idx < 0) {
          idx = s.indexOf('-', i);
        }
        if (idx < 0) {
          idx = s.indexOf('+', i);
        }
        if (idx < 0) {
          idx = len;
        }
        second = Float.valueOf(s.substring(i, idx)).floatValue();
        // invalid second
        if (second < 0 || second >= 60) {
          throw new XDOException(INVALID_ERROR + s);
        }
      }
      // time zone
      if (idx < len) {
        // time zone given in the string
        timeZone = true;
        ++idx;
        if (idx < len) {
          int l = 0;
          boolean isPlus = false;
          // The search starts at the sign, after the time fields or the date, so the hyphens in
          // the date part are not taken as a negative offset.
          l = s.indexOf('-', idx - 1);
          if (l < 0) {
            l = s.indexOf('+', idx - 1);
            isPlus = true;
          }
          i = l + 1;
          l = i + 2;
          // The offset is read as "hh:mm": two hour digits, then the minutes after the colon to
          // the end of the string.
          int tzHour = Integer.parseInt(s.substring(i, l));
          int tzMinute = Integer.parseInt(s.substring(l + 1, len));
          // hour
          if (tzHour > 23 || tzHour < -23) {
            throw new XDOException(INVALID_ERROR + s);
          }
          // minute
          if (tzMinute < 0 || tzMinute > 59) {
            throw new XDOException(INVALID_ERROR + s);
          }
          // convert the time to GMT
          // e.g 10:00-02:00 is 12:00(GMT)
          if (!isPlus) {
            minute = minute + tzMinute;
            if (minute > 59) {
              minute = minute - 60;
              hour = hour + tzHour + 1;
            } else {
              hour = hour + tzHour;
            }
          } else {
            // e.g 10:00+02:00 is 08:00(GMT)
            minute = minute - tzMinute;
            if (minute < 0) {
              minute = minute + 60;
              hour = hour - tzHour - 1;
            } else {
              hour = hour - tzHour;
            }
          }
          // adjust the day/month/year
          if (hour < 0) {
            hour = 24 + hour;
            day = day - 1;
            if (day == 0) {
              month = month == 1 ? 12 : month - 1;
              if (month == 12)
                year = year == 1 ? -1 : year - 1;
              // day is adjusted according to leap year also
              day = getDayPerMonth(year, month);
            }
          } else if (hour > 23) {
            hour = hour - 24;
            day = day + 1;
            if (day > getDayPerMonth(year, month)) {
              day = 1;
              month = month == 12 ? 1 : month + 1;
              if (month == 1)
                year = year == -1 ? 1 : year + 1;
            }
          }
        }
      }
    } catch (Exception _e) {
      Logger.log("Invalid XSD date-time string: " + s, 1);
      return null;
    }
    // if the string has no time zone, use tz when given, otherwise GMT
    Calendar cal = Calendar.getInstance();
    if (timeZone || tz == null) {
      cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
    } else {
      cal.setTimeZone(tz);
    }

    cal.set(Calendar.YEAR, year);
    // be careful, month is base 0 not, 1
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, (int)second);
    // The fractional seconds are rounded to milliseconds. For example, 46.676 gives SECOND 46 and
    // MILLISECOND 676.
    cal.set(Calendar.MILLISECOND, (int)(1000 * (second -
        (int)second) + 0.5));
    return cal;
  }
  // remove the time zone part from an xsd date-time string
  public static final String xsdStringRMTimeZone(String date){
    String result = date;
    int pos = result.lastIndexOf('+');
    if(pos >=16) {
      result = result.substring(0, pos);
      return result;
    }
    pos = result.lastIndexOf('-');
    if(pos >=16) {
      result = result.substring(0, pos);
      return result;
    }
    pos = result.lastIndexOf('Z');
    if(pos >=16) {
      result = result.substring(0, pos);
      return result;
    }
    pos = result.lastIndexOf('z');
    if(pos >=16) {
      result = result.substring(0, pos);
      return result;
    }
    return result;
  }
  /**
   * get number of days in the month with leap year.
   *
   * @param year year
   * @param month month from 1 to 12
   * @return day per month
   */
  private final static int getDayPerMonth(int year, int month) {
    // Feb month leap year checking
    if (month == 2 && !isLeapYear(year)) {
      return 28;
    }
    return DAY_PER_MONTH[month];
  }

  // This accepts only "yyyy/MM/dd HH:mm:ss" (19 characters) or the same followed by ".SSS" (23
  // characters). Any other shape gives null.
  public static final Date xdoStringToDate(String ds){
    int l = ds.length();
    if (l == 23 || l == 19) {
      if (ds.charAt(4) != '/' || ds.charAt(7) != '/' || ds.charAt(10) != ' ' ||
          ds.charAt(13) != ':' || ds.charAt(16) != ':') {
        return null;
      }
      if (l == 23 && ds.charAt(19) != '.') {
        return null;
      }
      int y = getValidInt(ds.substring(0, 4));
      int m = getValidInt(ds.substring(5, 7));
      int d = getValidInt(ds.substring(8, 10));
      int h = getValidInt(ds.substring(11, 13));
      int i = getValidInt(ds.substring(14, 16));
      int s = getValidInt(ds.substring(17, 19));
      int x = 0;
      if (l == 23) {
        x = getValidInt(ds.substring(20, 23));
      }
      if (!validDate(y, m, d) || h < 0 || h > 23 || i < 0 || i > 59 || s < 0 ||
          s > 59 || x < 0) {
        return null;
      }
      // The calendar starts at the current time in the default zone. Every field from year down to
      // millisecond is overwritten.
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, y);
      cal.set(Calendar.MONTH, m - 1);
      cal.set(Calendar.DAY_OF_MONTH, d);
      cal.set(Calendar.HOUR_OF_DAY, h);
      cal.set(Calendar.MINUTE, i);
      cal.set(Calendar.SECOND, s);
      cal.set(Calendar.MILLISECOND, x);
      return cal.getTime();
    }
    return null;
  }

  protected static final int getValidInt(String s) {
    // This returns -1 for an empty string or any non-digit, so a negative value signals bad input
    // to the range checks.
    if (s.length() == 0) {
      return -1;
    }
    int t = 0;
    for (int i = 0; i < s.length(); i++) {
      int j = s.charAt(i);
      if (j < '0' || j > '9') {
        return -1;
      }
      t = t * 10 + (j - '0');
    }
    return t;
  }

  protected static final boolean validDate(int y, int m, int d) {
    // Years before 1900 are rejected. February 29 is allowed in every year divisible by 4, with no
    // century rule.
    if (y >= 1900 && m >= 1 && m <= 12 && d >= 1 && d <= 31) {
      if (d > 30) {
        if (m == 4 || m == 6 || m == 9 || m == 11) {
          return false;
        }
      }
      if (d > 29 && m == 2) {
        return false;
      }
      if (d > 28 && m == 2 && y % 4 > 0) {
        return false;
      }
      return true;
    }
    return false;
  }

  /*
   * ============================================================
   * Convert Microsoft date format to Java date format
   * ============================================================
   */
  public static final String convertMSDateFormat(String s) {
    char[] ch = s.toCharArray();
    char c = ' ';
    // real result
    StringBuffer result = new StringBuffer(s.length() * 2);
    // collected continue char
    StringBuffer sb = new StringBuffer(s.length());
    boolean isap = true;
    for (int i = 0; i < ch.length; i++) {
      // isap stays true only while every collected character can continue an am/pm pattern. This
      // suppresses the usual split on a change of character.
      isap = isap && isAP(sb.length(), ch[i]);
      if (sb.length() > 0 && c != ch[i] && !isap) {
        result.append(convertElement(sb));
        isap = isAP(0, ch[i]);
      }
      c = ch[i];
      sb.append(c);
    }
    // The last collected run is still in sb when the loop ends.
    result.append(convertElement(sb));
    return result.toString();
  }

  /*
   * ------------------------------------------------------------ Date format
   * utility methods ------------------------------------------------------------
   */

  protected static final boolean matchChars(char[] chs, int idx,
    String s) {
    int l = s.length();
    if (idx + l > chs.length) {
      return false;
    }
    for (int i = 0; i < l; i++) {
      char c = s.charAt(i);
      // lower case form of the pattern char also matches
      if ((c != chs[idx + i]) &&
          (chs[idx + i] < 'a' || chs[idx + i] > 'z' || chs[idx + i] - c !=
            'a' - 'A')) {
        return false;
      }
    }
    return true;
  }

  /**
   * get microsoft delimited non-literal format date string from calendar. e.g.
   * "yyyy-m-d" will give result "2000-5-1"
   *
   * @param cal java.util.Calendar
   * @return "yyyy-m-d" microsoft like string
   */
  public static final String getMSDateFormat(Calendar cal, String s) {
    SimpleDateFormat sdf = new SimpleDateFormat(convertMSDateFormat(s));
    return sdf.format(cal.getTime());
  }

  public static final String getOraDateOffset(Calendar cal, int offset,
    String operator) {
    Date date = cal.getTime();
    TimeZone timeZone = cal.getTimeZone();
    // Date's getYear is the year minus 1900 and getMonth is 0-based. The Date constructor below
    // takes the same bases back.
    int dayOfMonth = date.getDate();
    int month = date.getMonth();
    int year = date.getYear();
    int hours = 0;
    int min = 0;
    int sec = 0;
    hours = date.getHours();
    min = date.getMinutes();
    sec = date.getSeconds();

    // month is 0-based here, so [month + 1] is the length of the current month and [month] is the
    // length of the previous one (December for January). Both are corrected to 28 for February in
    // a common year.
    int dpm = DAY_PER_MONTH[month + 1];
    int dpml = DAY_PER_MONTH[month];

    // Date.getYear() is the year minus 1900
    if (!isLeapYear(year + 1900)) {
      if (month == 1) {
        dpm = dpm - 1; // 28
      }
      if (month == 2) {
        dpml = dpml - 1; // 28
      }
    }

    if (operator.equalsIgnoreCase("+")) {
      // This moves past the end of the month. For example, January 30 plus 5 gives February 4, and
      // December rolls into January of the next year.
      if (dpm < (dayOfMonth + offset)) {

        dayOfMonth = dayOfMonth + offset - dpm;
        if (month == 11) {
          month = 0;
          year = year + 1;
        } else {
          month++;
        }
      } else {
        dayOfMonth = dayOfMonth + offset;
      }
    } else {
      // This moves back before the 1st. For example, March 3 minus 5 gives the previous month's
      // length minus 2, so February 26 in a leap year.
      if ((dayOfMonth - offset) <= 0) {
        dayOfMonth = offset - dayOfMonth;
        if (month == 0) {
          month = 12;
          year = year - 1;
        }
        dayOfMonth = dpml - dayOfMonth;
        month -= 1;
      } else {
        dayOfMonth = dayOfMonth - offset;
      }
    }
    date = new Date(year, month, dayOfMonth, hours, min, sec);

    // setTime interprets the new Date in the default zone, and the calendar's own zone is then put
    // back.
    cal.setTime(date);
    cal.setTimeZone(timeZone);

    return calendarToXSDString(cal);
  }

  /**
   * Get Oracle to_char style format date string from calendar. e.g.
   * "yyyy-mon-dd hh24:mi:ss" will give result 2000-jan-01 00:00:00
   *
   * @param cal Calendar
   * @return Oracle like date string
   */
  public static final String getOraDateFormat(Calendar cal, String s) {
    int i = 0;
    String value;
    int l = s.length();
    StringBuffer sb = new StringBuffer(l);
    char[] chs = s.toCharArray();
    boolean match = false;
    String f = "";
    while (i < l) {
      match = false;
      int j = 0;
      for (; j < ORA_DATE_FORMAT.length; j++) {
        f = ORA_DATE_FORMAT[j];
        match = matchChars(chs, i, f);
        if (match) {
          break;
        }
      }
      if (!match) {
        sb.append(chs[i++]);
      } else {
        // The case numbers are positions in ORA_DATE_FORMAT. Reordering that array needs the same
        // change here.
        switch (j) {
        // for year check
        case 0:
          // YEAR
          value = FormatUtil.toLiteralYear(cal.get(Calendar.YEAR)) +
            (cal.get(Calendar.ERA) == 0 ? " B.C." : "");
          break;
        case 1:
        case 5:
          // YYYY
          // IYYY
          value = String.valueOf(cal.get(Calendar.YEAR));
          break;
        case 2:
        case 6:
          // YYY
          // IYY
        {
          String year = String.valueOf(cal.get(Calendar.YEAR));
          value = year.substring(year.length() - 3, year.length());
        }
          break;
        case 3:
        case 7:
          // YY
          // IY
        {
          String year = String.valueOf(cal.get(Calendar.YEAR));
          value = year.substring(year.length() - 2, year.length());
        }
          break;
        case 4:
        case 9:
          // Y
          // I
        {
          String year = String.valueOf(cal.get(Calendar.YEAR));
          value = year.substring(year.length() - 1, year.length());
        }
          break;
        case 8:
          // IW
          value = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
          break;
        case 10:
          // Q
          value = String.valueOf(cal.get(Calendar.MONTH) / 3 + 1);
          break;
        case 11:
          // MM
          value = FormatUtil.getZeroPrefixString(cal.get(Calendar.MONTH) + 1, 2);
          break;
        case 12:
          // MI
          value = FormatUtil.getZeroPrefixString(cal.get(Calendar.MINUTE), 2);
          break;
        case 13:
          // MONTH, padded to 9 chars
          value = ORA_MONTH_FULL[cal.get(Calendar.MONTH)];
          // The month name is padded with blanks to 9 characters, the length of "September".
          value += "         ".substring(value.length(), 9);
          break;
        case 14:
          // MON
          value = ORA_MONTH_ABRE[cal.get(Calendar.MONTH)];
          break;
        case 15:
          // RM
          value = ORA_MONTH_ROME[cal.get(Calendar.MONTH)];
          break;
        case 16:
          // WW
          value =
              String.valueOf((cal.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1);
          break;
        case 17:
          // W
          value =
              String.valueOf((cal.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
          break;
        case 18:
          // DDD
          value = FormatUtil.getZeroPrefixString(cal.get(Calendar.DAY_OF_YEAR), 3);
          break;
        case 19:
          // DAY
          value = ORA_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
          break;
        case 20:
          // DY
          value =
              ORA_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1].substring(0, 3);
          break;
        case 21:
          // DD
          value =
              String.valueOf(FormatUtil.getZeroPrefixString(cal.get(Calendar.DAY_OF_MONTH), 2));
          break;
        case 22:
          // D
          value = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
          break;
        case 23:
          // J
          value = String.valueOf(getOraJulianDay(cal));
          break;
        case 24:
        case 26:
          // HH12 / HH
        {
          // Hours above 12 are lowered by 12 and hour 0 gives 12, printed with two digits.
          int m = cal.get(Calendar.HOUR_OF_DAY);
          value =
              FormatUtil.getZeroPrefixString(String.valueOf(m > 12 ? m - 12 : (m == 0 ? 12 : m)),
              2);
        }
          break;
        case 25:
          // HH24
          value =
              FormatUtil.getZeroPrefixString(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
              2);
          break;
        case 27:
          // SSSSS
          value =
              FormatUtil.getZeroPrefixString(cal.get(Calendar.HOUR_OF_DAY) * 3600 +
              cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND), 5);
          break;
        case 28:
          // SS
          value =
            FormatUtil.getZeroPrefixString(cal.get(Calendar.SECOND), 2);
          break;
        default:
          value = "";
          break;
        }
        // Only tokens of two or more letters take their case from the pattern. Single-letter
        // tokens are appended as produced.
        if (f.length() > 1) {
          sb.append(convertCase(value, chs[i], chs[i + 1]));
        } else {
          sb.append(value);
        }
        i += f.length();
      }
    }
    return sb.toString();
  }

  /**
   * convert capital case of String to next value capital type
   *
   * @param s2 String which will convert
   * @param ch1 which will [first] char define converted string
   * @param ch2 which can define converted char in case of apostrophe
   * @return converted string
   */
  protected static final String convertCase(String s2, char ch1, char ch2) {
    if (ch1 >= 'a' && ch1 <= 'z') {
      return s2.toLowerCase();
    } else if (ch1 >= 'A' && ch1 <= 'Z') {
      if (ch2 >= 'A' && ch2 <= 'Z') {
        return s2.toUpperCase();
      } else if (ch2 >= 'a' && ch2 <= 'z') {
        // apostrophe
        StringTokenizer st = new StringTokenizer(s2, " -.");
        StringBuffer sb = new StringBuffer(s2.length());
        while (st.hasMoreTokens()) {
          sb.append(initCap(st.nextToken()));
          // This copies back the separator that the tokenizer dropped, taken from the same
          // position in the original string.
          if (sb.length() < s2.length()) {
            sb.append(s2.substring(sb.length(), sb.length() + 1));
          }
        }
        return sb.toString();
      }
    }
    return s2;
  }

  /**
   * convert year to literal year, which is used in format for ORACLE
   * to_char(sysdate, 'YEAR') result
   *
   * @param y year
   * @return literal year string
   */
  protected static final String toLiteralYear(int y) {
    if (y < -9999 || y > 9999 || y == 0) {
      return String.valueOf(y);
    }
    int i = y > 0 ? y : -y;
    int t1 = i % 100;
    int t2 = i / 100;
    int t3 = t2 / 10;
    int t4 = t2 % 10;
    int t5 = t1 / 10;
    int t6 = t1 % 10;
    StringBuffer sb = new StringBuffer(30);
    if (i >= 100) {
      if (t5 == 0) {
        // 100/200/300
        if (t3 > 0) {
          sb.append(ORA_NUMBER1[t3]).append(" THOUSAND");
        }
        if (t4 > 0) {
          sb.append(" ").append(ORA_NUMBER1[t4]).append(" HUNDRED");
        }
      } else {
        // 1100 - 1999 read as ELEVEN .. NINETEEN
        if ((t2 > 10) && (t2 < 20)) {
          sb.append(ORA_NUMBER3[t2 - 10]);
        } else {
          if (t3 > 0) {
            sb.append(ORA_NUMBER2[t3]);
          }
          if (t4 > 0) {
            sb.append((t3 > 0 ? "-" : "")).append(ORA_NUMBER1[t4]).append((t3 >
                0 ? "" : " HUNDRED"));
          }
        }
      }
    }
    sb.append(" ");
    if ((t1 > 10) && (t1 < 20)) {
      sb.append(ORA_NUMBER3[t1 - 10]);
    } else {
      if (t5 > 0) {
        sb.append(ORA_NUMBER2[t5]);
      }
      if (t6 > 0) {
        sb.append((t5 > 0 ? "-" : "")).append(ORA_NUMBER1[t6]);
      }
    }
    if (y < 0) {
      sb.append(" b.c.");
    }
    return sb.toString().trim();
  }

  /**
   * convert string to init cap string.
   *
   * @param s single token string without any white space
   * @return string with initial cap
   */
  protected final static String initCap(String s) {
    return s.substring(0, 1).toUpperCase() +
      s.substring(1, s.length()).toLowerCase();
  }

  /**
   * get ORACLE julian day number of the calendar date
   *
   * @param cal Calendar
   * @return ORACLE Julian day, -1 for a negative year
   */
  protected final static int getOraJulianDay(Calendar cal) {
    int total = 0;
    int y = cal.get(Calendar.YEAR);
    if (y < 0) {
      return -1;
    }
    int i, j;
    // start from the precomputed total of the century
    if (y <= 2500) {
      i = (y - 1) / 100;
      total += ORA_JULIAN_CENTRY_TOTAL[i];
      j = 100 * i + 1;
    } else {
      total += ORA_JULIAN_CENTRY_TOTAL[24];
      j = 2400 + 1;
    }
    for (i = j; i < y; i++) {
      total += getJulianTotalDays(i);
    }
    total += getJulianDay(cal) - 1;
    return total;
  }

  /**
   * is leap year?
   *
   * @param y int
   * @return boolean true, if y is a leap year
   */
  protected final static boolean isLeapYear(int y) {
    if (y % 4 != 0) {
      return false;
    }
    if (y % 100 != 0) {
      return true;
    }
    if (y % 400 != 0) {
      return false;
    }
    return true;
  }

  /**
   * get day of year for a certain day
   *
   * @param cal Calendar
   * @return day of year
   */
  protected final static int getJulianDay(Calendar cal) {
    int i;
    if (isLeapYear(cal.get(Calendar.YEAR))) {
      // leap year
      i = ORA_JULIAN_DAY2[cal.get(Calendar.MONTH)];
    } else {
      i = ORA_JULIAN_DAY1[cal.get(Calendar.MONTH)];
    }
    i += cal.get(Calendar.DATE);
    return i;
  }

  protected final static int getJulianTotalDays(int y) {
    return isLeapYear(y) ? 366 : 365;
  }

  /**
   * char to lower case
   *
   * @param c char
   * @return lower case form
   */
  protected final static char low(char c) {
    if (c >= 'A' && c <= 'Z') {
      return (char)(c + ('a' - 'A'));
    }
    return c;
  }

  /**
   * can ch at position index continue an 'am/pm' or 'a/p' pattern
   *
   * @param index int
   * @param ch char
   * @return boolean true if ch can continue "a/p" or "am/pm"
   */
  protected final static boolean isAP(int index, char ch) {
    // a complete am/pm element cannot grow any further
    if (index >= "am/pm".length()) {
      return false;
    }
    // "a/p" has only 3 characters, so from index 3 onward only "am/pm" can still match.
    if (index > 2) {
      return "am/pm".charAt(index) == low(ch);
    }
    return ("am/pm".charAt(index) == low(ch) ||
        "a/p".charAt(index) == low(ch));
  }

  /**
   * convert a Microsoft format element to the java date pattern,
   * use literal if it can not be changed.
   *
   * @param sb StringBuffer, cleared after the call
   * @return converted String
   */
  protected final static String convertElement(StringBuffer sb) {
    String orig = sb.toString();
    int l = sb.length();
    sb.setLength(0);
    if (DATE_ELEMENT_MAP.containsKey(orig)) {
      return (String)(DATE_ELEMENT_MAP.get(orig));
    }
    if (l > 0) {
      if (l == 1) {
        char ch = orig.charAt(0);
        if ((ch >= 'A' && ch <= 'Z') ||
            (ch >= 'a' && ch <= 'z'))
              return "'" + orig + "'";
        return orig;
      } else {
        // unknown multi char pattern is quoted as literal
        return "'" + orig + "'";
      }
    }
    return "";
  }

  // A missing or empty property returns defaultv silently. A value that cannot be parsed is logged
  // at level 4 and also returns defaultv.
  public static float parseFloat(Object me, Properties props, String propName , float defaultv){
    float val = defaultv;
    String str = props.getProperty(propName);
    if(str!=null && str.length()>0){
      try{
        val = Float.parseFloat(str);
      } catch (Exception e){
        Logger.log(me, "Failed to parse Property '"+propName+"' value '"+str+"' to float.", 4);
        val = defaultv;
      }
    }
    return val;
  }

  // The same rule applies: null or empty gives defaultv, and a parse failure is logged and gives
  // defaultv.
  public static float parseFloat(Object me, String propName, String str, float defaultv){
    float val = defaultv;
    if(str!=null && str.length()>0){
      try{
        val = Float.parseFloat(str);
      } catch (Exception e){
        Logger.log(me, "Failed to parse Property '"+propName+"' value '"+str+"' to float.", 4);
        val = defaultv;
      }
    }
    return val;
  }

  public static long parseLong(Object me, String propName, String str, long defaultv){
    long val = defaultv;
    if(str!=null && str.length()>0){
      try{
        val = Long.parseLong(str);
      } catch (Exception e){
        Logger.log(me, "Failed to parse Property '"+propName+"' value '"+str+"' to long.", 4);
        val = defaultv;
      }
    }
    return val;
  }

  public static int parseInt(Object me, Properties props, String propName , int defaultv){
    int val = defaultv;
    String str = props.getProperty(propName);

    if(str!=null && str.length()>0){
      try{
        val = Integer.parseInt(str);
      } catch (Exception e){
        Logger.log(me, "Failed to parse Property '"+propName+"' value '"+str+"' to int.", 4);
        val = defaultv;
      }
    }
    return val;
  }

  public static int parseInt(Object me, String propName, String str, int defaultv){
    int val = defaultv;
    if(str!=null && str.length()>0){
      try{
        val = Integer.parseInt(str);
      } catch (Exception e){
        Logger.log(me, "Failed to parse Property '"+propName+"' value '"+str+"' to int.", 4);
        val = defaultv;
      }
    }
    return val;
  }
  /* static attributes */

  protected final static String ORA_DATE_FORMAT[] = {
            "YEAR", "YYYY", "YYY", "YY", "Y", "IYYY", "IYY", "IY", "IW", "I", "Q",
            "MM", "MI", "MONTH", "MON", "RM", "WW", "W", "DDD", "DAY", "DY", "DD",
            "D", "J", "HH12", "HH24", "HH", "SSSSS", "SS"
          };

  protected final static String ORA_MONTH_FULL[] = {
            "January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"
          };

  protected final static String ORA_MONTH_ABRE[] = {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"
          };

  protected final static String ORA_MONTH_ROME[] = {
            "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"
          };

  protected final static String ORA_WEEK[] =
          { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };

  protected final static int ORA_JULIAN_DAY1[] = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

  protected final static int ORA_JULIAN_DAY2[] = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

  // There is one entry per century start, indexed by (year-1)/100, up to the 2401 entry.
  protected final static int ORA_JULIAN_CENTRY_TOTAL[] = {
            1721424, 1757949, 1794474, 1830999, 1867524, 1904049, 1940574, 1977099,
            2013624, 2050149, 2086674, 2123199, 2159724, 2196249, 2232774, 2269299,
            2305814, 2342338, 2378862, 2415386, 2451911, 2488435, 2524959, 2561483,
            2598008
          };

  protected final static String ORA_NUMBER1[] =
          { "ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE" };

  protected final static String ORA_NUMBER2[] = {
            "ZERO", "TEN", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
            "EIGHTY", "NINETY"
          };

  protected final static String ORA_NUMBER3[] = {
            "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FORTEEN", "FIFTEEN", "SIXTEEN",
            "SEVENTEEN", "EIGHTEEN", "NINETEEN"
          };
  };
