/*
 * Formats date and time values for display under a mask that is either MS style, rewritten into
 * Java pattern letters, or Oracle style, which may be a named keyword such as SHORT or
 * LONG_TIME_TZ. Each constructor hands type, mask, style and locale to DataFormatter and then
 * calls initialize, which normalises the mask, turns a named keyword into a mask type code and a
 * locale-specific pattern, and creates the DateFormatter bound to the user time zone or the JVM
 * default. apply(String) parses an XML Schema dateTime string, picks the formatter call from the
 * style and mask type, and records the parsed instant. The Date overloads and the inner
 * TimeFormatter serialise to that string form and go through the same path.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import oracle.apps.fnd.i18n.common.text.CalendarFormatter;
import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.resources.CalendarResourceAccessor;
import oracle.xdo.template.mobile.dms.common.IData;

/*
 * A class to format the date based on the specified format mask. 
 */
public class DMSDateFormatter extends DataFormatter
{
    /**
     * Named Oracle mask keywords and the type codes they stand for; a match sets mMaskType and
     * resolves mXMask through CalendarResourceAccessor.
     */
    private static HashMap<String, Integer> sDefinedDateMapMask = new HashMap<String,Integer>(100);

    /**
     * Returned for empty, null or unparseable input instead of throwing.
     */
    private static String sEmptyDate;

    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD"; 
    
    private DateFormatter mDateFormatter;
    
    /**
     * When true, output follows the zone written in each parsed value even if a user time zone was
     * given.
     */
    private boolean bIgnoreUserTimezone=false;
    public void setIgnoreUserTimezone(Boolean control){
    	bIgnoreUserTimezone=control;
    }

    // This keeps track of user specified time zone if available
    // The timezone should not change with locale. 
    private TimeZone mTimeZone = null; 
    
    // The mask Oracle date type needed ONLY.
    int mMaskType = Integer.MIN_VALUE;
    
    // This is the mask which represents the original mask provided by user. 
    // it can be in java format (for ms) or X format (for oracle)
    private String pOriginalFormatMask = "";
    /**
     * Epoch milliseconds of the last value apply parsed; overwritten on each successful parse.
     */
    long mAppliedTime = 0;

    /**
     * Starts as the raw mask argument; for a named Oracle mask it is replaced by the locale's
     * pattern for that mask type.
     */
    String mXMask = "";
    
    static
    {
      sDefinedDateMapMask.put("SHORT", new Integer(10));
      sDefinedDateMapMask.put("MEDIUM", new Integer(11));
      sDefinedDateMapMask.put("LONG", new Integer(12));
      
      sDefinedDateMapMask.put("SHORT_TIME", new Integer(20));
      sDefinedDateMapMask.put("MEDIUM_TIME", new Integer(21));
      sDefinedDateMapMask.put("LONG_TIME", new Integer(22));
      
      sDefinedDateMapMask.put("SHORT_TIME_TZ", new Integer(30));
      sDefinedDateMapMask.put("MEDIUM_TIME_TZ", new Integer(31));
      sDefinedDateMapMask.put("LONG_TIME_TZ", new Integer(32));
      
      sEmptyDate = "";
        
    }

    public DMSDateFormatter(String formatMask, String formatStyle, Locale locale, TimeZone tz)
    {
    	super(TYPE.DATE, formatMask, formatStyle, locale);
        // The zone must be stored before initialize runs, because initialize binds the
        // DateFormatter to it; the other constructors leave it null, so the JVM default zone is
        // used.
        if (tz != null)
        {
            mTimeZone = tz;
        }
        
         // need to convert format masks
        initialize(formatMask);
    }

    public DMSDateFormatter(String formatMask, String formatStyle)
    {
    	super(TYPE.DATE, formatMask, formatStyle);
         // need to convert format masks
        initialize(formatMask);
    }
    
    // The constructor taking the locale
    public DMSDateFormatter(String formatMask, String formatStyle, Locale locale)
    {
    	super(TYPE.DATE, formatMask, formatStyle, locale);
        // need to convert format masks 
        initialize(formatMask);
    }

    public long getAppliedTime()
    {
        return mAppliedTime;
    }
    
