package oracle.xdo.template.rtf.xpath2;

/**
 * An XPath expression that does not follow the grammar.
 */
public class ParseException extends Exception
{
  public Token currentToken;

  public ParseException(String message)
  {
    super(message);
  }

  public ParseException(Token t, String message)
  {
    // The column is 1-based; with a null token the message stays as given.
    super(message + (t != null ? " at column " + t.beginColumn + " (\"" + t.image + "\")" : ""));
    currentToken = t;
  }
}
