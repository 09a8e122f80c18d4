package oracle.xdo.common.lang;

/**
 * Gives the text of a message in the user's language.
 */
public interface MessageTranslator
{
  /** Returns the translated text of the message key, or defaultText when there is none. */
  String translate(String key, String defaultText);
}