    /**
     * Reads the mask, style and locale fields that the superclass constructor has set, so it is
     * only called after super.
     */
    private void initialize(String formatMask)
    {
        mXMask = formatMask;
        pOriginalFormatMask = formatMask;
        // A missing mask falls back to the named Oracle mask MEDIUM, so the lookup below still
        // gives a mask type.
        if (formatMask == null || formatMask.length() == 0)
        {
            formatMask = "MEDIUM";
            mFormatMask = "MEDIUM";
            mFormatStyle = "oracle";
            mFormatStyleType = "oracle_date";
        }
        else
        {
            if (mFormatMask != null)
            {
                // MS masks are rewritten into Java letters, e.g. "DD-MM-YY" becomes "dd-MM-yy".
                if (mFormatStyle.equals("ms"))
                {
        	            mFormatMask = convertMSDateMask(mFormatMask);
                }
                else if (mFormatMask.length() < 8)
                {
                    // fix the lower case oracle date format
                    mFormatMask = mFormatMask.toUpperCase().trim();
                }
            }
            
        }                
    	// A mask not found in the table leaves mMaskType at Integer.MIN_VALUE, which makes apply
    	// format with mFormatMask as a pattern.
    	if (mFormatStyle.equals("oracle") && sDefinedDateMapMask.get(mFormatMask) != null)
    	{
            Integer intObj = (Integer) sDefinedDateMapMask.get(mFormatMask);
            if (intObj != null)
            {
                mMaskType = intObj.intValue();
                mXMask = CalendarResourceAccessor.getDateTimeFormatMask(mMaskType, mLocale);				
            }
        }
    	mDateFormatter = DateFormatter.getInstance(mLocale);
        if (mTimeZone != null)
        {
            mDateFormatter.setTimeZone(mTimeZone);
        }
        else 
        {
            mDateFormatter.setTimeZone(TimeZone.getDefault());            
        }
    }
        
    public String getXMask()
    {
        return mXMask;
    }
    
    public TimeZone getTimeZone()
    {
        return mTimeZone;
    }
    
    /**
     * Expects an XML Schema dateTime string; DatatypeConverter throws IllegalArgumentException for
     * anything else, which is logged and answered with an empty string.
     */
    public String apply(String dataValue)
    {
        if ((dataValue != null) && (dataValue.length() != 0))
        {
            try
            {
                Calendar cal = DatatypeConverter.parseDateTime(dataValue);
                
                if (dataValue.equals("2012-04-10T05:00:00.000+00:00"))
                {
                }
                
                // With no user zone, or with bIgnoreUserTimezone set, the formatter takes the
                // offset written in the value, so a value carrying +05:30 is shown at +05:30.
                if (bIgnoreUserTimezone || mTimeZone == null){
	                // The displayed time zone follows the time zone in the data.
	                mDateFormatter.setTimeZone(cal.getTimeZone());
                }
                Date dt = cal.getTime();
                mAppliedTime = cal.getTimeInMillis();
                
                if(mDateFormatter == null)
                {
                    return mDateFormatter.format(dt, 10, mFormatMask, 9);
                } 
                else 
                {
                    String formatted = dataValue;
                    // For MS style a null mask returns the input string unchanged.
                    if("ms".equals(mFormatStyle))
                    {
                        if(mFormatMask != null)
                        {
                            formatted = mDateFormatter.format(dt, 12, mFormatMask, 7);
                        }
                    } 
                    else 
                    {
                        // Oracle style chooses between a pattern mask and a named mask type,
                        // depending on whether initialize found the mask in sDefinedDateMapMask.
                        if(mMaskType == Integer.MIN_VALUE)
                        {
                            formatted = mDateFormatter.format(dt, 10, mFormatMask, 9);
                        } 
                        else 
                        {
                            formatted = mDateFormatter.format(dt, mMaskType);
                        }    
                    }
                    return formatted;
                }                
            }
            catch (IllegalArgumentException e)
            {
            	sLog.severe("Illegal Date String: "+dataValue);
            	return sEmptyDate;
            }
            catch (Exception e)
            {
            	sLog.severe("Date String: " + dataValue + ", Error Log: " + e.getMessage());
            }
        }
        return sEmptyDate;
    }
    
    /**
     * Only the formatter is replaced; mLocale and mXMask keep the values set at construction, and
     * a null locale changes nothing.
     */
    public void updateLocale(Locale loc)
    {
        if (loc != null)
        {
            TimeZone tz;
            if (mTimeZone != null)
            {
                tz = mTimeZone;
            }
            else 
            {
                tz = TimeZone.getDefault();
            }
            mDateFormatter = DateFormatter.getInstance(tz,loc);
        }
    }
    
    public TimeFormatter getTimeFormatter()
    {
        TimeFormatter tf = new TimeFormatter();
        return tf;
    }

    /**
     * Reads the outer formatter's original mask, zone and locale, so it reflects the state of the
     * DMSDateFormatter it came from.
     */
    public class TimeFormatter
    {
        public String apply(Date dateValue)
        {
            // With no mask given at construction, a CalendarFormatter built from the user zone and
            // locale formats the date; otherwise the outer mask applies.
            if (pOriginalFormatMask ==null || pOriginalFormatMask.length() ==0)
            {
                CalendarFormatter formatter = CalendarFormatter.getInstance(mTimeZone, mLocale);
                return formatter.format(dateValue, 17);
            }
            else 
            {
                return DMSDateFormatter.this.apply(dateValue);
            }
        }
    }

