package oracle.apps.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.apps.xdo.common.formula2.FPContext;
import oracle.apps.xdo.common.formula2.FPData;
import oracle.apps.xdo.common.formula2.FPParsedFormula;
import oracle.apps.xdo.common.formula2.FPParser;
import oracle.apps.xdo.common.formula2.FPParserFactory;
import oracle.apps.xdo.common.formula2.FPVariable;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.util.DateFormatUtil;

public final class DefaultContext implements FPContext {
    public static final String RCS_ID =
        "$Header$";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.common.formula2.impl");

    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";

  /**
   * Default lcoale;
   */
  private Locale        mLocale    = new Locale("en", "US"); // default;

  /**
   * Default NumberFormaterr. This will be the default formatter if locale
   * is not provided in format_number function call.
   */
  private NumberFormatter mNumberFormatter;

  /**
   * Date formatter. This will be used when a time zone is provided
   * in format_date function call.
   */
  private DateFormatter mDateFormater;

  /**
   * Default date formatter. This will be constructed using default locale
   * and time zone.
   */
  private DateFormatter     mDefDateFormater;

  /** Default calendar. */
  private Calendar       mCalendar;

  /** Default TimeZone. */
  private TimeZone mTimeZone;

  /**
   * Null means the run log is disabled; every logging method checks for null before appending.
   */
  private StringBuffer mRunLog;

  /**
   * Instantiates a new DefaultContext object.
   *
   * @param locale    default locale. If null, en_US is used.
   * @param timezone  default timezone. If null, will use server default timezone.
   */
  public DefaultContext(String locale, String timezone)
  {
      // setup date objects
      if(locale != null)
          mLocale = LocaleUtil.getLocale(locale);
      if(mLocale == null)
          mLocale = new Locale("en", "US");

      // An unknown zone ID is not rejected here; TimeZone.getTimeZone returns GMT for IDs it
      // cannot read.
      if(timezone != null)
          mTimeZone = TimeZone.getTimeZone(timezone);
      else
          mTimeZone = TimeZone.getDefault();

    // the calendar will be used by dateFormatters
    mCalendar = Calendar.getInstance(mTimeZone, mLocale);

    // setup the number formatter.
    mNumberFormatter = NumberFormatter.getInstance(mLocale);

    // setup the date foramt
    mDateFormater = DateFormatter.getInstance(mTimeZone, mLocale);
    // Both formatters get the same calendar object, so they share its zone and locale settings at
    // construction time.
    mDateFormater.setCalendar(mCalendar);

    // setup the default date format
    mDefDateFormater = DateFormatter.getInstance(mTimeZone, mLocale);
    mDefDateFormater.setCalendar(mCalendar);
  }

  /**
   * Returns current locale.
   *
   * @return locale
   */
  public Locale getLocale()
  {
      return mLocale;
  }

  /**
   * Returns current timezone.
   *
   * @return timezone
   */
  public TimeZone getTimeZone()
  {
      return mTimeZone;
  }

  /**
   * Formats the given date using date format and ISO 8601 representatin
   * of time zone.
   *
   * @param date  The date string in ISO 8601 format; i.e. "2008-03-31T23:46:33.640+1:00".
   * @param pattern The format mask. This can be a pattern string (i.e. "MM-DD-YY") or
   *              one of the preset formats: LONG, MEDIUM, SHORT, LONG_TIME_TZ, LONG_TIME,
   *              MEDIUM_TIME_TZ, MEDIUM_TIME, SHORT_TIME_TZ, SHORT_TIME.
   * @param tz   The time zone ID in ISO 8601 format; i.e. GMT-7:00.
   *
   * @return the string
   */
  public final String formatDate(String date, String pattern, String tz)
  {
      // step 1. get Date object using xsdStringToCalendar.
      TimeZone cal_zone = tz==null?mTimeZone:TimeZone.getTimeZone(tz);
      // The string is read in the requested zone, or in the context zone when tz is null, so an
      // input without an offset is taken as local to that zone.
      java.util.Calendar cal = DateFormatUtil.xsdStringToCalendar(date, cal_zone);

      // step 2. format the date
      return formatDate(cal.getTime(), pattern, tz);
  }

