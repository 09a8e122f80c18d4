package oracle.xdo.common.formula2;

import oracle.xdo.common.formula2.impl.DefaultContext;

/**
 * Utility class to create FPContext.
 */
public class FPContextFactory
{
  /**
   * Create a context with specified Locale and TimeZone.
   * @param locale locale to be used
   * @param timeZoneId time zone id to be used
   */
  public static FPContext createDefaultContext(String locale, String timeZoneId)
  {
    // The locale and time zone are passed as strings. DefaultContext is responsible for
    // interpreting them.
    FPContext ctx = new DefaultContext(locale, timeZoneId);
    return ctx;
  }

}
