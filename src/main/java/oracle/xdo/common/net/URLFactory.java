package oracle.xdo.common.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.xdo.common.net.protocol.data.Handler;

/**
 * Makes URLs from URL strings, data: URLs and file paths (such as "/tmp/a.xml" or "C:\a.xml").
 */
public class URLFactory
{
  public static URL createURL(String spec) throws MalformedURLException
  {
    return createURL(null, spec);
  }

  /** spec, resolved against base when it is relative. */
  public static URL createURL(URL base, String spec) throws MalformedURLException
  {
    // data: URLs get their own handler, so they work without the protocol package being
    // registered.
    if (spec.regionMatches(true, 0, "data:", 0, 5))
      return new URL(null, spec, new Handler());
    int colon = spec.indexOf(':');
    // colon > 1 keeps a drive letter such as "C:\a.xml" from being read as a protocol.
    boolean hasProtocol = colon > 1 && spec.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*");
    if (hasProtocol)
      return new URL(spec);
    // Absolute paths and drive paths become file: URLs even when a base is given.
    if (base == null || new File(spec).isAbsolute() || (colon == 1 && spec.length() > 2))
      return new File(spec).toURI().toURL();
    return new URL(base, spec);
  }
}
