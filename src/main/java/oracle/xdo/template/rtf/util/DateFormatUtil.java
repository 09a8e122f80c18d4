/*
 * Formats a Calendar by an Oracle-style date mask. getOraDateFormat walks the mask from left to
 * right, replaces each recognised token with the matching calendar field and copies every other
 * character as is. Numeric fields can be re-encoded by convertToBase as plain binary or as
 * binary-coded decimal. Multi-character tokens have their letter case adjusted by convertCase. The
 * token list, the month and day name tables and the helpers come from FormatUtil.
 */
package oracle.xdo.template.rtf.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import oracle.xdo.common.util.FormatUtil;

/**
 * This class contains date formating operations using Oracle date
 * format masks.
 * 
 * @see oracle.xdo.common.xpp.v2.NumberFormatter
 * @see oracle.xdo.common.xpp.v2.DateFormatter
 */
public final class DateFormatUtil extends FormatUtil
{

    /**
     * Return the date formatted with an Oracle date format mask.
     * 
     * @param cal
     *        Calendar holding the date
     * @param format
     *        format pattern
     * @param baseType
     *        number base for numeric parts ("BINARY", "BCD" or null)
     * @return the date formatted string repersentation.
     * 
     */

    public final static String getOraDateFormat(Calendar cal, String format,
            String baseType)
    {
        // i is the read position in the mask; it moves by one for a literal character and by the
        // token length after a match.
        int i = 0;

        int l = format.length();

        StringBuffer sb = new StringBuffer(l);

        char[] chs = format.toCharArray();

        String f = "";

        while (i < l)
        {
            // find a match
            boolean match = false;

            int j = 0;

            // Tokens are tried in ORA_DATE_FORMAT array order and the first match wins, so j, the
            // index of that token, selects the case below.
            for (j = 0; j < ORA_DATE_FORMAT.length; j++)
            {
                f = ORA_DATE_FORMAT[j];

                match = matchChars(chs, i, f);

                if (match)
                {
                    break;
                }
            }

            // Unmatched characters, such as separators, are copied to the output one at a time.
            if (!match)
            {
                sb.append(chs[i++]);
            }
            else
            {
                // A matched token whose index has no case below keeps this empty text, so it is
                // dropped from the output.
                String fieldText = "";

                switch (j)
                {
                // The ERA check adds " B.C." for dates before the common era; the year itself is
                // rendered by toLiteralYear.
                case 0:
                    // year in words
                    fieldText = toLiteralYear(cal.get(Calendar.YEAR))
                            + (cal.get(Calendar.ERA) == GregorianCalendar.BC ? " B.C."
                                    : "");
                    break;
                case 1:
                case 5:
                    // full year
                    fieldText = String.valueOf(cal.get(Calendar.YEAR));
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                case 6:
                case 2:
                    // last three digits of year
                    String s1 = String.valueOf(cal.get(Calendar.YEAR));
                    fieldText = s1.substring(s1.length() - 3, s1.length());
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                case 7:
                case 3:
                    // last two digits of year
                    String s3 = String.valueOf(cal.get(Calendar.YEAR));
                    fieldText = s3.substring(s3.length() - 2, s3.length());
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                case 4:
                case 9:
                    // last digit of year
                    String s4 = String.valueOf(cal.get(Calendar.YEAR));
                    fieldText = s4.substring(s4.length() - 1, s4.length());
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                // This case, and the quarter, week-of-month, name, day-of-week and julian cases,
                // skip convertToBase, so baseType has no effect on them.
                case 8:
                    // week of year
                    fieldText = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
                    break;

                // Calendar.MONTH counts from 0, so integer division by 3 groups the months into
                // quarters: August is 7, 7 / 3 = 2, giving quarter 3.
                case 10:
                    // quarter
                    fieldText = String.valueOf(cal.get(Calendar.MONTH) / 3 + 1);
                    break;
                // The +1 turns the zero-based Calendar.MONTH into 1 to 12 before it is passed with
                // width 2.
                case 11:
                    // month number
                    fieldText = FormatUtil.getZeroPrefixString(cal.get(Calendar.MONTH) + 1, 2);
                    fieldText = convertToBase(fieldText, baseType);
                    break;

                case 12:
                    // minute
                    fieldText = FormatUtil.getZeroPrefixString(cal.get(Calendar.MINUTE), 2);
                    fieldText = convertToBase(fieldText, baseType);
                    break;

                // The space string is cut to 9 minus the name length, so a five-letter name gets
                // four trailing spaces.
                case 13:
                    // full month name, padded to 9 characters
                    String monthName = ORA_MONTH_FULL[cal.get(Calendar.MONTH)];
                    fieldText = monthName + "         "
                            .substring(0, 9 - monthName.length());
                    break;

                case 14:
                    // abbreviated month name
                    fieldText = ORA_MONTH_ABRE[cal.get(Calendar.MONTH)];
                    break;
                case 15:
                    // roman numeral month
                    fieldText = ORA_MONTH_ROME[cal.get(Calendar.MONTH)];
                    break;
                // Counts weeks from 1 January regardless of weekday: day 15 gives (15 - 1) / 7 + 1
                // = 3.
                case 16:
                    // week of year from day of year
                    fieldText = String.valueOf((cal.get(Calendar.DAY_OF_YEAR) - 1)
                            / 7 + 1);
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                // Uses the same grouping within the month: day 8 gives (8 - 1) / 7 + 1 = 2.
                case 17:
                    // week of month
                    fieldText = String.valueOf((cal.get(Calendar.DAY_OF_MONTH) - 1)
                            / 7 + 1);
                    break;

                case 18:
                    // day of year
                    fieldText = FormatUtil.getZeroPrefixString(cal.get(Calendar.DAY_OF_YEAR), 3);
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index
                // into ORA_WEEK.
                case 19:
                    // full day name
                    fieldText = ORA_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
                    break;
                // The abbreviation is the first three characters of the full day name.
                case 20:
                    // abbreviated day name
                    fieldText = ORA_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1].substring(
                            0, 3);
                    break;
                case 21:
                    // day of month
                    fieldText = String.valueOf(FormatUtil.getZeroPrefixString(
                            cal.get(Calendar.DAY_OF_MONTH), 2));
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                // Emits Calendar's raw value, 1 for Sunday through 7 for Saturday.
                case 22:
                    // day of week
                    fieldText = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
                    break;
                case 23:
                    // julian day
                    fieldText = String.valueOf(getOraJulianDay(cal));
                    break;
                case 24:
                case 26:
                    // 12-hour clock
                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    // Hour 0 gives "12" and 12 stays "12"; 13 to 23 have 12 subtracted, so 15
                    // gives "03".
                    fieldText = FormatUtil.getZeroPrefixString(String.valueOf((h > 12 ? h - 12 : (h == 0 ? 12 : h))), 2);
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                case 25:
                    // 24-hour clock
                    fieldText = FormatUtil.getZeroPrefixString(String.valueOf(cal
                            .get(Calendar.HOUR_OF_DAY)), 2);
                    fieldText = convertToBase(fieldText, baseType);
                    break;

                // For example, 13:05:09 gives 13 * 3600 + 5 * 60 + 9 = 47109; width 5 covers the
                // largest value, 86399.
                case 27:
                    // seconds past midnight
                    fieldText = FormatUtil.getZeroPrefixString(
                            cal.get(Calendar.HOUR_OF_DAY) * 3600
                                    + cal.get(Calendar.MINUTE) * 60
                                    + cal.get(Calendar.SECOND), 5);
                    fieldText = convertToBase(fieldText, baseType);
                    break;
                case 28:
                    // seconds
                    fieldText = FormatUtil.getZeroPrefixString(cal.get(Calendar.SECOND), 2);
                    fieldText = convertToBase(fieldText, baseType);
                    break;

                }

                // For tokens longer than one character, the first two characters as written in the
                // mask are passed to convertCase with the field text. Single-character tokens are
                // appended unchanged.
                if (f.length() > 1)
                {
                    sb.append(convertCase(fieldText, chs[i], chs[i + 1]));
                }
                else
                {
                    sb.append(fieldText);
                }

                i += f.length();
            }
        }

        return sb.toString();
    }

    /**
     * Re-encodes a decimal digit string. A null base, or any name other than BINARY or BCD (case
     * ignored), returns the value unchanged.
     */
    public static  String convertToBase(String value, String base)
    {
        if (base != null)
        {
            if (base.equalsIgnoreCase("BINARY"))
            {
                // BINARY parses the whole string as one decimal number, so leading zeros vanish:
                // "07" becomes "111". A non-numeric value throws NumberFormatException.
                Integer intValue = new Integer(value);
                return Integer.toBinaryString( intValue.intValue() );
            }
            else if (base.equalsIgnoreCase("BCD"))
            {
                StringBuffer sb = new StringBuffer();
                {
                    for (int i = 0; i < value.length(); i++)
                    {
                        // BCD widens each char to its character code. For the digits '0' to '9'
                        // (codes 48 to 57) the last four binary digits equal the digit, so "2024"
                        // becomes "0010000000100100".
                        Integer intValue = new Integer(value.charAt(i));
                        String binValue =
                                            Integer.toBinaryString( intValue.intValue() );

                        sb.append(binValue.substring(binValue.length() -
                                                     4));
                    }
                }
                return sb.toString();
            }
        } //end of 'if(base!=null)'

        return value;
    }
}
