/*
 * Formats date values for XLSX output by first running them through a DMSDateFormatter. The
 * resulting time, the delegate's X mask, a style code and the time zone then go to
 * XLSXFormatter.xlsxFormatDate, along with the already formatted text. Each constructor also
 * stores the delegate as the inherited mFormatter, so the base class uses the same object. Dynamic
 * masks return null, and locale updates are ignored.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.common.util.XLSXFormatter;
import oracle.xdo.template.mobile.dms.common.IData;

public class XLSXDateFormatter extends DataFormatter{
  
  TimeZone mTimeZone = null;
  String mXMask = "";

  DMSDateFormatter mDateFormatter = null;
  /**
   * Copies the X mask and time zone from the delegate; a null locale leaves mLocale as the base
   * constructor set it.
   */
  private void initialize (DMSDateFormatter dateFormatter, java.util.Locale loc) {
    mDateFormatter = dateFormatter;
    mFormatter = dateFormatter;
    mXMask = dateFormatter.getXMask();
    if (loc != null) {
      mLocale = loc;
    }
    mTimeZone = dateFormatter.getTimeZone();
  }
  
  public XLSXDateFormatter(String formatMask, String formatStyle, java.util.Locale locale, TimeZone tz) {
    super(IData.TYPE.DATE, formatMask, formatStyle, locale);
    initialize (new DMSDateFormatter(formatMask, formatStyle, locale, tz), locale);
  }
  
  public XLSXDateFormatter(String formatMask, String formatStyle, java.util.Locale locale) {
    super(IData.TYPE.DATE, formatMask, formatStyle, locale);
    initialize (new DMSDateFormatter(formatMask, formatStyle, locale), locale);
  }
  
  public XLSXDateFormatter(String formatMask, String formatStyle) {
    super(IData.TYPE.DATE, formatMask, formatStyle);
    initialize (new DMSDateFormatter(formatMask, formatStyle), null);
  }
  
  @Override
  public String apply(String dataValue) {
    return apply(dataValue, null);
  }
  
  @Override
  public String apply(String dataValue, java.util.Locale locale) {
    String result = mDateFormatter.apply(dataValue, locale);
    // Read after apply on the same delegate, so these two calls must stay in this order.
    long val = mDateFormatter.getAppliedTime();
    int format = 12;
    if (mDateFormatter.getFormatStyle().equals("oracle")) {
      format = 11;
    }

    String xlsxResult =
      XLSXFormatter.xlsxFormatDate(val, mXMask, format, mTimeZone, result);
      
    return xlsxResult;    
  }
  
  @Override
  public String applyDynamicMask(String dataValue, int viewIndex) {  
    // No dynamic-mask output is produced for dates; both overloads return null.
    return null;
  }
  
  @Override
  public String applyDynamicMask(String dataValue, java.util.Locale locale,
                                 int viewIndex) {
    return null;
  }
  
  @Override
  public void updateLocale(Locale loc) {
   return; 
  }

}
