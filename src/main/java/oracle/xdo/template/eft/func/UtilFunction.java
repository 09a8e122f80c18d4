package oracle.xdo.template.eft.func;

/**
 * String helpers of the eText code.
 */
public class UtilFunction
{
  /** Replaces every occurrence of from (taken literally) by to. */
  public static String replaceAll(String text, String from, String to)
  {
    // An empty from would match at every position without moving on, so the text comes back
    // unchanged.
    if (text == null || from == null || from.length() == 0) return text;
    StringBuffer sb = new StringBuffer(text.length());
    int pos = 0, i;
    while ((i = text.indexOf(from, pos)) >= 0)
    {
      sb.append(text, pos, i).append(to);
      // The search resumes after the match, so inserted text is never scanned again:
      // replaceAll("aa", "a", "aa") gives "aaaa".
      pos = i + from.length();
    }
    return sb.append(text.substring(pos)).toString();
  }
}