  /**
   * Formats the given date using date format and ISO 8601 representatin
   * of time zone.
   *
   * @param date    The date
   * @param pattern The format pattern. This can be a pattern string (i.e. "MM-DD-YY")
   *                or one of the preset formats: LONG, MEDIUM, SHORT, LONG_TIME_TZ,
   *                LONG_TIME, MEDIUM_TIME_TZ, MEDIUM_TIME, SHORT_TIME_TZ, SHORT_TIME.
   * @param timezone The timezone name. If null, will use default timezone of the context
   *
   * @return formatted string
   */
  public final String formatDate(Date date, String pattern, String timezone)
  {
      // Two formatters are kept so that a per-call time zone never changes the default one;
      // mDefDateFormater always keeps the context's own zone.
      DateFormatter formatter = mDefDateFormater;
      // Integer.MIN_VALUE marks "no preset style matched"; the pattern is then used as a literal
      // mask.
      int style = Integer.MIN_VALUE;
      if(pattern == null)
      {
          // A null pattern falls back to the ISO-style default mask and never matches a preset
          // style.
          pattern = DEFAULT_DATE_FORMAT_MASK;
      }
      else
      {
          // Preset names are matched after trimming and upper-casing, so " medium " selects the
          // MEDIUM style; any other text, including an empty string, is passed on as a mask.
          pattern = pattern.trim();
          String np = pattern.toUpperCase();

          // map preset format names to formatter style codes
          if("LONG".equals(np))
          {
              // Style codes: the tens digit picks date only (1), date and time (2) or date, time
              // and zone (3), and the units digit picks SHORT (0), MEDIUM (1) or LONG (2); for
              // example MEDIUM_TIME_TZ is 31.
              style = 12;
          }
          else if("MEDIUM".equals(np))
          {
              style = 11;
          }
          else if("SHORT".equals(np))
          {
              style = 10;
          }
          else if("LONG_TIME".equals(np))
          {
              style = 22;
          }
          else if("MEDIUM_TIME".equals(np))
          {
              style = 21;
          }
          else if("SHORT_TIME".equals(np))
          {
              style = 20;
          }
          else if("LONG_TIME_TZ".equals(np))
          {
              style = 32;
          }
          else if("MEDIUM_TIME_TZ".equals(np))
          {
              style = 31;
          }
          else if("SHORT_TIME_TZ".equals(np))
          {
              style = 30;
          }
      }

      if(timezone != null)
      {
          TimeZone tz = TimeZone.getTimeZone(timezone);

          // change the timezone
          formatter = mDateFormater;
          // mDateFormater is a shared field, so this time zone stays on it after the call; any
          // later call with a non-null timezone sets its own zone first, and calls with a null
          // timezone use mDefDateFormater, so they never see it.
          formatter.setTimeZone(tz);
      }

      // A custom mask goes through the four-argument format; a preset goes through the style-only
      // overload.
      if(style == Integer.MIN_VALUE)
          return formatter.format(date, 10, pattern, 9);
      else
          return formatter.format(date, style);
  }

  /**
   * Formats a number to a string base on format mask and locale.
   *
   * @param number  The number to format.
   * @param pattern The format mask. i.e. "9G990D000MI" , "$9G999".
   * @param locale  The locale string in Java format, i.e. "en,US".
   *
   * @return        The formatted number
   */
  public final String formatNumber(BigDecimal number, String pattern, String locale)
  {
      // With no locale the formatter built from the context locale is reused; a given locale
      // builds a new formatter on every call.
      NumberFormatter formatter = mNumberFormatter;

      // get instance of local, if provided.
      if(locale != null)
          formatter = NumberFormatter.getInstance(LocaleUtil.getLocale(locale));

      return formatter.format(number, 10, pattern);
  }

  /**
   * Returns the formula running log.
   *
   * @return The output
   */
  public String getRunLog() {
      // Returns null, not an empty string, while logging is disabled.
      return mRunLog != null?mRunLog.toString():null;
  }

  /**
   * Enables or disables formula running log.
   *
   * @param enable true to enable, false to disable
   */
  public void setEnableRunLog(boolean enable) {
      // Enabling always starts a new buffer, so text logged before is dropped even if logging was
      // already on.
      if(enable)
          mRunLog = new StringBuffer();
      else
          mRunLog = null;
  }

  /**
   * Gets if formula running log is enabled or not.
   *
   * @return true if enabled, false otherwise
   */
  public boolean getEanbleRunLog() {
      return mRunLog != null;
  }

  /**
   * Logs the given string
   *
   * @param str The output
   */
  public void printLog(String str) {
      if(mRunLog != null)
          mRunLog.append(str);
  }

