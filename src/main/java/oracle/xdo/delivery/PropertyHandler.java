/*
 * Declares a property store keyed by strings and exposed as a Hashtable, with bulk and single
 * adds, typed getters with and without defaults, removal, an integer-type check, and a validation
 * step that reports missing, invalid or undefined properties through three distinct exceptions.
 */
package oracle.xdo.delivery;

import java.util.Hashtable;

/**
 * Interface for Property Handling
 *
 */
public interface PropertyHandler {
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/PropertyHandler.java /main/6 2014/04/04 03:40:18 devone Exp $";
		
	void addProperties(Hashtable parameters);

	void addProperties(Hashtable parameters, boolean overwriteExisting);

	void addProperty(String key, Object value);
	
	Object getProperty(String key);

	Hashtable getProperties();
	
	void validateProperties() throws MissingRequiredPropertyException, 
									InvalidPropertyValueException,
									UndefinedPropertyException;

	int getIntegerProperty(String key);
	
	int getIntegerProperty(String key, int defaultValue);
	
	boolean getBooleanProperty(String key);
	
	boolean getBooleanProperty(String key, boolean defaultValue);
	
	String getStringProperty(String key);
	
	void removeProperty(String key);
	
	boolean isIntegerProperty(String key);

}
