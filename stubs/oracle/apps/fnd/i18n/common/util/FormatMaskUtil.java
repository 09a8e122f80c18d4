/*
 * Stand-in for the outside i18n formatting library, over java.text and java.util.Currency: the
 * number masks of the currencies, and currency patterns with the currency's symbol.
 */
package oracle.apps.fnd.i18n.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;

import oracle.apps.fnd.i18n.common.text.NumberFormatter;

public class FormatMaskUtil
{
  private static final Hashtable<Integer, Hashtable<String, String>> TABLES = new Hashtable<>();

  /**
   * Currency code to mask, for each currency the JDK knows, with its usual decimals: type 10
   * gives SQL (TO_CHAR) masks, others java.text patterns. The table is shared: callers clone it
   * to add.
   */
  public static Hashtable getCurrencyFormats(int type)
  {
    return TABLES.computeIfAbsent(type, t ->
    {
      Hashtable<String, String> h = new Hashtable<>();
      for (Currency c : Currency.getAvailableCurrencies())
      {
        h.put(c.getCurrencyCode(), mask(t == 10, c.getDefaultFractionDigits()));
      }
      return h;
    });
  }

  /** A java.text pattern for the currency code with its symbol, laid out as loc lays it out. */
  public static String getCurrencyFormatWithSymbol(int type, String code, Locale loc)
  {
    return getCurrencyFormatWithSymbol(type, code, loc, 11, null);
  }

  /** As above, with the digits of pattern (style 10: a TO_CHAR mask, 11: a java.text pattern). */
  public static String getCurrencyFormatWithSymbol(int type, String code, Locale loc, int style,
                                                   String pattern)
  {
    String symbol = code;
    int decimals = 2;
    try
    {
      Currency c = Currency.getInstance(code);
      symbol = c.getSymbol(loc);
      decimals = c.getDefaultFractionDigits();
    }
    catch (RuntimeException e)
    {
      // not an ISO code: the code itself is the symbol
    }
    String digits = pattern == null ? mask(false, decimals)
      : style == 10 ? NumberFormatter.toJavaPattern(pattern, loc) : pattern;
    String layout =
      ((DecimalFormat)NumberFormat.getCurrencyInstance(loc)).toPattern().split(";")[0];
    return layout.replaceFirst("[#0,.]+", Matcher.quoteReplacement(digits))
      .replace("\u00a4", "'" + symbol.replace("'", "''") + "'");
  }

  private static String mask(boolean sql, int decimals)
  {
    String zeros = new String(new char[Math.max(decimals, 0)]).replace('\0', '0');
    return sql ? "FM999G999G999G999G990" + (decimals > 0 ? "D" + zeros : "")
      : "#,##0" + (decimals > 0 ? "." + zeros : "");
  }
}
