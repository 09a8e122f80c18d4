package oracle.xdo.common.formula;

import java.util.Locale;

/**
 * The FormulaContext provides access to parameters that used during function evaluation. 
 */
public interface FormulaContext {
    /**
     * Retrieves parameter as an object
     *
     * @param name - parameter name to be retrieved
     * @return Object was set as the parameter
     */
    public Object getParameter(String name);
    
    /**
     * Retrieves the parameter as String.
     * @return String representation of the parameter. If the parameter is null then returns null
     */
    public String getParameterAsStr(String name);

    /**
     * Retrieves predefined parameter as double value
     * @param name - parameter name
     * @return the parameter value as double
     */
    public double getParameterAsDouble(String name);

    /**
     * Retrieves boolean representation of the parameter
     * @param name - parameter name
     * @return int - the boolean evaluation value of the parameter
     */
    public int getParameterAsBoolean(String name);

    /**
     * Sets the numeric parameter for the context
     *
     * @param name  - parameter name
     * @param value - parameter value as double
     */
    public void setParameter(String name, double value);

    /**
     * Sets the parameter as String value
     *
     * @param name  - parameter name
     * @param value - string as parameter value
     */
    public void setParameter(String name, String value);

    /**
     * Sets the boolean value for the parameter
     *
     * @param name  - parameter name
     * @param value - boolean value
     */
    public void setParameter(String name, boolean value);

    /**
     * Sets the paramter value to be null
     *
     * @param name - parameter name
     */
    public void setParameterAsNull(String name);

    public void setLocale(Locale locale);
    public Locale getLocale();
}
