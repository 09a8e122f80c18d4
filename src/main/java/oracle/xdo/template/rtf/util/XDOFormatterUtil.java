/*
 * Builds a per-key formatting context that XSLT date, number and currency functions use, and
 * produces the XPath call strings that reach those functions. initFormatter fills a Hashtable,
 * stored in ContextCache and in ThreadContext, with locale, time zone, calendar, shared
 * formatters, override and currency-mask tables, separator characters and default masks; it
 * returns a string key. The format methods take that string key, fetch the table, and read only
 * entries that initFormatter puts, so it must run for a key first. In masks, the placeholders
 * XDODEFDATE, XDODEFTIME, XDODEFNUM and XDODEFCC are replaced with the stored defaults, and when
 * the output type is xlsx each result is passed on to XLSXFormatter. The create*Element methods
 * wrap select expressions into value-of elements calling the matching xdoxslt functions.
 */
package oracle.xdo.template.rtf.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.DecimalFormat;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.text.resources.CalendarResourceAccessor;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.apps.fnd.i18n.common.util.FormatMaskUtil;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.common.util.QtStringTokenizer;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.common.util.XLSXFormatter;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.XSLTFunctions;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XDOFormatterUtil implements XSLFOConstants
{

  //context keys

  public static final Integer        DATE_FORMATTER_KEY       = new Integer(26);
  /**
   * Second DateFormatter used when a calendar is given per call; formatDate0 replaces its calendar
   * each time, so the main formatter under DATE_FORMATTER_KEY keeps the context calendar.
   */
  public static final Integer        DATE_CAL_FORMATTER_KEY   = new Integer(31);

  /**
   * Context calendar; getCalendar(key, calstring) also falls back to it when a calendar name is
   * neither mapped nor a Calendar field.
   */
  public static final Integer        CALENDAR_KEY             = new Integer(30);

  public static final Integer        NUMBER_FORMATTER_KEY     = new Integer(27);
  /**
   * Holds the table from parseOverrideValues, mapping a DATE_FORMAT_MAP style number to the mask
   * that replaces that named style.
   */
  public static final Integer        DF_OVERRIDE_KEY          = new Integer(32);
  /**
   * Holds the table from parseCurrencyMaskValues: currency code to mask, plus a "FORMAT_TYPE"
   * entry giving the style those masks are written in.
   */
  public static final Integer        CURRENCY_MASKS_KEY       = new Integer(40);
  public static final Integer        LOCALE_KEY               = new Integer(33);
  public static final Integer        TIME_ZONE_KEY            = new Integer(35);
  /**
   * Holds a char array from parseNFCharacters; the formatters use it only when it has exactly two
   * characters.
   */
  public static final Integer NF_CHARACTER_KEY          = new Integer(46);

  /**
   * Output type string; xlsxIsForOutput compares it, quotes included, to decide whether results go
   * through XLSXFormatter.
   */
  public static final Integer        FO_OUTPUT_KEY            = new Integer(80);
  /**
   * Default masks: filterDefDateTimeMasks, filterDefNumberFMasks and formatCurrency substitute
   * these for the XDODEF placeholders.
   */
  public static final Integer        DEF_DATE_FMASK_KEY       = new Integer(81);
  public static final Integer        DEF_TIME_FMASK_KEY       = new Integer(82);
  public static final Integer        DEF_NUMBER_FMASK_KEY     = new Integer(83);
  public static final Integer        DEF_CURRENCY_CODE_KEY    = new Integer(84);

  /**
   * Optional format resource name; formatDate0 maps "ORACLE", in any case, to one resource id and
   * anything else to the other.
   */
  public static final Integer FORMAT_RESOURCE_KEY = new Integer(85);

  public static final Integer MINUS_SIGN_KEY = new Integer(34);

  /**
   * number formatter symbol enum : oracle
   */
  public static final int    NF_ORACLE   = 10;

  public static final int NF_MS = 12;
  /**
   * number formatter symbol enum : java
   */
  public static final int    NF_JAVA     = 11;

  public static final int    DF_ORACLE   = 10;

  public static final int    DF_MS       = 12;
  /**
   * date formatter symbol enum : java
   */
  public static final int    DF_JAVA     = 11;

  /**
   * empty number format characters
   */
  private static final char[] NFC_NONE = new char [0];

  /**
   * Named date styles mapped to the style number passed to DateFormatter.format(Date, int); the
   * same numbers key the override table.
   */
  public static final  Hashtable DATE_FORMAT_MAP = new Hashtable(20);

  /**
   * Calendar names mapped to the id passed to Calendar.getInstance; getCalendar(key, calstring)
   * adds names at run time while synchronized on this map.
   */
  public static final Hashtable CALENDAR_MAP = new Hashtable(20);

  /**
   * Upper-case rounding names accepted by the xdo-number-rounding property, mapped to the int
   * given to NumberFormatter.setRoundingMode.
   */
  public static final HashMap<String , Integer> NUMBER_ROUNDING_MAP = new HashMap<String , Integer>();

  public static final int DEFAULT_DATE_STYLE     = 12;
  /**
   * Used in formatDate0 when the mask is blank, so a blank mask formats with the MEDIUM style.
   */
  public static final String DEFAULT_DATE_FORMAT_MASK = "MEDIUM";
  /**
   * Used by getMaskByCurrencyCode when the currency code has no mask in the context table.
   */
  public static final String DEFAULT_CURRENCY_MASK = "FM9G990D00";
  public static final String DEFAULT_MINUS_SIGN = "-";

  static
  {
    DATE_FORMAT_MAP.put("SHORT", new Integer(10));
    DATE_FORMAT_MAP.put("MEDIUM", new Integer(11));
    DATE_FORMAT_MAP.put("LONG", new Integer(12));
    DATE_FORMAT_MAP.put("SHORT_TIME", new Integer(20));
    DATE_FORMAT_MAP.put("MEDIUM_TIME", new Integer(21));
    DATE_FORMAT_MAP.put("LONG_TIME", new Integer(22));
    DATE_FORMAT_MAP.put("SHORT_TIME_TZ",
                        new Integer(30));
    DATE_FORMAT_MAP.put("MEDIUM_TIME_TZ",
                        new Integer(31));
    DATE_FORMAT_MAP.put("LONG_TIME_TZ",
                        new Integer(32));

    CALENDAR_MAP.put("GREGORIAN", new Integer(0));
    CALENDAR_MAP.put("ARABIC_HIJRAH", new Integer(4));
    CALENDAR_MAP.put("ENGLISH_HIJRAH", new Integer(3));
    CALENDAR_MAP.put("JAPANESE_IMPERIAL",
                     new Integer(1));
    CALENDAR_MAP.put("THAI_BUDDHA", new Integer(2));
    CALENDAR_MAP.put("ROC_OFFICIAL", new Integer(5));

    NUMBER_ROUNDING_MAP.put("UP", new Integer(0)); 
    NUMBER_ROUNDING_MAP.put("DOWN", new Integer(1)); 
    NUMBER_ROUNDING_MAP.put("CEILING", new Integer(2)); 
    NUMBER_ROUNDING_MAP.put("FLOOR", new Integer(3)); 
    NUMBER_ROUNDING_MAP.put("HALF_UP", new Integer(4)); 
    NUMBER_ROUNDING_MAP.put("HALF_DOWN", new Integer(5)); 
    NUMBER_ROUNDING_MAP.put("HALF_EVEN", new Integer(6));

  }

  protected final static Locale getLocale(String locale)
  {
    return LocaleUtil.getLocale(locale);
  }

  /**
   * Per java.util.TimeZone, an ID it cannot parse yields the GMT zone rather than an error.
   */
  private final static TimeZone getTimeZone(String tz)
  {
    return TimeZone.getTimeZone(tz);
  }

  /**
   * Prefix that turns formatNumberAndCmd into a check-amount call; matched against the lower-cased
   * mask.
   */
  private static final String TO_CHECK_NUMBER     = "to_check_number:";

  /**
   * ThreadContext key for the date-conversion zone setting, kept per thread rather than in the
   * context table.
   */
  private static final String DATE_DEF_TZ_KEY = "DATE_DEF_TZ_KEY";
  /**
   * Stored as the sentinel itself: getCtxDateDefTimeZone tests it with ==, so only this constant
   * object selects auto mode.
   */
  private static final String DATE_DEF_TZ_AUTO = "auto";
  private static final String DATE_DEF_TZ_UTC = "UTC";


  /**
   * Initializes the formatters of the xslt context and returns its key.
   */
  public final static String initFormatter(Object key, String locale,
                                           String tz, String calstring,
                                           String dateFormat,
                                           String currencyMask,
                                           String separators)
  {
    // Any exception is logged and the key is still returned, so a failure partway leaves a table
    // with only the entries put before it.
    try
    {
      // Reuses the table registered under this key and slot; when none exists, a new table is
      // registered so later lookups find it.
      Hashtable ht = (Hashtable)ContextCache.getContext(key, 10001);
      if(ht == null)
      {
        ht = new Hashtable(50);
        ContextCache.addContext(key, 10001, ht);
        Logger.log("WARNING: xslt context not found", 5);
      }

      Locale  loc      = getLocale(locale);
      ht.put(LOCALE_KEY, loc);
      TimeZone tzobj   = getTimeZone(tz);
      ht.put(TIME_ZONE_KEY, tzobj);
  
      
      String defDateFMask = null;      
      String defTimeFMask = null;
      String defNumberFMask = null;
      String defCurrencyCode = null;
      
      // Config properties live in a separate slot of the same key; without them no output type,
      // format resource or default masks are read, and the defaults below come from the locale.
      Properties configProps = (Properties)ContextCache.getContext(key, 10002);
      // Stays "auto" unless the property names something else, in which case that name becomes a
      // TimeZone.
      Object dateDefTzObj = DATE_DEF_TZ_AUTO;
      if(configProps != null)
      {
          final String dateDefTimeZone = 
            configProps.getProperty("xslt-date-conversion-timezone");
          if (dateDefTimeZone != null)
          {
            if (DATE_DEF_TZ_AUTO.equalsIgnoreCase(dateDefTimeZone))
            {
              dateDefTzObj = DATE_DEF_TZ_AUTO;
            } else 
            {
              dateDefTzObj = getTimeZone(dateDefTimeZone);
            }
          }
          
          // get format resource setting
          String formatResource = configProps.getProperty
              ("xslt._XDOFORMATRESOURCE");
          if (formatResource != null)
          {
            ht.put(FORMAT_RESOURCE_KEY, formatResource);
          }
          
          // Falls back to "application/pdf", which never equals the quoted xlsx literal, so xlsx
          // handling stays off.
          String outputType 
            = configProps.getProperty("xslt._XDOOUTPUTFORMAT", 
                                    "application/pdf");
          ht.put(FO_OUTPUT_KEY, outputType);
          
          // Property values may be wrapped in one pair of quotes; rmOuterQuotes strips them before
          // the emptiness checks below.
          defDateFMask = 
            rmOuterQuotes(configProps.getProperty("xslt._XDODEFDATE"));
          defTimeFMask = 
            rmOuterQuotes(configProps.getProperty("xslt._XDODEFTIME"));
          defNumberFMask = 
            rmOuterQuotes(configProps.getProperty("xslt._XDODEFNUM"));
          defCurrencyCode = 
            rmOuterQuotes(configProps.getProperty("xslt._XDODEFCC"));
      }else
      {
        Logger.log("WARNING: xslt config properties not found", 5);
      }
      // Put even when config is missing, so getCtxDateDefTimeZone on this thread sees at least the
      // auto sentinel.
      ThreadContext.contextPut(DATE_DEF_TZ_KEY, dateDefTzObj);

      DateFormatter df = DateFormatter.getInstance(loc);
      Calendar      cal = getCalendar(calstring);
      df.setCalendar(cal);
      ht.put(CALENDAR_KEY, cal);
      df.setTimeZone(tzobj);
      ht.put(DATE_FORMATTER_KEY, df);
      
      // date formatter for use with calendars
      DateFormatter dfcal = DateFormatter.getInstance(loc);
      TimeZone      tzobj2 =  getTimeZone(tz);
      dfcal.setTimeZone(tzobj2);
      ht.put(DATE_CAL_FORMATTER_KEY, dfcal);

      NumberFormatter nf = NumberFormatter.getInstance(loc);
      // Applies the configured rounding mode to the shared formatter before it is stored; with no
      // properties the formatter keeps its own default.
      setNumberRoundingMode(configProps, nf);
      ht.put(NUMBER_FORMATTER_KEY, nf);

      ht.put(DF_OVERRIDE_KEY, parseOverrideValues(dateFormat));

      ht.put(CURRENCY_MASKS_KEY, parseCurrencyMaskValues(currencyMask));

      ht.put(NF_CHARACTER_KEY  , parseNFCharacters(separators));

      // Without a configured number mask the default is the locale DecimalFormat pattern, so
      // XDODEFNUM always has a value after a successful run.
      if (defNumberFMask != null && defNumberFMask.length() > 0)
      {
          ht.put(DEF_NUMBER_FMASK_KEY  , defNumberFMask);
      } else
      {
          DecimalFormat jdf = new DecimalFormat(loc);
          ht.put(DEF_NUMBER_FMASK_KEY  , jdf.toPattern());
      }
        
      // Falls back to the JDK SHORT date pattern; when the JDK gives no SimpleDateFormat, nothing
      // is stored and filterDefDateTimeMasks uses its backup masks.
      if (defDateFMask != null && defDateFMask.length() > 0)
      {
          ht.put(DEF_DATE_FMASK_KEY  , defDateFMask);
      } else
      {
          DateFormat jdf = 
            DateFormat.getDateInstance(DateFormat.SHORT, loc);
          if (jdf instanceof SimpleDateFormat)
          {
              defDateFMask = ((SimpleDateFormat)jdf).toPattern();
              ht.put(DEF_DATE_FMASK_KEY  , defDateFMask);
          }
      }

      if (defTimeFMask != null && defTimeFMask.length() > 0)
      {
          ht.put(DEF_TIME_FMASK_KEY  , defTimeFMask);
      } else
      {
          DateFormat jdf = 
            DateFormat.getTimeInstance(DateFormat.SHORT, loc);
          if (jdf instanceof SimpleDateFormat)
          {
              defTimeFMask = ((SimpleDateFormat)jdf).toPattern();
              ht.put(DEF_TIME_FMASK_KEY  , defTimeFMask);
          }
      }
      
      // Currency.getInstance throws for a locale it cannot map to a currency, such as one with no
      // country; the JVM default locale is then used.
      if (defCurrencyCode != null && defCurrencyCode.length() > 0)
      {
          ht.put(DEF_CURRENCY_CODE_KEY  , defCurrencyCode);
          
      } else
      {
          Currency curr = null;
          try
          {
            curr = Currency.getInstance(loc);  
          }catch(Exception e)
          {
            curr = Currency.getInstance(Locale.getDefault());
          }
          ht.put(DEF_CURRENCY_CODE_KEY  , curr.getCurrencyCode());
      }

      // Interrupt flag reset to FALSE on each initialization.
      ht.put("XSLT_CONTEXT_INTERRUPT", Boolean.FALSE);

      // Publishes the same table to the current thread as well as to ContextCache.
      ThreadContext.contextPut("XSLTContextHashTable", ht); 
    }
    catch(Exception e)
    {
      Logger.log(e);
    }

    // This string is the key the format methods pass to ContextCache.getContext(key).
    return ContextCache.makeKey(key, 10001);
  }

  /**
   * Reads xdo-number-rounding, upper-cases it and looks it up; "half_even" becomes HALF_EVEN, so
   * setRoundingMode(6) is called. An unknown name is logged and the formatter is left as it was.
   */
  private static void setNumberRoundingMode(Properties props, NumberFormatter nf)
  {
    if(props == null)
    {
      return;
    }
    String rmode = props.getProperty("xdo-number-rounding");
    if(rmode != null)
    {
      rmode = rmode.toUpperCase();
      Integer result = NUMBER_ROUNDING_MAP.get(rmode);
      if(result != null)
      {
        nf.setRoundingMode(result.intValue());
      }else
      {
        Logger.log("Unsupported number rounding mode '"+rmode+"'.", 4); 
      }
    }
  }

  /**
   * Looks up with the original key object and slot, unlike getCtxLocale, which takes the string
   * key returned by initFormatter.
   */
  public final static Locale getContextLocale(Object key)
  {
    Hashtable ht = (Hashtable)ContextCache.getContext(key, 10001);

    return (Locale)ht.get(LOCALE_KEY);
  }

  public final static Locale getCtxLocale(String key)
  {
    return (Locale)getContextByKey(key, LOCALE_KEY);
  }

  public final static TimeZone getCtxTimeZone(String key)
  {
    return (TimeZone) getContextByKey(key, TIME_ZONE_KEY);
  }
  
  /**
   * Returns the default time zone to be used by the xslt-date-conversion-timezone 
   * property, as stored in the thread context.
   * 
   * @param key
   * @param fTimeZone the user specified time-zone
   * @return the configured time zone, the user or context time zone in "auto"
   *         mode, or null
   */
  public final static TimeZone getCtxDateDefTimeZone(String key, 
                      String fTimeZone)
  {
    
    // Resolution order: a named zone from config wins; in auto mode the zone passed by
    // format-date* comes before the context zone; anything else, including no value on this
    // thread, gives null.
    final Object dateDefTz = 
      ThreadContext.contextGet(DATE_DEF_TZ_KEY);
    
    if (dateDefTz instanceof TimeZone)
    {
      return (TimeZone) dateDefTz;
    }else if (dateDefTz == DATE_DEF_TZ_AUTO)
    {
      TimeZone tz = null;
      if (fTimeZone != null) // provided by the format-date*() functions.
      {
        tz = TimeZone.getTimeZone(fTimeZone); 
      } else if (key != null)
      {
        tz = (TimeZone)getContextByKey
                            (key, TIME_ZONE_KEY);
      }      
      return tz;
    } else
    {
      return null;
    }
  }


  /**
   * Shared lookup for the string key from initFormatter; reads one entry from the context table.
   */
  private final static Object getContextByKey(String key, Integer ctxkey)
  {
    Hashtable ht = (Hashtable)ContextCache.getContext(key);

    return ht.get(ctxkey);
  }

  /**
   * Builds a fresh DateFormatter for each call from the given locale or the context locale, so the
   * shared formatters keep their time zone; this formatter keeps its locale's default calendar.
   */
  public final static String formatDate(String key, java.util.Calendar cal, String mask,
                                        String locale, String tz, int style)
  {
    Hashtable ht = (Hashtable)ContextCache.getContext(key);
    DateFormatter df;

    // Same placeholder handling as formatDate0: a substituted mask switches the style to DF_JAVA.
    String mask2 = filterDefDateTimeMasks(mask, ht);
    // The filter returns the same reference when it changed nothing, so a reference comparison
    // detects a substitution.
    if (mask2 != mask)
    {
        style = DF_JAVA;
        mask = mask2;
    }

    if (locale != null)
    {
      df = DateFormatter.getInstance(getLocale(locale));
    }else
    {
      df = DateFormatter.getInstance((Locale)ht.get(LOCALE_KEY));
    }

    // The zone comes only from the tz argument, never from the context.
    TimeZone tzo = getTimeZone(tz);
    df.setTimeZone(tzo);

    return formatDate0(df, cal, mask,
                       (Hashtable)ht.get(DF_OVERRIDE_KEY),
                       style, tzo, ht);
  }


  /**
   * Null calendar, so formatDate0 uses the shared context formatter and applies the given zone to
   * it.
   */
  public final static String formatDateTZ(String key, java.util.Calendar cal, String mask,
                                          String tz, int style)
  {
    return formatDate0(key, cal, mask, null, style, getTimeZone(tz));
  }
  
  public final static String formatDate(String key, java.util.Calendar cal, String mask,
                                          int style)
  {
    return formatDate0(key, cal, mask, null, style, null);
  }


  /**
   * The calendar name is resolved through getCalendar(key, calstring), which accepts mapped names,
   * Calendar field names or the context calendar.
   */
  public final static String formatDateTZ(String key, java.util.Calendar cal, String mask,
                                          String calstring, String tz, int style)
  {
    return formatDate0(key, cal, mask, getCalendar(key, calstring), style, getTimeZone(tz));
  }

  /**
   * entry point for format-date-c.
   */
  public final static String formatDate(String key, java.util.Calendar cal,
                                        String mask,
                                        String calstring, int style)
  {
    return formatDate0(key, cal, mask, getCalendar(key, calstring), style, null);
  }

  /**
   * Picks a shared formatter (the calendar formatter when a calendar is given) and sets its time
   * zone on every call, so a zone set by an earlier call never carries over.
   */
  private final static String formatDate0(String key, java.util.Calendar cal, String mask,
                                          Calendar i18ncal, int style, TimeZone tz)
  {
    Hashtable ht = (Hashtable)ContextCache.getContext(key);
    DateFormatter formatter;
    Hashtable override;
    String mask2 = filterDefDateTimeMasks(mask, ht);
    // A spliced-in mask is a literal pattern, so the style is forced to DF_JAVA (the java-pattern enum)
    // whatever the caller passed.
    if (mask2 != mask)
    {
        style = DF_JAVA;
        mask = mask2;
    }

    if (i18ncal != null)
    {
      formatter = (DateFormatter)ht.get(DATE_CAL_FORMATTER_KEY);
      formatter.setCalendar(i18ncal);
    }else
    {
      formatter = (DateFormatter)ht.get(DATE_FORMATTER_KEY);
    }

    override = (Hashtable)ht.get(DF_OVERRIDE_KEY);

    // The context zone is also assigned to tz, so the xlsx step in the next formatDate0 gets a
    // real zone.
    if (tz == null)
    {
        formatter.setTimeZone(tz = (TimeZone)ht.get(TIME_ZONE_KEY));
    } else
    {
        formatter.setTimeZone(tz);
    }
    

    return 
      formatDate0(formatter, cal, mask, override, style, tz, ht);
  }

  /**
   * Named styles format by style number or by their override mask; any other mask is a pattern
   * read in the given style; for xlsx the result and a pattern go to XLSXFormatter.
   */
  private final static String formatDate0(DateFormatter df, java.util.Calendar cal,
                                          String mask, Hashtable override,
                                          int style, TimeZone tz, Hashtable ht)
  {
    String result = "DATE-ERROR";
    // The upper-cased copy is only for the style lookup; patterns are formatted with the original
    // mask, keeping their case.
    String rmask = mask.toUpperCase();

    String xMask = mask;
    int    xStyle = style;
    Integer maskv = null;

    // Example: mask " " gives rmask "MEDIUM", so maskv is 11 and, unless overridden,
    // df.format(date, 11) is used.
    if ("".equals(rmask.trim()))
    {
      rmask = DEFAULT_DATE_FORMAT_MASK;
    }

    // format resource: 7 = JDK, 9 = ORACLE
    int formatResourceInt = 7;

    if(ht.get(FORMAT_RESOURCE_KEY) != null)
    {
	    String formatResource = ht.get(FORMAT_RESOURCE_KEY).toString();
	    formatResourceInt =  formatResource.equalsIgnoreCase("ORACLE") ? 
                           9 
                           : 7;
    }

    // Lookup is case-insensitive because of rmask: "short" and "SHORT" both select style 10.
    if(DATE_FORMAT_MAP.containsKey(rmask))
    {
      maskv = (Integer)DATE_FORMAT_MAP.get(rmask);

      // Example: override {12: "DD Month YYYY"} turns mask "LONG" into that pattern in DF_ORACLE
      // style; maskv is cleared so the xlsx step keeps this mask.
      if(override.containsKey( maskv ))
      {
        xMask = (String) override.get(maskv);
        maskv = null;
        xStyle = DF_ORACLE;
        result = df.format(cal.getTime(), xStyle, xMask, formatResourceInt);
      }else
      {
        result = df.format(cal.getTime(), maskv.intValue());
      }
    }else
    {
      // Any mask not naming a style is passed as a pattern with the caller's style and the chosen
      // format resource.
      result = df.format(cal.getTime(), style, mask, formatResourceInt);
    }

    // For a named style, XLSXFormatter gets the locale's java-pattern mask for that style instead
    // of the style name, together with the epoch time, zone and text already formatted.
    if(xlsxIsForOutput(ht)) //handling for xlsx
    {
      if (maskv != null) // was based on a style
      {
        Locale loc = (Locale)ht.get(LOCALE_KEY);

        xMask = CalendarResourceAccessor.getDateTimeFormatMask
          (maskv.intValue(), loc);

        xStyle = DF_JAVA;
      }

      return XLSXFormatter.xlsxFormatDate( cal.getTimeInMillis(), 
                                         xMask, xStyle, tz, result);
    }

    return result;
  }
  
  /**
   * Returns the input reference unchanged when there is no placeholder or no table, which callers
   * detect with !=.
   */
  private static final String filterDefDateTimeMasks(String mask, Hashtable ht)
  {
    String result = mask;
    if(mask != null && ht != null)
    {
       //check to see if the DATE formatter needs to reference any def xsl properties    
      boolean hasDefDateFMask = 
        mask.contains("XDODEFDATE");
      boolean hasDefTimeFMask = 
        mask.contains("XDODEFTIME");
        
      if(hasDefDateFMask || hasDefTimeFMask)
      {
          
        String defDateMask = (String)ht.get(DEF_DATE_FMASK_KEY); 
        String defTimeMask = (String)ht.get(DEF_TIME_FMASK_KEY);  
        // Substitutes only when both defaults exist. Example: "XDODEFDATE XDODEFTIME" with
        // "M/d/yy" and "h:mm a" becomes "M/d/yy h:mm a".
        if(defDateMask != null && defTimeMask != null) //both exist
        {
          if (hasDefDateFMask)
          {
            result = StringUtil.replaceString
                      (mask, "XDODEFDATE", defDateMask);
          }
          if (hasDefTimeFMask)
          {
            result = StringUtil.replaceString
                      (result, "XDODEFTIME", defTimeMask);
          }

        }else //backup format mask
        {
          // Backup masks; "SHORT" and "SHORT_TIME" are DATE_FORMAT_MAP names, so formatDate0 still
          // formats them as named styles even though callers set DF_JAVA.
          if(hasDefDateFMask && hasDefTimeFMask)
          {
            result = "SHORT_TIME";
          } else if (hasDefDateFMask)
          {
            result = "SHORT";
          } else
          {
            result = "HH:mm";
          }
        }
      }
    }
    return result;
  }

  /**
   * Replaces every XDODEFNUM with the stored default number mask; returns the input reference when
   * nothing matched.
   */
  private static final String filterDefNumberFMasks(String mask, Hashtable ht)
  {
    String result = mask;
    if(mask != null && ht != null)
    {
       //check to see if the NUMBER formatter needs to reference the def xsl property    
      boolean hasDefNumberFMask = 
        mask.contains("XDODEFNUM");

      if (hasDefNumberFMask)
      {
          String defNumberMask = (String)ht.get(DEF_NUMBER_FMASK_KEY);  
          result = StringUtil.replaceString
                    (mask, "XDODEFNUM", defNumberMask);
      }
    }
    return result;
  }


  /**
   * Formats with the shared context formatter, so the configured rounding mode applies; a
   * substituted mask is forced to NF_JAVA style.
   */
  public final static String formatNumber(String key, java.math.BigDecimal number, String mask,
                                          int style)
  {
    Hashtable ht = (Hashtable)ContextCache.getContext(key);
    String result = null;

    String mask2 = filterDefNumberFMasks(mask, ht);
    if (mask2 != mask)
    {
        style = NF_JAVA;
        mask = mask2;
    }

    char[] nfc = (char[])ht.get(NF_CHARACTER_KEY);
    // Custom separators are used only when exactly two were configured; if that call gives null,
    // the plain format below is used.
    if(nfc != null && nfc.length == 2)
    {
      result = ((NumberFormatter)ht.get(NUMBER_FORMATTER_KEY)).format(number, style,
                                            mask,
                                            nfc);
    }
    if (result == null)
    {
        result = ((NumberFormatter)ht.get(NUMBER_FORMATTER_KEY)).format(number, style, mask);
    }

    if(xlsxIsForOutput(ht)) //handling for xlsx
    {
        return XLSXFormatter.xlsxFormatNumber(number, mask, style, result);
    }
    return result;
  }

  public final static String formatNumber(java.math.BigDecimal number, String mask,
                                          String locale, int style)
  {
    return formatNumber(number, mask, locale, style, null);
  }  


  /**
   * Makes a new NumberFormatter from the locale string for each call, so the context rounding mode
   * and table are not involved.
   */
  public final static String formatNumber(java.math.BigDecimal number, String mask,
                                          String locale, int style, String nfcs)
  {
    NumberFormatter nf = NumberFormatter.getInstance(getLocale(locale));

    char[] nfc = parseNFCharacters(nfcs);
    if(nfc.length == 2)
    {
      return nf.format(number, style, mask, nfc);
    }
    return nf.format(number, style, mask);
  }    


  public final static String formatNumberAndCmd(java.math.BigDecimal number, String mask,
                                                String locale, int style,
                                                String nfcs)
  {
    if (mask.toLowerCase().startsWith(TO_CHECK_NUMBER))
    {
      // Text after the prefix is split on ';'; each argument is unquoted and trimmed, and missing
      // ones become "". With two tokens, only preOrCurCode and caseStyle are set.
      String[] args = QtStringTokenizer.getTokens(mask.substring(TO_CHECK_NUMBER.length()), ';');
      // format the number to be sent to toCheckNumber
      String amount = formatNumber(number, "999990D0000", "en-US", DF_ORACLE);
      // begin figuring out rest of the args
      String preOrCurCode, caseStyle, decimalStyle, integerStyle;
      // the first may be blank or the currency code
      preOrCurCode = (args.length > 0 ?
                      QtStringTokenizer.getUnquotedStr(args[0]).trim() : "");      
      // case style is optional
      caseStyle = (args.length > 1 ? QtStringTokenizer.getUnquotedStr(args[1]).trim() : "");      
      // decimal style is optional
      decimalStyle = (args.length > 2 ? QtStringTokenizer.getUnquotedStr(args[2]).trim() : "");      
      // integer style is optional
      integerStyle = (args.length > 3 ? QtStringTokenizer.getUnquotedStr(args[3]).trim() : "");      
      // The amount goes in already formatted with a fixed en-US mask to four decimals, so
      // toCheckNumber gets digits that do not depend on the target locale.
      return XSLTFunctions.toCheckNumber(locale, amount,
                                         preOrCurCode,
                                         caseStyle, decimalStyle, integerStyle);
    } else
    {
      return formatNumber(number, mask, locale, style, nfcs);
    }
  }

  /**
   * Maps the currency code in mask to a pattern: with a symbol, FormatMaskUtil builds a java-style
   * pattern; without one, the context mask for that code, or DEFAULT_CURRENCY_MASK, is used.
   */
  public final static String formatCurrency(String key, java.math.BigDecimal number,
                                            String mask, boolean withSymbol,
                                            int style)
  {
    int formatStyle = style;
    Hashtable ht = (Hashtable)ContextCache.getContext(key);
    Locale loc = (Locale)ht.get(LOCALE_KEY);
    Hashtable h = (Hashtable)ht.get(CURRENCY_MASKS_KEY);
    String userPattern = "";
    String defaultPattern = "";
    String outputCurrency = "";
    
    // XDODEFCC matches in any case and is replaced by the default currency code, which then keys
    // the mask lookup.
    if ("XDODEFCC".equalsIgnoreCase(mask))
    {
        mask = (String) ht.get(DEF_CURRENCY_CODE_KEY);
    }

    // A mask found for the code also switches the style to the table's FORMAT_TYPE, the style
    // those masks were written in.
    if(h.get(mask) != null)
    {
      userPattern = h.get(mask).toString();
      formatStyle = ((Integer)h.get("FORMAT_TYPE")).intValue();
    }

    // Separators of any length other than two are passed as null, so the formatter uses the
    // locale's own.
    char[] nfc = (char[])ht.get(NF_CHARACTER_KEY);
    if(nfc != null && nfc.length != 2)
    {
      nfc = null;
    }
    
    if (withSymbol)
    {
      defaultPattern = 
          FormatMaskUtil.getCurrencyFormatWithSymbol(DF_JAVA, mask, loc);
      
      // userPattern stays the literal "" when no mask was found, so only then is the symbol
      // pattern built without a user mask.
      if (userPattern != "") {
        defaultPattern = 
          FormatMaskUtil.getCurrencyFormatWithSymbol(DF_JAVA, mask, loc, formatStyle, userPattern);
      }
    
      // The symbol pattern is a java pattern whatever style the user mask had, and xlsx output
      // receives that style as well.
      formatStyle = NF_JAVA;
    
      outputCurrency = ((NumberFormatter)ht.get(NUMBER_FORMATTER_KEY)).format(number, formatStyle,defaultPattern, nfc);
    } else
    {
      // Formats in the caller's style or the table's FORMAT_TYPE; the DEFAULT_CURRENCY_MASK
      // fallback is used in that style too.
      defaultPattern = getMaskByCurrencyCode(ht, mask);
    
      outputCurrency = ((NumberFormatter)ht.get(NUMBER_FORMATTER_KEY)).format(number, formatStyle,defaultPattern, nfc);    
      }
      
      if(xlsxIsForOutput(ht)) //handling for xlsx
      {
          return XLSXFormatter.xlsxFormatCurrency(number, defaultPattern,
                                        formatStyle, withSymbol, outputCurrency);
      }
      
      return outputCurrency;
   };
   
  /**
   * Example: with no entry for "JPY" the result is "FM9G990D00"; a missing table also gives that
   * default.
   */
  private final static String getMaskByCurrencyCode(Hashtable ctx, String mask)
  {
      Hashtable currencyMasks = (Hashtable) ctx.get(CURRENCY_MASKS_KEY);
      String currencyMask = DEFAULT_CURRENCY_MASK;
      if (currencyMasks != null && currencyMasks.containsKey(mask)) {
        currencyMask = (String)currencyMasks.get(mask);
      }
      return currencyMask;
  }

  /**
   * Yields xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR,
   * $_XDODFOVERRIDE, $_XDOCURMASKS, $_XDONFSEPARATORS); the seven arguments line up with
   * initFormatter's parameters in order.
   */
  public final static String getInitFormatterExpression()
  {
    final StringBuffer sb = new StringBuffer(100);
    sb.append("xdoxslt:set_xslt_locale").append("($").append("_XDOCTX").append(
      ", $").append("_XDOLOCALE").append(", $").append("_XDOTIMEZONE").append(
      ", $").append("_XDOCALENDAR").append(", $").append(
      "_XDODFOVERRIDE").append(", $").append("_XDOCURMASKS").append(", $").append("_XDONFSEPARATORS")
          .append(")");

    return sb.toString();
  }


  /**
   * A DOM getAttribute on a missing attribute gives "", so without a timezone the call has no _tz
   * suffix. Example: select DATE, mask 'dd' gives xdoxslt:xdo_format_date($_XDOXSLTCTX, DATE,
   * 'dd').
   */
  public final static Element createFormatDateElement(XMLDocument doc, Element orig)
  {
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement("xdoxslt:xdo_format_date",
        orig.getAttribute("select"), orig.getAttribute("mask"),
        orig.getAttribute("timezone"), null)); //don't output a calendar attr value
  }

  /**
   * This will format the date to be invariant to a particular timezone, thus
   * there is no need to append a timezone.
   * @param doc
   * @param orig
   * @return an element with no timezone argument in the format-date functions.
   */
  public final static Element createFormatDateNTElement(XMLDocument doc, Element orig)
  {
    // Passing "" as the zone always gives the plain xdo_format_date_nt call with no zone argument.
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement("xdoxslt:xdo_format_date_nt",
        orig.getAttribute("select"), orig.getAttribute("mask"),
        "", null)); //don't output a calendar attr value
  }

  /**
   * The calendar attribute goes in the third-argument slot; when empty it becomes '' rather than
   * being dropped.
   */
  public final static Element createFormatDateAndCalendarElement(XMLDocument doc, Element orig)
  {
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement("xdoxslt:xdo_format_date_c",
        orig.getAttribute("select"), orig.getAttribute("mask"),
        orig.getAttribute("timezone"), orig.getAttribute("calendar")));
  }

  /**
   * Third argument is null and zone is "", so the call has only context, select and mask.
   */
  public final static Element createFormatNumberElement(XMLDocument doc, Element orig)
  {
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement("xdoxslt:xdo_format_number",
        orig.getAttribute("select"), orig.getAttribute("mask"),
        "", null));
  }

  /**
   * display-symbol is always emitted as the third argument, as '' when absent, since getAttribute
   * never gives null here.
   */
  public final static Element createFormatCurrencyElement(XMLDocument doc, Element orig)
  {
    String displaySymbol = orig.getAttribute("display-symbol");
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement("xdoxslt:xdo_format_currency",
        orig.getAttribute("select"), orig.getAttribute("mask"),
        "", displaySymbol));
  };

  /**
   * The name attribute takes the mask position, so it is emitted as the second argument, or ''
   * when blank.
   */
  public final static Element createHTML2FOElement(XMLDocument doc, Element orig)
  {
    return FOTemplate.createXSLValueOfElement(doc,
      constructSelectStatement("xdoxslt:HTML2FO",
      orig.getAttribute("select"), orig.getAttribute("name"), "", null));
  }


  /**
   * Parses "NAME:mask;NAME:mask", splitting each token at its first colon. Names are trimmed and
   * must match DATE_FORMAT_MAP in case; others are dropped. Example: "LONG:DD Month YYYY;X:y"
   * gives {12: "DD Month YYYY"}.
   */
  private final static Hashtable parseOverrideValues(String dfoverride)
  {
    StringTokenizer st = new StringTokenizer(dfoverride, ";");
    Hashtable ht = new Hashtable(DATE_FORMAT_MAP.size());
    while(st.hasMoreTokens())
    {
      String t = st.nextToken();
      int i = t.indexOf(":");
      // A token with no colon, or one starting with a colon, is skipped.
      if(i > 0)
      {
        String k = t.substring(0, i).trim();
        String v = t.substring(i + 1, t.length()).trim();
        if(DATE_FORMAT_MAP.containsKey(k))
        {
          ht.put(DATE_FORMAT_MAP.get( k), v);
        }
      }
    }

    return ht;
  }

  /**
   * An "M|" prefix starts from the java-style built-in table with FORMAT_TYPE DF_JAVA, "O|" from
   * the DF_ORACLE table; otherwise the DF_ORACLE table is used with ';' separating entries.
   */
  private final static Hashtable parseCurrencyMaskValues(String cmasks)
  {
    StringTokenizer st = null;
    String currencyMasks = cmasks;
    Hashtable ht = null;
    int formatType = DF_ORACLE;

    if(currencyMasks.startsWith("M|"))
    {
        ht = FormatMaskUtil.getCurrencyFormats(DF_JAVA);
        // substring(1) keeps the leading '|', which the tokenizer skips as a delimiter, so the
        // prefix letter never becomes an entry.
        currencyMasks = currencyMasks.substring(1, currencyMasks.length());
        st = new StringTokenizer(currencyMasks, "|");
        formatType = DF_JAVA;
    }else if(cmasks.startsWith("O|"))
    {
        ht = FormatMaskUtil.getCurrencyFormats(DF_ORACLE);
        currencyMasks = currencyMasks.substring(1, currencyMasks.length());
        st = new StringTokenizer(currencyMasks, "|");
    }else
    {
        ht = FormatMaskUtil.getCurrencyFormats(DF_ORACLE);
        st = new StringTokenizer(currencyMasks, ";");
    }
    // A table from FormatMaskUtil is cloned when there are entries to add, so user masks go into a
    // copy; they replace built-in masks with the same code.
    if (ht == null) {
      ht = new Hashtable(st.countTokens());
    } else {
      if (st.hasMoreTokens())
        ht = (Hashtable)ht.clone();
    }
    // Autoboxed; formatCurrency reads it back as an Integer.
    ht.put("FORMAT_TYPE", formatType);

    while(st.hasMoreTokens())
    {
      String t = st.nextToken();
      int i = t.indexOf(":");
      if(i > 0)
      {
        String k = t.substring(0, i).trim();
        String v = t.substring(i + 1, t.length()).trim();
        ht.put(k, v);
      }
    }

    return ht;
  }

  /**
   * Takes the first two characters and ignores the rest, so ",.x" gives {',', '.'}; null or
   * shorter input gives the empty array, which callers treat as "use locale separators".
   */
  private final static char[] parseNFCharacters(String nfc)
  {
    if(nfc != null && nfc.length() >= 2)
    {
      return new char[] {nfc.charAt(0), nfc.charAt(1)};
    }

    return NFC_NONE;
  }

  /**
   * Unknown or default names give calendar id 0, the GREGORIAN entry of CALENDAR_MAP.
   */
  private final static Calendar getCalendar(String calstring)
  {
    if(CALENDAR_MAP.containsKey(calstring))
    {
      return Calendar.getInstance(((Integer)CALENDAR_MAP.get(calstring)).
                                  intValue());
    }

    // default or unknown calendar key
    return Calendar.getInstance(0);
  }

  /**
   * Resolves the name as a public static int field of Calendar; a missing field or one not
   * readable as int gives -1.
   */
  private final static int getCalendarIdThruReflection(String calstring) {
    try {
      Field field = Calendar.class.getField(calstring);
      if(field == null)
      {
        return -1;
      }
      return field.getInt(null);
    }catch(Exception e)
    {
      return -1;
    }
  }

  /**
   * Order: mapped name, then a Calendar field of that name, then the context calendar, then id 0
   * when the context has none.
   */
  private final static Calendar getCalendar(String key, String calstring)
  {
    Calendar result = null;

    if(CALENDAR_MAP.containsKey(calstring))
    {
      return Calendar.getInstance(((Integer)CALENDAR_MAP.get(calstring)).
                                  intValue());
    }else
    {
      // check if it's another one
      int calid = getCalendarIdThruReflection(calstring);
      // A negative id means the name matched no field, so the calendar stored by initFormatter is
      // used.
      if(calid < 0)
      {
        result = (Calendar)getContextByKey(key, CALENDAR_KEY);
      }else
      {
        // Registers the name under the map's lock, so later calls with it take the map branch
        // without reflection.
        synchronized(CALENDAR_MAP)
        {
          // register the calendar name
          Integer calido = new Integer(calid);
          if(!CALENDAR_MAP.containsKey(calido))
          {
            CALENDAR_MAP.put(calstring, calido);
          }
        }

        result = Calendar.getInstance(calid);
      }

    }

    if(result == null)
    {
      result = Calendar.getInstance(0);
    }

    return result;
  }

  /**
   * Emits funcName(_tz)($_XDOXSLTCTX, select[, mask][, param3][, tz]). Example:
   * ("xdoxslt:xdo_format_date", "DATE", "'x'", "'UTC'", null) gives
   * xdoxslt:xdo_format_date_tz($_XDOXSLTCTX, DATE, 'x', 'UTC').
   */
  private final static String constructSelectStatement(String funcName, String select, String mask, String tz, String param3)
  {
    final StringBuffer sb = new StringBuffer(select.length()+ 30);
    // Only a non-empty tz adds the _tz suffix, matching the extra zone argument appended at the
    // end.
    sb.append(funcName).append(!"".equals(tz) ? "_tz" : "").append("($").
      append("_XDOXSLTCTX")
      .append(", ").append(select);

    // A null mask drops the argument; a blank one is emitted as ''. Other values are copied as
    // XPath text, so quoting is up to the template attribute.
    if (mask != null)
    {
      sb.append(", ");

      if (mask.trim().length() == 0)
        sb.append("''");
      else
        sb.append(mask);
    }

    if(param3 != null)
    {
      sb.append(", ");
      if(param3.trim().length() == 0)
      {
        sb.append("''");
      }else
      {
        sb.append(param3);
      }
    }

    // The zone is always the last argument, after mask and param3.
    if (!"".equals(tz))
      sb.append(", ").append(tz);

    sb.append(")");

    return sb.toString();
  }
  
  /**
   * Matches only the quoted form 'application/xlsx', the way the value is stored in the config;
   * the default output type never matches.
   */
  private static boolean xlsxIsForOutput(Hashtable ht)
  {
      String foOutput = (String)ht.get(FO_OUTPUT_KEY);    
      return "'application/xlsx'".equals(foOutput);      
  }

  /**
   * Strips one pair of matching outer quotes, single or double: "'MM/dd'" gives "MM/dd"; null and
   * mismatched quotes come back unchanged.
   */
  private static String rmOuterQuotes(String s)
  {
    String result = s;
    if(s != null)
    {
      if((s.startsWith("'") && s.endsWith("'")) || 
         (s.startsWith("\"") && s.endsWith("\"")))
      {
        result = s.substring(1, s.length() - 1);
      }
    }
    return result;
  }
}
