/*
 * Formats XML Schema dateTime strings, and Dates after converting them to that form, into display
 * text with the i18n DateFormatter. The constructors pass the mask, style and locale to
 * DataFormatter, then initialize normalizes the mask: an empty mask becomes the "MEDIUM" oracle
 * style, "ms" masks are rewritten by convertMSDateMask, and other masks under 8 characters are
 * uppercased so they can match a predefined style name and its mask type. apply parses the string,
 * picks the formatter's time zone, records the instant in mAppliedTime, and formats by pattern or
 * by mask type. The formatter, its zone and mAppliedTime are mutable, so apply and updateLocale
 * affect later calls on the same object.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import oracle.apps.fnd.i18n.common.text.CalendarFormatter;
import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.resources.CalendarResourceAccessor;
import oracle.xdo.template.online.dms.common.IData;

/**
 *
 * date type formatter
 */
public class DMSDateFormatter extends DataFormatter {


    /**
     * Maps predefined oracle style names to mask types. initialize looks up the mask only after
     * uppercasing it, so "short" still matches "SHORT".
     */
    private static HashMap<String, Integer> sDefinedDateMapMask =
        new HashMap<String, Integer>(100);


    // Oracle predefined date/time styles and their mask types
    static {
        sDefinedDateMapMask.put("SHORT", new Integer(10));
        sDefinedDateMapMask.put("MEDIUM", new Integer(11));
        sDefinedDateMapMask.put("LONG", new Integer(12));


        sDefinedDateMapMask.put("SHORT_TIME", new Integer(20));
        sDefinedDateMapMask.put("MEDIUM_TIME", new Integer(21));
        sDefinedDateMapMask.put("LONG_TIME", new Integer(22));


        sDefinedDateMapMask.put("SHORT_TIME_TZ", new Integer(30));
        sDefinedDateMapMask.put("MEDIUM_TIME_TZ", new Integer(31));
        sDefinedDateMapMask.put("LONG_TIME_TZ", new Integer(32));

    }


    private DateFormatter mDateFormatter;

    private static String sEmptyDate = "";
    
    /**
     * XML format pattern for Date
     */
    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";

    
    
    /**
     * When true, apply formats in the zone parsed from the input string, even if a zone was given
     * to the constructor.
     */
    private boolean bIgnoreUserTimezone = false;
    
    /**
     * 
     * @param control - (true)ignore user timezone. (false) take user timezone into consideration
     */
    public void setIgnoreUserTimezone(Boolean control) {
        this.bIgnoreUserTimezone = control;
    }

    private TimeZone mTimeZone = null;

    /**
     * Integer.MIN_VALUE means no predefined style matched, and apply then formats with the
     * mFormatMask pattern instead of a mask type.
     */
    int mMaskType = Integer.MIN_VALUE;

    /**
     * Keeps the mask exactly as passed in, before any defaulting or conversion; TimeFormatter
     * tests it to choose its path.
     */
    private String pOriginalFormatMask = "";

    /**
     * Overwritten by each successful parse in apply, so it reflects only the most recent call.
     */
    long mAppliedTime = 0l;

    /**
     * Holds the raw mask, or for a predefined style the pattern that CalendarResourceAccessor
     * resolves for that mask type and locale.
     */
    String mXMask = "";

    /**
     * Constructor
     * @param formatMask
     * @param formatStyle
     * @param locale
     * @param tz
     */
    public DMSDateFormatter(String formatMask, String formatStyle,
                            Locale locale, TimeZone tz) {
        super(TYPE.DATE, formatMask, formatStyle, locale);

        // Must be set before initialize, which hands this zone to the new DateFormatter. The other
        // constructors leave it null and the default zone is used.
        if (tz != null) {
            mTimeZone = tz;
        }

        initialize(formatMask);
    }

