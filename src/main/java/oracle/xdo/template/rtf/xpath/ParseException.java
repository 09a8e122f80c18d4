package oracle.xdo.template.rtf.xpath;

/**
 * A template XPath that does not follow the grammar.
 */
public class ParseException extends Exception
{
  /**
   * The message carries the unexpected text or the whole input.
   */
  public ParseException(String message)
  {
    super(message);
  }
}
