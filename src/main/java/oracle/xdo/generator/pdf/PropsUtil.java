package oracle.xdo.generator.pdf;

import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import oracle.xdo.common.log.Logger;

/**
 * Helpers to write generator settings into Properties and to log them.
 */
public class PropsUtil
{
  public static void putString(Properties props, String key, String val)
  {
    // A null value is skipped rather than stored; Properties does not accept null values.
    if(val != null)
      props.put(key, val);
  }

  public static void putInt(Properties props, String key, int val)
  {
    props.put(key, String.valueOf(val));
  }

  public static void putBoolean(Properties props, String key, boolean val)
  {
    props.put(key, val ? "true" : "false");
  }

  /** Logs the properties sorted by key under a title; passwords are not shown. */
  public static void log(Properties props, String title)
  {
    Logger.log("[" + title + "]", 1);
    // A TreeSet sorts the keys, because Properties gives them in no fixed order.
    TreeSet keys = new TreeSet();
    for(Enumeration e = props.keys(); e.hasMoreElements();)
      keys.add(String.valueOf(e.nextElement()));
    for(Object k : keys)
    {
      String key = (String)k;
      Object val = props.get(key);
      // Any key containing "password" is masked, matched case-sensitively.
      if(key.indexOf("password") >= 0) val = "****";
      Logger.log(key + " = " + val, 1);
    }
  }
}
