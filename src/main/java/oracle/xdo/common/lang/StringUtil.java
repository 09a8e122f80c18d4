package oracle.xdo.common.lang;

public class StringUtil
{
  /** Replaces every occurrence of from in s with to. */
  public static String replaceString(String s, String from, String to)
  {
    // An empty from would match between every character, so s is returned unchanged.
    if (s == null || from == null || from.length() == 0 || to == null)
      return s;
    return s.replace(from, to);
  }

  /** s without the character c at either end. */
  public static String trim(String s, char c)
  {
    // A null s throws; a string made only of c gives "".
    int b = 0, e = s.length();
    while (b < e && s.charAt(b) == c)
      b++;
    while (e > b && s.charAt(e - 1) == c)
      e--;
    return s.substring(b, e);
  }

  /**
   * s with the date put in where it names it in java.text.MessageFormat form, e.g.
   * "report_{0,date,yyyyMMdd}.pdf"; s without a '{' is returned as is.
   */
  public static String format(String s, java.util.Date date)
  {
    if (s == null || s.indexOf('{') < 0)
      return s;
    // MessageFormat treats a single quote as quoting, so a literal quote in s must be doubled.
    return java.text.MessageFormat.format(s, new Object[] {date});
  }
}
