package oracle.apps.xdo.template.rtf.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.apps.fnd.i18n.common.util.FormatMaskUtil;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.ContextCache;
import oracle.apps.xdo.common.util.QtStringTokenizer;
import oracle.apps.xdo.common.util.ThreadContext;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.XSLFOConstants;
import oracle.apps.xdo.template.rtf.XSLTFunctions;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * XDO xslt formatting functions utility class.
 */

public class XDOFormatterUtil implements XSLFOConstants
{
  public static final String RCS_ID=
  "$Header: /export/home/devuser/cvsroot/ej/java/rtf/util/XDOFormatterUtil.java,v 1.15 2005/11/04 01:13:31 builder Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion
  (RCS_ID, "oracle.apps.xdo.template.rtf.util");

  public static final Integer DATE_FORMATTER_KEY          = new Integer(26);
  public static final Integer DATE_CAL_FORMATTER_KEY      = new Integer(31);

  public static final Integer CALENDAR_KEY                = new Integer(30);

  public static final Integer NUMBER_FORMATTER_KEY        = new Integer(27);
  public static final Integer DF_OVERRIDE_KEY             = new Integer(32);

  // currency format override values
  public static final Integer CURRENCY_MASKS_KEY          = new Integer(40);

  public static final Integer LOCALE_KEY                  = new Integer(33);
  public static final Integer TIME_ZONE_KEY               = new Integer(35);

  // number separator characters
  public static final Integer NF_CHARACTER_KEY            = new Integer(46);

  public static final int NF_ORACLE                       = 10;
  public static final int NF_MS                           = 12;
  public static final int DF_ORACLE                       = 10;
  public static final int DF_MS                           = 12;

  private static final char[] NFC_NONE                    = new char[0];

  public static final Hashtable DATE_FORMAT_MAP = new Hashtable(20);
  public static final Hashtable CALENDAR_MAP = new Hashtable(20);

  public static final int DEFAULT_DATE_STYLE = DF_MS;

  public static final String DEFAULT_DATE_FORMAT_MASK = "MEDIUM";
  public static final String DEFAULT_CURRENCY_MASK    = "FM9G990D00";

  private static final String TO_CHECK_NUMBER         = "to_check_number:";

  /**
   * Thread context key of the default timezone used for date conversion.
   * If it is not set in the configuration, it defaults to 'auto'.
   */
  private static final String DATE_DEF_TZ_KEY = "DATE_DEF_TZ_KEY";
  private static final String DATE_DEF_TZ_AUTO = "auto";
  private static final String DATE_DEF_TZ_UTC = "UTC";

  static
  {
    DATE_FORMAT_MAP.put("SHORT",            new Integer(10));
    DATE_FORMAT_MAP.put("MEDIUM",           new Integer(11));
    DATE_FORMAT_MAP.put("LONG",             new Integer(12));

    DATE_FORMAT_MAP.put("SHORT_TIME",       new Integer(20));
    DATE_FORMAT_MAP.put("MEDIUM_TIME",      new Integer(21));
    DATE_FORMAT_MAP.put("LONG_TIME",        new Integer(22));

    DATE_FORMAT_MAP.put("SHORT_TIME_TZ",    new Integer(30));
    DATE_FORMAT_MAP.put("MEDIUM_TIME_TZ",   new Integer(31));
    DATE_FORMAT_MAP.put("LONG_TIME_TZ",     new Integer(32));

    // key must be CAPITAL
    CALENDAR_MAP.put("GREGORIAN",           new Integer(0));
    CALENDAR_MAP.put("ARABIC_HIJRAH",       new Integer(4));
    CALENDAR_MAP.put("ENGLISH_HIJRAH",      new Integer(3));
    CALENDAR_MAP.put("JAPANESE_IMPERIAL",   new Integer(1));
    CALENDAR_MAP.put("THAI_BUDDHA",         new Integer(2));
    CALENDAR_MAP.put("ROC_OFFICIAL",        new Integer(5));
  }

