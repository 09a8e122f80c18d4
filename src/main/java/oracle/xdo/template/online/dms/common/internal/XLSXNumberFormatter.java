/*
 * Formats numeric data values for XLSX output in two passes: a wrapped DMSNumberFormatter formats
 * the value first, then its text, the number it parsed, its mask and its style go to
 * XLSXFormatter. The wrapped formatter decides whether the currency or the plain-number conversion
 * is used. Dynamic masking and locale updates go straight to the wrapped formatter, and dynamic
 * masking gets no XLSX conversion.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.math.BigDecimal;
import java.util.Locale;

import oracle.xdo.common.util.XLSXFormatter;
import oracle.xdo.template.online.dms.common.IData;

/**
 * Number formatter that delegates to a DMSNumberFormatter and converts
 * the result to an XLSX number or currency format.
 */
public class XLSXNumberFormatter extends DataFormatter {
	/**
	 * The same object is stored in the inherited mFormatter, so both fields point to one formatter
	 * and all work goes through it.
	 */
	DMSNumberFormatter mNumFormatter = null;

	protected XLSXNumberFormatter(String formatMask, String formatStyle) {
        super(IData.TYPE.DOUBLE, formatMask, formatStyle);
		mNumFormatter = new DMSNumberFormatter(formatMask, formatStyle);
		mFormatter = mNumFormatter;
	}

    public XLSXNumberFormatter(String formatMask, String formatStyle, Locale locale) {
        super(IData.TYPE.DOUBLE, formatMask, formatStyle, locale);
        mNumFormatter = new DMSNumberFormatter(formatMask, formatStyle, locale);
        mFormatter = mNumFormatter;
    }

	@Override
	public String apply(String dataValue) {
		// A null locale is passed on to the two-argument form.
		return apply(dataValue, null);
	}

	@Override
	public String apply(String dataValue, Locale locale) {
        // The number, mask and style are read from the wrapped formatter right after this call,
        // and its text is passed as the last argument to both XLSXFormatter calls.
        String                  result = mNumFormatter.apply(dataValue, locale);
        BigDecimal              number = mNumFormatter.getAppliedNumber();
        String                  mask   = mNumFormatter.getNFMask();
        int                     style  = mNumFormatter.getNFStyle();

        if (mNumFormatter.isCurrencyFormat()) {
            result = XLSXFormatter.xlsxFormatCurrency(number, mask, style, true, result);
        }
        else {
            result = XLSXFormatter.xlsxFormatNumber(number, mask, style, result);
        }
        return result;
	}

	@Override
	public String applyDynamicMask(String dataValue, int viewIndex) {
		return applyDynamicMask(dataValue, null, viewIndex);
	}

	@Override
	public String applyDynamicMask(String dataValue, Locale locale, int viewIndex) {
		// The current masking view is copied into the wrapped formatter on every call, before
		// delegating to it.
		mNumFormatter.setDynamicMaskingView(mDynamicMaskingView);
		return mNumFormatter.applyDynamicMask(dataValue, locale, viewIndex);
	}

	@Override
	public void updateLocale(Locale loc) {
		mNumFormatter.updateLocale(loc);
	}
	
}