  /**
   * Logs the given string with line terminator.
   *
   * @param str The output
   */
  public void printlnLog(String str) {
      // Nothing is written, not even the line terminator, while logging is disabled.
      if(mRunLog == null)
          return;

      mRunLog.append(str);
      mRunLog.append("\n");
  }

  /**
   * Parses, validates and evaluates one formula and prints the results; rType is the expected
   * return type code listed in main.
   */
  private static void doTest(FPContext context,
                             FPParser formulaParser,
                             String testFormula,
                             int rType)
  {
    final Vector vector = new Vector();
    System.out.print("TST: '"+testFormula+"'");

    // parse the formula
    final FPParsedFormula ff = formulaParser.parse(testFormula);
    final String[] errors =    formulaParser.getParseErrors();
    // Parse errors are only printed; validation and evaluation still run on whatever the parser
    // returned.
    if (errors.length > 0)
    {
      System.out.println();
      for (int i = 0; i < errors.length; i++)
        System.out.println("ERROR: '"+errors[i]+"'");
    }

    // bind the value to variables, assuming that all values not instaniated.
    final FPVariable[] variables = ff.getVariables();
    // Unbound variables get 1.0, 2.0, 3.0 and so on by their position, so "a + b - _c" becomes 1 +
    // 2 - 3 = 0 when all three are new and shared variables have not already been bound.
    for (int i = 0; i < variables.length; i++)
    {
        if (variables[i].getValue() == null)
          variables[i].setValue(FPData.create(new Double(1.0d+i)));
    }

    // validate the formula
    boolean bValid = false;
    try {
        bValid = ff.validate(context,
                             rType,
                             vector);
      }
      catch (final Exception e) { // NOPMD
          // A validation exception counts as an invalid formula and does not stop the test.
          bValid = false; Logger.log(e.getMessage(), 5);
      }

      System.out.print(" is "+(bValid?"valid":"bad"));

      // The error block is printed when the formula is invalid even if no messages were collected.
      if (vector.size() > 0 || !bValid)
      {
        System.out.println(" has errors:");
        for (int i = 0; i < vector.size(); i++)
          System.out.println("        "+vector.elementAt(i));
        System.out.print("        ");
      }

    // evaluate the formula
    FPData value = FPData.NULL_STRING;
    try {
          value = ff.computeValue(context);
      }
      catch (final Exception e) { // NOPMD
        Logger.log(e.getMessage(), 5);
      }
      System.out.println(" ==> '"+value.toString()+"'");
  }

