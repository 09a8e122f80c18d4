/*
 * Builds localized error text. format looks up a pattern by key in one static bundle and fills its
 * placeholders through MessageFormat; on first use it loads the bundle for the default locale.
 * setLocale replaces the bundle for every later call in the process.
 */
package oracle.xdo.template.online.dms.formula.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message utility to manage string messages
 */
public class MessageUtil implements ResourcesKeys {

    private static ResourceBundle sResources = null;
    
    private static String getPattern(String messageKey) {
        // ResourceBundle throws MissingResourceException when the key is absent from the bundle
        // and its parents.
        return sResources.getString(messageKey);
    }
    
    public static void setLocale(Locale locale) {
        sResources = ResourceBundle.getBundle("oracle.xdo.template.online.dms.formula.util.resources.MessageResources", locale);
    }
    
    public static String format(String messageKey, Object... param) {
        // Loading lazily keeps any bundle already chosen by setLocale; without this step
        // getPattern would dereference null.
        if (sResources == null) {
            sResources = ResourceBundle.getBundle("oracle.xdo.template.online.dms.formula.util.resources.MessageResources");
        }
        
        return MessageFormat.format(MessageUtil.getPattern(messageKey), param);
    }    
    
    public static void main(String[] args)  {
     
    }
}
