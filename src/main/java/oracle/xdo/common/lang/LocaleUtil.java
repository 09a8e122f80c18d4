package oracle.xdo.common.lang;

import java.util.Locale;

/**
 * Locale strings of the form "language-COUNTRY" (e.g. "en-US"; "_" is read as "-") and the
 * script groups the layout asks about.
 */
public class LocaleUtil
{
  /**
   * Codes are padded with spaces so indexOf matches whole codes only.
   */
  private static final String LATIN1 =
    " en fr de es it pt nl da sv no nb nn fi is ca eu gl ga af sq fo gd id ms sw ";

  public static Locale getLocale(String s)
  {
    String v = validate(s);
    int i = v.indexOf('-');
    // "en-US" gives language "en" and country "US"; anything after a second "-" was already
    // dropped.
    return i < 0 ? new Locale(v) : new Locale(v.substring(0, i), v.substring(i + 1));
  }

  /** The locale string in its plain form; the default locale's for null or empty. */
  public static String validate(String s)
  {
    if (s == null || s.trim().length() == 0)
      return getDefaultLocaleString();
    // Only the first two parts count; "en_us_x" gives "en-US".
    String[] p = s.trim().replace('_', '-').split("-");
    String lang = p[0].toLowerCase();
    return p.length > 1 && p[1].length() > 0 ? lang + "-" + p[1].toUpperCase() : lang;
  }

  public static String getDefaultLocaleString()
  {
    return getLocaleString(Locale.getDefault());
  }

  public static String getLocaleString(Locale l)
  {
    String c = l.getCountry();
    return c.length() == 0 ? l.getLanguage() : l.getLanguage() + "-" + c;
  }

  private static String lang(String s)
  {
    // Null or empty gives the default locale's language.
    return getLocale(s).getLanguage();
  }

  public static boolean isArabic(String s)
  {
    String l = lang(s);
    return l.equals("ar") || l.equals("fa") || l.equals("ur");
  }

  public static boolean isHebrew(String s)
  {
    String l = lang(s);
    // Current and older codes, since Locale may give either.
    return l.equals("he") || l.equals("iw") || l.equals("yi") || l.equals("ji");
  }

  /** Written right to left. */
  public static boolean isBidi(String s)
  {
    return isArabic(s) || isHebrew(s);
  }

  public static boolean isKorean(String s)
  {
    return lang(s).equals("ko");
  }

  public static boolean isTraditionalChinese(String s)
  {
    Locale l = getLocale(s);
    String c = l.getCountry();
    // Only these countries are traditional; zh with any other country or none is simplified.
    return l.getLanguage().equals("zh") && (c.equals("TW") || c.equals("HK") || c.equals("MO"));
  }

  public static boolean isSimplifiedChinese(String s)
  {
    return lang(s).equals("zh") && !isTraditionalChinese(s);
  }

  /** Written in the characters of ISO-8859-1. */
  public static boolean isLatin1(String s)
  {
    return LATIN1.indexOf(" " + lang(s) + " ") >= 0;
  }
}
