/*
 * Formats date values for XLSX output by running a wrapped DMSDateFormatter first and then handing
 * its applied time, Excel mask, style code, time zone and text result to
 * XLSXFormatter.xlsxFormatDate. Each constructor builds that DMSDateFormatter from the same mask
 * and style it passes to the superclass. It then calls initialize, which copies the mask and zone
 * and sets the wrapper as the inherited mFormatter.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.common.util.XLSXFormatter;
import oracle.xdo.template.online.dms.common.IData;

public class XLSXDateFormatter extends DataFormatter {

    TimeZone mTimeZone = null;
    String mXMask = "";
    DMSDateFormatter mDateFormatter = null;
    /**
     * Initialize formatter to the give layout specification
     *
     * @param dateFormatter
     * @param loc Locale
     */
    private void initialize(DMSDateFormatter dateFormatter, Locale loc) {
        mDateFormatter = dateFormatter;
        mFormatter = dateFormatter;
        mXMask = dateFormatter.getXMask();
        // A null locale keeps the locale set by the superclass constructor.
        if (loc != null) {
            mLocale = loc;
        }

        mTimeZone = dateFormatter.getTimeZone();
    }


    public XLSXDateFormatter(String formatMask,
                          String formatStyle,
                          Locale locale, TimeZone tz) {
        super(IData.TYPE.DATE, formatMask, formatStyle, locale);
        initialize(new DMSDateFormatter(formatMask, formatStyle, locale, tz), locale);
    }

    public XLSXDateFormatter(String formatMask,
                          String formatStyle,
                          Locale locale) {
        super(IData.TYPE.DATE, formatMask, formatStyle, locale);
        initialize(new DMSDateFormatter(formatMask, formatStyle, locale), locale);
    }

    public XLSXDateFormatter(String formatMask, String formatStyle) {
        super(IData.TYPE.DATE, formatMask, formatStyle);
        initialize(new DMSDateFormatter(formatMask, formatStyle), null);
    }


    @Override
    public String apply(String dataValue) {
        // Delegates to the two-argument form with a null locale.
        return apply(dataValue, null );
    }


    /**
     * Apply the layout format, formatStyle specified in the constructor,
     * to the given data value
     *
     * @param dataValue
     * @param locale
     * @return String in format specified in the constructor
     */
    @Override
    public String apply(String dataValue, Locale locale) {
        String result = mDateFormatter.apply(dataValue, locale);
        // Reads the time from the wrapped formatter after apply has run on this value.
        long val = mDateFormatter.getAppliedTime();
        // default to OOB format
        int format = 12;
        // Style code 11 replaces the default only when the style is exactly "oracle"; it is passed
        // with the mask and zone to the XLSX formatter.
        if (mDateFormatter.getFormatStyle().equals("oracle")) {
            format = 11;
        }
        String xlsxResult = XLSXFormatter.xlsxFormatDate(val, mXMask, format, mTimeZone, result);
        return xlsxResult;
    }

    @Override
    public String applyDynamicMask(String dataValue, int viewIndex) {
        return null;
    }

    @Override
    public String applyDynamicMask(String dataValue, Locale locale,
                                   int viewIndex) {
        return null;
    }

    @Override
    public void updateLocale(Locale loc) {
    }
}
