package oracle.xdo.common.formula;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.apps.fnd.i18n.common.util.Calendar;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * The default implementation of FormulaContext
 */
public class DefaultContext implements FormulaContext {
    public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";
    private Map variables;
    private DateFormatter mDateFormater;
    private DateFormatter mDefDateFormater;
    private NumberFormatter mNumberFormatter;
    private Calendar mCalendar;
    private TimeZone mTimeZone;
    private Locale mLocale;
    /**
     * Stands in the map for a parameter set to null, so a null parameter can be told apart from
     * one that was never set, which returns plain null.
     */
    private static final Object NULL_VALUE = new Object();

    /**
     * The default constructor
     */
    public DefaultContext(String locale, String tz) {
        this.variables = new HashMap(5);
        // Replaced just below when a locale is given.
        this.mLocale = new Locale("en", "US");

        // A null or unknown locale falls back to en_US, and a null time zone falls back to the JVM
        // default.
        if (locale != null)
          this.mLocale = LocaleUtil.getLocale(locale);
        if (this.mLocale == null)
          this.mLocale = new Locale("en", "US");

        if (tz != null) {
            this.mTimeZone = TimeZone.getTimeZone(tz);
        } else {
            this.mTimeZone = TimeZone.getDefault();
        }

        this.mCalendar = Calendar.getInstance(mTimeZone, mLocale);

        this.mNumberFormatter = NumberFormatter.getInstance(mLocale);

        this.mDateFormater = DateFormatter.getInstance(mTimeZone,mLocale);
        this.mDateFormater.setCalendar(mCalendar);

        // A second formatter is kept so that setting a time zone for one formatDate call leaves
        // the default formatter untouched.
        this.mDefDateFormater = DateFormatter.getInstance(mTimeZone,mLocale);
        this.mDefDateFormater.setCalendar(mCalendar);
    }

    /**
     *
     * Retrieves the predefined parameter as double value
     *
     * @param name - the parameter name
     * @return double value for the parameter
     */
    public double getParameterAsDouble(String name) {

        Object value = getParameter(name);
        // Both unset and null parameters give NaN.
        if (value == null || value == NULL_VALUE) return Double.NaN;
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Any value that is neither null nor a Number is parsed from its string form, so a
            // stored Boolean gives NaN here.
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException nfe) {
        //TODO use xml error message instead
            Logger.log("Error parsing parameter '"+name+"' value '"+value.toString()+"' to number.", 1);
        }
        // Unparseable text is logged and gives NaN rather than an exception.
        return Double.NaN;
    }

    /**
     * Retrieves the parameter as an object from predefined variables
     * If the parameter not defined then null value is returned
     * @param name the parameter name
     * @return the object from the map
     */
    public Object getParameter(String name) {
        Object value = variables.get(name);
        if (value == null) {
            //TODO use xml error message instead
            Logger.log("Parameter '" + name + "' is not defined.", 1);
            return null;
        }
        return value;
    }

    /**
     * Retrieves the parameter as a string. If the parameter defined with overrided 
     * toString() method the it's returned.
     *
     * @param name - the parameter name
     * @return the string value, or null if the parameter is undefined or null
     */
    public String getParameterAsStr(String name){
        Object param = getParameter(name);
        if ( param == null || param == NULL_VALUE) return null;
        return param.toString();
    }

    /**
     * Sets the numeric parameter value
     * @param name  - the parameter name
     * @param value - the value as double
     */
    public void setParameter(String name, double value) {
        this.variables.put(name, new Double(value));
    }

    /**
     * Sets the boolean value for the parameter
     *
     * @param name  - parameter name
     * @param value - boolean value
     */
    public void setParameter(String name, boolean value){
        this.variables.put(name, new Boolean(value));
    }

    /**
     * Sets the string parameter value
     *
     * @param name  - the parameter name
     * @param value - the String value to be set
     */
    public void setParameter(String name, String value) {
        this.variables.put(name, value);
    }

    /**
     * Sets the parameter to null value
     * @param name - the parameter name
     */
    public void setParameterAsNull(String name){
        this.variables.put(name, NULL_VALUE);
    }

    /**
     * Retrieves the boolean value for the parameter
     *
     * @param name - the parameter name
     * @return int boolean value
     */
    public int getParameterAsBoolean(String name){
        Object value = getParameter(name);
        // Unset and null parameters give 2, and so do non-Boolean values such as numbers or
        // strings.
        if (value == null || value == NULL_VALUE ) return 2;
        if ( !(value instanceof Boolean) ){
            Logger.log("Error parsing parameter '"+name+"' value '"+value.toString()+"' as boolean.", 1);
            return 2;
        }
        Boolean b = ((Boolean)value);
        return b.booleanValue()?1:0;
    }

    public void setLocale(Locale locale){
        // A null locale is ignored and the current one is kept.
        if ( locale != null ){
            this.mLocale = locale;
        }
    }

    public Locale getLocale(){
        return mLocale;
    }

    // Formatting functions

    final public String formatDate(String dt, String mask, String tz) {
        TimeZone timeZone = tz == null ? mTimeZone : TimeZone.getTimeZone(tz);

        DateFormatter df = mDefDateFormater;

         java.util.Calendar cal =  DateFormatUtil.xsdStringToCalendar(dt, timeZone);

        // A null mask falls back to YYYY-MM-DD; any other mask is trimmed.
        if ( mask == null ) {
            mask = DEFAULT_DATE_FORMAT_MASK;
        }
        else {
            mask = mask.trim();
        }

        // An explicit time zone is set on the shared mDateFormater and stays set for later calls.
        if ( tz != null ) {
          df = this.mDateFormater;
          df.setTimeZone(timeZone);
        }

        return df.format(cal.getTime(), 10, mask, 9);
    }

  final public String formatNumber(BigDecimal number, String mask, String locale) {

      NumberFormatter nf = this.mNumberFormatter;

      // A locale passed in builds a new formatter for this call only; otherwise the context's own
      // formatter is used.
      if ( locale != null ){
          nf = NumberFormatter.getInstance(LocaleUtil.getLocale(locale));
      }

      return nf.format(number, 10, mask);
   }
}
