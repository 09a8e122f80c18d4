package oracle.xdo.excel.xlsx;

import java.util.Enumeration;
import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

/**
 * XLSX writer properties.
 */
public class XLSXWriterProps
{
    /**
     * Scalable mode(enabled by default).
     */
    public boolean mScalableMode;

    /**
     * Flag to hide BIP version number(shown by default)
     */
    public boolean mHideVersionNumber;

    /**
     * System temporary directory in scalable mode.
     * java.io.tmpdir is default 
     */
    public String mSystemTempDir;

    
    /**
     * Constructor. set default values to variables.
     */
    public XLSXWriterProps()
    {
        // The defaults are set first, so keys left out of the user Properties keep them.
        init();
    }

    /**
     * Set default values to variables.
     */
    public void init()
    {
        mScalableMode = true;
        mHideVersionNumber = false;
        mSystemTempDir = System.getProperty("java.io.tmpdir");
    }

    /**
     * Set variables by Properties object.
     * @param props Properties object set by a user
     */
    public void setProperties(Properties props)
    {
        // props.keys() does not see defaults held by a nested Properties object, and a value that
        // is not a String causes a ClassCastException.
        Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String val = (String)props.get(key);
            setProperty(key, val);
        }
    }

    /**
     * Convert string to boolean.
     * @param b String to be converted
     * @return boolean
     */ 
    private boolean stringToBoolean(String b) {
        // Anything other than "true", in any case, counts as false, including "yes" or "1". A null
        // value throws an exception.
        if (b.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * Set a variable.
     * @param key Variable key
     * @param val Value
     */
    public void setProperty(String key, String val)
    {
        // Unknown keys are ignored silently.
        if (key.equals("xlsx-scalable")) {
            mScalableMode = stringToBoolean(val);
        }
        else if (key.equals("hide-bip-version-number")) {
            mHideVersionNumber = stringToBoolean(val);
        }
        else if (key.equals("system-temp-dir")) {
            // A null or empty value is stored as given, replacing the java.io.tmpdir default.
            mSystemTempDir = val;
        }
    }

    /**
     * Return Properties object.
     * @return Properties
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        PropsUtil.putBoolean(props, "xlsx-scalable", mScalableMode);
        PropsUtil.putBoolean(props, "hide-bip-version-number", mHideVersionNumber);
        PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
        return props;
    }
}
