package oracle.xdo.common.scalable.xpath;

/**
 * A token of an XPath expression: its kind (an index in XPathParser's token images) and text.
 */
public class Token
{
  public int kind;
  public String image;
  public int beginColumn;

  public Token(int kind, String image, int beginColumn)
  {
    this.kind = kind;
    this.image = image;
    this.beginColumn = beginColumn;
  }
}
