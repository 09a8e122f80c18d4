package oracle.xdo.excel.calcmodel;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.log.Logger;

/**
 * Utility class for various value conversions to and from
 * different data types.
 */

public class ValueUtil
{
    /**
     * With the limitation of double precision, this value is
     * used to validate the value in double.
     */
    public final static double SMALLEST_VALUE = 1e-12d;

    /**
     * (1.0d/24.0d)
     */
    public final static double HOUR_VALUE      = 1.0d/ 24.0d;
    /**
     * (1.0d/24.0d/60.0d)
     */
    public final static double MINUTE_VALUE    = 0.0006944444444444444d;
    /**
     * (1.0d/24.0d/60.0d/60.0d)
     */
    public final static double SECOND_VALUE    = 1.1574074074074073e-05d;


    /**
     * Millis for a Day
     */
    public static final double MILLIS_PER_DAY = 86400 * 1000.0d;

    private static final String FULLWIDTH_CHARS = "";

    private static final String FULLWIDTH2_CHARS = "\u309B\u309C\u30AC\u30AE\u30B0\u30B2\u30B4\u30B6\u30B8\u30BA\u30BC\u30BE" +
    "\u30C0\u30C2\u30C5\u30C7\u30C9\u30D0\u30D1\u30D3\u30D4\u30D6\u30D7\u30D9\u30DA\u30DC\u30DD";

    private static final String HALFWIDTH2_CHARS = "";

    public static final String[] MONTH_NAMES =
    {"january", "february", "march", "april", "may", "june", "july", "august",
     "september", "october", "november", "december", "jan", "feb", "mar", "apr", "may", "jun",
     "jul", "aug", "sep", "oct", "nov", "dec"};

    public static final int CJK_RANGE[]      = {};

    private final static char[] ROMAN_NUM_LOOKUP = {};
    private final static int[]  ROMAN_NUM         = {};
    private final static int[]  ROMAN_OFFSET      = {};

    /**
     * Used to calculate the month days
     */
    private static final int[] MONTH_DAY1 = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    private static final int[] MONTH_DAY2 = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
    private static final int[] MONTH_DAY_COUNT1 = {};
    private static final int[] MONTH_DAY_COUNT2 = {};


    /**
     * @param data decode a double value
     * @return value
     */
    public static final double decodeDouble(byte[] data, int offset, int size)
    {
        return Double.longBitsToDouble(decodeNumber(data, offset, size));
    }

    /**
     * @param data decode a number
     * @return value
     */
    public static final long decodeNumber(byte[] data, int offset, int size)
    {
        long r = 0;
        for (int i=offset+size-1; i>=offset; i--)
        {
            r <<= 8;
            r |= data[i] & 0xFF;
        }
        return r;
    }

    /**
     * @param data decode a short integer
     * @return value
     */
    public static final int decodeShort(byte[] data, int offset)
    {
        return (data[offset] & 0xFF) | ((data[offset+1] & 0xFF) << 8);
    }

    /**
     * @param data decode an integer
     * @return value
     */
    public static final int decodeInt(byte[] data, int offset)
    {
        return (int) decodeNumber(data, offset, 4);
    }
    public static final int decodeByte(byte[] data, int offset)
    {
        return (int) decodeNumber(data, offset, 1);
    }

    /**
     * @param data a string byte[] from disk
     * @return encoded string, extracted from data, considering two byte per char
     */
    public static final String getUnicodeString(byte[] data, int offset, int charCount)
    {
        StringBuffer buf = new StringBuffer(charCount/2);
        for (int ofs=offset; ofs<offset+charCount; ofs+=2)
        {
            buf.append((char)decodeShort(data,ofs));
        }
        return buf.toString();
    }

    /**
     * This method does mapping according to the object type.
     * @param x an Object, could be either (double, boolean, String, FormulaCell)
     * @return corresponding string value
     */
    public static final String getStringValue(Object x)
    {
        if (x instanceof String)
        {
            return (String)x;
        }
        else if (x instanceof Double)
        {
            if (Math.abs(((Double)x).doubleValue() - (double)((Double)x).intValue()) < SMALLEST_VALUE) // an Integer
            {
                return String.valueOf(((Double)x).intValue());
            }
            else
            {
                return String.valueOf(x);
            }
        }
        else if (x instanceof Boolean)
        {
            return ((Boolean)x).booleanValue() ? "TRUE":"FALSE";
        }
        else if (x instanceof FormulaCell)
        {
            return ((FormulaCell)x).getStringCellValue();
        }
        else
        {
            return String.valueOf(x);
        }
    }

