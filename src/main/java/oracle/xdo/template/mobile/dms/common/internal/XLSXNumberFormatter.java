/*
 * Formats numbers for XLSX output by running them through a DMSNumberFormatter. It then passes the
 * parsed BigDecimal, the NF mask and style, and the formatted text to XLSXFormatter, using the
 * currency routine when the delegate reports a currency format. The delegate is also stored as the
 * inherited mFormatter. Dynamic masking and locale updates are forwarded to it.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.math.BigDecimal;
import java.util.Locale;

import oracle.xdo.common.util.XLSXFormatter;
import oracle.xdo.template.mobile.dms.common.IData;

public class XLSXNumberFormatter extends DataFormatter{
  
  DMSNumberFormatter mNumFormatter = null;
  
  protected XLSXNumberFormatter(String formatMask, String formatStyle) {
    super(IData.TYPE.DOUBLE, formatMask, formatStyle);
    mNumFormatter = new DMSNumberFormatter(formatMask, formatStyle);
    mFormatter = mNumFormatter;
  }
  
  public XLSXNumberFormatter(String formatMask, String formatStyle, java.util.Locale locale) {
    super(IData.TYPE.DOUBLE, formatMask, formatStyle, locale);
    mNumFormatter = new DMSNumberFormatter(formatMask, formatStyle, locale);
    mFormatter = mNumFormatter;
  }
  
  @Override
  public String apply(String dataValue) {
    return apply(dataValue, null);
  }
  
  @Override
  public String apply(String dataValue, java.util.Locale locale) {
    String result = mNumFormatter.apply(dataValue, locale);
    // Read after apply on the same delegate, so these reads must follow that call.
    BigDecimal number = mNumFormatter.getAppliedNumber();
    String mask = mNumFormatter.getNFMask();
    int style = mNumFormatter.getNFStyle();
    if (mNumFormatter.isCurrencyFormat()) {
      result =
          XLSXFormatter.xlsxFormatCurrency(number, mask, style, true, result);
    } else {
      result = XLSXFormatter.xlsxFormatNumber(number, mask, style, result);
    }
    return result;
  }

  @Override
  public String applyDynamicMask(String dataValue, int viewIndex) { 
    return applyDynamicMask(dataValue, null, viewIndex);
  }

  @Override
  public String applyDynamicMask(String dataValue, java.util.Locale locale, int viewIndex) {
    // Pushes the inherited dynamic masking view into the delegate on every call, so a view set
    // after construction is still used.
    mNumFormatter.setDynamicMaskingView (mDynamicMaskingView);
    return mNumFormatter.applyDynamicMask(dataValue, locale, viewIndex);
  }

  @Override
  public void updateLocale(Locale loc) {
    mNumFormatter.updateLocale(loc);    
  }
}