	/**
	 * Test purpose only.
	 * @param args n/a
	 */
	public static void main (final String[] args) {

		// set the log level
		Logger.setLevel(1);

		// get default context, local, timezone
		final FPContext xc = new DefaultContext(null, null);

		// get parser
		final FPParser formulaParser =
		FPParserFactory.createFormulaParser();
		// Variables are shared, so one bound in an earlier formula keeps its value in later ones,
		// and the listing at the end shows every name created along the way.
		formulaParser.setShareVariablesAmongFormula(true);

		// register some global variables
		final String[] strings = new String[]{"abc", "def", "this is a long one"};
		final Double[] doubles = new Double[]{34.5, 98643.33, 34.54, 77.400};

		formulaParser.getOrCreateVariable("strarray").setValue(FPData.create(strings));
		formulaParser.getOrCreateVariable("dblarray").setValue(FPData.create(doubles));

		// return types: 1 number, 2 string, 4 boolean, 8 date/time
		doTest(xc, formulaParser, "sum(1, 2, 3.45, length({1, 2, 4, 4}))", 1);
		// The closing parenthesis is left out on purpose to exercise parse error output.
		doTest(xc, formulaParser, "sum(1, 2, 3.45, length({1, 2, 4, 4})", 1);
		doTest(xc, formulaParser, "3.1415e2", 1);
		doTest(xc, formulaParser, "57L + 43l", 1);
		doTest(xc, formulaParser, "\"a\" > 56.32", 4);
		doTest(xc, formulaParser, "\"a\" < 56.32", 4);
		doTest(xc, formulaParser, "1+2-33", 1);
		doTest(xc, formulaParser, "a + b - _c", 1);
		doTest(xc, formulaParser, "xx * yy / zz", 1);
		// Division by zero shows how the evaluator handles it; any exception is logged and the run
		// goes on.
		doTest(xc, formulaParser, "1/ 0", 1);
	  doTest(xc, formulaParser, "100/ 10", 1);
	  doTest(xc, formulaParser, "3 < 4", 4);
	  doTest(xc, formulaParser, "\"a\" > \"c\"", 4);
		doTest(xc, formulaParser, "\"d\" > \"c\"", 4);
		doTest(xc, formulaParser, "34 >= 22.4", 4);
		doTest(xc, formulaParser, "\"abc\" < 23.54e3", 4);
		doTest(xc, formulaParser, "hello", 1);
		doTest(xc, formulaParser, "hi", 2);
		doTest(xc, formulaParser, "hello +3.0 == hi", 4);
		doTest(xc, formulaParser, "78 * -hi /-2*2.0", 1);
		doTest(xc, formulaParser, "(6>7)&&(abs*3)", 4);
		doTest(xc, formulaParser, "(6>7)||(abs*3)", 4);
		doTest(xc, formulaParser, "!(\"abc\" == \"abc\")", 4);
		doTest(xc, formulaParser, "!(\"def\" == 346)", 4);
		doTest(xc, formulaParser, "\"def\"+ 346", 2);
		doTest(xc, formulaParser, "45 + (a < b?a:b)", 1);

		doTest(xc, formulaParser, "45 + (b > c? \"hello\" : 3.23)", 2);
		doTest(xc, formulaParser, "45 + (b < c? \"hello\" : 3.23)", 2);
		doTest(xc, formulaParser, "45 + (b < c? \"hello\" : 3 + 23)", 2);

		// test functions
		doTest(xc, formulaParser, "round(3.45) + ceiling(3.223) + floor(6.5)",
			1);
		doTest(xc, formulaParser, "concat(a, b, \"middle\", c) + 43.45",
			2);
		doTest(xc, formulaParser, "concat(a, b, \"middle\", c) + string(43.45)",
			1);

		doTest(xc, formulaParser, "min(1, 2, 3)", 1);
		doTest(xc, formulaParser, "min(1, 2, 3.0)", 1);
		doTest(xc, formulaParser, "max(1, 2.0, 3)", 1);
		doTest(xc, formulaParser, "max(3, 4, 5)", 1);
		doTest(xc, formulaParser, "avg(1, 2.0, 3)", 1);
		doTest(xc, formulaParser, "avg(3, 4, 5)", 1);
		doTest(xc, formulaParser, "sum(1, 2.0, 3)", 1);
		doTest(xc, formulaParser, "sum(3, 4, 5)", 1);
		doTest(xc, formulaParser, "sum(3, 4, 5) % 3", 1);
		doTest(xc, formulaParser, "sum(3, 4, 5, 2+0.3) % 3", 1);
		doTest(xc, formulaParser, "sum(3, 4, 5) / 3", 1);
		doTest(xc, formulaParser, "number(\"34.34\")", 1);
		doTest(xc, formulaParser, "number(\"34aa.34\")", 1);
		doTest(xc, formulaParser, "string(sum(3, 4, 5) % 3)", 2);
		doTest(xc, formulaParser, "string(sum(3, 4, 5, 2+0.3) / 3.4)",  2);
		doTest(xc, formulaParser, "concat(7>6, string(3.0/0), string(4/0))", 2);
		doTest(xc, formulaParser, "string(7>6) + string(3.0/0) + string(4/0)", 2);

		doTest(xc, formulaParser, "string(7>6)",  2);
		doTest(xc, formulaParser, "string(3.0/0)",  2);
		doTest(xc, formulaParser, "string(4/0)",  2);

		doTest(xc, formulaParser, "number(string(bad(3))) + 4",  2);
		doTest(xc, formulaParser, "concat(string(sysdate()), \" is \", string(number(sysdate())))",
			 2);
		doTest(xc, formulaParser, "nvl(3.0/0.0, 3.1415)", 1);

		doTest(xc, formulaParser, "nvl(3.0, 4)", 1);

		doTest(xc, formulaParser, "instr(\"this is a test\", \"is a\")", 1);
		doTest(xc, formulaParser, "instr(\"this is a test\", \"junk\")", 1);
		doTest(xc, formulaParser, "instr(\"this is a test\", null)", 1);
		doTest(xc, formulaParser, "instr(null, \"junk\")", 1);
		doTest(xc, formulaParser, "substring(\"this is a test\", 5, 7)", 2);
		doTest(xc, formulaParser, "substring(\"this is a test\", 10)", 2);
		doTest(xc, formulaParser, "strarray[2]", 2);
		doTest(xc, formulaParser, "length(dblarray)", 1);

		// new functions
		doTest(xc, formulaParser, "format_number(34567.32345, \"9G990D000\")", 2);
		doTest(xc, formulaParser, "format_date(\"2008-03-31T23:57:33.640+00:00\")", 2);
		doTest(xc, formulaParser, "3.141592653589793238 / 3.14e25", 1);
		doTest(xc, formulaParser, "3.141592653589793238 / 2.765", 1);
		doTest(xc, formulaParser, "2 / 3.14e25", 1);
		doTest(xc, formulaParser, "format_number(34567.32365, \"9G990D000\")", 2);
		doTest(xc, formulaParser, "avg(3, 4, 7)", 1);
		doTest(xc, formulaParser, "sum(3, 4, 7) / 3", 1);
		doTest(xc, formulaParser, "3 + 3.1 + 3.12 + 3.123 + 3.1234 - 0.4664",
		1);
		doTest(xc, formulaParser, "3 + 3.1 + 3.12 + 3.123 + 3.1234 ",
		1);
		doTest(xc, formulaParser, "sum(dblarray, 2, 3)", 1);
		doTest(xc, formulaParser, "avg(dblarray, 2, 3)", 1);
		doTest(xc, formulaParser, "min(dblarray, 999)", 1);
		doTest(xc, formulaParser, "max(dblarray, -999)", 1);

		// This checks that names with dots are read as variable names.
		doTest(xc, formulaParser, "a.c - a.b", 1);
		doTest(xc, formulaParser, "string(1234567891234567891234567" +
			".11111111123456 * 2)", 2);

		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"LONG\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"LONG_TIME_TZ\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM_TIME\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"MEDIUM_TIME_TZ\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT_TIME\")",
		2);
		doTest(xc, formulaParser, "format_date(date(\"2008-04-16T03:36:34+00:00\"), \"SHORT_TIME_TZ\")",
		2);