    /**
     * This method does mapping according to the object type.
     * @param x an Object, could be either (double, boolean, String, FormulaCell)
     * @return corresponding boolean value
     */
    public static final boolean getBooleanValue(Object x)
    {
        if (x instanceof Double)
        {
            return (((Double)x).doubleValue() != 0.0)?true:false;
        }
        else if (x instanceof Long)
        {
            return (((Long)x).intValue() != 0)?true:false;
        }
        else if (x instanceof Boolean)
        {
            return ((Boolean)x).booleanValue();
        }
        else if (x instanceof String)
        {
            return "TRUE".equalsIgnoreCase((String)x); 
        }
        else if (x instanceof FormulaCell)
        {
            return ((FormulaCell)x).getBooleanCellValue();
        }
        return false;
    }

    /**
     * This method does mapping according to the object type.
     * @param x an Object, could be either (double, boolean, String, FormulaCell)
     * @return corresponding double value
     */
    public static final double getDoubleValue(Object x)
    {
        double result = 0.0d;
        if (x instanceof Double)
        {
            result = ((Double)x).doubleValue();
        }
        else if (x instanceof Long)
        {
            result = ((Long)x).longValue();
        }
        else if (x instanceof Boolean)
        {
            result = ((Boolean)x).booleanValue()?1.0d:0.0d;
        }
        else if (x instanceof String)
        {
            if ("".equals(x)) return 0;
            // formatted date time string 
            result = parseDateTimeStringAsDouble((String)x);
            if (result < 0)
            {
                try
                {
                    result = Double.valueOf((String)x).doubleValue();
                }
                catch(Exception e)
                {
                    result = 0;
                }
            }
        }
        else if (x instanceof FormulaCell)
        {
            result = ((FormulaCell)x).getNumericCellValue();
        }
        return result;
    }

    /**
     * This method does mapping according to the object type.
     * @param x an Object, could be either (double, boolean, String, FormulaCell)
     * @return corresponding int value
     */
    public static final int getIntValue(Object x)
    {
        if (x instanceof Double)
        {
            return ((Double)x).intValue();
        }
        else if (x instanceof Long)
        {
            return ((Long)x).intValue();
        }
        else if (x instanceof Boolean)
        {
            return ((Boolean)x).booleanValue()?1:0;
        }
        else if (x instanceof String)
        {
            try
            {
                return Integer.parseInt((String)x);
            }
            catch(Exception e)
            {
                return 0;
            }
        }
        else if (x instanceof FormulaCell)
        {
            return (int)((FormulaCell)x).getNumericCellValue();
        }
        return 0;
    }

    /**
     * @param data
     * @return sum total of all doubles in data
     */
    public static final double getTotal(double[] data)
    {
        double t = 0.0d;
        for (int i=0; i<data.length; i++)
        {
            t += data[i];
        }
        return t;
    }

    /**
     * @param data
     * @return sum total of all values in data
     */
    public static final double getTotal(double[][] data)
    {
        double t = 0.0d;
        for (int i=0; i<data.length; i++)
        {
            t += getTotal(data[i]);
        }
        return t;
    }

    /**
     * @param data
     * @return average of all values in data
     */
    public static final double getAverage(double[] data)
    {
        return getTotal(data) / data.length;
    }

    /**
    * flat an object to a one dimension array
    * @param obj
    * @return
    */
   protected static final Object flatArray(Object obj)
   {
     if (!(obj instanceof FormulaCell[][]))
         return obj;
     FormulaCell[][] src = (FormulaCell[][]) obj;
     int total = 0; int k = 0; int j = 0;
     for (int i=0; i<src.length; i++) {
         total += src[i].length;
     }
     FormulaCell[] fcells = new FormulaCell[total];
     for (int i=0; i<src.length; i++) {
         j = src[i].length;
         System.arraycopy(src[i],0,fcells,k,j);
         k += j;
     }
     return fcells;
   }

    /**
    * convert array values in value into a helper double[]
    * @param value
    * @return
    */
    public static final double[] getDoubleArrayValue(Object value)
    {
      Object array = flatArray(value);
      double[] result ;
      if (array instanceof double[]) {
          result = (double[]) array;
      }
      else if (array instanceof FormulaCell[]) {
            FormulaCell[] fcells = (FormulaCell[]) array;
            result = new double[fcells.length];
            for (int i=0; i<fcells.length; i++) {
                result[i] = fcells[i].getNumericCellValue();
            }
      }
      else {
          result = new double[]{getDoubleValue(array)};
      }
      return result;
    }