  protected static final Locale getLocale(String _locale)
  {
    return LocaleUtil.getLocale(_locale);
  }

  // if _timezone is not a known ID, this method will return GMT
  private static final TimeZone getTimeZone(String _timezone)
	{
    return TimeZone.getTimeZone(_timezone);
  }

  // initialize xslt formatter, save to context
  public static final String initFormatter(Object _ctx,
    String _locale, String _timezone, String _calendar,
    String _dformat_and_cmasks)
  {
    Hashtable _ht = (Hashtable) ContextCache.getContext(_ctx, 10001);

    if ( _ht == null )
    {
      _ht = new Hashtable(50);
      ContextCache.addContext(_ctx, 10001, _ht);
      Logger.log("WARNING: xslt context not found", 5);
    }

    Locale _lc = getLocale(_locale);
    _ht.put(LOCALE_KEY, _lc);

    TimeZone _tz = getTimeZone(_timezone);
    _ht.put(TIME_ZONE_KEY, _tz);

    // get default timezone
    Properties _config = (Properties) ContextCache.getContext(_ctx, 10002);
    // set TZ to AUTO, default
    Object _defaultTz = DATE_DEF_TZ_AUTO;
    if (_config != null)
    {
      String _dt = _config.getProperty("xslt-date-conversion-timezone");
      // if NULL, set default TZ to auto
      if (_dt != null)
      {
        if (DATE_DEF_TZ_AUTO.equalsIgnoreCase(_dt))
        {
          // leave TZ to auto
          _defaultTz = DATE_DEF_TZ_AUTO;
        }
        else
        {
          _defaultTz = getTimeZone(_dt);
        }
      }
    }
    else
    {
      Logger.log("WARNING: xslt config properties not found", 5);
    }

    ThreadContext.contextPut(DATE_DEF_TZ_KEY, _defaultTz);
    
    DateFormatter _df = DateFormatter.getInstance(_lc);
    Calendar _c = getCalendar(_calendar);
    _df.setCalendar(_c);
    _ht.put(CALENDAR_KEY, _c);
    _df.setTimeZone(_tz);
    _ht.put(DATE_FORMATTER_KEY, _df);

    DateFormatter _dfc = DateFormatter.getInstance(_lc);
    _dfc.setTimeZone(getTimeZone(_timezone));
    _ht.put(DATE_CAL_FORMATTER_KEY, _dfc);

    NumberFormatter _nf = NumberFormatter.getInstance(_lc);
    _ht.put(NUMBER_FORMATTER_KEY, _nf);

    String _override = "";
    String _override_c_masks = "";
    String _override_onf_separators = "";
    int _idx1 = _dformat_and_cmasks.indexOf("\u0001");
    if (_idx1 >= 0)
    {
      _override = _dformat_and_cmasks.substring(0, _idx1);
      int _idx2 = _dformat_and_cmasks.indexOf("\u0001", _idx1+1);
      if (_idx2 >= 0)
      {
        _override_c_masks = _dformat_and_cmasks.substring(_idx1+1, _idx2);
        _override_onf_separators = _dformat_and_cmasks.substring(_idx2+1, 
                                  _dformat_and_cmasks.length());
      }
      else
      {
        _override_c_masks = _dformat_and_cmasks.substring(_idx1+1, _dformat_and_cmasks.length());
      }
    }
    else
    {
      _override = _dformat_and_cmasks;
    }
    _ht.put(DF_OVERRIDE_KEY, parseOverrideValues(_override));
    _ht.put(CURRENCY_MASKS_KEY, parseCurrencyMaskValues(_override_c_masks));
    _ht.put(NF_CHARACTER_KEY, parseNFCharacters(_override_onf_separators));

    return ContextCache.makeKey(_ctx, 10001);
  }

  // get Locale from formatter context
  public static final Locale getContextLocale(Object _ctx)
  {
    return (Locale) (((Hashtable) ContextCache.getContext(_ctx,
          10001)).get(LOCALE_KEY));
  }

