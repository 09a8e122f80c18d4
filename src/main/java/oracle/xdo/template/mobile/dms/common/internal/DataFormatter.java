package oracle.xdo.template.mobile.dms.common.internal;

import java.util.Locale;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.formula.DataField;

public abstract class DataFormatter implements IData {
	
    static Logger sLog = DMSLoggerManager.getLogger("DataFormatter");
    
    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";

	/** Formatter Locale **/
	protected Locale mLocale = new Locale("en", "US");
	protected DataFormatter mFormatter = null;

	IData.TYPE mFormatType = null;
	
	/** Format Mask to be applied **/
	String mFormatMask = null;
	String mFormatStyleType = "";
	String mFormatStyle = "";
	
	/**
	 * Per-row masks indexed by view row; null until setDynamicMaskingView is called.
	 */
	DataField mDynamicMaskingView = null;
	
	protected boolean bIsDynamic = false;
	
	public abstract String apply(String dataValue);
	public abstract String apply(String dataValue, Locale locale);
	public abstract String applyDynamicMask(String dataValue, int viewIndex);
	public abstract String applyDynamicMask(String dataValue, Locale locale, int viewIndex);
	
	public abstract void updateLocale(Locale loc);
	
	protected DataFormatter(IData.TYPE formatType, String formatMask, String formatStyle) {
		initialize(formatType, formatMask, formatStyle, null);
		
	}
	
	public DataFormatter(IData.TYPE formatType, String formatMask, String formatStyle, Locale locale) {
		initialize(formatType, formatMask, formatStyle, locale);
	}
	
	private void initialize(IData.TYPE formatType, String formatMask, String formatStyle, Locale locale) {
		bIsDynamic = false;
		if(formatMask != null && formatMask.startsWith("{/")) {
			bIsDynamic = true;
		}
		mFormatType = formatType;
    	mFormatMask = formatMask;
    	// Drops the first and last characters and trims, e.g. "{/MASK }" becomes "/MASK".
    	if(bIsDynamic) mFormatMask = mFormatMask.substring(1, mFormatMask.length() - 1).trim();
    	mFormatStyle = formatStyle;
    	// E.g. style "ms" gives "ms_date" for DATE and "ms_number" for every other type; a null
    	// style gives "null_number".
    	mFormatStyleType = formatStyle+((formatType==TYPE.DATE) ? "_date" : "_number");
    	if(locale != null) mLocale = locale;
    
	}
	
	public boolean isDynamicFormatMask() { return bIsDynamic; }
	public String getFormatStyleType() {return mFormatStyleType; }
	public String getFormatMask() { return mFormatMask; }
	public String getFormatStyle() { return mFormatStyle; }
	public void setDynamicMaskingView(DataField idfv) { mDynamicMaskingView = idfv; }
	/**
	 * Returns null when no view is set, so callers must handle a null mask.
	 */
	protected String getDynamicMaskingValue(int viewIndex) {
		String mask = null;
		if(mDynamicMaskingView != null) {
			mask = mDynamicMaskingView.getString(viewIndex);
		}
		return mask;
	}
	
	@Override
	public String toString() {
		// The style appears twice because the style type already begins with it, e.g.
		// "ms_number_ms_#,##0".
		return getFormatStyleType()+"_"+getFormatStyle()+"_"+getFormatMask();
	}
}