    /**
    * get the intersection of two arrays, object could be a referenced formulacell[]
    * @param dest dest array, if its RefFormulaCell[][]
    * @param source source array, if its RefFormulaCell[][]
    * @return reference array, at least length of 0.
    * All intersection are RefFormulaCell[]
    **/
    public static final FormulaCell[] getIntersection(Object dest, Object source)
    {
        if (!(dest instanceof FormulaCell[] && 
                source instanceof FormulaCell[]))
            return new FormulaCell[0];
        FormulaCell[] fcells1 = (FormulaCell[]) source;
        FormulaCell[] fcells2 = (FormulaCell[]) dest;
        int[] rc1 = getRowCellIndexAndCount(fcells1);
        int[] rc2 = getRowCellIndexAndCount(fcells2);
        int r11 = rc1[0], c11 = rc1[1], r12 = r11+rc1[2]-1, c12 = c11+rc1[3]-1, 
            r21 = rc2[0], c21 = rc2[1], r22 = r21+rc2[2]-1, c22 = c21+rc2[3]-1, 
            ri1 = 0, ri2 = 0, ci1 = 0, ci2 = 0, rt = 0, ct = 0;
        if ((r12-r21)*(r11-r22) > 0 || (c12-c21)*(c11-c22) > 0)
            return new FormulaCell[0];
        ri1 = r21>r11? r21: r11;
        ri2 = r22<r12? r22: r12;
        ci1 = c21>c11? c21: c11;
        ci2 = c22<c12? c22: c12;
        rt  = ri2-ri1+1;
        ct  = ci2-ci1+1;
        FormulaCell[] fcells = new FormulaCell[rt*ct];
        for (int i=0; i<rt; i++)
        for (int j=0; j<ct; j++) {
            fcells[i*ct+j] = fcells1[(ri1-r11+i)*rc1[3]+(ci1-c11+j)];
        }
        return fcells;
    }

    /**
     * Try to extract date time string in various format, and return as EXCEL time value
     * @param src
     * @return
     */
    protected static double parseDateTimeStringAsDouble(String src)
    {
        double date = Double.NEGATIVE_INFINITY, time = Double.NEGATIVE_INFINITY;
        int[] dateParts = new int[]{-1, -1, -1};

        StringTokenizer st = new StringTokenizer(src," ");
        try
        {
            while(st.hasMoreTokens())
            {
                String s = st.nextToken();
                if (s.indexOf(":") > 0 && time < 0)
                {
                    time = parseTimeStringAsDouble(s);
                }
                else
                {
                    parseDateStringAsDouble(s, dateParts);
                }
                if (s.equalsIgnoreCase("PM") && time >= 0 && time < 0.5d)
                {
                    time += 0.5d;
                }
            }
            if (dateParts[0] < 0 && dateParts[1] > 0)
            {
                dateParts[0] = getCurrentYear();
            }
            date = (dateParts[1] > 0 && dateParts[2] > 0)? getDatePartsAsDouble(dateParts): -1;
            if (time >=0)
            {
                if (date < 0)
                {
                    date = getTodayAsDouble();
                }
            }
            else
            {
                time = 0;
                if (date < 0)
                {
                    if (dateParts[1] < 0)
                    {
                        dateParts[1] = 1;
                    }
                    if (dateParts[2] < 0)
                    {
                        dateParts[2] = 1;
                    }
                    date = getDatePartsAsDouble(dateParts);
                }
            }
        }
        catch(Exception e)
        {
            Logger.log(e,5);
            return Double.NEGATIVE_INFINITY;
        }
        return date + time;
    }

    /**
     * Get the current time in double value
     * @return
     */
    public static final double getNowAsDouble()
    {
        return dateToDouble(new Date());
    }

    /**
     * Get today in Excel time value
     * @return Excel time value
     */
    private static final double getTodayAsDouble()
    {
        Date today = new Date();
        return getDatePartsAsDouble(new int[]{today.getYear()+1900, today.getMonth()+1, today.getDate()});
    }

    /**
     * Get the current year in calendar format, e.g. 2004
     * @return
     */
    private static final int getCurrentYear()
    {
        return new Date().getYear()+1900;
    }

    /**
     * Gregorian leap year rule,
     * 1900 is considered as leap year for EXCEL special support.
     * @param y year in integer, should bigger than 1900
     * @return true if the year is leap year
     */
    private static final boolean isLeapYear(int y)
    {
        if (y == 1900)
        {
            return true;
        }
        else
        {
            if (y % 4 != 0) return false;
            if (y % 100!= 0) return true;
            if (y % 400!= 0) return false;
            return true;
        }
    }

