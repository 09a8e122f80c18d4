package oracle.xdo.common.lang;

/**
 * A dictionary of messages, as handed out by a DictionarySource.
 */
public interface MessageDictionary
{
}
