package oracle.xdo.template.rtf.xpath2;

/**
 * A token of an XPath expression: its kind (see XPathParser.getTokenImage) and its text.
 */
public class Token
{
  public int kind;
  public String image;
  public int beginColumn;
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
