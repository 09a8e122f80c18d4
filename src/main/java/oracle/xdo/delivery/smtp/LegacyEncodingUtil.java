/*
 * Declares a static Hashtable that starts as null, and a main method with an empty body.
 */
package oracle.xdo.delivery.smtp;

import java.util.Hashtable;

public class LegacyEncodingUtil {
  private static Hashtable sMap = null;
 
  public static void main(String[] args)
  {
  }
}
