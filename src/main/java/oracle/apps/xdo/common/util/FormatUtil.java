/*
 * Static helpers that turn dates into text and back in several notations: a bit-packed integer,
 * XSD timestamps, a fixed slash-separated timestamp, MS-style format patterns and Oracle-style
 * format models. The XSD parser walks the string with two cursors, leftPos for the start of the
 * next field and rightPos for its end. It checks each field, folds any explicit zone offset into
 * the fields and builds a GMT calendar; any exception while parsing yields null. MS-style patterns
 * are cut into elements and rewritten through DATE_ELEMENT_MAP into SimpleDateFormat patterns.
 * Oracle-style formatting scans the model for tokens from ORA_DATE_FORMAT and fills each from the
 * calendar, using the ORA_ tables, years spelled in words and a day count built from a per-century
 * table. All state is static tables filled at class load, and the shown methods only read them.
 */
package oracle.apps.xdo.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;

/**
 * This class contains all the utility to convert between different format
 * string and date
 */
public class FormatUtil
{
    /**
     * Version header string handed to VersionInfo during class initialization.
     */
    public final static String RCS_ID =

    "$Header$";

  /**
   * Evaluated during class initialization, so the version is recorded once, when the class is
   * first loaded.
   */
  public final static boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.common.util");

    /**
     * Maps MS-style pattern elements to SimpleDateFormat letters; convertElement looks up whole
     * elements here, and an element missing from the map becomes a quoted literal instead.
     */
    protected final static Hashtable DATE_ELEMENT_MAP = new Hashtable(20);
    public final static String DEFAULT_DATE_FORMAT = "M/d/yyyy";
    /**
     * Maximum day counts indexed by 1-based month, with February at 29 so the leap test can be
     * done separately; index 0 repeats December's 31 so getOraDateOffset can read the month before
     * a 0-based January as DAY_PER_MONTH[0].
     */
    protected final static int[] DAY_PER_MONTH =
        { 31, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Prefix for the XDOException messages thrown inside xsdStringToCalendar; that method catches
     * them itself, logs the input and returns null.
     */
    protected final static String INVALID_ERROR =
        "Invalid XSD datetime string find: ";


    /**
     * Convert between xdo date format and java date format
     */
    static
    {
        // Keys are case-sensitive: 'm' and runs of three or more 'm' are read as month letters,
        // while 'mm' stays minutes; 'h' becomes 24-hour 'H' but 'hh' keeps 12-hour 'hh'; 'D',
        // 'ddd' and 'W' fold into day-of-month or day-name letters.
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
        // Every am/pm spelling becomes SimpleDateFormat's 'a'; these keys only arrive as whole
        // elements because convertMSDateFormat keeps collecting characters while they spell a
        // prefix of am/pm or a/p.
        DATE_ELEMENT_MAP.put("am/pm", "a");
        DATE_ELEMENT_MAP.put("AM/PM", "a");
        DATE_ELEMENT_MAP.put("A/P", "a");
        DATE_ELEMENT_MAP.put("a/p", "a");
        DATE_ELEMENT_MAP.put("W", "E");
    }

    /**
     * Convert a packed date time integer to a date
     *
     * @param dttm packed date time
     *
     * @return java date object
     */
    public static final Date dttmToDate(int dttm)
    {
        // The default calendar uses the JVM default time zone, so the packed fields below are read
        // as local time.
        Calendar calendar = Calendar.getInstance();

        // Unpacks bit fields: bits 20-28 hold years since 1900, bits 16-19 a 1-based month (hence
        // the -1 for Calendar's 0-based months), bits 11-15 the day, bits 6-10 the hour and bits
        // 0-5 the minute; seconds are set to 0. A month field of 3 becomes Calendar month 2.
        calendar.set(1900 + ((dttm & 0x1ff00000) >> 20),
                     ((dttm & 0xf0000) >> 16) - 1, (dttm & 0xf800) >> 11,
                     (dttm & 0x7c0) >> 6, (dttm & 0x3f), 0);
        return calendar.getTime();
    }

    /**
     * convert a date to XSD date format in string
     *
     * @param theDate date object
     *
     * @return date string as yyyy-MM-ddThh:mm:ss.SSSZ format
     *
     */
    public static final String dateToXSDString(Date theDate)
    {
        // A null zone id selects UTC, so the 0 offset passed here is never read and the result
        // always ends in +00:00.
        return dateToXSDString(theDate, 0, null);
    }

    /**
     * Convert a date object to XSD timestamp, with time zone difference and
     * time zone id
     *
     * @param theDate Date object to be converted
     * @param timeZoneDiff difference from GMT, in hours
     * @param timeZoneId time zone Id
     *
     * @return The XSD timestamp in string
     */
    public static final String dateToXSDString(Date theDate,
                                               int timeZoneDiff,
                                               String timeZoneId)
    {
        Calendar calendar = Calendar.getInstance();

        // A non-null id builds a fixed-offset zone from the hour difference, e.g. -5 gives
        // -18000000 ms; the id only labels the zone and does not choose the offset.
        if (timeZoneId != null)
        {
            calendar.setTimeZone(new SimpleTimeZone(timeZoneDiff * 1000 * 60 * 60,
                                                    timeZoneId));
        }
        else
        {
            // Without an id, timeZoneDiff is ignored and the fields are printed in UTC.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // The instant itself does not depend on the zone; only the printed field values and the
        // offset suffix do.
        calendar.setTime(theDate);
        return calendarToXSDString(calendar);
    }

    /**
     * Prefix an integer with 0 if the number of digits are less than length
     *
     * @param aNumber number to get prefixed
     * @param length desired length of the final string
     *
     * @return zero prefixed string
     */
    protected final static String getZeroPrefixString(int aNumber, int length)
    {
        return getZeroPrefixString(String.valueOf(aNumber), length);
    }

    /**
     * Prefix a string with 0 if string length is less then length param
     *
     * @param aString string to get prefixed
     * @param length desired length of the final string
     *
     * @return zero prefixed string
     */
    protected final static String getZeroPrefixString(String aString,
                                                      int length)
    {
        int strLength = aString.length();

        // Strings already at or beyond the target length are returned untouched, never cut, so 123
        // with length 2 stays 123.
        if (strLength >= length)
        {
            return aString;
        }

        StringBuffer result = new StringBuffer(length);

        // Adds length - strLength zeros in front, so 7 with length 3 gets two zeros and becomes
        // 007.
        for (int i = strLength; i < length; i++)
        {
            result.append("0");
        }

        result.append(aString);
        return result.toString();
    }

    /**
     * Convert a calendar Object to XSD String representation
     *
     * @param calendar Calendar to be converted
     *
     * @return date string as yyyy-MM-ddThh:mm:ss.SSSZ format
     */
    public static final String calendarToXSDString(Calendar calendar)
    {
        // Builds yyyy-MM-ddTHH:mm:ss.SSS followed by a signed hh:mm offset, with every field read
        // in the calendar's own zone; MONTH is 0-based, hence the +1, and each field is
        // zero-padded, so month index 0, day 5 and 9 ms print as 01, 05 and 009.
        StringBuffer buffer = new StringBuffer(20);
        buffer.append(getZeroPrefixString(calendar.get(Calendar.YEAR),
                                          4)).append("-").append(getZeroPrefixString(calendar.get(Calendar.MONTH)
                                                                                     + 1,
                                                                                     2)).append("-").append(getZeroPrefixString(calendar.get(Calendar.DATE),
                                                                                                                                2)).append("T").append(getZeroPrefixString(calendar.get(Calendar.HOUR_OF_DAY),
                                                                                                                                                                           2)).append(":").append(getZeroPrefixString(calendar.get(Calendar.MINUTE),
                                                                                                                                                                                                                      2)).append(":").append(getZeroPrefixString(calendar.get(Calendar.SECOND),
                                                                                                                                                                                                                                                                 2)).append(".").append(getZeroPrefixString(calendar.get(Calendar.MILLISECOND),
                                                                                                                                                                                                                                                                                                            3));
        // The zone offset plus any daylight saving offset in effect for the fields is used. For
        // an offset of -18000000 ms: -18000 s, sign "-", 18000 / 3600 = 5 hours, (18000 % 3600)
        // / 60 = 0 minutes, giving "-05:00".
        int timeZoneDiff =
            (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;

        // A zero offset takes the '+' branch, so UTC prints as +00:00 rather than Z.
        buffer.append(timeZoneDiff < 0 ? "-" : "+");
        // With the sign already written, the absolute value is used, so no minus sign appears
        // inside the padded hours or minutes.
        timeZoneDiff = (timeZoneDiff > 0 ? timeZoneDiff : -timeZoneDiff);
        buffer.append(getZeroPrefixString(timeZoneDiff / 3600, 2)).append(":").append(getZeroPrefixString((timeZoneDiff % 3600) / 60,
                                                                                                          2));
        return buffer.toString();
    }

    /**
     * Convert an XSD time string to date object
     *
     * @param aDateString XSD date string yyyy-MM-ddThh:mm:ss.S Z
     *
     * @return Date object
     *
     */
    public final static Date xsdStringToDate(String aDateString)
    {
        // Null from the parser (null, blank or malformed input) is passed on; no default zone is
        // given, so a string without a zone designator is read as GMT.
        Calendar calendar = xsdStringToCalendar(aDateString, null);

        if (calendar != null)
        {
            return calendar.getTime();
        }

        return null;
    }

    /**
     * Same as the one-argument form, except that a string with no zone designator is read in
     * defaultTZ instead of GMT; strings ending in Z or an offset are not affected by defaultTZ.
     */
    public final static Date xsdStringToDate(String aDateString,
                                             TimeZone defaultTZ)
    {
        Calendar calendar = xsdStringToCalendar(aDateString, defaultTZ);

        if (calendar != null)
        {
            return calendar.getTime();
        }

        return null;
    }

    /**
     * Convert an XSD time string to Calendar object
     *
     * @param aDateString XSD date string
     *
     * @return Calendar Object
     */
    public static final Calendar xsdStringToCalendar(String aDateString)
    {
        // Without a default zone, every successful parse returns a GMT calendar.
        return xsdStringToCalendar(aDateString, null);
    }

    /**
     * Parses [-]yyyy-MM-dd with an optional THH:mm:ss[.fraction] part and an optional Z or
     * [+|-]hh:mm suffix. Each range check throws XDOException, and malformed text throws index or
     * number errors; all of these are caught below and turned into null. An explicit offset is
     * folded into the fields, so 10:30 with -05:00 comes back as 15:30 GMT.
     */
    public static final Calendar xsdStringToCalendar(String aDateString,
                                                     TimeZone defaultTZ)
    {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        float second = 0;
        boolean hasTimeZone = false;

        // Null and blank strings return null at once without logging, unlike malformed ones.
        if (aDateString == null)
        {
            return null;
        }

        if (aDateString.trim().length() == 0)
        {
            return null;
        }

        try
        {
            // A T after the first character selects the date-time path (7); otherwise the string
            // is read as a date (9). Both values run the year case and then fall through into the
            // month and day code.
            int type =
                (aDateString.indexOf("T") > 0 ? 7 : 9);
            int leftPos = 0;
            int rightPos = 0;
            int strLength = aDateString.length();
            int sign = 1;

            switch (type)
            {
            case 8: // time only
                break;
            case 9: // date
            case 7: // date time
            case 11: // year only
            case 10: // year and month
                // A leading '-' marks a negative year and parsing starts after it, so -0044 gives
                // year -44.
                sign =
                        (aDateString.indexOf('-') ==
                         0 ? -1 : 1);
                leftPos =
                        (sign == -1 ? 1 : 0);
                // The year ends at the next '-', or failing that at T, Z, '+' or the end of the
                // string, so years of any digit count are read.
                rightPos = aDateString.indexOf('-', leftPos);

                if (rightPos < 0)
                {
                    rightPos = aDateString.indexOf('T');
                }

                if (rightPos < 0)
                {
                    rightPos = aDateString.indexOf('Z');
                }

                if (rightPos < 0)
                {
                    rightPos = aDateString.indexOf('+');
                }

                if (rightPos < 0)
                {
                    rightPos = strLength;
                }

                year =
                        sign *
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                // Year 0 does not exist in this numbering (the rollover code below steps from 1 to
                // -1), so it is rejected.
                if (year == 0)
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                // Skips the '-' after the year.
                leftPos = rightPos + 1;

                if (type == 11)
                {
                    break;
                }

            default: // formats without year start with --
                // Skipped for types 7 and 9, where leftPos already points past the year.
                if ((type != 9) && (type != 7) && (type != 11) &&
                    (type != 10))
                {
                    if ((aDateString.charAt(0) != '-') ||
                        (aDateString.charAt(1) != '-'))
                    {
                        throw new XDOException(INVALID_ERROR + aDateString);
                    }

                    leftPos = (type != 14 ? 2 : 3);
                }

                // month
                if (type != 14)
                {
                    // The month is exactly two characters, so a one-digit month makes the
                    // substring include the following '-', parseInt throws and the result is null.
                    rightPos = leftPos + 2;
                    month =
                            Integer.parseInt(aDateString.substring(leftPos,
                                                                   rightPos));

                    if ((month <= 0) || (month > 12))
                    {
                        throw new XDOException(INVALID_ERROR + aDateString);
                    }

                    // Skips the '-' between month and day.
                    leftPos = rightPos + 1;

                    if (type == 12)
                    {
                        if (aDateString.charAt(leftPos++) != '-')
                        {
                            throw new XDOException(INVALID_ERROR + aDateString);
                        }

                        rightPos = leftPos;
                        break;
                    }
                    else if (type == 10)
                    {
                        break;
                    }
                }

                // day
                rightPos = leftPos + 2;
                // The day is also exactly two characters; for type 9 any zone suffix starts right
                // after them.
                day =
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                // DAY_PER_MONTH allows 29 for February; the next test narrows it by the Gregorian
                // rule, so February 29 fails in 1900 and passes in 2000.
                if ((day <= 0) || (day > DAY_PER_MONTH[month]))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                if ((month == 2) && (day == 29) &&
                    ((year % 4 != 0) ||
                     ((year % 100 == 0) && (year % 400 != 0))))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                // rightPos now points just after the day, at the T, a zone designator or the end
                // of the string; leftPos skips that one character.
                leftPos = rightPos + 1;
            }

            // time part
            if ((type == 8) || (type == 7))
            {
                // For type 7 the character right after the day must be T.
                if ((type != 8) &&
                    (aDateString.charAt(rightPos) != 'T'))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                // Hours are two characters, while minutes run up to the next ':'; without that
                // second ':' indexOf returns -1, substring throws and the parse yields null.
                rightPos = leftPos + 2;
                hour =
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                if ((hour < 0) || (hour > 23))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                leftPos = rightPos + 1;
                rightPos = aDateString.indexOf(':', leftPos);
                minute =
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                if ((minute < 0) || (minute > 59))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }

                leftPos = rightPos + 1;
                // Seconds end at the first Z, '-' or '+' after the minutes, or at the end of the
                // string; Float.valueOf accepts fractions such as 05.250.
                rightPos = aDateString.indexOf('Z', leftPos);

                if (rightPos < 0)
                {
                    rightPos = aDateString.indexOf('-', leftPos);
                }

                if (rightPos < 0)
                {
                    rightPos = aDateString.indexOf('+', leftPos);
                }

                if (rightPos < 0)
                {
                    rightPos = strLength;
                }

                second =
                    Float.valueOf(aDateString.substring(leftPos, rightPos)).floatValue();

                // The range is checked on the float, so 59.9 passes while 60 is rejected.
                if ((second < 0) || (second >= 60.0))
                {
                    throw new XDOException(INVALID_ERROR + aDateString);
                }
            }

            // timezone part
            sign = 1;

            // Any text left after the date or time fields is a zone designator, and rightPos
            // points at it.
            if (rightPos < strLength) // with time zone
            {
                hasTimeZone = true; // UTC
                // Steps past the designator's first character; if that was the last character (a
                // bare Z), the time is already UTC and no shift is made.
                rightPos++;

                if (rightPos < strLength)
                {
                    // Searching from rightPos - 1 finds the designator character itself; sign
                    // stays 1 for '-' and becomes 0 for '+', which chooses the branch below.
                    int signPos = aDateString.indexOf('-', rightPos - 1);

                    if (signPos < 0)
                    {
                        sign = 0;
                        signPos = aDateString.indexOf('+', rightPos - 1);
                    }

                    // Offset hours are the two characters after the sign, and offset minutes run
                    // from after the ':' to the end of the string, so +05:30 gives 5 and 30.
                    leftPos = signPos + 1;

                    // start to get time zone part
                    rightPos = leftPos + 2;

                    int hours =
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                    leftPos = rightPos + 1;
                    rightPos = strLength;

                    int minutes =
                        Integer.parseInt(aDateString.substring(leftPos,
                                                               rightPos));

                    // Bounds are checked only after both parts are parsed, so non-numeric text has
                    // already thrown by this point.
                    if ((hours > 23) || (hours < -23))
                    {
                        throw new XDOException(INVALID_ERROR + aDateString);
                    }

                    if ((minutes < 0) || (minutes > 59))
                    {
                        throw new XDOException(INVALID_ERROR + aDateString);
                    }

                    // a negative offset is added to get GMT, a positive one subtracted
                    if (sign == 1)
                    {
                        // When adding, a minute sum over 59 carries one extra hour: 10:50 with
                        // -02:15 gives minute 65 - 60 = 5 and hour 10 + 2 + 1 = 13.
                        minute += minutes;

                        if (minute > 59)
                        {
                            minute -= 60;
                            hour = hour + hours + 1;
                        }
                        else
                        {
                            hour += hours;
                        }
                    }
                    else
                    {
                        // When subtracting, a negative minute borrows one hour: 10:15 with +05:30
                        // gives minute 45 and hour 10 - 5 - 1 = 4.
                        minute -= minutes;

                        if (minute < 0)
                        {
                            minute += 60;
                            hour = hour - hours - 1;
                        }
                        else
                        {
                            hour -= hours;
                        }
                    }

                    // The shift moves the hour out of 0-23 by less than a day, so a single day
                    // step is enough: 02:00+05:00 gives hour -3, which becomes 21 on the day
                    // before.
                    if (hour < 0)
                    {
                        hour = 24 + hour;
                        day--;

                        // Stepping into the previous month takes its length from getDayPerMonth,
                        // including 28 or 29 for February; stepping back from January also steps
                        // the year and skips year 0 (1 goes to -1).
                        if (day == 0)
                        {
                            month =
                                    (month == 1 ? 12 : month - 1);

                            if (month == 12)
                            {
                                year =
                                        (year == 1 ? -1 : year - 1);
                            }

                            day = getDayPerMonth(year, month);
                        }
                    }
                    else if (hour > 23)
                    {
                        hour -= 24;
                        day++;

                        // Passing a month end resets the day to 1; leaving December moves to the
                        // next year, and -1 goes to 1 so year 0 is skipped.
                        if (day > getDayPerMonth(year, month))
                        {
                            day = 1;
                            month =
                                    (month == 12 ? 1 : month + 1);

                            if (month == 1)
                            {
                                year =
                                        (year == -1 ? 1 : year + 1);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every failure inside the try ends here, whether a range check or a malformed
            // substring: the input is logged at level 5 and null is returned.
            Logger.log("Invalid XSD string: " + aDateString, 5);

            return null;
        }

        Calendar calendar = Calendar.getInstance();

        // The zone is defaultTZ only when the string had no designator and a default was given;
        // otherwise the fields are taken as GMT, which matches strings whose offset was folded in
        // above.
        if (!(((!hasTimeZone) && (defaultTZ != null))))
        {
            calendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
        }
        else
        {
            calendar.setTimeZone(defaultTZ);
        }

        calendar.set(Calendar.YEAR, year);
        // Calendar months are 0-based, hence month - 1.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, (int)second);
        // The fractional seconds become milliseconds rounded to the nearest value: 5.1236 s gives
        // 5 s and (0.1236 * 1000 + 0.5) truncated to 124 ms.
        calendar.set(Calendar.MILLISECOND,
                     (int)((second - (int)second) * 1000 + 0.5));
        return calendar;
    }

    /**
     * Takes a 1-based month and returns its real length in the given year: 28 for February outside
     * leap years, otherwise the table value (29 for February).
     */
    private final static int getDayPerMonth(int year, int month)
    {
        return ((month == 2) && !isLeapYear(year)) ? 28 : DAY_PER_MONTH[month];
    }

    /**
     * Convert from the XDO time string format (YYYY/MM/DD HH:MM:SS) to Date
     * Object
     *
     * @param aDateString string in xdo date/time format
     *
     * @return Date object
     *
     */
    public final static Date xdoStringToDate(String aDateString)
    {
        // Accepts exactly YYYY/MM/DD HH:MM:SS (19 characters) or the same plus .mmm (23
        // characters); any other length returns null. The string must be non-null.
        int len = aDateString.length();

        if ((len != 23) && (len != 19))
        {
            return null;
        }

        // Separators are checked by fixed position before any digits are read, so dashes in place
        // of slashes are rejected here.
        if ((aDateString.charAt(4) != '/') ||
            (aDateString.charAt(7) != '/') ||
            (aDateString.charAt(10) != ' ') ||
            (aDateString.charAt(13) != ':') ||
            (aDateString.charAt(16) != ':'))
        {
            return null;
        }

        if (((len == 23) && (aDateString.charAt(19) != '.')))
        {
            return null;
        }

        // getValidInt returns -1 for any non-digit and every field is range checked below, so a
        // stray character anywhere in a field makes the result null.
        int year = getValidInt(aDateString.substring(0, 4));
        int month = getValidInt(aDateString.substring(5, 7));
        int day = getValidInt(aDateString.substring(8, 10));
        int hour = getValidInt(aDateString.substring(11, 13));
        int minute = getValidInt(aDateString.substring(14, 16));
        int second = getValidInt(aDateString.substring(17, 19));
        int millis = 0;

        if ((len == 23))
        {
            millis = getValidInt(aDateString.substring(20, 23));
        }

        // millis only needs to be non-negative, because three digits already cap it at 999.
        if ((!validDate(year, month, day)) ||
            ((hour < 0) || (hour > 23)) ||
            ((minute < 0) || (minute > 59)) ||
            ((second < 0) || (second > 59)) || (millis < 0))
        {
            return null;
        }

        // Built in the JVM default time zone, unlike the XSD parser, which defaults to GMT.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);

        return calendar.getTime();

    }

    /**
     * Get integer from string, accept all integer digits
     *
     * @param aNumString number string
     *
     * @return return -1 if any char is not 0-9
     */
    protected final static int getValidInt(String aNumString)
    {
        // Empty input gives -1, the same marker as a bad character, so callers need only one
        // check.
        if (aNumString.length() == 0)
        {
            return -1;
        }

        int result = 0;

        for (int i = 0; i < aNumString.length(); i++)
        {
            char ch = aNumString.charAt(i);

            if ((ch < '0') || (ch > '9'))
            {
                return -1;
            }

            // Accumulates left to right: 07 gives 0 * 10 + 0, then 0 * 10 + 7 = 7. No sign
            // character is accepted, so -1 can only mean invalid.
            result = (result * 10) + ch - '0';
        }

        return result;
    }

    /**
     * Validate if this month has so many day
     *
     * @param year year of date
     * @param month month of date
     * @param day day of date
     *
     * @return true if date is valid
     */
    protected final static boolean validDate(int year, int month, int day)
    {
        // Years before 1900 are rejected outright, whatever the rest of the date is.
        if ((year < 1900) || (month < 1) || (month > 12) || (day < 1) ||
            (day > 31))
        {
            return false;
        }

        // April, June, September and November stop at 30; February stops at 29, and then at 28
        // when year % 4 is not 0.
        if ((day > 30) &&
            ((month == 4) || (month == 6) || (month == 9) || (month == 11)))
        {
            return false;
        }
        if ((day > 29) && (month == 2))
        {
            return false;
        }
        if ((day > 28) && (month == 2) && (year % 4 > 0))
        {
            return false;
        }

        return true;
    }

    /**
     * Convert an MS date format string to java date format
     *
     * @param format ms format string
     *
     * @return Return java date format
     */
    public final static String convertMSDateFormat(String format)
    {
        // Cuts the MS pattern into elements, each a run of one repeated character or an am/pm
        // spelling whose characters differ, and translates each finished element with
        // convertElement. For example h:mm AM/PM yields h, :, mm, space and AM/PM, which map to H,
        // :, mm, space and a, giving H:mm a.
        char[] valueArray = format.toCharArray();
        char currChar = ' ';
        StringBuffer result = new StringBuffer(format.length() * 2);
        StringBuffer currElementBuffer = new StringBuffer(format.length());
        // isAMPM stays true while the current element plus the next character still spells a
        // prefix of am/pm or a/p; once false, it stays false until a new element starts.
        boolean isAMPM = true;

        for (int i = 0; i < valueArray.length; i++)
        {
            // Tests the incoming character at the position it would take within the current
            // element.
            isAMPM = isAMPM && isAP(currElementBuffer.length(), valueArray[i]);

            //append result if diff codes
            if ((currElementBuffer.length() > 0) &&
                (currChar != valueArray[i]))
            {
                // A different character that continues an am/pm spelling joins the element instead
                // of ending it, so AM/PM is kept as one element.
                if (isAMPM)
                {
                    currElementBuffer.append(valueArray[i]);
                    currChar = valueArray[i];
                    continue;
                }

                // convertElement also empties the buffer; the new element's am/pm state is then
                // judged from its first character alone.
                result.append(convertElement(currElementBuffer));
                isAMPM = isAP(0, valueArray[i]);
            }

            //append to current buffer
            currElementBuffer.append(currChar = valueArray[i]);
        }

        // The last element is flushed after the loop; an empty format flushes an empty buffer and
        // returns an empty string.
        result.append(convertElement(currElementBuffer));

        return result.toString();
    }

    /**
     * Match string case-insensitively with character array at a specific
     * position
     */
    protected final static boolean matchChars(char[] origin, int start,
                                              String aPattern)
    {
        // Pattern letters are expected in upper case: a lower-case origin letter matches its
        // upper-case pattern letter, so yyyy matches YYYY, while any other character must match
        // exactly.
        int len = aPattern.length();

        // A pattern that would run past the end of the array never matches, which also keeps every
        // index in range.
        if (start + len > origin.length)
        {
            return false;
        }

        for (int i = 0; i < len; i++)
        {
            char ch = aPattern.charAt(i);

            if ((ch == origin[start + i]) ||
                ((origin[start + i] >= 'a') && (origin[start + i] <= 'z') &&
                 ((origin[start + i] - ch) == ('a' - 'A'))))
            {
                continue;
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Convert a time/date to MS-format string
     */
    public final static String getMSDateFormat(Calendar calendar, String format)
    {
        // A new SimpleDateFormat is made for each call; it formats the instant in its own default
        // zone and locale rather than in the calendar's zone.
        SimpleDateFormat dateFormat =
            new SimpleDateFormat(convertMSDateFormat(format));

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Add or subtract a number of days to a calendar object
     *
     * @param aCalendar calendar to be shifted, it is set to the resulting date
     * @param days number of days to be added or subtracted
     * @param direction + forward / - backward
     *
     * @return the resulting date as XSD string
     */
    public final static String getOraDateOffset(Calendar aCalendar, int days,
                                                String direction)
    {
        // The base fields come from the deprecated Date getters, which read them in the JVM
        // default zone; the calendar's own zone is saved here and set back after setTime.
        Date baseDate = aCalendar.getTime();
        TimeZone tz = aCalendar.getTimeZone();
        int day = baseDate.getDate();
        int month = baseDate.getMonth();
        int year = baseDate.getYear();
        int hours = baseDate.getHours();
        int minutes = baseDate.getMinutes();
        int seconds = baseDate.getSeconds();
        // month is 0-based here, so DAY_PER_MONTH[month + 1] is the length of the base date's own
        // month and DAY_PER_MONTH[month] that of the month before it (index 0 holds December's
        // 31).
        int nextMonthDays = DAY_PER_MONTH[month + 1];
        int currentMonthDays = DAY_PER_MONTH[month];

        // Date.getYear() counts from 1900
        if (!isLeapYear(year + 1900))
        {
            // Outside leap years the table's 29 for February is lowered: month 1 is February
            // itself, and month 2 (March) has February as its previous month.
            if (month == 1)
            {
                nextMonthDays--;
            }
            else if (month == 2)
            {
                currentMonthDays--;
            }
        }

        // Any direction other than + subtracts.
        if (direction.equalsIgnoreCase("+")) // add
        {
            // When the sum passes the end of the current month, the excess becomes the day of the
            // following month: day 28 of a 30-day month plus 5 gives day 3 of the next month, and
            // December rolls over to January of the next year.
            if (nextMonthDays < (day + days)) //add one month
            {
                day = day + days - nextMonthDays;
                if (month == 11)
                {
                    month = 0;
                    year = year + 1;
                }
                else
                {
                    month = month + 1;
                }
            }
            else
            {
                day = day + days;
            }
        }
        else // minus
        {
            // When the result would be 0 or less, it counts back from the end of the previous
            // month: day 3 minus 5 with a 31-day previous month gives 31 - 2 = 29. January becomes
            // month 12 of the previous year, so the decrement below lands on 11.
            if ((day - days) <= 0)
            {
                int diffDay = days - day;

                if (month == 0)
                {
                    month = 12;
                    year = year - 1;
                }
                day = currentMonthDays - diffDay;
                month = month - 1;
            }
            else
            {
                day = day - days;
            }
        }

        // The Date constructor takes the same 1900-based year and 0-based month read above, in the
        // default zone; the result is printed as XSD in the restored zone.
        aCalendar.setTime(new Date(year, month, day, hours, minutes, seconds));
        aCalendar.setTimeZone(tz);
        return calendarToXSDString(aCalendar);
    }

    /**
     * Convert a time/date to Oracle Date format string
     *
     * @param calendar date/time object
     * @param format format string
     *
     * @return formatted date string
     */
    public final static String getOraDateFormat(Calendar calendar,
                                                String format)
    {
        // Walks the format model left to right, trying the entries of ORA_DATE_FORMAT in order at
        // each position and taking the first that matches. Longer tokens must therefore come
        // before their prefixes (YEAR and YYYY before Y, HH12 and HH24 before HH, SSSSS before
        // SS); characters that match no token are copied as they are.
        int index = 0;
        int last = format.length();
        StringBuffer buf = new StringBuffer(last);
        char[] checkString = format.toCharArray();
        boolean found = false;
        int i = 0;
        String fmt = "";

        while (index < last)
        {
            // i is left at the matching entry's index, which the switch below uses as its case
            // number.
            for (i = 0, found = false; i < ORA_DATE_FORMAT.length; i++)
            {
                fmt = ORA_DATE_FORMAT[i];

                // The assignment inside the test records the match, and the break ends the search.
                if (found = matchChars(checkString, index, fmt))
                {
                    break;
                }
            }

            if (!found)
            {
                // Literal text such as '/', '-' or spaces passes through one character at a time.
                buf.append(checkString[index++]);
            }
            else
            {
                String result = "";

                switch (i)
                {
                case 0: // year
                    // The year is spelled in words by toLiteralYear, with B.C. appended when the
                    // calendar's era is 0.
                    result =
                            (toLiteralYear(calendar.get(Calendar.YEAR)) +
                             (calendar.get(Calendar.ERA) == 0 ? " B.C." : ""));
                    break;
                case 1: // yyyy
                case 5: // iyyy
                    // The I-prefixed year tokens print the plain calendar year, the same as the Y
                    // tokens.
                    result = String.valueOf(calendar.get(Calendar.YEAR));
                    break;
                case 2: // yyy
                case 6: // iyy
                    result =
                            String.valueOf(calendar.get(Calendar.YEAR));
                    // Keeps the last three characters of the year string, so 1987 gives 987.
                    result =
                            result.substring(result.length() - 3,
                                             result.length());
                    break;
                case 3: // yy
                case 7: // iy
                    result =
                            String.valueOf(calendar.get(Calendar.YEAR));
                    result =
                            result.substring(result.length() - 2,
                                             result.length());
                    break;
                case 4: // y
                case 9: // i
                    result =
                        String.valueOf(calendar.get(Calendar.YEAR));
                    result =
                            result.substring(result.length() - 1,
                                             result.length());
                    break;
                case 8: // IW: week of year
                    result =
                            String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
                    break;
                // The quarter comes from the 0-based month: months 0-2 give 1 and months 9-11 give
                // 4.
                case 10:

                    // Q: division number of quarters
                    result = String.valueOf(1 + (calendar.get(Calendar.MONTH) / 3));
                    break;
                case 11: // MM: month from 1-12
                    result =
                            getZeroPrefixString(calendar.get(Calendar.MONTH) + 1,
                                                2);
                    break;
                case 12: // MI: minute: 0-59
                    result =
                            getZeroPrefixString(calendar.get(Calendar.MINUTE),
                                                2);
                    break;
                case 13: // Month/MONTH padded to 9 characters
                    // Nine is the length of the longest name, so May gets six trailing spaces.
                    result = ORA_MONTH_FULL[calendar.get(Calendar.MONTH)];
                    result =
                            result +
                            "         ".substring(0, 9 - result.length());
                    break;
                case 14: // MON: abreviate month name
                    result = ORA_MONTH_ABRE[calendar.get(Calendar.MONTH)];
                    break;
                case 15: // RM: roman number month
                    result = ORA_MONTH_ROME[calendar.get(Calendar.MONTH)];
                    break;
                case 16: // WW: week of year
                    // Counts seven-day blocks from January 1: days 1-7 are week 1 and day 8 starts
                    // week 2, whatever weekday the year began on.
                    result =
                            String.valueOf(1 +
                                           ((calendar.get(Calendar.DAY_OF_YEAR) -
                                             1) / 7));
                    break;
                case 17: // W: displays the number of that week in the current month
                    // Same seven-day blocks counted from day 1 of the month, so days 29-31 give 5.
                    result =
                            String.valueOf(1 +
                                           ((calendar.get(Calendar.DAY_OF_MONTH) -
                                             1) / 7));
                    break;
                case 18: // DDD: day number in year
                    result =
                            getZeroPrefixString(calendar.get(Calendar.DAY_OF_YEAR),
                                                3);
                    break;
                case 19: // day
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the - 1 into ORA_WEEK; DY keeps
                    // the first three letters.
                    result =
                            ORA_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                    break;
                case 20: // DY: Abreviated day of week
                    result =
                            ORA_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1].substring(0,
                                                                                       3);
                    break;
                case 21: // DD: day of month
                    result =
                            String.valueOf(getZeroPrefixString(calendar.get(Calendar.DAY_OF_MONTH),
                                                               2));
                    break;
                case 22: // D day number in week, from 1 to 7
                    // Uses Calendar's numbering, with Sunday as 1.
                    result = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
                    break;
                case 23: // J julian day
                    // A negative year prints as -1.
                    result = String.valueOf(getOraJulianDay(calendar));
                    break;
                case 24: // HH12 Hour of day 1-12
                case 26: // HH
                    // Hour 0 gives 12. Hour 13 gives 01.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    result = String.valueOf(hour > 12 ? hour - 12 : (hour == 0 ? 12 : hour));
                    result = getZeroPrefixString(result, 2);
                    break;
                case 25: //HH24 Hour of day 0-23
                    // Zero-padded to two digits, so 7 prints as 07.
                    result = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                    result = getZeroPrefixString(result, 2);
                    break;
                case 27: // SSSSS: seconds past midnight
                    // Seconds since midnight padded to five digits: 01:02:03 gives 3723, printed
                    // as 03723.
                    result =
                            getZeroPrefixString((calendar.get(Calendar.HOUR_OF_DAY) * 3600) +
                             (calendar.get(Calendar.MINUTE) * 60) +
                             calendar.get(Calendar.SECOND), 5);
                    break;
                case 28: //SS Second
                    // Falls through into default, which only breaks.
                    result = getZeroPrefixString(calendar.get(Calendar.SECOND),
                                                 2);
                default:
                    break;
                }

                // Multi-letter tokens take their case from the first two characters as written in
                // the model, so Month, MONTH and month give differently cased names; single-letter
                // tokens are appended as computed.
                if (fmt.length() > 1)
                {
                    buf.append(convertCase(result, checkString[index],
                                           checkString[index + 1]));
                }
                else
                {
                    buf.append(result);
                }

                // Advances past the whole token; the matched text has the token's length because
                // matchChars compares position by position.
                index += fmt.length();
            }
        }

        return buf.toString();
    }

    /**
     * Convert a string to right case according to input chars
     */
    protected final static String convertCase(String aRawString, char ch1,
                                              char ch2)
    {
        // lower case
        if ((ch1 >= 'a') && (ch1 <= 'z'))
        {
            // A lower-case first letter makes the whole value lower case, so mon gives jan.
            return aRawString.toLowerCase();
        }
        // upper case
        else if ((ch1 >= 'A') && (ch1 <= 'Z'))
        {
            // capital
            if ((ch2 >= 'A') && (ch2 <= 'Z'))
            {
                // Two upper-case letters give all capitals.
                return aRawString.toUpperCase();
            }
            else if ((ch2 >= 'a') && (ch2 <= 'z'))
            {
                // Upper case followed by lower case gives each word an initial capital. Tokens are
                // split on space, '-' and '.', and after each token the character at the same
                // position in the raw string is copied back, so TWENTY-ONE becomes Twenty-One.
                StringTokenizer st =
                    new StringTokenizer(aRawString, " -.");
                StringBuffer buf =
                    new StringBuffer(aRawString.length());

                while (st.hasMoreTokens())
                {
                    buf.append(initCap(st.nextToken()));

                    if (buf.length() < aRawString.length())
                    {
                        buf.append(aRawString.substring(buf.length(),
                                                        buf.length() + 1));
                    }
                }

                return buf.toString();
            }
        }

        // Any other first character leaves the value as computed.
        return aRawString;
    }

    /**
     * Convert a number to literal string representation
     *
     * @param aYear year number
     *
     * @return year literal string
     */
    protected final static String toLiteralYear(int aYear)
    {
        // Zero and years of more than four digits are returned as plain digits.
        if ((aYear < -9999) || (aYear > 9999) || (aYear == 0))
        {
            return String.valueOf(aYear);
        }

        // Splits the absolute year into its first two digits (thousands, whose digits are millis
        // and hundredDigit) and its last two (hundreds, whose digits are ten and one), so 1815
        // gives thousands 18 and hundreds 15.
        int remain = ((aYear > 0) ? aYear : -aYear);
        int hundreds = remain % 100;
        int thousands = remain / 100;
        int millis = thousands / 10;
        int hundredDigit = thousands % 10;
        int ten = hundreds / 10;
        int one = hundreds % 10;
        StringBuffer buf = new StringBuffer(30);

        if (remain >= 100)
        {
            // With a zero tens digit, the leading part is read as thousands and hundreds, so 2005
            // starts with TWO THOUSAND.
            if (ten == 0)
            {
                if (millis > 0)
                {
                    buf.append(ORA_NUMBER1[millis]).append(" THOUSAND");
                }

                if (hundredDigit > 0)
                {
                    buf.append(" ").append(ORA_NUMBER1[hundredDigit]).append(" HUNDRED");
                }
            }
            else
            {
                // Otherwise the first two digits are spoken as one number: 18 gives EIGHTEEN and
                // 21 gives TWENTY-ONE.
                if ((thousands > 10) && (thousands < 20))
                {
                    buf.append(ORA_NUMBER3[thousands - 10]);
                }
                else
                {
                    if (millis > 0)
                    {
                        buf.append(ORA_NUMBER2[millis]);
                    }

                    if (hundredDigit > 0)
                    {
                        buf.append((millis > 0 ? "-" : "")).append(ORA_NUMBER1[hundredDigit]).append((millis > 0
                                                                                                      ? ""
                                                                                                      : " HUNDRED"));
                    }
                }
            }
        }

        // Separator before the last two digits; the final trim removes it when nothing comes
        // before it, as for years under 100.
        buf.append(" ");

        // Values 11 to 19 come from ORA_NUMBER3, and other values are built from tens and units,
        // so 1815 ends as EIGHTEEN FIFTEEN and 2005 as TWO THOUSAND FIVE.
        if ((hundreds > 10) && (hundreds < 20))
        {
            buf.append(ORA_NUMBER3[hundreds - 10]);
        }
        else
        {
            if (ten > 0)
            {
                buf.append(ORA_NUMBER2[ten]);
            }

            if (one > 0)
            {
                buf.append((ten > 0 ? "-" : "")).append(ORA_NUMBER1[one]);
            }
        }

        if (aYear < 0)
        {
            // Negative years get a lower-case suffix, unlike the ' B.C.' that getOraDateFormat
            // adds based on the era.
            buf.append(" b.c.");
        }

        return buf.toString().trim();
    }

    /**
     * First character with cap, and other with lower case
     */
    protected final static String initCap(String str)
    {
        // Expects a non-empty token; StringTokenizer in convertCase never returns an empty one.
        return str.substring(0, 1).toUpperCase() +
               str.substring(1, str.length()).toLowerCase();
    }

    /**
     * Calculate oracle julian days
     */
    protected final static int getOraJulianDay(Calendar calendar)
    {
        // Counts days from a per-century base: the table entry for the century holding the year,
        // then the full lengths of the years from that century's first year up to the year before,
        // then the day of the year minus 1.
        int total = 0;
        int year0 = 0;
        int year = calendar.get(Calendar.YEAR);

        // Negative years return -1 instead of a day count.
        if (year < 0)
        {
            return -1;
        }

        if (year <= 2500)
        {
            // (year - 1) / 100 picks the century, so 1950 gives index 19 and year0 1901, and the
            // loop adds the years 1901 to 1949.
            int index = (year - 1) / 100;
            total += ORA_JULIAN_CENTRY_TOTAL[index];
            year0 = index * 100 + 1;
        }
        else
        {
            // Beyond 2500 the last table entry, which starts at 2401, is used, and the loop covers
            // every year from there on.
            total += ORA_JULIAN_CENTRY_TOTAL[24];
            year0 = 2401;
        }

        for (int i = year0; i < year; i++)
        {
            total += getJulianTotalDays(i);
        }

        // getJulianDay gives 1 for January 1, hence the -1.
        total += (getJulianDay(calendar) - 1);
        return total;
    }

    /**
     * Gregorian rule: divisible by 4, except for centuries not divisible by 400, so 1900 is not a
     * leap year and 2000 is.
     */
    protected final static boolean isLeapYear(int year)
    {
        if (year % 4 != 0)
        {
            return false;
        }
        else if (year % 100 != 0)
        {
            return true;
        }
        else if (year % 400 != 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Day of the year: the cumulative days before the 0-based month plus the day of the month, so
     * March 1 in a leap year gives 60 + 1 = 61.
     */
    protected final static int getJulianDay(Calendar calendar)
    {
        int day = 0;

        if (isLeapYear(calendar.get(Calendar.YEAR)))
        {
            day = ORA_JULIAN_DAY2[calendar.get(Calendar.MONTH)];
        }
        else
        {
            day = ORA_JULIAN_DAY1[calendar.get(Calendar.MONTH)];
        }

        day += calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * Lets getOraJulianDay add whole years one at a time.
     */
    protected final static int getJulianTotalDays(int year)
    {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Lower-cases ASCII letters only; any other character is returned unchanged.
     */
    protected final static char low(char ch)
    {
        return (((ch >= 'A') && (ch <= 'Z')) ? (char)(ch + 0x20) : ch);
    }

    /**
     * Decide whether current character is the AM/PM suffix
     *
     * @param index index of that char
     * @param ch char
     *
     * @return true for am/pm, otherwise false
     */
    protected final static boolean isAP(int index, char ch)
    {
        // a complete am/pm element cannot grow any further
        if (index >= "am/pm".length())
        {
            return false;
        }

        // Positions 0-2 may match either am/pm or a/p, while positions 3 and 4 can only continue
        // am/pm.
        return ((index <= 2) ?
                (("am/pm".charAt(index) == low(ch)) ||
                 ("a/p".charAt(index) == low(ch))) :
                ("am/pm".charAt(index) == low(ch)));
    }

    /**
     * Convert current element in buffer to java format and flushing the buffer
     * content
     *
     * @param theBuffer buffer to hold current ms element
     *
     * @return java format string
     */
    protected final static String convertElement(StringBuffer theBuffer)
    {
        // Reads the element before clearing the buffer; the clearing is what lets
        // convertMSDateFormat reuse one buffer for every element.
        String theElement = theBuffer.toString();
        int length = theBuffer.length();

        theBuffer.setLength(0);

        // Exact, case-sensitive lookup, so mm maps to mm and AM/PM to a.
        if (DATE_ELEMENT_MAP.containsKey(theElement))
        {
            return (String)DATE_ELEMENT_MAP.get(theElement);
        }

        if (length > 0)
        {
            // An unmapped single letter is quoted so SimpleDateFormat prints it literally (T gives
            // 'T'); a single non-letter such as / or : passes through unquoted.
            if (length == 1)
            {
                char ch = theElement.charAt(0);

                if (((ch >= 'A') && (ch <= 'Z')) ||
                    ((ch >= 'a') && (ch <= 'z')))
                {
                    return "'" + theElement + "'";
                }
                else
                {
                    return theElement;
                }
            }
            else
            {
                // Any unmapped longer element is quoted as a whole, so xx gives 'xx'.
                return "'" + theElement + "'";
            }
        }
        else
        {
            return "";
        }

    }

    /**
     * Token list for getOraDateFormat; each entry's position is its case number in that method's
     * switch, and the order also decides which token wins when several match at one position.
     */
    protected final static String[] ORA_DATE_FORMAT =
    {
        "YEAR", "YYYY", "YYY", "YY", "Y", "IYYY", "IYY", "IY", "IW", "I", "Q",
        "MM", "MI", "MONTH", "MON", "RM", "WW", "W", "DDD", "DAY", "DY", "DD",
        "D", "J", "HH12", "HH24", "HH", "SSSSS", "SS"
    };

    /**
     * Indexed by Calendar's 0-based month.
     */
    protected final static String[] ORA_MONTH_FULL =
    {
        "January", "February", "March", "April", "May", "June", "July", "August",
        "September", "October", "November", "December"
    };

    protected final static String[] ORA_MONTH_ABRE =
    {
        "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
        "NOV", "DEC"
    };

    /**
     * Roman numerals indexed by 0-based month.
     */
    protected final static String[] ORA_MONTH_ROME =
    {
        "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"
    };

    /**
     * Indexed by DAY_OF_WEEK - 1, starting with Sunday.
     */
    protected final static String[] ORA_WEEK =
    {
        "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"
    };

    /**
     * Days before each 0-based month in a common year; ORA_JULIAN_DAY2 is the leap-year version,
     * one larger from March on.
     */
    protected final static int[] ORA_JULIAN_DAY1 =
    {
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
    };

    protected final static int[] ORA_JULIAN_DAY2 =
    {
        0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335
    };

    /**
     * One base count per century, indexed by (year - 1) / 100 in getOraJulianDay; there are 25
     * entries, and the last serves every year after 2400.
     */
    protected final static int[] ORA_JULIAN_CENTRY_TOTAL =
    {
        1721424, 1757949, 1794474, 1830999, 1867524, 1904049, 1940574, 1977099,
        2013624, 2050149, 2086674, 2123199, 2159724, 2196249, 2232774, 2269299,
        2305814, 2342338, 2378862, 2415386, 2451911, 2488435, 2524959, 2561483,
        2598008
    };

    /**
     * Digit words indexed 0 to 9.
     */
    protected final static String[] ORA_NUMBER1 =
    {
        "ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
        "NINE"
    };

    /**
     * Tens words indexed by the tens digit; toLiteralYear only reads it after checking that the
     * digit is non-zero.
     */
    protected final static String[] ORA_NUMBER2 =
    {
        "ZERO", "TEN", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY",
        "EIGHTY", "NINETY"
    };
    /**
     * Words for 10 to 19, indexed by the value minus 10.
     */
    protected final static String[] ORA_NUMBER3 =
    {
        "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FORTEEN", "FIFTEEN", "SIXTEEN",
        "SEVENTEEN", "EIGHTEEN", "NINETEEN"
    };
}