    /**
     * translate a calendar into a value for EXCEL
     * Under EXCEL, 1900-1-1 is 1, and it treats 1900 as a leap year
     * @param cal
     * @return
     */

    protected static final double getCalenarDateAsExcelNumber(Calendar cal)
    {
        double nCalendarAsValue = 0;
        nCalendarAsValue += cal.get(Calendar.DAY_OF_YEAR); //assume its always above 1900
        //Now add all days since 1900-Jan-01:
        int iYear = cal.get(Calendar.YEAR)-1;
        int leapDays = iYear / 4 - iYear / 100 + iYear / 400 - 460;
        double nDaysSince1990 = 365 * (cal.get(Calendar.YEAR)-1900) + leapDays;//add days since 1900
        nCalendarAsValue += nDaysSince1990;
        if (nCalendarAsValue >= 60)
            nCalendarAsValue ++;   //special treatment for bug 1900 LEAP YEAR bug
        return nCalendarAsValue;
    }

    /**
     * get Date in double value and in Excel Format
     * Since the format of the double value is Excel's as readable in Excel spreadsheet
     * This method cannot be used outside the Library.
     * 1900-01-01 is 1
     * This does not include the hour minute or second information
     * This is Excel's bug it treat 1900-02-29 as an valid date
     * @param parts integer array [year, month, day]
     * @return -1 if the date is invalid, double value
     */
    protected static final double getDatePartsAsDouble(int[] parts)
        throws XDORuntimeException
    {
        //month could be out of the bound from calculation
        if (parts[1] <= 0)
        {
            parts[0] -= -parts[1]/12+1;
            parts[1] = 12- -parts[1]%12;
        }
        else if (parts[1] > 12)
        {
            parts[0] += (parts[1]-1)/12;
            parts[1] = (parts[1]-1)%12+1;
        }
        if (parts[0] < 1900)
            return -1; // Excel Behavior
        int y = parts[0], m, d, total = 1;
        boolean leap = isLeapYear(y);
        m = parts[1]-1; d = parts[2]-1;
        total += (y-1900)*365 + (leap?MONTH_DAY2[m]:MONTH_DAY1[m]) + d;
        if (y > 1900)
        {
            total += (y-1900)/4;
            if (leap)
            {
                total -= 1;
            }
        }
        if (total > 61) total += 1; // Excel's BUG
        return total;
    }

    private static final boolean isMonth(String s)
    {
        for (int i=0; i<MONTH_NAMES.length; i++)
            if (s.equalsIgnoreCase(MONTH_NAMES[i]))
                return true;
        return false;
    }

    /**
     * @param s this is a helper method
     * @return true if all chars in s are digit
     */
    static final boolean isNumber(String s)
    {
        for (int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            if (c<'0' || c>'9') return false;
        }
        return true;
    }

    /**
     * @param s
     * @return true if all chars in s are digits or '.'
     */
    static final boolean isDecimal(String s)
    {
        for (int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            if (c<'0' || c>'9')
                if (c!='.')
                    return false;
        }
        return true;
    }


    /**
     * The index of string in MONTH_NAMES, start from 1
     * @param s
     * @return
     */
    private static final int getMonthIndex(String s)
    {
        for (int i=0; i<MONTH_NAMES.length; i++)
            if (s.equalsIgnoreCase(MONTH_NAMES[i]))
                return i % 12 + 1;
        return -1;
    }

