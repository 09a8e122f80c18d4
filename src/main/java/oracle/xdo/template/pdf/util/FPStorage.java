/*
 * Holds one process-wide Properties table, shared through static methods, that maps original font
 * names to font file paths.
 */
package oracle.xdo.template.pdf.util;

import java.util.Properties;

/**
 *   <b>
 *    DESCRIPTION:
 *   </b>
 *
 *    Stores information of font path and properties
 *
 *   </p>
 *
 *   <b>NOTES:</b>
 */
public class FPStorage {   
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/util/FPStorage.java,v 1.4 2007/08/08 21:45:54 xdodev Exp $"; 
    private static Properties mPropStorage = null;
    
    public static void setProperties(Properties prop) {
        mPropStorage = prop;
    }
    
    public static Properties getProperties() {
        return mPropStorage;
    }        
    
    /**
     * Returns the property stored under the given font name, or null when no table has been set or
     * the name is absent.
     */
    public static String getTTFPath(String originalFontName) {
        if(mPropStorage != null) {
            return mPropStorage.getProperty(originalFontName);
        } else 
            return null; 
    }
}
