package oracle.xdo.template.rtf.xpath;

/**
 * A token of a template XPath: its kind (XPathParserConstants) and its text.
 */
public class Token
{
  public int kind;
  public String image;
  public Token next;

  public static Token newToken(int kind, String image)
  {
    Token t = new Token();
    t.kind = kind;
    t.image = image;
    return t;
  }

  public String toString()
  {
    return image;
  }
}