    /**
     * Get Month and day string
     * @param s
     * @param parts
     * @return
     */
    private static final boolean getMonthDayIndex(String s, int[] parts)
    {
        char[] cs = s.toCharArray();
        StringBuffer daysb = new StringBuffer(10), monsb = new StringBuffer(20);
        boolean meetMinus = false; boolean hasDay = false; boolean hasMonth = false;

        char lc = ' ';
        for (int i=0; i<cs.length; i++) {
            char c = cs[i];
            if (c>='0' && c<='9') {
                if (hasDay) return false;
                daysb.append(c);
                hasMonth = monsb.length()>0;
            }
            else if (c>='a' && c<='z' || c>='A' && c<='Z') {
                if (hasMonth) return false;
                monsb.append(c);
                hasDay = daysb.length()>0;
            }
            else if (c=='-') {
                if (meetMinus || daysb.length()<1 || monsb.length()>0) return false;
                meetMinus = true;
            }
            else {
                return false;
            }
        }
        if (daysb.length() <=2 && daysb.length() != 0) {
            if (daysb.length() == 2 && daysb.charAt(0)>'3')
                return false;
            String m = monsb.toString();
            if (isMonth(m)) {
                parts[1] = getMonthIndex(m);
                parts[2] = Integer.parseInt(daysb.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * Parse the time string in the double value. 0 indicates 00:00:00 0.5 indicates 12:00:00
     * @param src
     * @return
     * @throws XDORuntimeException
     */
    private static final double parseTimeStringAsDouble(String src)
        throws Exception
    {
        String s = src;
        int i, j, k, ms = 0, hr = 0, mi = 0, sc = 0;
        boolean apm = false;
        if (s.endsWith("AM") || s.endsWith("PM") || s.endsWith("am") || s.endsWith("pm"))
        {
            apm = "PM".equalsIgnoreCase(s.substring(s.length()-2, s.length()));
            s = s.substring(0, s.length()-2);
        }
        i = s.indexOf(":");
        j = s.indexOf(":", i+1);
        k = s.indexOf(".");
        if (i<0 || j>s.length()-1 || k>0 && (k<i || k<j) || j>0 && j<i+1)
            throw new XDORuntimeException("Invalid time format: "+s);
        if (k > 0)
        {
            ms = Integer.parseInt(s.substring(k+1,s.length()));
            s = s.substring(0, k);
        }
        hr = Integer.parseInt(s.substring(0, i));
        if (j>0)
        {
            mi = Integer.parseInt(s.substring(i+1, j));
            sc = Integer.parseInt(s.substring(j+1, s.length()));
        }
        else
        {
            mi = Integer.parseInt(s.substring(i+1, s.length()));
        }
        if (apm && hr<12 && hr >0) hr += 12;
        return parseTimeAsDouble(hr, mi, sc+ms/1000.0d);
    }

    /**
     * Parse time a clock time into double value
     * @param hr ex. from 0 to 23
     * @param mi ex. from 0 to 59
     * @param sc ex. from 0.0 to 59.999
     * @return
     */
    public static final double parseTimeAsDouble(int hr, int mi, double sc)
    {
        return hr*HOUR_VALUE + mi*MINUTE_VALUE + sc*SECOND_VALUE;
    }

    /**
     * Convert the value into Date
     * @param v
     * @return
     */
    public static final Date doubleToDate(double v)
    {
        int date = (int)v;
        double time = v - date;
        int year = (date*100)/36525;
        double v1 = getDatePartsAsDouble(new int[]{year+1900, 1, 0});
        int[] days = MONTH_DAY1;
        int day = 1, month = 1, remain = (int)(v-v1);
        if (isLeapYear(1900+year)) days = MONTH_DAY2;
        if (remain == 0)
        {
            year--;
            day = 31;
            month = 11;
        }
        else
        {
            for(month=11; month>=0; month--)
            {
                if(days[month]<remain)
                {
                    day = remain - days[month];
                    break;
                }
            }
        }
        int hour = (int)(time/HOUR_VALUE), minute = 0, second = 0;
        time -= hour*HOUR_VALUE;
        minute = (int)(time/MINUTE_VALUE);
        time -= minute*MINUTE_VALUE;
        second = (int)Math.round(time/SECOND_VALUE);
        return new Date(year, month, day, hour, minute, second);
    }

    /**
     * Return the double value of a give date
     * @param date
     * @return
     */
    public static final double dateToDouble(Date date)
    {
        return getDatePartsAsDouble(new int[]{date.getYear()+1900, date.getMonth()+1, date.getDate()}) +
            parseTimeAsDouble(date.getHours(),date.getMinutes(),date.getSeconds());
    }

    /**
     * Return the calendar's double value
     * @param cal
     * @return
     */
    public static final double calendarToDouble(Calendar cal)
    {
        return getCalenarDateAsExcelNumber(cal) +
            parseTimeAsDouble(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
    }

    /**
     * Parse the string for date value, and set that value 
     * as a input date parts 
     * If day of month and month of year is resolvable, then that 
     * two values has the most significance.  
     * @param s
     * @param parts year, month and date. for month starting from 1
     * @throws Exception
     */
    private static final void parseDateStringAsDouble(
        String s,
        int[] parts)
        throws Exception
    {
        int i, j;
        i = s.indexOf("/");
        j = s.lastIndexOf("/");
        if (i > 0)
        {
            if (j > i+1)
            {
                if (parts[0] < 0 && parts[1] < 0 && parts[2] < 0)
                {
                    parts[0] = Integer.parseInt(s.substring(0, i));
                    parts[1] = Integer.parseInt(s.substring(i+1, j));
                    parts[2] = Integer.parseInt(s.substring(j+1, s.length()));
                    if (parts[2]>31 && parts[0]<31)
                    {
                        i=parts[2];parts[2]=parts[1]; parts[1]=parts[0]; parts[0]=i;
                    }
                }
            }
            else
            {
                if (parts[1]<0 && parts[2]<0)
                {
                    parts[1] = Integer.parseInt(s.substring(0, i));
                    parts[2] = Integer.parseInt(s.substring(i+1,s.length()));
                }
            }
        }
        else
        {
            if (isMonth(s) && parts[1] < 0)
            {
                parts[1] = getMonthIndex(s);
            }
            else if(parts[1] < 0 && parts[2] < 0 && getMonthDayIndex(s, parts))
            {
                // month and day already set from s
            }
            else if (isNumber(s))  // for extracting only a number
            {
                i = Integer.parseInt(s);
                if (i >= 1900)
                {
                    if (parts[0] > 0)
                    {
                        throw new XDORuntimeException("Resetting year: "+s);
                    }
                    parts[0] = i;
                }
                else if (i <= 31)
                {
                    if (parts[2] < 0)
                    {
                        parts[2] = i;
                    }
                    else if (parts[0] < 0)
                    {
                        parts[0] = i + 2000;
                    }
                    else
                    {
                        throw new XDORuntimeException("Invalid number: "+s);
                    }
                }
            }
        }
    }

    /**
     * @param baseR base row index, start from 0
     * @param baseC base cell index, start from 0
     * @param rcs   string representation of the row-cell, start from 0
     * @param useA1 the cell is in A1 based or RC based
     * @return index of row-cell-flag, rc index starting from 0, with flag that's a 16 bit integer
     *              0x4000 indicates absC, 0x8000 indicates absR
     *              flag is 0x00 means no abs stuff, flag is 0xC000 means absRs and c
     */
    protected static final int[] getRCIndexByString(int baseR, int baseC, String rcs, boolean useA1)
    {
        int l = rcs.length();
        if (l<2)
            return null;
        int absR = 0, absC = 0, r = 0, c = 0, i = 0;
        if (useA1) {
            char[] cs = rcs.toLowerCase().toCharArray();
            StringBuffer rsb = new StringBuffer(6), csb = new StringBuffer(2);
            char cc;
            if (cs[0]=='$') {
                absC ++;
                i ++;
            }
            while (i < l) {
                if ((cc=cs[i++]) >='a' && cc<='z') {
                    if (rsb.length()==0 && csb.length() < 2)
                        csb.append(cc);
                    else
                        return null;
                }
                else if (cc=='$') {
                    if (absR==0 && csb.length()>0 && rsb.length() == 0)
                        absR ++;
                    else
                        return null;
                }
                else if (cc>='0' && cc<='9') {
                    if (csb.length() == 0 || rsb.length()>5)
                        return null;
                    rsb.append(cc);
                }
                else {
                    return null;
                }
            }
            if (csb.length() == 1)
                c = csb.charAt(0)-'a';
            else {
                c = (csb.charAt(0)-'a')*26 + (csb.charAt(1)-'a') + 26;
                if (r > 255)
                    return null;
            }
            r = Integer.parseInt(rsb.toString())-1;
            if (c > 65535)
                return null;
        }
        else {
            absC = 1; absR = 1;
            rcs = rcs.toLowerCase();
            i = rcs.indexOf("c");
            if (i < 0)
                return null;
            String rs = rcs.substring(0, i).trim(), cs = rcs.substring(i, rcs.length()).trim();
            if (rs.length()<2 || cs.length()<2)
                return null;
            if (rs.charAt(0)!='r' || cs.charAt(0)!='c')
                return null;
            rs = rs.substring(1, rs.length());
            cs = cs.substring(1, cs.length());
            if (rs.startsWith("[") && rs.endsWith("]")) {
                absR = 0;
                rs = rs.substring(1, rs.length()-1);
            }
            if (cs.startsWith("[") && cs.endsWith("]")) {
                absC = 0;
                cs = cs.substring(1, cs.length()-1);
            }
            try {
                r = Integer.parseInt(rs);
                c = Integer.parseInt(cs);
            }
            catch (Exception e) { return null; }
            if (absR==0)
                r = baseR + 1 + r;
            if (absC==0)
                c = baseC + 1 + c;
            if (c > 255 || r > 65535)
                return null;
            r = r-1; c = c-1;
        }
        return new int[]{r, c | (absC > 0? 0x4000:0x0000) | (absR > 0? 0x8000:0x0000)};
    }

    /**
     * Get the String that represents of the fcell
     * @param fcell
     * @param absR
     * @param absC
     * @param useA1
     * @return
     */
    protected static final String getStringByRef(FormulaCell fcell,
        boolean absR, boolean absC, boolean useA1)
    {
        return getStringByRef(fcell.getRowIndex()+1,fcell.getColumnIndex()+1, absR, absC, useA1, "");
    }

    /**
     * Get the String that represents the reference at (r, c),
     * prefixed by the sheet name if one is given
     * @param r
     * @param c
     * @param absR
     * @param absC
     * @param useA1
     * @param sheetName
     * @return
     */
    protected static final String getStringByRef(int r, int c,
        boolean absR, boolean absC, boolean useA1, String sheetName)
    {
        StringBuffer sb = new StringBuffer(sheetName.length()+10);
        if (sheetName.length()>0) {
            if (sheetName.indexOf(" ")>0)
                sb.append("'").append(sheetName).append("'");
            else
                sb.append(sheetName);
            sb.append('!');
        }

        if (useA1) {
            if (absC)
                sb.append('$');
            if (c > 26)
                sb.append((char)('A'+(c-1)/26-1)).append((char)('A'+(c-1)%26));
            else
                sb.append((char)('A'+c-1));
            if (absR)
                sb.append('$');
            sb.append(r);
        }
        else {
            if (absR)
                sb.append('R').append(r);
            else
                sb.append("R[").append(r).append(']');
            if (absC)
                sb.append('C').append(c);
            else
                sb.append("C[").append(c).append(']');
        }
        return sb.toString();
    }


    /**
    * @param data
    * @return row index, cell index, row count and column count
     */
    protected static final int[] getRowCellIndexAndCount(FormulaCell[] data)
    {
        int r = -1, c = -1, rs = 0, cs = 0, cc = -1;
        for (int i=0; i<data.length && cc < data[i].getCellIndex(); i++)
        {
            if (rs==0 && cs==0)
            {
                r = data[i].getRowIndex();
                c = data[i].getCellIndex();
                rs = 1;
            }
            cc = data[i].getCellIndex();
            cs++;
        }
        if (cs!=0)
            rs = data.length/cs;
        return new int[]{r, c, rs, cs};
    }

    /**
     * This result is a single or range of RefFormulaCell over different sheet or same sheet,
     * It is important to keep the fcell information as much as possible
     * @param base
     * @param name
     * @param useA1
     * @return
     */
    protected static final Object getRefByString(FormulaCell base, String name, boolean useA1)
    {
        name = name.trim();
        if (name.length()==0)
            return ErrorToken.ERROR_REF;
        int i, start, end, k = 0, r = base.getRowIndex(), c = base.getCellIndex();
        i = name.indexOf(":");
        if (i>0)
        {
            String start0 = name.substring(0, i).trim(), end0 = name.substring(i+1, name.length()).trim();
            int[] fs = getRCIndexByString(r, c, start0, useA1), fe = getRCIndexByString(r, c, end0, useA1);
            if (fs == null || fe == null)
                return ErrorToken.ERROR_REF;
            start = fs[0]; end = fe[0];
            if (start > end || (fe[1] & 0x3fff) < (fs[1] & 0x3fff))
                return ErrorToken.ERROR_REF;
            return getRefRange(base, base.getSheetIndex(), fs[0], fs[1] & 0x3fff, fe[0], fe[1] & 0x3fff);
        }
        else
        {
            int[] fs = getRCIndexByString(r, c, name, useA1);
            if (fs == null)
                return ErrorToken.ERROR_REF;
            return base.getRefFormulaCell(fs[0], fs[1]);
        }
    }

    /**
     * Construct a RefFormulaCell range, including 
     * base, sheet, range of row and column (inclusive)
     * @param base
     * @param sheet
     * @param rs
     * @param cs
     * @param re
     * @param ce
     * @return
     */
    public static final FormulaCell[] getRefRange(FormulaCell base, int sheet, int rs, int cs, int re, int ce)
    {
        FormulaCell[] fcells = new FormulaCell[(re-rs+1)*(ce-cs+1)];
        int k = 0;
        for (int i=rs; i<=re; i++)
        {
            for (int j=cs; j<=ce; j++)
            {
                fcells[k++] = base.getRefFormulaCell(sheet, i, j);
            }
        }
        return fcells;
    }

    /**
     * Determine if the character belongs to CJK character range
     * @param c
     * @return
     */
    public static boolean isCJKRange(char c)
    {
        for (int i=0; i<CJK_RANGE.length; i+=2)
        {
            if (c < CJK_RANGE[i])
            {
                return false;
            }
            if (c <= CJK_RANGE[i+1])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert Fullwidth string to halfwidth
     * @param fwstring
     * @return
     */
    public static final String convertFWtoHW(String fwstring)
    {
        int l = fwstring.length();
        char[] cs = fwstring.toCharArray();
        StringBuffer sb = new StringBuffer(l);
        char c, c1;
        int j;
        for (int i=0; i<l; i++)
        {
            c = cs[i];
            if (c<0xFF01 || c>0xFF5E)
            {
                if ((j=FULLWIDTH_CHARS.indexOf(c)) >= 0 &&
                    c != 0)
                {
                    sb.append((char)(0xFF61+j));
                }
                else if ((j=FULLWIDTH2_CHARS.indexOf(c)) >= 0)
                {
                    sb.append(HALFWIDTH2_CHARS.substring(j*2, j*2+2));
                }
                else
                {
                    switch(c)
                    {
                        case 0x2190: c1 = 0xFFE9; break;
                        case 0x2191: c1 = 0xFFEA; break;
                        case 0x2192: c1 = 0xFFEB; break;
                        case 0x2193: c1 = 0xFFEC; break;
                        case 0x2502: c1 = 0xFFE8; break;
                        case 0x25A0: c1 = 0xFFED; break;
                        case 0x25CB: c1 = 0xFFEE; break;
                        case 0xFF5F: c1 = 0x2985; break;
                        case 0xFF60: c1 = 0x2986; break;
                        case 0xFFE0: c1 = 0x00A2; break;
                        case 0xFFE1: c1 = 0x00A3; break;
                        case 0xFFE2: c1 = 0x00AC; break;
                        case 0xFFE3: c1 = 0x00AF; break;
                        case 0xFFE4: c1 = 0x00A6; break;
                        case 0xFFE5: c1 = 0x00A5; break;
                        case 0xFFE6: c1 = 0x00A9; break;
                        default:c1 = c;
                    }
                    sb.append(c1);
                }
            }
            else
            {
                sb.append((char)(0x21+(c-0xFF01)));
            }
        }
        return sb.toString();
    }

    /**
     * Convert integer to ROMAN numbers 
     * @param num integer value
     * @param form an integer value ranging from 0..4
     * @return
     */
    public static final String getRomanString(int num, int form)
    {
        int[][] prens = null;
        switch(form)
        {
            case 0: prens = new int[][]{};
                break;
            case 1: prens = new int[][]{};
                break;
            case 2: prens = new int[][]{};
                break;
            case 3: prens = new int[][]{};
                break;
            case 4: prens = new int[][]{};
                break;
            default: return "?";
        }
        int i, j, cy = num;
        if (cy > 3999)
        {
            return "?";
        }
        StringBuffer sb = new StringBuffer(10);
        for (i=0; i<ROMAN_NUM.length; i++)
        {
            while (cy >= ROMAN_NUM[i])
            {
                sb.append(ROMAN_NUM_LOOKUP[i]);
                cy -= ROMAN_NUM[i];
            }
            if(cy >= ROMAN_NUM[i]-prens[i][0])
            {
                for (j=prens[i].length-1; j>=0; j--)
                {
                    if (cy >= ROMAN_NUM[i]-prens[i][j])
                    {
                        sb.append(ROMAN_NUM_LOOKUP[ROMAN_OFFSET[i]+j]).append(ROMAN_NUM_LOOKUP[i]);
                        cy -= ROMAN_NUM[i]-prens[i][j];
                        break;
                    }
                }
            }
            if (cy == 0)
            {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * quick sort implementation 
     * @param vals
     */
    public static final void sortDoubleArray(double[] vals)
    {
      sort(vals, 0, vals.length-1);
    }


    private final static void sort(double[] vals, int s, int e)
    {
      if (s < e)
      {
          int p = pivot(vals, s, e);
          sort(vals, s, p-1);
          sort(vals, p+1, e);
      }
    }

    private final static void swap(double[] vals, int i, int j)
    {
      double t = vals[i];
      vals[i] = vals[j];
      vals[j] = t;
    }

    /**
     * pivot determination
     * @param vals
     * @param s
     * @param e
     * @return
     */
    private final static int pivot(double[] vals, int s, int e)
    {
      int u = s + 1, d = e;
      double pv = vals[s];

      while (true)
      {
        while (u <= e && !(pv<vals[u])) u++;
        while (d > s && !(pv>=vals[d])) d--;
        if (u > d) break;

        swap(vals, u, d);
      }

      swap(vals, s, d);
      return d;
    }

    public static void main(String[] args)
    {
    }
}