    /**
     * The Date is written out in the JVM default zone and then parsed back by apply(String), so
     * without a user zone the output uses the default zone.
     */
    public String apply(Date dateValue)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateValue);
        String strVal = DatatypeConverter.printDateTime(cal);
        return apply(strVal);
    }
    
    /**
     * The locale switch stays on this instance for later calls, since updateLocale replaces the
     * shared formatter.
     */
    public String apply(String dataValue, Locale locale)
    {
        if ((dataValue != null) && (dataValue.length() != 0))
        {
            if (locale != null)
            {
                updateLocale(locale);
            }
            return apply(dataValue);
        }
        return "";                
    }

    @Override
    public String applyDynamicMask(String dataValue, Locale locale,
                                   int maskOperandViewIndex)
    {
        return null;
    }

    @Override
    public String applyDynamicMask(String dataValue, int maskOperandViewIndex)
    {
        return null;
    }
    
    /**
     * a utility method to convert MS special date mask into Java standard date mask
     * @param mask
     * @return
     */
    public static String convertMSDateMask(String mask)
    {
        // A null or empty mask is returned as given.
        String converted = mask;
        
        if (mask != null && mask.length() > 0)
        {
            /***
             * D occurrences are replaced by d
             * Y occurrences are replaced by y
             * MON (or mon) occurrences are replaced by MMM
             * ex: [YYYY-MON-DD h:mm am/pm] is replaced by [yyyy-MMM-dd h:mm am/pm]
             */ 
            mask = mask.replaceAll("D", "d");
            mask = mask.replaceAll("Y", "y");
            
            // Only one case of the month token is replaced: "dd-mon-yyyy" becomes "dd-MMM-yyyy",
            // but if "MON" occurs, any "mon" is left as it is.
            if (mask.contains("MON"))
            {
                converted = mask.replaceAll("MON", "MMM");
            }
            else  if (mask.contains("mon"))
            {
                converted = mask.replaceAll("mon", "MMM");
            }
            else 
            {
                converted = mask;
            }
        }
        
        return converted;
    }

    /**
     * Prints sample mask conversions and formatted values to standard output; the results depend
     * on the current clock and the default zone.
     */
    public static void main(String[] args)
    {
        Date dt = new Date();
        
        DMSDateFormatter dtf1 = new DMSDateFormatter("MMM dd, yyyy", "ms", null);
        System.out.println(dtf1.apply(dt));
        
        Locale loc = new Locale("en", "US");
        TimeZone tz = TimeZone.getDefault();
        DateFormatter dtf = DateFormatter.getInstance(tz, loc);
        final int c1 = 12;
        final int c2 = 7;
        String m1 = "yyyy-MMM-dd";
        String formatted = dtf.format(dt, c1, m1, c2);
        System.out.println("MS Foramt: " + formatted);
        
        DMSDateFormatter dtf2 = new DMSDateFormatter("h:mm am/pm", "ms", null);
        System.out.println(dtf2.apply(dt));
        
        String[] rtfMasks = new String[]{"MMMM d,yyyy", "M/d/yy","yyyy-MM-dd","d-MMM-yy",
        "M/d/yyyy h:mm am/pm","M/d/yyyy h:mm:ss am/pm","h:mm am/pm","HH:mm:ss",
        "MMM","MMMM","MM","mm","HH","hh","H","h", "KK", "kk", "K", "k"};
        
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
        String formatted0 = dtf.format(dt,c1, ms00, c2);
        System.out.println(ms0+" to " +ms00+" to get "+formatted0);

        String ms10 = convertMSDateMask(ms1);
        String formatted1 = dtf.format(dt,c1, ms10, c2);
        System.out.println(ms1+" to " +ms10+" to get "+formatted1);
        
        String ms20 = convertMSDateMask(ms2);
        String formatted2 = dtf.format(dt,c1, ms20, c2);
        System.out.println(ms2+" to " +ms20+" to get "+formatted2);
        
        String ms30 = convertMSDateMask(ms3);
        String formatted3 = dtf.format(dt,c1, ms30, c2);
        System.out.println(ms3+" to " +ms30+" to get "+formatted3);
        
        String ms40 = convertMSDateMask(ms4);
        String formatted4 = dtf.format(dt,c1, ms40, c2);
        System.out.println(ms4+" to " +ms40+" to get "+formatted4);

        String ms50 = convertMSDateMask(ms5);
        String formatted5 = dtf.format(dt,c1, ms50, c2);
        System.out.println(ms5+" to " +ms50+" to get "+formatted5);
        
        String fm, fmted, m;
        for (int i=0; i< rtfMasks.length; i++)
        {
            m = rtfMasks[i];
            fm = convertMSDateMask(m);
            // The unconverted mask m goes to format here, so the converted form fm is only
            // printed.
            fmted = dtf.format(dt,c1, m, c2);
            System.out.println("========= " + m + " to " + fm + " to get " + fmted);
        }
        
        String fmted2 = dtf.format(dt,c1, "hh:mm:ss", c2);
        String fmted3 = dtf.format(dt,c1, "hh:ss", c2);
        
        System.out.println("========= To get " + fmted2);
        System.out.println("========= To get " + fmted3);
        
        String fmted4 = dtf.format(dt,c1, "hh:mm:ss dd-MM-yyyy", c2);
        System.out.println("========= To get " + fmted4);
        
    }
}