  // get Locale from formatter context
  public static final Locale getCtxLocale(String _ctx)
  {
    return (Locale) getContextByKey(_ctx, LOCALE_KEY);
  }

  // get TimeZone from formatter context
  public static final TimeZone getCtxTimeZone(String _ctx)
  {
    return (TimeZone) getContextByKey(_ctx, TIME_ZONE_KEY);
  }
  
  // get 'TimeZone' for date conversion
  // if TZ param is TimeZone object, use it
  // if TZ param is 'auto', if format specific TZ is not null, use it, 
  //                       otherwise using the context's TZ
  public static final TimeZone getCtxDateDefTimeZone(String _ctx, String _tzSpec)
  {
    Object _obj = ThreadContext.contextGet(DATE_DEF_TZ_KEY);
    if (_obj instanceof TimeZone)
    {
      // uses specified TZ
      return (TimeZone) _obj;
    }
    else if (_obj == DATE_DEF_TZ_AUTO)
    {
      java.util.TimeZone _tz = null;
      if (_tzSpec != null)
      {
        _tz = TimeZone.getTimeZone(_tzSpec);
      }
      else if (_ctx != null)
      {
        // get TZ from the formatter context
        _tz = (TimeZone) getContextByKey(_ctx, TIME_ZONE_KEY);
      }
      return _tz;
    }
    else
    {
      return null;
    }
  }

  private static final Object getContextByKey(String _ctx, Integer _key)
  {
    return ((Hashtable) ContextCache.getContext(_ctx)).get(_key);
  }

  public static final String formatDate(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, String _locale, String _timezone, int _numStyle)
  {
    Hashtable _ht = (Hashtable) ContextCache.getContext(_ctx);

    DateFormatter _df = null;
    if (_locale != null)
    {
      _df = DateFormatter.getInstance(getLocale(_locale));
    }
    else
    {
      _df = DateFormatter.getInstance((Locale) _ht.get(LOCALE_KEY));
    }
    _df.setTimeZone(getTimeZone(_timezone));
    return formatDate0(_df, _rawDate, _mask, (Hashtable) _ht.get(DF_OVERRIDE_KEY),
                       _numStyle);
  }

  public static final String formatDateTZ(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, String _timezone, int _numStyle)
  {
    return formatDate0(_ctx, _rawDate, _mask, null, _numStyle, getTimeZone(_timezone));
  }

  public static final String formatDate(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, int _numStyle)
  {
    return formatDate0(_ctx, _rawDate, _mask, null, _numStyle, null);
  }

  public static final String formatDateTZ(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, String _calendar, String _timezone, int _numStyle)
  {
    return formatDate0(_ctx, _rawDate, _mask,
                       getCalendar(_ctx, _calendar),
                       _numStyle,
                       getTimeZone(_timezone));
  }

  public static final String formatDate(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, String _calendar, int _numStyle)
  {
    return formatDate0(_ctx, _rawDate, _mask, getCalendar(_ctx, _calendar),
                       _numStyle, null);
  }

  /*-----------------------------------------------------------------------
   | Format a date, getting information from context
   *----------------------------------------------------------------------*/
  private static final String formatDate0(
    String _ctx, java.util.Calendar _rawDate,
    String _mask, Calendar _calendar, int _numStyle, TimeZone _timezone)
  {
    Hashtable _ht = (Hashtable) ContextCache.getContext(_ctx);

    DateFormatter _df = null;
    if (_calendar == null)
    {
      _df = (DateFormatter) _ht.get(DATE_FORMATTER_KEY);
    }
    else
    {
      _df = (DateFormatter) _ht.get(DATE_CAL_FORMATTER_KEY);
      _df.setCalendar(_calendar);
    }

    Hashtable _dft = (Hashtable) _ht.get(DF_OVERRIDE_KEY);
    if (_timezone == null)
    {
      _df.setTimeZone((TimeZone) _ht.get(TIME_ZONE_KEY));
    }
    else
    {
      _df.setTimeZone(_timezone);
    }
    return formatDate0(_df, _rawDate, _mask, _dft, _numStyle);
  }

