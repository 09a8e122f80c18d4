/*
 * Formats numeric strings for display by parsing them into BigDecimal and passing them, with a
 * mask and a style code, to a NumberFormatter bound to the locale. Construction defaults the
 * locale to en_US, picks the MS style when the style string is "ms", and flags a currency format
 * when the mask contains "$". apply uses the base-class mask, while applyDynamicMask reads a
 * per-row mask; both go through applyMask, which records the last parsed number and mask for
 * getAppliedNumber and getNFMask.
 */
package oracle.xdo.template.mobile.dms.common.internal;

import java.math.BigDecimal;
import java.util.Locale;

import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.xdo.template.mobile.dms.common.IData;

public class DMSNumberFormatter extends DataFormatter {

    /**
     *  Number Formatter Style: ORACLE (default) or MS Style
     */
    public static final int NF_ORACLE  = 10;
    public static final int NF_MS = 12;
    
	NumberFormatter mNumberFormatter = null;
	private int mNF_Style = NF_ORACLE;
	private String mNF_Mask = null;
	
	/**
	 * Last value parsed by applyMask; kept from an earlier call when the input is empty or fails
	 * to parse.
	 */
	BigDecimal mAppliedNumber = null;
	boolean bCurrencyFormat = false;
	
	public DMSNumberFormatter(String formatMask, String formatStyle, Locale locale) {
		super(IData.TYPE.DOUBLE, formatMask, formatStyle, locale);
		initialize(formatStyle);
	}

	public DMSNumberFormatter(String formatMask, String formatStyle) {
		super(IData.TYPE.DOUBLE, formatMask, formatStyle, null);
		initialize(formatStyle);
	}
	
	private void initialize(String formatStyle) {
		if(mLocale == null) mLocale = new Locale("en", "US");
		mNumberFormatter = NumberFormatter.getInstance(mLocale);
		// Any "$" in the mask, e.g. "$999,990.00", marks the formatter as currency.
		if(mFormatMask.indexOf("$") >= 0) bCurrencyFormat = true;
		if("ms".equals(formatStyle)) mNF_Style = NF_MS;
	}

	public boolean isCurrencyFormat() { return bCurrencyFormat; }
	public int getNFStyle() { return mNF_Style; }
	
	@Override
	public void updateLocale(Locale loc) {
		// Reset the locale only if it is changed
		if(loc != null) {
			String lng1 = loc.getLanguage();
			String lng2 = mLocale.getLanguage();
			// Only a change of language replaces the formatter, so a country-only change keeps the
			// old one; mLocale is updated along with the formatter.
			if(loc != null && !lng1.equals(lng2)) {
				mNumberFormatter = NumberFormatter.getInstance(loc);
				mLocale = loc;
			}
		}
	}

	
	/**
	 * Returns "" for null or empty input and the raw text for a null or empty mask; BigDecimal
	 * accepts "1.5E3" but rejects "1,500", which is then returned unchanged.
	 */
	private String applyMask(String dataValue, String mask, boolean maskVar) {
		if(dataValue == null || dataValue.isEmpty()) return "";
		
		String formattedValue = dataValue;
		
		mNF_Mask = mask;
		if(mask != null && !mask.isEmpty()) {
			// Sits inside the try, so a value BigDecimal cannot parse falls back to the raw text.
			try {
				mAppliedNumber = new BigDecimal(dataValue);
				// From apply (maskVar true), a set dynamic view overrides the given mask with the
				// mask at row 0 of the view.
				if(mDynamicMaskingView != null && maskVar) {
					mNF_Mask = mDynamicMaskingView.getString(0);
					formattedValue = mNumberFormatter.format(mAppliedNumber, 
							mNF_Style, 
							mNF_Mask);						
				} else {
					formattedValue = mNumberFormatter.format(mAppliedNumber, 
							mNF_Style, 
							mNF_Mask);	
				}
			} catch(Exception ex) {
				formattedValue = dataValue;
			}
		}
		return formattedValue;
	}
	public BigDecimal getAppliedNumber() { return mAppliedNumber; }
	public String getNFMask() { return mNF_Mask; }
	
	@Override
	public String apply(String dataValue) {
		return apply(dataValue, null);
	}

	@Override
	public String apply(String dataValue, Locale locale) { 
		if (dataValue == null || dataValue.length() == 0)
            return "";
		// Blanked and logged here; otherwise BigDecimal would reject it and applyMask would return
		// the text "Infinity".
		if("Infinity".equals(dataValue)) {
			sLog.warning("Data value is Infinity!");
			return "";
		}
		if(locale != null) updateLocale(locale);
		return applyMask(dataValue, mFormatMask, true);		
	}

	@Override
	public String applyDynamicMask(String dataValue, Locale locale, int viewIndex) {
		if (dataValue == null || dataValue.length() == 0)
            return "";
		if(locale != null) updateLocale(locale);
		try {
			// Any failure reading the row's mask returns the raw value; maskVar false stops
			// applyMask from swapping in the row 0 mask.
			String mask = getDynamicMaskingValue(viewIndex);
			return applyMask(dataValue, mask, false);
		} catch(Exception ex ) {
			return dataValue;
		}
	}

	@Override
	public String applyDynamicMask(String dataValue, int viewIndex) {
		return applyDynamicMask(dataValue, null, viewIndex);
	}
}
