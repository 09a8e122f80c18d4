package oracle.xdo.template.eft.func;

/**
 * An expression that does not follow the eText expression grammar.
 */
public class ParseException extends Exception
{
  public ParseException()
  {
    super();
  }

  /**
   * SqlExpression puts the offending token and its position in the message.
   */
  public ParseException(String message)
  {
    super(message);
  }
}