  private static final String formatDate0(
    DateFormatter _df, java.util.Calendar _rawDate,
    String _mask,
    Hashtable _dft,
    int _numStyle
    )
    /*-----------------------------------------------------------------------
     | Format a date
     *----------------------------------------------------------------------*/
  {
    String _maskUpper = _mask.toUpperCase();
    if ("".equals(_maskUpper.trim()))
    {
      _maskUpper = DEFAULT_DATE_FORMAT_MASK;
    }

    if (DATE_FORMAT_MAP.containsKey(_maskUpper))
    {
      Integer _dfKey = (Integer) DATE_FORMAT_MAP.get(_maskUpper);

      if(_dft.containsKey(_dfKey)) // contains override info
      {
        return _df.format(_rawDate.getTime(),
                          10,
                          (String)_dft.get(_dfKey),
                          9);
      }
      else
      {
        return _df.format(_rawDate.getTime(), _dfKey.intValue());
      }
    }
    else
    {
      return _df.format(_rawDate.getTime(), _numStyle, _mask, 9);
    }
  }

  // format a number, getting locale information from context
  public static final String formatNumber(
    String _ctx, BigDecimal _num, String _mask, int _numStyle)
  {
     Hashtable _ht = (Hashtable) ContextCache.getContext(_ctx);
     char[] _nfc = (char[]) _ht.get(NF_CHARACTER_KEY);
     if (_nfc != null && _nfc.length == 2)
     {
       return ((NumberFormatter) _ht.get(NUMBER_FORMATTER_KEY)).format(_num, _numStyle, _mask, _nfc);
     }
     else
     {
       return ((NumberFormatter) _ht.get(NUMBER_FORMATTER_KEY)).format(_num, _numStyle, _mask);
     }
  }

  // format a number
  public static final String formatNumber(BigDecimal _num, String _mask, String _locale,
                          int _numStyle)
  {
    return formatNumber(_num, _mask, _locale, _numStyle, null);
  }

  // format a number, getting locale from parameter
  public static final String formatNumber(BigDecimal _num, String _mask, String _locale,
                          int _numStyle, String _seps)
  {
     char[] _nfc = null;
     NumberFormatter _nf = NumberFormatter.getInstance(getLocale(_locale));
     if ((_nfc = parseNFCharacters(_seps)).length == 2)
     {
       return _nf.format(_num, _numStyle, _mask, _nfc);
     }
     else
     {
       return _nf.format(_num, _numStyle, _mask);
     }
  }

  public static final String formatNumberAndCmd(BigDecimal _num, String _mask, String _locale,
                          int _numStyle, String _seps)
  {
    if (_mask.toLowerCase().startsWith(TO_CHECK_NUMBER))
    {
      String[] _cmdTexts = QtStringTokenizer.getTokens(
        _mask.substring(TO_CHECK_NUMBER.length()), ';');

      String _nv = formatNumber(_num, "999990D0000", "en-US", DF_ORACLE); // no seps support
      return XSLTFunctions.toCheckNumber(_locale, _nv, 
        _cmdTexts.length > 0 ? 
          QtStringTokenizer.getUnquotedStr(_cmdTexts[0]).trim() : "", 
        _cmdTexts.length > 1 ? 
          QtStringTokenizer.getUnquotedStr(_cmdTexts[1]).trim() : "",
        _cmdTexts.length > 2 ? 
          QtStringTokenizer.getUnquotedStr(_cmdTexts[2]).trim() : "",
        _cmdTexts.length > 3 ? 
          QtStringTokenizer.getUnquotedStr(_cmdTexts[3]).trim() : "");
    }
    else
    {
      return formatNumber(_num, _mask, _locale, _numStyle, _seps);
    }
  }

