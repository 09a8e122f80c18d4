package oracle.xdo.common.util;

import java.util.Properties;

/**
 * Replaces ${name} with the value of name (looked up in lower case); unknown names stay.
 */
public class ReplaceStr
{
  public static String replaceVars(String s, Properties vars)
  {
    if (s == null || vars == null)
      return s;
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    for (int i; (i = s.indexOf("${", pos)) >= 0; )
    {
      int end = s.indexOf('}', i + 2);
      if (end < 0)
        break;
      String val = vars.getProperty(s.substring(i + 2, end).toLowerCase());
      sb.append(s, pos, i).append(val != null ? val : s.substring(i, end + 1));
      pos = end + 1;
    }
    return sb.append(s.substring(pos)).toString();
  }
}