    /**
     * Constructor
     * @param formatMask
     * @param formatStyle
     */
    public DMSDateFormatter(String formatMask, String formatStyle) {
        super(TYPE.DATE, formatMask, formatStyle);
        initialize(formatMask);

    }

    /**
     * Constructor
     * @param formatMask
     * @param formatStyle
     * @param locale
     */
    public DMSDateFormatter(String formatMask, String formatStyle,
                            Locale locale) {
        super(TYPE.DATE, formatMask, formatStyle, locale);
        initialize(formatMask);
        
    }

    /**
     * 
     * get applied date time
     * @return date time value
     */
    public long getAppliedTime() {
        return mAppliedTime;
    }

    private void initialize(String formatMask) {
        mXMask = formatMask;
        pOriginalFormatMask = formatMask;
        
        // Initialize formatting mask and format style
        if (formatMask == null || formatMask.length() == 0) { // Null or Empty Value
            // A null or empty mask becomes the "MEDIUM" oracle style, so the lookup below finds a
            // mask type.
            formatMask = "MEDIUM";
            mFormatMask = "MEDIUM";
            mFormatStyle = "oracle";
            mFormatStyleType = "oracle_date";
        } else {
            if (mFormatMask != null) {
                if (mFormatStyle.equals("ms")) {
                    mFormatMask = convertMSDateMask(mFormatMask);
                } else {
                    // Only short masks are uppercased and trimmed, since style names are short. A
                    // longer pattern such as "yyyy-MM-dd" keeps its case, where "MM" and "mm"
                    // differ.
                    if (mFormatMask.length() < 8) {
                        mFormatMask = mFormatMask.toUpperCase().trim();
                    }
                }
            }
        }

        // Both checks are needed: a style name counts only under the "oracle" style. The mask is
        // then formatted by type and mXMask gets the resolved pattern.
        if (mFormatStyle.equals("oracle") &&
            sDefinedDateMapMask.get(mFormatMask) != null) {
            Integer intObj = sDefinedDateMapMask.get(mFormatMask);
            if (intObj != null) {
                mMaskType = intObj.intValue();
                mXMask =
                        CalendarResourceAccessor.getDateTimeFormatMask(mMaskType, mLocale);
            }
        }

        // Created after the mask is settled. The zone set here can be replaced per call in apply,
        // or by updateLocale.
        mDateFormatter = DateFormatter.getInstance(mLocale);

        if (mTimeZone != null) {
            mDateFormatter.setTimeZone(mTimeZone);
        } else {
            mDateFormatter.setTimeZone(TimeZone.getDefault());
        }
    }

    /**
     * get xmask
     * @return mask value
     */
    public String getXMask() {
        return mXMask;
    }

    /**
     * get time zone
     * @return time zone
     */
    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public String apply(String dataValue) {
        if (dataValue != null && dataValue.length() != 0) {
            try {
                
                // parseDateTime rejects text that is not XML Schema dateTime with
                // IllegalArgumentException, caught below. The Calendar keeps the zone given in the
                // string.
                Calendar cal =
                    DatatypeConverter.parseDateTime(dataValue);
                // With no zone configured, or when ignoring it, the output shows the time in the
                // zone written in the input, not converted to the JVM default.
                if(this.bIgnoreUserTimezone || this.mTimeZone == null) mDateFormatter.setTimeZone(cal.getTimeZone());
               
                Date dt = cal.getTime();
                
                mAppliedTime = cal.getTimeInMillis();
                if (mDateFormatter == null) {
                    String formatted =
                        mDateFormatter.format(dt, // date value to format
                                              10,
                                              mFormatMask, // format mask
                                              9
                        );
                    return formatted;
                } else {
                    String formatted = dataValue;
                    // "ms" masks are formatted as patterns. With a null mask the input string is
                    // returned unchanged.
                    if ("ms".equals(mFormatStyle)) {
                        if (mFormatMask != null) {
                            formatted =
                                    mDateFormatter.format(dt, 12, mFormatMask,
                                                          7);
                        }
                    } else {

                        // For the oracle style the choice follows initialize: a pattern such as
                        // "dd-MM-yyyy" goes through the pattern overload, while "MEDIUM" uses its
                        // mapped mask type.
                        if (mMaskType == Integer.MIN_VALUE) {

                            formatted =
                                    mDateFormatter.format(dt, // date value to format
                                                          10,
                                                          mFormatMask, // format mask
                                                          9);


                        } else {
                            formatted = mDateFormatter.format(dt, mMaskType);
                        }
                    }
                    return formatted;
                }
            } catch (IllegalArgumentException e) {
                // Bad input is logged and formatting returns sEmptyDate, so callers do not get an
                // exception for one bad value.
                sLog.severe("Illegal Date String: " + dataValue);
                return sEmptyDate;
            } catch (Exception e) {
                sLog.severe("Date String: " + dataValue + ", Error Log: " +
                            e.getMessage());
                return sEmptyDate;
            }
        } else {
            return sEmptyDate;
        }
    }