  // format a currency, getting locale information from context
  public static final String formatCurrency(
    String _ctx, BigDecimal _num, String _iso,
    boolean _displaySymbol, int _numStyle)
  {
    // set format type by default
    int _format = _numStyle;
    // take the format type from the currency masks table
    // if a mask for the currency is available
    Hashtable _ht = (Hashtable) ContextCache.getContext(_ctx);
    Locale _lc = (Locale) _ht.get(LOCALE_KEY);
    Hashtable _cmht = (Hashtable) _ht.get(CURRENCY_MASKS_KEY);
    String _cm = "";
    String _dm = "";
    if (_cmht.get(_iso) != null)
    {
      _cm = _cmht.get(_iso).toString();
      _format =  (Integer) _cmht.get("FORMAT_TYPE");
    }
    char[] _nfc = (char[]) _ht.get(NF_CHARACTER_KEY);
    if (_nfc != null && _nfc.length != 2 )
    {
      _nfc = null;
    }

    String _result = "";
    if (_displaySymbol)
    {
      // use currency format with symbol by default
      _dm = FormatMaskUtil.
        getCurrencyFormatWithSymbol(11, _iso, _lc);

      // use the override format mask if it is available
      if (_cm != "" )
      {

        _dm = FormatMaskUtil.
          getCurrencyFormatWithSymbol(11, _iso, _lc, _format, _cm);
      }
      _result = ((NumberFormatter) _ht.get(NUMBER_FORMATTER_KEY)).
        format(_num, 11, _dm, _nfc);
    }
    else
    {
      _result = ((NumberFormatter) _ht.get(NUMBER_FORMATTER_KEY)).
                  format(_num, _format, getMaskByCurrencyCode(_ht, _iso), _nfc);
    }

    return _result;
  }

  // get mask from currency formats by currency ISO code
  private static final String getMaskByCurrencyCode(Hashtable _ht, String _code)
  {
    Hashtable _ch = (Hashtable) _ht.get(CURRENCY_MASKS_KEY);
    String _mask = DEFAULT_CURRENCY_MASK;

    if (_ch != null)
    {
      if (_ch.containsKey(_code))
      {
        _mask = (String) _ch.get(_code);
      }
    }

    return _mask;
  }

  /*---------------------------------------------------------------------------
   | Returns expression that initializes the formatter and returns the hashkey.
   *-------------------------------------------------------------------------*/
  public static final String getInitFormatterExpression()
  {
    StringBuffer _buf = new StringBuffer(100);
    // the xdo extension function that initializes the formatter
    _buf.append("xdoxslt:set_xslt_locale")
        // $_XDOCTX as first parameter
        .append("($").append("_XDOCTX")
        // $_XDOLOCALE as 2nd parameter (locale string)
        .append(", $").append("_XDOLOCALE")
        // $_XDOTIMEZONE as 3rd parameter (timezone string)
        .append(", $").append("_XDOTIMEZONE")
        // $_XDOCALENDAR as 4th parameter (calendar string)
        .append(", $").append("_XDOCALENDAR")
        // format masks override information
        // 5th parameter (masks override string)
        .append(", concat($").append("_XDODFOVERRIDE").append(",'\u0001',$").
           append("_XDOCURMASKS").append(",'\u0001',$").
           append("_XDONFSEPARATORS").append(")")
        .append(")");
    return _buf.toString();
  }

  // create formatDate template element from xsl-fo format-date instruction
  public static final Element createFormatDateElement(XMLDocument _doc,
                                   Element _formatDateElement)
  {
    return FOTemplate.createXSLValueOfElement
              (_doc,
               constructSelectStatement(
                 "xdoxslt:xdo_format_date",
                 _formatDateElement.getAttribute("select"),
                 _formatDateElement.getAttribute("mask"),
                 _formatDateElement.getAttribute("timezone"),
                 null
               )
              );
  }

