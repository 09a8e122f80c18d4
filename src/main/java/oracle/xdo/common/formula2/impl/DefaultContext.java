/*
 * Supplies locale- and time-zone-aware formatting of dates, numbers and currency amounts for
 * formula evaluation, along with an optional in-memory run log and a JDBC connection for running
 * PL/SQL. Each constructor settles the locale and time zone, falling back to en_US and the JVM
 * default zone, then calls init. init builds the calendar and formatters and resolves a default
 * currency code and mask. Date formatting with an explicit zone mutates a second shared formatter,
 * so per-call zones do not change the default formatter.
 */
package oracle.xdo.common.formula2.impl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.apps.fnd.i18n.common.util.FormatMaskUtil;
import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/** The default implementation of the FPContext interface */
public final class DefaultContext implements FPContext
{
    /**
     * Mask used when no currency format is registered for the default currency code.
     */
    private static final String DEFAULT_CURRENCY_MASK = "#,##0.00";

    private DateFormatter mDateFormater;
    private DateFormatter mDefDateFormater;
    private NumberFormatter mNumberFormatter;
    private Calendar mCalendar;
    private TimeZone mTimeZone;
    /**
     * Each constructor overwrites this initial value.
     */
    private Locale mLocale = new Locale ("en", "US");
    private StringBuffer mRunLog;
    private Connection mConnection;
    /**
     * Handed out unchanged by getNumberCalc; the class itself never uses it for formatting.
     */
    private NumberCalc mNumCalc = new NumberCalc ();
    /**
     * Not assigned anywhere in this class, so formatCurrency always passes null here.
     */
    private char[] mNFS = null;
    /**
     * Maps currency code to format mask; filled in init and consulted by formatCurrency.
     */
    private Hashtable mCurrCodeMap;
    private String mDefCurrencyCode;
    private String mDefCurrencyMark;


    /**
     * Maps predefined mask keywords to formatter style codes. formatDate looks them up on the
     * trimmed, upper-cased mask, so "short" and " Short " both match. The map is static and shared
     * by all instances.
     */
    private static HashMap<String, Integer> mDefinedDateMapMask = new HashMap<String, Integer>(32);

    static{
        mDefinedDateMapMask.put("SHORT", new Integer(10));
        mDefinedDateMapMask.put("MEDIUM", new Integer(11));
        mDefinedDateMapMask.put("LONG", new Integer(12));
        mDefinedDateMapMask.put("SHORT_TIME", new Integer(20));
        mDefinedDateMapMask.put("MEDIUM_TIME", new Integer(21));
        mDefinedDateMapMask.put("LONG_TIME", new Integer(22));
        mDefinedDateMapMask.put("SHORT_TIME_TZ", new Integer(30));
        mDefinedDateMapMask.put("MEDIUM_TIME_TZ", new Integer(31));
        mDefinedDateMapMask.put("LONG_TIME_TZ", new Integer(32));
    }

    /**
     * A locale string that LocaleUtil cannot resolve falls back to en_US. An unknown zone id
     * yields GMT from TimeZone.getTimeZone rather than an error.
     */
    public DefaultContext(String localeStr,String timeZoneStr)
    {
        if (localeStr != null)
        {
            mLocale = LocaleUtil.getLocale (localeStr);
            if (mLocale == null)
                mLocale = new Locale ("en", "US");
        }
        else
            mLocale = new Locale ("en", "US");

        if (timeZoneStr != null)
        {
            mTimeZone = TimeZone.getTimeZone (timeZoneStr);
        }
        else
            mTimeZone = TimeZone.getDefault ();

        init(null);
    }

    public DefaultContext(Locale locale,TimeZone timeZone, Properties p)
    {
        if (null != locale)
        {
            mLocale = locale;
        }
        else
            mLocale = new Locale ("en", "US");

        if (null != timeZone)
        {
            mTimeZone = timeZone;
        }
        else
            mTimeZone = TimeZone.getDefault ();

        init(p);
        
    }
    
