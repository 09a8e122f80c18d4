package oracle.xdo.common.scalable.xpath;

/**
 * Thrown when an XPath expression does not follow the grammar.
 */
public class ParseException extends Exception
{
  /**
   * XPathParser puts the column and the expected token into this message.
   */
  public ParseException(String message)
  {
    super(message);
  }
}