		doTest(xc, formulaParser, "date(\"2008-04-16T03:36:34+00:00\")",
		8);
		doTest(xc, formulaParser, "date(\"3/4/2008\", \"MEDIUM\")",
		8);
		doTest(xc, formulaParser, "date(\"3/4/2008\")",
		8);
		doTest(xc, formulaParser, "date(\"2008-04-03\")",
		8);
		doTest(xc, formulaParser, "string(date(\"2008-04-03\"))",
    2);
    doTest(xc, formulaParser, "date(\"2008-4-3\")",
    8);
    doTest(xc, formulaParser, "date(\"3/4/2008\", \"SHORT\")",
    8);
    doTest(xc, formulaParser, "string(date(\"4/5/2008\", \"SHORT\"))",
    2);
    // A date plus a number; the 3600000 here is one hour in milliseconds.
    doTest(xc, formulaParser, "date(\"3/4/2008\", \"SHORT\") + 3600000",
    8);
    doTest(xc, formulaParser, "date(\"3/4/2008\", \"SHORT\") < date(\"4/3/2008\", \"SHORT\")",
    4);
    doTest(xc, formulaParser, "date(\"3/4/2008\", \"SHORT\") < date(\"4/3/2007\", \"SHORT\")",
    4);

    doTest(xc, formulaParser, "concat(\"abc\",null,\"def\")",
    2);
    doTest(xc, formulaParser, "concat('abc',null,'def')",
    2);
    doTest(xc, formulaParser, "CoNcAt('abc\"',null,'\"def\')",
    2);
    doTest(xc, formulaParser, "$g1.abc * $g1.def", 1);
    // From here on a leading dollar sign is removed from variable names, so "$g2.abc" and
    // "$g1.abc" are handled differently.
    formulaParser.setRemovePrefixDollarVariableName(true);
    doTest(xc, formulaParser, "$g2.abc * $g2.def",
    1);
    // testing round functions
    doTest(xc, formulaParser, "round(7654321.34567, 1)", 1);
    doTest(xc, formulaParser, "round(7654321.34567, 2)", 1);
    doTest(xc, formulaParser, "round(7654321.34567, 3)", 1);
    doTest(xc, formulaParser, "round(7654321.34567, 4)", 1);
    doTest(xc, formulaParser, "round(9876543.34567, -1)", 1);
    doTest(xc, formulaParser, "round(9876543.34567, -2)", 1);
    doTest(xc, formulaParser, "round(9876543.34567, -3)", 1);

