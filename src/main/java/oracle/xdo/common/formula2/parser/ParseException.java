package oracle.xdo.common.formula2.parser;

/**
 * Thrown when the formula text does not follow the grammar.
 */
public class ParseException extends Exception
{
  public ParseException(String message)
  {
    // The message already holds the token, the column and what was expected.
    super(message);
  }
}
