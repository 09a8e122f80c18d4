package oracle.xdo.excel.user.common;

import java.util.Vector;

/**
 * String helpers of the workbook API.
 */
public class StringUtil
{
  /** Splits str at each occurrence of the literal delimiter; "a!b" with "!" gives {"a", "b"}. */
  public static String[] split(String str, String delim)
  {
    Vector v = new Vector();
    int from = 0, at;
    while ((at = str.indexOf(delim, from)) >= 0) {
      v.addElement(str.substring(from, at));
      from = at + delim.length();
    }
    // The text after the last delimiter is always added, so "a!" gives {"a", ""} and text without
    // the delimiter gives {str}.
    v.addElement(str.substring(from));
    String[] a = new String[v.size()];
    v.copyInto(a);
    return a;
  }
}
