/*
 * Static constants hold the product name, version and year, and the three getters return those
 * constants unchanged.
 */
package oracle.xdo.common;

public class MetaInfo
{
  public static final String PRODUCT = "Oracle BI Publisher";
  public static final String VERSION_SHORT = "12.2.1.4.0";
  /**
   * Built as the product name, one space, then the short version.
   */
  public static final String VERSION =  PRODUCT + " " + VERSION_SHORT;
  public static final String YEAR = "2016";

  public static String getVersion()
  {
    return MetaInfo.VERSION;
  }

  public static String getVersionShort()
  {
    return MetaInfo.VERSION_SHORT;
  }

  public static String getYear()
  {
    return MetaInfo.YEAR;
  }

  public static void main(String[] args)
  {
  }

}