    /**
     * Must run after mLocale and mTimeZone are set, because every formatter and the calendar are
     * built from them.
     */
    private void init(Properties p)
    {
        mCalendar = Calendar.getInstance (mTimeZone, mLocale);
        mNumberFormatter = NumberFormatter.getInstance (mLocale);
        mDateFormater = DateFormatter.getInstance (mTimeZone, mLocale);
        // Both date formatters share this one calendar object.
        mDateFormater.setCalendar (mCalendar);
        // A second formatter is kept so that formatDate can change the zone on mDateFormater
        // without affecting calls that pass no zone.
        mDefDateFormater = DateFormatter.getInstance (mTimeZone, mLocale);
        mDefDateFormater.setCalendar (mCalendar);

        // Initialize currency stuff.
        mCurrCodeMap =
                FormatMaskUtil.getCurrencyFormats (11);
        // Currency.getInstance throws when the locale lacks a supported country, for example
        // Locale("en") with no country. The code then falls back to the JVM default locale, and
        // finally to USD.
        Currency curr = null;
        // We need to handle the case where locale's country code is undefined.
        // In such case, fall back to the JVM default locale, then to USD.
        try
        {
            curr = Currency.getInstance (mLocale);
        }
        catch (Exception e)
        {
            Logger.log (this, "Missing country code in locale, "+
                        "use country code from JVM default locale.",
                         1);
            try
            {
                curr = Currency.getInstance (Locale.getDefault());
            }
            catch (Exception e1)
            {
                Logger.log (this, "Missing country code from JVM default locale. "+
                            "Use USD as currency.",
                             1);
            }
        }

        if (curr != null)
            mDefCurrencyCode = curr.getCurrencyCode ();

        if (mDefCurrencyCode == null)
            mDefCurrencyCode = "USD";

        // If the format table has no mask for the default code, DEFAULT_CURRENCY_MASK is used.
        mDefCurrencyMark = (String)mCurrCodeMap.get (mDefCurrencyCode);

        if (mDefCurrencyMark == null)
            mDefCurrencyMark = DEFAULT_CURRENCY_MASK;
    }



    public Locale getLocale ()
    {
        return mLocale;
    }

    public TimeZone getTimeZone ()
    {
        return mTimeZone;
    }

    /**
     * The string is parsed as an XSD date in the given zone, or in the context zone when tz is
     * null. The same tz is passed on so that output is rendered in that zone too.
     */
    public final String formatDate (String dt, String mask, String tz,
                              char maskFmtType)
    {
        // Expecting XSD format.
        TimeZone timeZone = (tz==null)?mTimeZone:TimeZone.getTimeZone(tz);
        java.util.Calendar cal = DateFormatUtil.xsdStringToCalendar(dt,timeZone);
        return formatDate (cal.getTime(), mask,tz, maskFmtType);
    }

    /**
     * maskFmtType 'm'/'M' selects style 12 with resource 7, and 'j'/'J' selects style 11 with
     * resource 7; any other character keeps style 10 with resource 9. A null mask uses predefined
     * style 11. A keyword such as " long " becomes style 12, and maskFmtType is ignored. Any other
     * mask, for example "dd/MM/yyyy" with 'M', is formatted as a pattern with style 12 and
     * resource 7.
     */
    public final String formatDate (Date dt, String mask, String tz,
                              char maskFmtType)
    {
        DateFormatter df = mDefDateFormater;
        int maskType = Integer.MIN_VALUE;
        // Default
        int formatStyle = 10;
        int formatResource = 9;

        switch (maskFmtType)
        {
            case 'm':
            case 'M':
                formatStyle = 12;
                formatResource = 7;
                break;

            case 'j':
            case 'J':
                formatStyle = 11;
                formatResource = 7;
                break;
        }

        if (mask == null)
        {
            maskType = 11;
        }
        else
        {
            mask = mask.trim ();
            // If the mask is one of the pre-defined ones, use the
            // pre-defined type instead of the mask.
            String upperMask = mask.toUpperCase ();
            Integer intObj = mDefinedDateMapMask.get (upperMask);

            if (intObj != null)
            {
                maskType = intObj.intValue ();
            }
        }

        // The zone set here stays on mDateFormater until the next call that passes a zone; calls
        // without tz always use mDefDateFormater.
        if (tz != null)
        {
            TimeZone timeZone = TimeZone.getTimeZone (tz);
            df= mDateFormater;
            df.setTimeZone (timeZone);
        }
        
        if (maskType == Integer.MIN_VALUE)
        {
            return df.format (dt, formatStyle, 
                              mask, formatResource);
        }

        return df.format (dt, maskType);
    }