  // create formatDate template element from xsl-fo format-date-calendar instruction
  public static final Element createFormatDateAndCalendarElement(XMLDocument _doc,
                                   Element _formatDateElement)
  {
    return FOTemplate.createXSLValueOfElement
              (_doc,
               constructSelectStatement(
                 "xdoxslt:xdo_format_date_c",
                 _formatDateElement.getAttribute("select"),
                 _formatDateElement.getAttribute("mask"),
                 _formatDateElement.getAttribute("timezone"),
                 _formatDateElement.getAttribute("calendar")
               )
              );
  }

  // create formatNumber template element from xsl-fo format-number instruction
  public static final Element createFormatNumberElement(XMLDocument _doc,
                                   Element _formatNumberElement)
  {
    return FOTemplate.createXSLValueOfElement
              (_doc,
               constructSelectStatement(
                 "xdoxslt:xdo_format_number",
                 _formatNumberElement.getAttribute("select"),
                 _formatNumberElement.getAttribute("mask"),
                 "",
                 null
               )
              );
  }

  // generate formatCurrency template element from xsl-fo format-currency instruction
  public static final Element createFormatCurrencyElement(XMLDocument _doc,
                                   Element _formatCurrencyElement)
  {
    String _displaySymbol = _formatCurrencyElement.getAttribute(
                              "display-symbol");
    return FOTemplate.createXSLValueOfElement
              (_doc,
               constructSelectStatement(
                 "xdoxslt:xdo_format_currency",
                 _formatCurrencyElement.getAttribute("select"),
                 _formatCurrencyElement.getAttribute("mask"),
                 "",
                 _displaySymbol
               )
              );
  }

  private static final Hashtable parseOverrideValues(String _doFormat)
  {
    StringTokenizer _stk = new StringTokenizer(_doFormat, ";");
    Hashtable _overrideHt = new Hashtable(DATE_FORMAT_MAP.size());

    while (_stk.hasMoreTokens())
    {
      String _s = _stk.nextToken();
      int _i = _s.indexOf(":");

      if (_i > 0)
      {
        String _unit = _s.substring(0, _i).trim();
        String _fm = _s.substring(_i+1, _s.length()).trim();
        if (DATE_FORMAT_MAP.containsKey(_unit))
        {
          _overrideHt.put(DATE_FORMAT_MAP.get(_unit), _fm);
        }
      }
    }
    return _overrideHt;
  }

  // parse masks overriding values of all currencies
  private static final Hashtable parseCurrencyMaskValues(String _doFormat)
  {
    StringTokenizer _currTk = null;
    Hashtable _currency_masks = null;
    
    int _modulo = 10;

    /*
     * Currency mask values are formated in one of three ways.
     *
     * M|currency override masks list format:
     *    M|[ISO_CODE:MASK|]*
     * 
     * O|currency override masks list format:
     *    O|[ISO_CODE:MASK|]*
     *    
     * [ISO_CODE:MASK(;)]* || currency override masks list format:
     *    ISO_CODE:MASK(;)ISO_CODE:MASK(;)...
     */
    
    if (_doFormat.startsWith("M|"))
    {
      _currency_masks = FormatMaskUtil.getCurrencyFormats(11);
      String _oracleFormat = _doFormat.substring(1, _doFormat.length());
      _currTk = new StringTokenizer(_oracleFormat, "|");
      _modulo = 11;
    }
    else if (_doFormat.startsWith("O|"))
    {
      _currency_masks = FormatMaskUtil.getCurrencyFormats(10);
      String _oracleFormat = _doFormat.substring(1, _doFormat.length());
      _currTk = new StringTokenizer(_oracleFormat, "|");
    }
    else
    {
      _currency_masks = FormatMaskUtil.getCurrencyFormats(10);
      _currTk = new StringTokenizer(_doFormat, ";");
    }

    if (_currency_masks == null)
    {
      _currency_masks = new Hashtable(_currTk.countTokens());
    }
    else
    {
      /*-----------------------------------------------------------------------
       *| only clone the default currency formats if need to override some or
       *| all of them
       *----------------------------------------------------------------------*/
      if (_currTk.hasMoreTokens())
      {
        _currency_masks = ((Hashtable) _currency_masks.clone());
      }
    }
    // put the Format type into hashtable for using again
    _currency_masks.put("FORMAT_TYPE",_modulo);

    while (_currTk.hasMoreTokens())
    {
      String _s = _currTk.nextToken();
      int _i = _s.indexOf(":");

      if (_i > 0)
      { // a:mask
        _currency_masks.put(_s.substring(0, _i).trim(),
                            _s.substring(_i+1, _s.length()).trim());
      }
    }

    return _currency_masks;
  }