    /**
     * Replaces the whole formatter, so a zone that apply set from parsed input is dropped in
     * favour of the configured or default zone. A null locale changes nothing.
     */
    public void updateLocale(Locale loc) {
        if (loc != null) {
            TimeZone tz = mTimeZone != null ? mTimeZone : TimeZone.getDefault();
            mDateFormatter = DateFormatter.getInstance(tz, loc);
        }
    }
    
    /**
     * 
     * time format
     */
    public class TimeFormatter {
        /**
         * 
         * apply formatter
         * @param dateValue
         * @return result
         */
        public String apply(Date dateValue){
            // With no mask of its own, it uses CalendarFormatter in the formatter's zone and
            // locale. Otherwise it uses the outer object's mask and state, including mAppliedTime.
            if (pOriginalFormatMask == null || pOriginalFormatMask.length() == 0) {
            CalendarFormatter formatter =
                CalendarFormatter.getInstance(mTimeZone, mLocale);            

            String formatted = formatter.format(dateValue, 17);                        
                        
            return formatted;
            } else{
                return DMSDateFormatter.this.apply(dateValue);
            }
        }
    }

    /**
     * 
     * @return instance of time formatter
     */
    public TimeFormatter getTimeFormatter(){    
        return new TimeFormatter();
    }
    
    /**
     * 
     * apply
     * @param dateValue
     * @return the data by apply mask
     */
    public String apply(Date dateValue){
        // The Calendar is in the JVM default zone, so the printed dateTime carries that zone. With
        // no configured zone, apply(String) then formats in the default zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateValue);      
        
        String strVal = DatatypeConverter.printDateTime(cal);
        return apply(strVal);
    }
    
    public String apply(String dataValue,
                        Locale locale) {
        if (dataValue != null && dataValue.length() != 0) {

            // The locale change stays in effect for later calls on this object, not only this one.
            if (locale != null) {
                updateLocale(locale);
            }

            return apply(dataValue);
        } else {
            return "";
        }
    }

    public String applyDynamicMask(String dataValue, Locale locale,
                                   int viewIndex) {
        return null;
    }


    public String applyDynamicMask(String dataValue, int viewIndex) {
        return null;
    }

    /**
     * 
     * @param mask ms date mask
     * @return converted mask
     */
    public static String convertMSDateMask(String mask) {
        // Uppercase D and Y always become d and y, and MON or mon becomes MMM, but only one of the
        // two spellings is replaced. For example, "DD-MON-YYYY" becomes "dd-MON-yyyy" and then
        // "dd-MMM-yyyy". Other letters, such as M and h, are unchanged.
        String converted = mask;
        if (mask != null && mask.length() > 0) {
            mask = mask.replaceAll("D", "d");
            mask = mask.replaceAll("Y", "y");
            converted = mask;
            if (mask.contains("MON")) {
                converted = mask.replaceAll("MON", "MMM");
            } else if (mask.contains("mon")) {
                converted = mask.replaceAll("mon", "MMM");
            }
        }
        return converted;
    }