    doTest(xc, formulaParser, "ceiling(7654321.34567, 3)", 1);
    doTest(xc, formulaParser, "floor(7654321.34567, 3)", 1);
    doTest(xc, formulaParser, "ceiling(-7654321.34567, 3)", 1);
    doTest(xc, formulaParser, "floor(-7654321.34567, 3)", 1);

    doTest(xc, formulaParser, "ceiling(7654321.11111, 3)", 1);
    doTest(xc, formulaParser, "floor(7654321.11111, 3)", 1);
    doTest(xc, formulaParser, "round(7654321.11111, 3)", 1);
    doTest(xc, formulaParser, "ceiling(-7654321.11111, 3)", 1);
    doTest(xc, formulaParser, "floor(-7654321.11111, 3)", 1);
    doTest(xc, formulaParser, "round(-7654321.11111, 3)", 1);

    doTest(xc, formulaParser, "replace('jack and jue', 'j', 'bl')", 2);
    doTest(xc, formulaParser, "replace('jack and jue', 'j', null)", 2);
    doTest(xc, formulaParser, "replace('jack and jue', null, 'bl')", 2);
    doTest(xc, formulaParser, "replace('jack and jue', 'jj', 'bl')", 2);

    doTest(xc, formulaParser, "trim('  jack and jue  ')", 2);
    doTest(xc, formulaParser, "ltrim('  jack and jue  ')", 2);
    doTest(xc, formulaParser, "rtrim('  jack and jue  ')", 2);
    doTest(xc, formulaParser, "trim('a')", 2);
    doTest(xc, formulaParser, "ltrim('b')", 2);
    doTest(xc, formulaParser, "rtrim('c')", 2);

    doTest(xc, formulaParser, "1.0 == 1.00", 4);
    doTest(xc, formulaParser, "'12' == 12", 4);

    doTest(xc, formulaParser, "decode('b', 'a', 10, 'b', 20, 'c', 30, -1)", 1);
    doTest(xc, formulaParser, "decode('d', 'a', 10, 'b', 20, 'c', 30, -1)", 1);
    doTest(xc, formulaParser, "decode('f', 'a', 10, 'b', 20, 'c', 30)", 1);
    doTest(xc, formulaParser, "decode(null, 'a', 10, 'b', 20, 'c', 30)", 1);

    // test arrays with decode function
    doTest(xc, formulaParser, "decode(2, {3, 2, 1}, {'A', 'B', 'C'}, 'FF')", 2);
    doTest(xc, formulaParser, "decode(5, {3, 2, 1}, {'A', 'B', 'C'}, 'FF')", 2);
    doTest(xc, formulaParser, "decode(-1, {3, 2, 1}, {'A', 'B', 'C'})", 2);

    doTest(xc, formulaParser, "decode('B', {'A', 'B', 'C'}, -1)", 1);
    doTest(xc, formulaParser, "decode('c', {'A', 'B', 'C'}, -1)", 1);
    doTest(xc, formulaParser, "decode('f', {'A', 'B', 'C'})", 1);
    doTest(xc, formulaParser, "decode('f', {})", 1);

    doTest(xc, formulaParser, "1 != 2", 4);
    doTest(xc, formulaParser, "'3' != 2", 4);

    doTest(xc, formulaParser, "sum(1, 2, 3, {4, 5, 6}, 7)", 1);
    doTest(xc, formulaParser, "concat(1, 2, 3, {'A', 'B', 'C', 4}, 7)", 2);
    doTest(xc, formulaParser, "if(2 < 1, 'OK1', 'OK2')", 2);

    doTest(xc, formulaParser, "and(3> 2, 2 < 1)", 4);
    doTest(xc, formulaParser, "or(3> 2, 2 < 1)", 4);
    doTest(xc, formulaParser, "and(3> 2, not(2 < 1))", 4);

    // display all glbal variabes
    System.out.println("===== All registered glocal variables ====");
    FPVariable[] gvars = formulaParser.getVariables();
    for(int i=0; i<gvars.length;i++)
    {
      // Every shared variable has a value at this point, since doTest binds any variable that is
      // still unbound.
      System.out.println(gvars[i].getName()+" is '"+gvars[i].getValue().toString()+"'.");
    }
    }
}
