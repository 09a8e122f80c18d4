package oracle.xdo.delivery.http;

/**
 * Parts of a URL such as "http://host:8080/dir/file?q" or "host:8080".
 */
public class HTTPUtil
{
  private HTTPUtil()
  {
  }

  public static String getHost(String url)
  {
    String a = getAuthority(url);
    int i = a.lastIndexOf(':');
    // An IPv6 literal such as "[::1]" ends with "]", so its colons are not taken as a port.
    // "[::1]:8080" gives "[::1]".
    return i < 0 || a.endsWith("]") ? a : a.substring(0, i);
  }

  /** The port of the URL, else 443 for https and 80 otherwise. */
  public static int getPort(String url)
  {
    String a = getAuthority(url);
    int i = a.lastIndexOf(':');
    if (i >= 0 && !a.endsWith("]"))
      return Integer.parseInt(a.substring(i + 1));
    return url.regionMatches(true, 0, "https:", 0, 6) ? 443 : 80;
  }

  /** The path and query of the URL; "/" when it has none. */
  public static String getPath(String url)
  {
    int s = url.indexOf("://");
    int p = url.indexOf('/', s < 0 ? 0 : s + 3);
    return p < 0 ? "/" : url.substring(p);
  }

  private static String getAuthority(String url)
  {
    int s = url.indexOf("://");
    String a = s < 0 ? url : url.substring(s + 3);
    int p = a.indexOf('/');
    if (p >= 0)
      a = a.substring(0, p);
    // Drops any user info: "u:p@host:8080" gives "host:8080". With no '@' the index is -1 and
    // nothing is cut.
    return a.substring(a.indexOf('@') + 1);
  }
}