    /**
     * Chooses the style the same way as formatDate. A locale string that LocaleUtil resolves gets
     * a fresh formatter for that call; otherwise the context's formatter is used.
     */
    public final String formatNumber (Number number, String mask, String locale,
                              char maskFmtType)
    {
        NumberFormatter nf = mNumberFormatter;
        int formatStyle = 10;

        switch (maskFmtType)
        {
            case 'm':
            case 'M':
                formatStyle = 12;
                break;

            case 'j':
            case 'J':
                formatStyle = 11;
                break;
        }

        if (locale != null)
        {
            Locale loc = LocaleUtil.getLocale (locale);

            if (loc != null)
                nf = NumberFormatter.getInstance (loc);
        }

        return nf.format (number, formatStyle, mask);
    }

    /**
     * With a symbol, an unregistered currency code is replaced by the default code before
     * FormatMaskUtil builds the symbol pattern. Without a symbol, the registered mask for the code
     * is used, or the default mask. The style is always 11.
     */
    public final String formatCurrency (Number number, String currencyCode,
                                      boolean withSymbol)
    {
        String outputCurrency = null;
        int formatStyle = 11;
        String defaultPattern = null;


        if (withSymbol)
        {
            if (mCurrCodeMap.get (currencyCode) == null)
                currencyCode = mDefCurrencyCode;

            defaultPattern =
                    FormatMaskUtil.getCurrencyFormatWithSymbol (formatStyle,
                                                                 currencyCode, 
                                                                 mLocale);
        }
        else
        {
            defaultPattern = (String)mCurrCodeMap.get (currencyCode);

            if (defaultPattern == null)
                defaultPattern = mDefCurrencyMark;
        }

        outputCurrency = mNumberFormatter.format (number, formatStyle,
                                                  defaultPattern, mNFS);
        return outputCurrency;
    }

    /** Get the run log. */
    public String getRunLog ()
    {
        // Returns null while the run log is disabled.
        if (mRunLog != null)
        {
            return mRunLog.toString ();
        }
        else
            return null;
    }

    /**
     * Enable or disable run log. If set to true, the log
     * message will be stored in an internal variable
     * which can be accessed using FPContext.getRunLog.
     */
    public void setEnableRunLog (boolean bool)
    {
        // Enabling always starts a new empty buffer and drops earlier text; disabling discards the
        // log.
        if (bool)
        {
            mRunLog = new StringBuffer ();
        }
        else
            mRunLog = null;
    }


    /**
     * Get whether run log function is enabled/disabled.
     */
    public boolean getEanbleRunLog ()
    {
        return mRunLog != null;
    }


    /** Print text without new line. */
    public void printLog (String log)
    {
        // Silently ignored while the run log is disabled.
        if (mRunLog != null)
            mRunLog.append (log);
    }

    /** Print a new line of text. */
    public void printlnLog (String log)
    {
        if (mRunLog == null)
            return;

        mRunLog.append (log);
        mRunLog.append ("\n");
    }

    public void setConnection (Connection connection)
    {
        this.mConnection = connection;
    }

    public Connection getConnection ()
    {
        return mConnection;
    }

    public NumberCalc getNumberCalc ()
    {
        return mNumCalc;
    }

    /**
     * Returns false without touching the database when no connection is set. Otherwise it returns
     * CallableStatement.execute's result, which is true only when the first result is a ResultSet.
     * Failures are logged and rethrown wrapped in XDOException. The statement is closed in
     * finally, but the connection is left open for its owner.
     */
    public boolean doPLSQL (String sql) throws XDOException
    {
        if (mConnection == null)
        {
            Logger.log (this, "doPLSQL(): no connection has been set",
                         5);
            return false;
        }

        CallableStatement cs = null;
        boolean status;

        try
        {
            cs = mConnection.prepareCall (sql);
            status = cs.execute ();
            return status;
        }
        catch (SQLException e1)
        {
            Logger.log (e1,
                        "SQLException encounter in doPLSQL: \"" + sql +
                        "\"", 4);
            throw new XDOException (e1);
        }
        catch (Exception e2)
        {
            Logger.log (e2,
                        "SQLException encounter in doPLSQL: \"" + sql +
                        "\"", 4);
            throw new XDOException (e2);
        }
        finally
        {
            if (cs != null)
            {
                try
                {
                    cs.close ();
                }
                catch (SQLException e)
                {
                }
                cs = null;
            }
        }
    }
}
