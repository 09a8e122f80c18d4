package oracle.xdo.common.net;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes text for a URL path: '/' and ':' stay, a blank becomes "%20".
 */
public class URLEncoder
{
  public static String encode2(String s, String enc) throws UnsupportedEncodingException
  {
    // Blanks come out of encode as '+', while a literal '+' is already %2B, so only blanks change;
    // for example, "a b/c:d" becomes "a%20b/c:d".
    return java.net.URLEncoder.encode(s, enc).replace("+", "%20").replace("%2F", "/").replace("%3A", ":");
  }
}