    /**
     * Prints sample output for "ms" masks and for masks converted by convertMSDateMask, using the
     * current time and the en_US locale.
     */
    public static void main(String[] args) {

        Date dt = new java.util.Date();

        DMSDateFormatter dtf1 =
            new DMSDateFormatter("MMM dd, yyyy", "ms", null);
        System.out.println(dtf1.apply(dt));

        Locale loc = new Locale("en", "US");
        TimeZone tz = TimeZone.getDefault();

        DateFormatter dtf = DateFormatter.getInstance(tz, loc);

        String m1 = "yyyy-MMM-dd";

        String formatted =
            dtf.format(dt, 12, m1, 7);
        System.out.println("MS Foramt: " + formatted);

        DMSDateFormatter dtf2 =
            new DMSDateFormatter("h:mm am/pm", "ms", null);

        System.out.println(dtf2.apply(dt));

        String[] rtfMasks =
        { "MMMM d,yyyy", "M/d/yy", "yyyy-MM-dd",
          "d-MMM-yy",
          "M/d/yyyy h:mm am/pm",
          "M/d/yyyy h:mm:ss am/pm", "h:mm am/pm",
          "HH:mm:ss",
          "MMM", "MMMM", "MM", "mm", "HH", "hh",
          "H", "h", "KK",
          "kk", "K", "k" };


        String ms0 = "YYYY-MON-DD h:mm am/pm";
        String ms1 = "YYYY-MON-DD";

        String ms2 = "YY-MON-DD";
        String ms3 = "YY-MMM-dd";
        String ms4 = "DD-MM-YY";
        String ms5 = "DD-MM-YYYY";
        System.out.println(convertMSDateMask("dd-mon-yyyy"));
        System.out.println(convertMSDateMask("yyyy-mon-dd"));
        ms0 = "dd-mon-yyyy";
 
        String ms00 = convertMSDateMask(ms0);
        String formatted0 =
            dtf.format(dt, 12, ms00, 7);
        System.out.println(ms0 + " to " + ms00 + " to get " + formatted0);
        
         String ms10 = convertMSDateMask(ms1);
                 String formatted1 =
                     dtf.format(dt, 12, ms10, 7);
                 System.out.println(ms1 + " to " + ms10 + " to get " + formatted1);
 
        String ms20 = convertMSDateMask(ms2);
        String formatted2 =
            dtf.format(dt, 12, ms20, 7);
        System.out.println(ms2 + " to " + ms20 + " to get " + formatted2);

        String ms30 = convertMSDateMask(ms3);
        String formatted3 =
            dtf.format(dt, 12, ms30, 7);
        System.out.println(ms3 + " to " + ms30 + " to get " + formatted3);


        String ms40 = convertMSDateMask(ms4);
        String formatted4 =
            dtf.format(dt, 12, ms40, 7);
        System.out.println(ms4 + " to " + ms40 + " to get " + formatted4);

        
        String ms50 = convertMSDateMask(ms5);
        String formatted5 =
            dtf.format(dt, 12, ms50, 7);
        System.out.println(ms5 + " to " + ms50 + " to get " + formatted5);        
        
         for(String m:rtfMasks){
             String fm =  convertMSDateMask(m);
             String fmted =
                 dtf.format(dt, 12, m, 7);
                 System.out.println("========= "+m+" to "+fm +" to get " + fmted);    
         }

        
        String fmted2 = dtf.format(dt, 12, "hh:mm:ss", 7);       
       String fmted3 = dtf.format(dt, 12, "hh:ss", 7);
        System.out.println("========= To get " + fmted2);
        System.out.println("========= To get " + fmted3);    
        
        String fmted4 = dtf.format(dt, 12, "hh:mm:ss dd-MM-yyyy", 7);
                System.out.println("========= To get " + fmted4);  
    }


}
