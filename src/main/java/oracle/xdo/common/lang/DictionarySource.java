package oracle.xdo.common.lang;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * DictionarySource is the interface provide method(s) to obtain
 * a dictionary object.
 */
public interface DictionarySource
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/lang/DictionarySource.java,v 1.4 2007/08/08 21:46:03 jdoe Exp $";  

  MessageDictionary getNewDictionary(
    String locale, Locale territory, ClassLoader loader) throws MissingResourceException;
}