  // parse xslt $NUMBER_SEPARATORS into char[]
  private static final char[] parseNFCharacters(String _mask)
  {
    if (_mask != null && _mask.length() >= 2)
    {
      return new char[]{_mask.charAt(0), _mask.charAt(1)}; // decimal, group
    }
    else
    {
      return NFC_NONE;
    }
  }

  private static final Calendar getCalendar(String _calendar)
  {
    if (CALENDAR_MAP.containsKey(_calendar))
    {
      return Calendar.getInstance(((Integer) CALENDAR_MAP.get(_calendar)).intValue());
    }
    else
    {
      // default is GREGORIAN
      return Calendar.getInstance(0);
    }
  }

  private static final int getCalendarIdThruReflection(String _calendar)
  {
    try
    {
      Field _tmp = Calendar.class.getField(_calendar);
      if (_tmp != null)
        return _tmp.getInt(null);
      else
        return -1;
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  private static final Calendar getCalendar(String _key, String _calendar)
  {
    Calendar _calObj = null;

    if (CALENDAR_MAP.containsKey(_calendar))
    {
      _calObj = Calendar.getInstance(((Integer) CALENDAR_MAP.get(_calendar)).intValue());
    }
    else
    {
      int _calId = getCalendarIdThruReflection(_calendar);
      if (_calId < 0)  // we have to reuse calendar
      {
        _calObj = (Calendar) getContextByKey(_key, CALENDAR_KEY);
      }
      else
      {
        synchronized (CALENDAR_MAP)
        {
          Integer _calIdObj = new Integer(_calId);
          // test again
          if (!CALENDAR_MAP.containsKey(_calIdObj))
          {
            CALENDAR_MAP.put(_calendar, _calIdObj);
          }
        }
        _calObj = Calendar.getInstance(_calId);
      }
    }

    // we have to use default calendar if no one we have
    if (_calObj == null)
      _calObj = Calendar.getInstance(0);

    return _calObj;
  }


  private static final String constructSelectStatement(
    String functionName, String select, String mask,
    String timezone, String extra)
  {
    StringBuffer _outSb = new StringBuffer(select.length() + 30);

    _outSb.append(functionName)
          .append("".equals(timezone) ? "" : "_tz")
          .append("($").append("_XDOXSLTCTX").append(", ")
          .append(select);
    if (mask != null)
    {
      _outSb.append(", ");
      if (mask.trim().length() == 0)
      {
        _outSb.append("''");
      }
      else
      {
        _outSb.append(mask);
      }
    }
    if (extra != null)
    {
      _outSb.append(", ");
      if (extra.trim().length() == 0)
      {
        _outSb.append("''");
      }
      else
      {
        _outSb.append(extra);
      }
    }
    if (!("".equals(timezone)))
    {
      _outSb.append(", ")
            .append(timezone);
    }
    _outSb.append(")");
    return _outSb.toString();
  }
  
  // get calendar from formatter context
  public static final Calendar getCtcCalendar(Object _ctx)
  {
    return (Calendar) (((Hashtable) ContextCache.getContext(_ctx,
          10001)).get(CALENDAR_KEY));
  }
  
}
